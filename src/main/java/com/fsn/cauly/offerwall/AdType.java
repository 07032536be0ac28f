/*
 * Lists the kinds of ad view; SquareAdView receives one through its constructor.
 */
package com.fsn.cauly.offerwall;

public enum AdType {
	Banner,
	Interstitial,
	Landing,
	Custom,
	Offerwall;
}
