/*
 * Wraps a bitmap. The field is transient, so a deserialized holder returns null from getBitmap.
 */
package com.fsn.cauly.closeview;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A bitmap kept in BitmapCache.
 */
class BitmapHolder implements Serializable {
	private transient Bitmap bitmap;

	BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	Bitmap getBitmap() {
		return bitmap;
	}
}
