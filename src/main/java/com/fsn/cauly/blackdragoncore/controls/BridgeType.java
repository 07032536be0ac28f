/*
 * Plain constants; MraidBridgeController serves the MRAID kind through its MRAIDBridge object.
 */
package com.fsn.cauly.blackdragoncore.controls;

/**
 * The JS bridge a BDMRAView runs its creative with; DEFAULT means none.
 */
public enum BridgeType {
    DEFAULT, ORMMA, MRAID
}
