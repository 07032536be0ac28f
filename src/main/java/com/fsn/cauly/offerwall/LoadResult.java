/*
 * AdCallback.onLoadResult reads these codes to tell which task finished and whether it succeeded.
 */
package com.fsn.cauly.offerwall;

import com.fsn.cauly.closeview.AdEvent;

/**
 * A finished AsyncTaskBase: the request code it was started with and its result (0 = success).
 */
public interface LoadResult extends AdEvent {
    int getRequestCode();

    int getResultCode();
}
