package com.fsn.cauly.offerwall;

/**
 * closeview.AdContext with the offerwall's members.
 */
public class AdContext extends com.fsn.cauly.closeview.AdContext
{
	public String title;

	public String appCode;

	/** The ad server's base URL (system property cauly.ad.url). */
	public String serverUrl;
}
