/*
 * Loads the bundled images under assets/square2 in the app's APK into the ToastAd's drawable
 * fields, which buildView uses for the frame, shadow, reward badge and icon backgrounds. ToastAd
 * builds its view only in the request-code-12 branch of onLoadResult, after this loader has run.
 */
package com.fsn.cauly.offerwall;

import java.io.IOException;
import java.util.zip.ZipFile;

class ToastAdResourceLoader extends AsyncTaskBase {
    final ToastAd toastAd;
    ToastAdResourceLoader(ToastAd toastAd) {
        this.toastAd = toastAd;
    }
    /**
     * Reads the bundled images straight from the app's own APK as a zip. Each drawable is loaded
     * only while its field is null.
     */
    @Override
    public void run() {
        String apkPath = ApkLocator.getApkPath(toastAd.adContext.context);
        ZipFile zipFile = null;
        try {
            // Any Throwable here, such as an IOException from opening the zip, is only printed;
            // fields already loaded keep their drawables and the rest stay null.
            zipFile = new ZipFile(apkPath);
            if (toastAd.innerShadow == null) {
                toastAd.innerShadow = toastAd.loadNinePatch(zipFile, "assets/square2/inner_sha.9.png");
            }

            if (toastAd.adArea == null) {
                toastAd.adArea = toastAd.loadNinePatch(zipFile, "assets/square2/ad_area.9.png");
            }

            if (toastAd.rewardArea == null) {
                toastAd.rewardArea = toastAd.loadNinePatch(zipFile, "assets/square2/reward_area.9.png");
            }

            if (toastAd.appIcon == null) {
                toastAd.appIcon = toastAd.loadDrawable(zipFile, "assets/square2/appiicon.png");
            }

            if (toastAd.frameTop == null) {
                toastAd.frameTop = toastAd.loadDrawable(zipFile, "assets/square2/fra_t.png");
            }

            if (toastAd.frameBottom == null) {
                toastAd.frameBottom = toastAd.loadDrawable(zipFile, "assets/square2/fra_t_b.png");
            }

            if (toastAd.rewardIcon == null) {
                toastAd.rewardIcon = toastAd.loadDrawable(zipFile, "assets/square2/reward_ico.png");
            }
            zipFile.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached after both success and failure, so the zip is also closed when loading threw
        // before the close inside the try.
        if(zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
