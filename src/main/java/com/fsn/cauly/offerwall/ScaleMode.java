/*
 * The single constant is the mode ScreenUtils.getBannerSize checks for.
 */
package com.fsn.cauly.offerwall;

/**
 * How a banner's height is found (ScreenUtils.getBannerSize): Proportional is a tenth of the long
 * screen side; any other mode gives 48 dp.
 */
public enum ScaleMode {
    Proportional
}
