/*
 * AsyncTaskBase.deliver passes the finished task itself, after any AdEventHandler has had it.
 */
package com.fsn.cauly.offerwall;

/**
 * Receives finished AsyncTaskBase tasks on the main thread.
 */
public interface AdCallback {
    void onLoadResult(LoadResult result);
}
