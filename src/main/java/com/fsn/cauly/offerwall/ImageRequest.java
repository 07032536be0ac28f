/*
 * Background task whose run reads the file cache or downloads the image, decodes it into bitmap,
 * and sets resultCode. Callbacks such as ImageViewLoadCallback read getBitmap in onLoadResult.
 */
package com.fsn.cauly.offerwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches an image over HTTP in the background. With useFileCache the bytes are kept in
 * ImageLoader.cacheDir, and a later request for the same URL reads them from there. A failure
 * leaves the bitmap null and the result code 1.
 */
public class ImageRequest extends AsyncTaskBase {
    final Context context;
    final String url;
    final boolean useFileCache;
    Bitmap bitmap;

    public ImageRequest(Context context, String url, boolean useFileCache) {
        this.context = context;
        this.url = url;
        this.useFileCache = useFileCache;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void run() {
        try {
            // The file name comes from a digest of the URL, so the same URL always maps to the
            // same cache file.
            File cached = new File(ImageLoader.cacheDir, "img_" + ApkLocator.digest(url));
            if (useFileCache && cached.exists()) {
                bitmap = BitmapFactory.decodeFile(cached.getPath());
            }
            // This branch is also reached when a cached file exists but does not decode; the
            // download then overwrites that file.
            if (bitmap == null) {
                byte[] data = httpGet(url);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Only bytes that decoded are written, so the cache never keeps an undecodable
                // download.
                if (useFileCache && bitmap != null) {
                    FileOutputStream out = new FileOutputStream(cached);
                    out.write(data);
                    out.close();
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        // The code is 0 when there is a bitmap and 1 when there is none, whatever the cause.
        resultCode = bitmap != null ? 0 : 1;
    }
}
