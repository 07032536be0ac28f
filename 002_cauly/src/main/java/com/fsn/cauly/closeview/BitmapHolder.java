package com.fsn.cauly.closeview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A bitmap that can be serialized with BitmapCache: it is written as PNG bytes.
 */
class BitmapHolder implements Serializable {
	private transient Bitmap bitmap;

	BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		out.writeObject(png.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		byte[] png = (byte[]) in.readObject();
		bitmap = png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
