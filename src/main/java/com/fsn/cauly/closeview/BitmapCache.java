/*
 * Stores bitmaps by string key, each wrapped in a BitmapHolder.
 */
package com.fsn.cauly.closeview;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache implements Serializable {
	private final Map bitmaps = new HashMap();

	public void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, new BitmapHolder(bitmap));
	}

	public Bitmap getBitmap(String key) {
		// An unknown key, or a key never put, yields null; a repeated put replaces the earlier
		// holder.
		BitmapHolder holder = (BitmapHolder) bitmaps.get(key);
		if (holder != null) {
			return holder.getBitmap();
		} else {
			return null;
		}
	}
}
