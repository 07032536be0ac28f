/*
 * Process-wide image loader that serves bitmaps from a shared BitmapCache and otherwise fetches
 * them with an ImageRequest. getInstance must run before display or loadBackground, because it
 * sets the static context that they pass to each request. Each call replaces that context and
 * cacheDir, while the cache and the instance are created only once.
 */
package com.fsn.cauly.offerwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fsn.cauly.closeview.BitmapCache;

import java.io.File;
import java.util.HashMap;

public class ImageLoader {
    static Context context;
    static BitmapCache memoryCache;
    public static String cacheDir = "";
    static HashMap cache = new HashMap();
    static ImageLoader instance = null;

    /**
     * synchronized keeps two concurrent first calls from creating two instances. The cache
     * directory is created only at that first call, and only if it is missing.
     */
    public static synchronized ImageLoader getInstance(Context appContext) {
        context = appContext;
        cacheDir = context.getCacheDir().getAbsolutePath();
        if (instance == null) {
            memoryCache = new BitmapCache();
            instance = new ImageLoader();
            File cacheFolder = new File(cacheDir);
            if (!cacheFolder.exists()) {
                cacheFolder.mkdir();
            }
        }

        return instance;
    }

    public void display(String url, ImageView imageView) {
        Bitmap cached = memoryCache.getBitmap(url);
        // A recycled bitmap counts as a miss, so it is fetched again instead of being drawn.
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
        } else {
            ImageRequest request = new ImageRequest(context, url, true);
            request.setListener(new ImageViewLoadCallback(this, imageView, url));
            request.start();
        }

    }

    public void loadBackground(String url, View view) {
        Bitmap cached = memoryCache.getBitmap(url);
        if (cached != null && !cached.isRecycled()) {
            view.setBackgroundDrawable(new BitmapDrawable(cached));
        } else {
            ImageRequest request = new ImageRequest(context, url, true);
            request.setListener(new BackgroundLoadCallback(this, view, url));
            request.start();
        }

    }
}
