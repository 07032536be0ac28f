/*
 * Runs as SquareAdView's image-loading task. It opens the application package file that ApkLocator
 * locates as a zip and reads fixed asset paths into the owning view's drawable fields.
 * SquareAdView starts the task in startContent and builds its layout in onLoadResult once the task
 * reports back. A field that is already set is skipped, so only images cleared by detaching are
 * read again.
 */
package com.fsn.cauly.offerwall;

import java.io.IOException;
import java.util.zip.ZipFile;

class ImageLoadTask extends AsyncTaskBase {
	final SquareAdView owner;
	
	ImageLoadTask(SquareAdView squareAdView) {
		super();
		owner = squareAdView;
	}

	@Override
	public void run() {
		String apkLocation = ApkLocator.getApkPath(owner.adContext.context);
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(apkLocation);
			if (owner.innerShadow == null) {
				owner.innerShadow = owner.loadNinePatch(zipFile, "assets/square2/inner_sha.9.png");
			}
			if (owner.adArea == null) {
				owner.adArea = owner.loadNinePatch(zipFile, "assets/square2/ad_area.9.png");
			}
			if (owner.portraitFrame == null) {
				owner.portraitFrame = owner.loadDrawable(zipFile, "assets/square2/fra_p.png");
			}
			if (owner.landscapeFrame == null) {
				owner.landscapeFrame = owner.loadDrawable(zipFile, "assets/square2/fra_l.png");
			}
			if (owner.rewardIcon == null) {
				owner.rewardIcon = owner.loadDrawable(zipFile, "assets/square2/reward_ico.png");
			}
			if (owner.closeButton == null) {
				owner.closeButton = owner.loadDrawable(zipFile, "assets/square2/close_btn.png");
			}
			if (owner.dayCloseButton == null) {
				owner.dayCloseButton = owner.loadDrawable(zipFile, "assets/square2/dayclose_btn.png");
			}
			zipFile.close();
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Also reached after a failure inside the try, so the zip is closed either way.
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
