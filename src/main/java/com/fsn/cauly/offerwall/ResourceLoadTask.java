/*
 * Background task that fills an OfferwallView's art fields from entries inside the app's own APK,
 * opened as a zip archive at the path ApkLocator gives. Each field is loaded only while it is
 * still null, so a later run keeps what an earlier run loaded and retries only what is missing.
 * Plain images go through the owner's loadScaledBitmap and ".9.png" frames through loadNinePatch.
 * The owner reads the fields once they are set.
 */
package com.fsn.cauly.offerwall;

import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.util.zip.ZipFile;

class ResourceLoadTask extends AsyncTaskBase
{
    final OfferwallView owner;
    
    ResourceLoadTask(OfferwallView owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        String filePath = ApkLocator.getApkPath(owner.adContext.context);
        ZipFile zipFile = null;
        try
        {
            // The entry names below are paths inside the APK archive.
            zipFile = new ZipFile(filePath);
            // load background bitmap image
            if(owner.headerBackground == null)
                owner.headerBackground = new BitmapDrawable(owner.loadScaledBitmap(zipFile, "assets/square/title/bg_title.png"));
            if(owner.closeImage == null)
                owner.closeImage = owner.loadScaledBitmap(zipFile, "assets/square/title/btn_x.png");
            if(owner.closePressedImage == null)
                owner.closePressedImage = owner.loadScaledBitmap(zipFile, "assets/square/title/btn_x_pressed.png");
            if(owner.coinImage == null)
                owner.coinImage = owner.loadScaledBitmap(zipFile, "assets/square/rwd_icon.png");
            if(owner.emptyImage == null)
                owner.emptyImage = owner.loadScaledBitmap(zipFile, "assets/square/empty_data.png");
            if(owner.footerBackground == null)
                owner.footerBackground = new BitmapDrawable(owner.loadScaledBitmap(zipFile, "assets/square/btn_inquire.png"));
            if(owner.footerPressedBackground == null)
                owner.footerPressedBackground = new BitmapDrawable(owner.loadScaledBitmap(zipFile, "assets/square/btn_inquire_pressed.png"));
            // From here on the entries are nine-patch images, loaded with loadNinePatch instead of
            // loadScaledBitmap.
            if(owner.cardBackground == null)
                owner.cardBackground = owner.loadNinePatch(zipFile, "assets/square/bg_premium.9.png");
            if(owner.cardFrameBackground == null)
                owner.cardFrameBackground = owner.loadNinePatch(zipFile, "assets/square/bg.9.png");
            if(owner.labelBackground == null)
                owner.labelBackground = owner.loadNinePatch(zipFile, "assets/square/box.9.png");
            if(owner.overlayWide == null)
                owner.overlayWide = owner.loadNinePatch(zipFile, "assets/square/bg_pressed.9.png");
            if(owner.overlayNarrow == null)
                owner.overlayNarrow = owner.loadNinePatch(zipFile, "assets/square/bg_pressed.9.png");
            zipFile.close();
        }
        catch(Throwable te)
        {
            // This catches Throwable, so errors raised while decoding also land here; fields set
            // before the failure stay set, and the rest stay null for a later run.
            te.printStackTrace();
        }
        // This close runs on both paths; after a failure it is the one that closes the archive.
        if(zipFile != null)
        {
            try
            {
                zipFile.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
