/*
 * A flat set of public fields shared by all ad kinds, plus a reflective parser. parse makes two
 * passes over the JSON. The first reads each public field, inherited ones included, under its own
 * name. The second reads the keys in OFFER_KEYS, so an offer key overwrites whatever the first
 * pass read for the same field. set converts by the field's type and skips keys that are absent or
 * JSON null.
 */
package com.fsn.cauly.offerwall;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One ad or offer. Each view reads its own fields; parse fills them from the ad server's JSON.
 */
public class AdItem extends com.fsn.cauly.closeview.AdItem {
    // offerwall and offer detail
    public int offerId;
    /** 3 install, 4 launch, 5 action/mission; other values are the basic type. */
    public int offerType;
    public boolean premium;
    public String iconUrl;
    public String bannerUrl;
    public String rewardIconUrl;
    public String actionUrl;
    public String rewardGuide;
    public int reward;
    // display ad
    public String frameImageUrl;
    public String rewardTextColor;
    public String optionType;
    public String optionMessage;
    public String linkUrl;
    public String trackingKey;
    public int placementType;
    public int actionType;
    public int suspendDays;
    // toast ad
    public String backgroundImageUrl;
    public String clickUrl;
    public String trackingId;
    public String targetType;
    public int collapseDelay;
    public int layoutType;
    public int clickType;
    // rich-media ad (MraAdView, BDMRAView): a web creative at targetUrl
    public String targetUrl;
    /** "ormma" runs the creative with the ORMMA bridge, other kinds ("mraid", "voice") with MRAID. */
    public String adType;
    /** "rich_pe..." for a banner that expands in place. */
    public String creativeType;
    /** "top" or "bottom": the half of the window a rich_pe banner must show in. */
    public String controlArea;
    /** Added to the web view's user agent. */
    public String webOptions;
    public String clickPrefix;
    public String clickParam;
    public int maxWidth;
    public int maxHeight;

    /**
     * Keys of an offer (the offer list and CaulySquareAd.toJsonData) and the field each fills; a
     * later pair wins, so "desc" beats "popover_desc" for the description.
     */
    static final String[][] OFFER_KEYS = {
            {"ads_cd", "offerId"}, {"action_type", "offerType"}, {"is_premium", "premium"},
            {"img_url", "iconUrl"}, {"premium_img_url", "bannerUrl"}, {"point_url", "rewardIconUrl"},
            {"link", "actionUrl"}, {"package", "packageName"}, {"popover_desc", "rewardGuide"},
            {"popover_desc", "description"}, {"desc", "description"}};

    /**
     * Reads an item from JSON in either key set: the field names of this class (the ads of the ad
     * server) or the keys of an offer. Absent and null keys leave the field as it is.
     */
    public static AdItem parse(JSONObject json) {
        AdItem item = new AdItem();
        // getFields returns public fields only, inherited ones included, so adId, imageUrl and the
        // other base fields are also read by name.
        for (Field field : AdItem.class.getFields()) {
            set(item, field, json, field.getName());
        }
        // Runs after the first pass, so an offer key wins over the field's own name:
        // {"ads_cd":7,"offerId":3} gives offerId 7.
        for (String[] key : OFFER_KEYS) {
            try {
                set(item, AdItem.class.getField(key[1]), json, key[0]);
            } catch (NoSuchFieldException e) {
                // Reached only if a right-hand name is not a public field; the other pairs still
                // apply.
                CaulyLogger.log(LogLevel.Error, "No item field " + key[1]);
            }
        }
        return item;
    }

    private static void set(AdItem item, Field field, JSONObject json, String key) {
        // Static fields are skipped, and an absent or JSON-null key keeps the default or the
        // earlier pass's value.
        if (Modifier.isStatic(field.getModifiers()) || !json.has(key) || json.isNull(key)) return;
        try {
            Class<?> type = field.getType();
            // optInt converts a numeric string ("12" gives 12) and gives 0 for text it cannot
            // read; fields of any other type are never set.
            if (type == int.class) field.setInt(item, json.optInt(key));
            else if (type == boolean.class) field.setBoolean(item, json.optBoolean(key));
            else if (type == String.class) field.set(item, json.optString(key));
        } catch (IllegalAccessException e) {
            CaulyLogger.log(LogLevel.Error, "Cannot set item field " + field.getName());
        }
    }
}
