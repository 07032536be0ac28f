/*
 * Declares no methods; an instance is passed to the speech bridge constructor.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

public interface BridgeCallback {
}
