/*
 * The page receives state names as strings from MraidBridgeController, not these constants.
 */
package com.fsn.cauly.blackdragoncore.controls;

/**
 * State of a BDMRAView; MAX_SIZE and MAX_SCREEN only name dimensions for getDimension.
 */
public enum ViewState {
    LOADING, DEFAULT, RESIZED, EXPANDED, HIDDEN, MAX_SIZE, MAX_SCREEN, INVALID
}
