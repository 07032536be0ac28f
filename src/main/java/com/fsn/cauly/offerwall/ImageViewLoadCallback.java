/*
 * Callback run when an ImageRequest finishes: it caches the decoded image by URL and sets it on
 * the image view.
 */
package com.fsn.cauly.offerwall;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a fetched image into the memory cache and shows it in the image view.
 */
class ImageViewLoadCallback implements AdCallback {
    final ImageLoader loader;
    final ImageView imageView;
    final String url;

    ImageViewLoadCallback(ImageLoader loader, ImageView imageView, String url) {
        this.loader = loader;
        this.imageView = imageView;
        this.url = url;
    }

    public void onLoadResult(LoadResult result) {
        // The cast assumes an ImageRequest result; on failure the bitmap is null, and the view and
        // the cache stay as they were.
        Bitmap bitmap = ((ImageRequest) result).getBitmap();
        if (bitmap != null) {
            ImageLoader.memoryCache.putBitmap(url, bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
