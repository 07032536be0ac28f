/*
 * Shows a web creative in a BDMRAView and turns that view's callbacks into tracking, stats reports
 * and intents. startContent builds the view once and loads the item's target URL. The view then
 * calls back into this listener: fireEvent routes clicks by URL scheme or by an action marker, and
 * fireViewEvent maps each EventType to a stats log name. fireViewEvent and onClose share
 * expandState, collapsed and closeNotified to decide whether a close removes the ad. dismiss and
 * the window focus and visibility callbacks share dismissed, so among them they report leaving the
 * application at most once.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.EventType;
import com.fsn.cauly.blackdragoncore.controls.BDMRAViewListener;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.closeview.AdStatsReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraAdView extends AdBaseView implements BDMRAViewListener
{
    // Layout
    BDMRAView mraView;
    /**
     * Handed to BDMRAView.initBridge when startContent creates the view.
     */
    com.fsn.cauly.blackdragoncore.controls.BridgeType bridgeType;


    // Current AdUrl
    String currentUrl;

    // Custom Size
    final int width = 640;
    /**
     * startContent writes these into adItem.maxWidth and maxHeight, so the initial scale is
     * computed against a 640-wide creative.
     */
    final int height = 96;


    /**
     * Set on the first expand or resize close; after that, neither pre_expand nor pre_expand_close
     * is reported for this view.
     */
    boolean closeNotified = false;
    /**
     * True between an expand or resize and its close; a repeated expand or resize while it is set
     * is ignored.
     */
    boolean expandState = false;
    /** Set by an expand or resize close, so the onClose that follows it keeps a banner in place. */
    boolean collapsed = false;

    // Focus Control
    boolean lastFocus = false;
    /**
     * Shared by dismiss and the window focus and visibility callbacks, so notifyLeaveApplication
     * fires from them at most once.
     */
    boolean dismissed = false;

    public MraAdView(AdContext context, AdType adType, com.fsn.cauly.blackdragoncore.controls.BridgeType bridgeType)
    {
        super(context, adType);
        this.bridgeType = bridgeType;
    }

    @Override
    public void onReady()
    {

    }

    public void onPageLoaded()
    {
        reloadAd();
    }

    public void onError(int code, String message)
    {
        notifyFailed(code, message);
    }

    public boolean shouldOpenUrl(String url)
    {
        // Casts the current context to Activity, so the view must be hosted by an Activity.
        return ExternalLinkOpener.openInBrowser((Activity) getCurrentContext(), url, null);
    }

    /**
     * Returns false when there is no context, or when checkUrl rejects the URL with 2. Otherwise
     * returns true.
     */
    public boolean fireEvent(String url, String clickParam)
    {
        CaulyLogger.log(LogLevel.Debug, "reached open embedbrowser");
        Context context = getCurrentContext();

        if (context == null)
        {
            CaulyLogger.log(LogLevel.Debug, "invalid context");
            return false;
        }

        // A URL starting with the item's clickPrefix counts as an ad click. It is tracked, logged
        // and reported as leaving the application before its scheme is handled below.
        if (adItem.clickPrefix != null && url.startsWith(adItem.clickPrefix))
        {
            // check duplication in the stored track items
            if (adItem.campaignType == 3)
            {
                // Entries are stored as "packageName::adId::clickId". The check matches on the
                // "packageName::adId::" prefix, so the same item under another clickId counts as stored.
                ArrayList<String> items = com.fsn.cauly.blackdragoncore.utils.PreferenceUtils.getStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS");
                boolean duplicated = false;

                for (String item : items)
                {
                    if (item.startsWith(adItem.packageName + "::" + adItem.adId + "::"))
                    {
                        duplicated = true;
                        break;
                    }
                }
                if (!duplicated)
                {
                    // Example: package pkg, adId 7 and clickId 3 are stored as "pkg::7::3".
                    items.add(adItem.packageName + "::" + adItem.adId + "::" + adItem.clickId);
                    com.fsn.cauly.blackdragoncore.utils.PreferenceUtils.putStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS", items);
                }
            }

            // Send click log regardless of duplication
            AdLogRequest clickLogger = new AdLogRequest(adContext, "click", adItem.adId + "", adItem.clickId + "");
            clickLogger.send();

            notifyLeaveApplication();
        }

        // The scheme picks the action; anything other than mailto, sms or tel falls through to the
        // action markers and checkUrl.
        Uri clickUrl = Uri.parse(url);

        if ("mailto".equalsIgnoreCase(clickUrl.getScheme()))
        {
            MailTo mailTo = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            context.startActivity(i);

            fireViewEvent(EventType.SEND_MAIL, mailTo.getTo());
        }
        else if ("sms".equalsIgnoreCase(clickUrl.getScheme()))
        {
            Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            // substring(4) drops the four-character "sms:" prefix; for "sms:0101234" the address
            // is "0101234".
            sendIntent.putExtra("address", url.substring(4));
            context.startActivity(sendIntent);

            fireViewEvent(EventType.SEND_SMS, url.substring(4));
        }
        else if ("tel".equalsIgnoreCase(clickUrl.getScheme()))
        {
            // The dialer needs no CALL_PHONE permission.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(clickUrl);
            context.startActivity(callIntent);

            // As with sms, substring(4) strips "tel:" for the logged number, while the dialer gets
            // the whole URI.
            fireViewEvent(EventType.MAKE_CALL, url.substring(4));
        }
        else
        {
            // Each remaining URL is reported as an open event before its marker decides how it is
            // shown.
            fireViewEvent(EventType.OPEN, url);

            Pattern browserPattern = Pattern.compile("cauly_action_param=open_browser");

            Matcher browserMatcher = browserPattern.matcher(url);

            Pattern youtubePattern = Pattern.compile("cauly_action_param=open_youtube");

            Matcher youtubeMatcher = youtubePattern.matcher(url);

            Pattern offerwallPattern = Pattern.compile("cauly_action_param=open_offerwall");

            Matcher offerwallMatcher = offerwallPattern.matcher(url);


            // YouTube is tested first, so a URL carrying both the youtube and browser markers
            // opens YouTube. The offerwall marker counts only when neither of those is present.
            if (youtubeMatcher.find())
            {
                ExternalLinkOpener.openYoutube((Activity) context, url, null);
            }
            else if (browserMatcher.find())
            {
                ExternalLinkOpener.openInBrowser((Activity) context, url, null);
            }
           else if(offerwallMatcher.find())
            {
                openOfferwall();
            }
            else
            {
                // A checkUrl result of 1 returns true with no further action, 2 makes fireEvent
                // return false, and any other value opens the URL in a browser.
                switch (mraView.checkUrl(url))
                {
                    case 1:
                        // Do nothing;
                        return true;
                    case 2:
                        return false;
                    default:
                        // process if not rejected
                        Activity activity = (Activity) context;
                        // Storing the URL as clickPrefix sends a later fireEvent whose URL starts
                        // with it through the click tracking above. BrowserLaunchTask reads adItem
                        // when it runs, so these fields must be set before it is posted.
                        adItem.clickPrefix = url;
                        adItem.targetUrl = url;
                        adItem.clickParam = clickParam;
                        activity.runOnUiThread(new BrowserLaunchTask(this, activity));
                }
            }
        }

        return true;
    }

    /**
     * Returns false with no report when adItem or adContext is missing, and for CANCEL. Otherwise
     * it updates the expand state, maps the action to a log name and sends that log unless the
     * context is suppressed.
     */
    public boolean fireViewEvent(EventType action, String url)
    {
        CaulyLogger.log(LogLevel.Debug, "mra event received");

        if (adItem == null || adContext == null)
        {
            return false;
        }

        String log = null;
        boolean suppressed = adContext.suppressed;
        boolean isRichPe = false;

        // pre_expand stats are reported only for creatives whose type starts with "rich_pe".
        if (adItem.creativeType != null && adItem.creativeType.startsWith("rich_pe"))
        {
            isRichPe = true;
        }

        switch (action)
        {
            case EXPAND:
                // Only the first expand or resize before a close is logged; later ones while
                // expanded leave log null, so nothing is reported.
                if (!expandState)
                {
                    log = "expand";
                    expandState = true;

                    if (!closeNotified && isRichPe && !suppressed)
                    {
                        AdStatsReporter.report(adContext, adItem, "pre_expand", null);
                    }
                    adContext.expanded = true;
                }
                break;
            case RESIZE:
                if (!expandState)
                {
                    log = "resize";
                    expandState = true;

                    if (!closeNotified && isRichPe && !suppressed)
                    {
                        AdStatsReporter.report(adContext, adItem, "pre_expand", null);
                    }
                    adContext.expanded = true;
                }
                break;
            case EXPAND_CLOSE:
                // collapsed is set even when no expand was seen, so the onClose that follows keeps
                // a banner in place.
                collapsed = true;
                if (expandState)
                {
                    log = "expand_close";
                    expandState = false;

                    // closeNotified turns true on the first close, so pre_expand_close is reported
                    // at most once and later expands skip pre_expand.
                    if(!closeNotified)
                    {
                        closeNotified = true;
                        if(isRichPe && !suppressed)
                            AdStatsReporter.report(adContext, adItem, "pre_expand_close", null);
                    }
                }
                adContext.expanded = false;
                break;
            case RESIZE_CLOSE:
                collapsed = true;
                if (expandState)
                {
                    log = "resize_close";
                    expandState = false;

                    if(!closeNotified)
                    {
                        closeNotified = true;
                        if(isRichPe && !suppressed)
                            AdStatsReporter.report(adContext, adItem, "pre_expand_close", null);
                    }
                }
                adContext.expanded = false;
                break;
            case CANCEL:
                // Passes the context to CoreManager.cancel, closes the view and returns before any
                // stats report.
                com.fsn.cauly.blackdragoncore.CoreManager.getInstance().cancel(adContext);
                close(true);
                return false;
            case CREATE_EVENT:
                log = "create_event";
                break;
            case ETC:
                log = "etc";
                break;
            case MAKE_CALL:
                log = "make_call";
                break;
            case OPEN:
                log = "open";
                break;
            case OPEN_MAP:
                log = "open_map";
                break;
            case SEND_MAIL:
                log = "send_mail";
                break;
            case SEND_SMS:
                log = "send_sms";
                break;
            case PLAY_VIDEO:
                log = "play_video";
                break;
            case PLAY_AUDIO:
                log = "play_audio";
                break;

            default:
                break;
        }

        if (log != null && adContext != null  && !suppressed)
        {
            String param = null;
            // An empty url sends the log with no parameter. Any other value becomes
            // click_action_param1: URL-encoded for every action except ETC, whose value is sent as
            // is. For example, "a b" on a non-ETC action sends click_action_param1=a+b.
            if (!url.equalsIgnoreCase(""))
            {
                if (action != EventType.ETC)
                {
                    try
                    {
                        // If encoding throws, param stays null and the log is sent without it.
                        param = URLEncoder.encode(url, "UTF-8");
                        param = "click_action_param1=" + param;
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                }
                else
                {
                    param = "click_action_param1=" + url;
                }
            }
            AdStatsReporter.report(adContext, adItem, log, param);
        }

        return true;
    }

    @Override
    protected void startContent()
    {
        CaulyLogger.log(LogLevel.Debug, "Start diaplay mra content");

        // Returns early when the view already exists, so a second call adds no second view.
        // stopContent keeps the reference after release, so this also holds after a stop.
        if (null != mraView)
            return;

        // Inside a ScrollView, no view is created and nothing is loaded.
        if (isInsideScrollView())
        {
            return;
        }

        int initWidth = -1;

        adItem.maxWidth = width;
        adItem.maxHeight = height;

        // width percent scale mode
        adContext.scaleMode = ScaleMode.Proportional;
           // title for common mraid
            adItem.title = "";

            // dimension control
        if (adItem.maxWidth > 0)
        {
            Point screenRect = ScreenUtils.getBannerSize(adContext.context, AdPlacement.Interstitial, adContext.scaleMode);
            int shortSide = (screenRect.x > screenRect.y) ? screenRect.y : screenRect.x;

            // The short screen side as a percentage of the max width, using integer division: a
            // 720x1280 size gives 720 * 100 / 640 = 112. initWidth stays -1 only when maxWidth is
            // not positive, which the assignment above rules out.
            initWidth = (shortSide * 100 / adItem.maxWidth);
        }

        CaulyLogger.log(LogLevel.Verbose, "Set webview initial scale to   " + initWidth + " for " + adItem.maxWidth + "x" + adItem.maxHeight + "  " + ScreenUtils.getBannerSize(adContext.context, AdPlacement.Interstitial, adContext.scaleMode).x);


        mraView = new BDMRAView(adContext.context, adItem, initWidth, adType);
        // The view is built, bridged, given this listener and added before loadUrl, so page
        // callbacks reach a listener that is already set.
        mraView.initBridge(bridgeType, adContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mraView.setListener(this);
        addView(mraView, params);

        // TextUtils.isEmpty guards the startsWith call against a null creative type.
        if (adType == AdType.Banner &&
                !TextUtils.isEmpty(adItem.creativeType) && adItem.creativeType.startsWith("rich_pe"))
        {
            setupRichBanner();
        }

        // currentUrl records the target URL loaded into the view.
        currentUrl = adItem.targetUrl;
        mraView.loadUrl(currentUrl);
    }

    @Override
    protected void stopContent()
    {
        CaulyLogger.log(LogLevel.Debug, "Stop mra content");

        if (mraView == null)
            return;
        mraView.release();
    }

    @Override
    public boolean isWebContent()
    {
        // Reported as web content only; the image, video and text checks all return false.
        return true;
    }

    @Override
    public boolean isImageContent()
    {
        return false;
    }

    @Override
    public boolean isVideoContent()
    {
        return false;
    }

    @Override
    public boolean isTextContent()
    {
        return false;
    }


    // walks up the parents until the root view looking for a ScrollView
    private boolean isInsideScrollView()
    {

        // Returns true at the first ScrollView ancestor. Returns false on reaching the root view
        // or a null parent, and the root itself is never tested for being a ScrollView.
        ViewParent parent = this.getParent();
        while ( parent != null )
        {
            View v = (View) parent;
            View root = v.getRootView();
            if ( parent != root )
            {
                if ( this.getParent() == null )
                {
                    return false;
                }

                if( parent instanceof ScrollView)
                {
                    return true;
                }

                parent = parent.getParent();
            }
            else
            {
                return false;
            }
        }
        return false;

    }

    /**
     * A banner stays in place when its expand or resize closes (also when it collapses without an
     * event, as it is released); a close from the default state closes any ad with its creative.
     */
    public void onClose()
    {
        // && binds tighter than ||, so any non-banner closes, and a banner closes only when it is
        // neither expanded nor just collapsed.
        if (adType != AdType.Banner || !collapsed && !expandState)
        {
            close(true);
        }
        // Cleared on every call, so a collapse keeps the banner in place only through the next
        // onClose.
        collapsed = false;
    }

    public void dismiss()
    {
        // Setting dismissed first stops the focus and visibility callbacks from reporting leaving
        // again.
        dismissed = true;
        notifyLeaveApplication();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);

        // Leaving is detected as losing focus after having had it: focus true, then false, calls
        // notifyLeaveApplication once. lastFocus is not updated on that path, and dismissed blocks
        // any repeat.
        if (lastFocus && !hasWindowFocus && !dismissed)
        {
            dismissed = true;
            notifyLeaveApplication();
        }
        else
        {
            lastFocus = hasWindowFocus;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        // The window going GONE counts as leaving the application, unless that was already
        // reported.
        if (visibility == View.GONE)
        {
            if(!dismissed)
            {
                dismissed = true;
                notifyLeaveApplication();
            }
        }
    }
}
