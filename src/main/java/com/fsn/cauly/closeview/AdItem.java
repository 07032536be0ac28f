/*
 * Plain public fields with no logic. The offerwall subclass's parse fills these inherited fields
 * too, because getFields includes public inherited fields.
 */
package com.fsn.cauly.closeview;

/**
 * One ad as the close ad reads it. offerwall.AdItem extends it with the fields of the other ads
 * and parses both from the ad server's JSON.
 */
public class AdItem {
	public int adId;
	public String packageName;
	public String title;
	public String description;
	/** 3 install, 4 launch, 5 mission: what the user does to earn the reward. */
	public int campaignType;
	/** 2: a direct click, which opens no link. */
	public int linkType;
	public String launchUrl;
	public String clickId;
	public String imageUrl;
}
