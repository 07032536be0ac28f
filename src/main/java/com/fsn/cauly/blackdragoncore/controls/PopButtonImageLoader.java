/*
 * Loads the pop-up close button bitmap from the running app's APK and stores it on the owning
 * view. It opens the APK as a zip file, reads the asset, and scales it so its pixel size is
 * treated as dp. It sets resultCode to -100 when the APK cannot be opened or the image is missing.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.graphics.Bitmap;

import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;
import com.fsn.cauly.offerwall.ApkLocator;
import com.fsn.cauly.offerwall.AsyncTaskBase;

import java.io.IOException;
import java.util.zip.ZipFile;

class PopButtonImageLoader extends AsyncTaskBase {
	final BDMRAView view;

	PopButtonImageLoader(BDMRAView owner) {
		this.view = owner;
	}

	@Override
	public void run() {
		ZipFile apkFile = null;
		
		try {
			apkFile = new ZipFile(ApkLocator.getApkPath(this.view.getContext()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When opening fails, apkFile stays null; returning here also skips the close call below,
		// which would throw on null.
		if (apkFile == null) {
			this.resultCode = -100;
			return;
		}
		
		// load the close button image from the APK's assets
		this.view.closeButtonImage = ZipUtils.loadBitmap(apkFile, "assets/pop_btn_x.png");
		if(this.view.closeButtonImage != null){
			float closeButtonWeight = 1;
			float closeButtonHeight = 1;
			// The bitmap's pixel size is converted as if it were dp, so the button grows with
			// screen density; the weights of 1 leave that converted size unchanged.
			int width = ScreenUtils.dpToPx(view.getContext(), this.view.closeButtonImage.getWidth());
			int height = ScreenUtils.dpToPx(view.getContext(), this.view.closeButtonImage.getHeight());
			
			this.view.closeButtonImage = Bitmap.createScaledBitmap(this.view.closeButtonImage, (int) (width * closeButtonWeight),
					(int) (height * closeButtonHeight), true);
		}

		if (this.view.closeButtonImage == null) {
			this.resultCode = -100;
		}
		
		try {			
			apkFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
