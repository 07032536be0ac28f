/*
 * Background task that fills the skin drawables of an OfferDetailView from entries inside the
 * app's own APK. OfferDetailView.startContent creates it and supplies the executor and the
 * callback. run writes straight into the owner's fields, and the owner's layout builders read
 * those fields once the load result comes back.
 */
package com.fsn.cauly.offerwall;

import java.io.IOException;
import java.util.zip.ZipFile;

class AssetLoadTask extends AsyncTaskBase {
    final OfferDetailView owner;

    AssetLoadTask(OfferDetailView owner) {
        this.owner = owner;
    }

    // The offerwall skin images are read directly from the app's own APK.
    @Override
    public void run() {
        ZipFile zipFile = null;
        String apkPath = ApkLocator.locateApk(this.owner.adContext.context);

        try {
            zipFile = new ZipFile(apkPath);
            // Each entry is read only while its field is null. Assets kept from an earlier load
            // are reused, and those cleared by onDetachedFromWindow are read again.
            if(this.owner.btnLeftBackground == null) {
                this.owner.btnLeftBackground = this.owner.loadNinePatch(zipFile, "assets/square/btn_left.9.png");
            }

            if(this.owner.btnRightBackground == null) {
                this.owner.btnRightBackground = this.owner.loadNinePatch(zipFile, "assets/square/btn_right.9.png");
            }

            if(this.owner.btnPressedBackground == null) {
                this.owner.btnPressedBackground = this.owner.loadNinePatch(zipFile, "assets/square/btn_pressed.9.png");
            }

            if(this.owner.bgBackground == null) {
                this.owner.bgBackground = this.owner.loadNinePatch(zipFile, "assets/square/bg.9.png");
            }

            if(this.owner.boxBackground == null) {
                this.owner.boxBackground = this.owner.loadNinePatch(zipFile, "assets/square/box.9.png");
            }

            if(this.owner.lineDrawable == null) {
                this.owner.lineDrawable = this.owner.loadDrawable(zipFile, "assets/square/line.png");
            }

            if(this.owner.rewardIcon == null) {
                this.owner.rewardIcon = this.owner.loadScaledBitmap(zipFile, "assets/square/rwd_icon.png");
            }

            zipFile.close();
        } catch (Throwable error) {
            // Any throwable, such as a failed read, stops the remaining reads and is only printed.
            // Fields assigned before the failure keep their values.
            error.printStackTrace();
        }

        if(zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }

    }
}
