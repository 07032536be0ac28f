/*
 * Callback run when an ImageRequest finishes: a decoded image is stored in the shared memory cache
 * under its URL and then becomes the view's background.
 */
package com.fsn.cauly.offerwall;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Puts a fetched image into the memory cache and makes it the view's background.
 */
class BackgroundLoadCallback implements AdCallback {
    final ImageLoader loader;
    final View view;
    final String url;

    BackgroundLoadCallback(ImageLoader loader, View view, String url) {
        this.loader = loader;
        this.view = view;
        this.url = url;
    }

    public void onLoadResult(LoadResult result) {
        // The cast holds only if this callback is given to ImageRequest tasks; a null bitmap means
        // the fetch failed, so nothing is cached and the view keeps its old background.
        Bitmap bitmap = ((ImageRequest) result).getBitmap();
        if (bitmap != null) {
            ImageLoader.memoryCache.putBitmap(url, bitmap);
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
