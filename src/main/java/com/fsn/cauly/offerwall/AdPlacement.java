/*
 * Only two placements; no sizing logic lives here.
 */
package com.fsn.cauly.offerwall;

/**
 * Where an ad is placed, for its size (ScreenUtils.getBannerSize).
 */
public enum AdPlacement {
    Banner,
    Interstitial
}
