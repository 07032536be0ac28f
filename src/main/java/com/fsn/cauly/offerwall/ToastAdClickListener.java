/*
 * Handles taps on the ad area. Plugin ads send a click request at once; other ads open a reward
 * dialog anchored to the strip's side of the screen. Both paths report back to ToastAd: the
 * request through onLoadResult (code 11) and the dialog confirm through onOkClicked.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.fsn.cauly.blackdragoncore.controls.AnchorPosition;
import com.fsn.cauly.blackdragoncore.controls.RewardDialog;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;

class ToastAdClickListener implements OnClickListener {

    final ToastAd toastAd;
    ToastAdClickListener(ToastAd toastAd) {
        this.toastAd = toastAd;
    }
    /**
     * Plugin clicks go straight to a "display" click request. All other clicks first open the
     * detail dialog, whose confirm reaches onOkClicked.
     */
    public void onClick(View v) {
        boolean hasPlugin = (toastAd.adItem.clickType == 2);
        if(hasPlugin) {
            AdClickRequest clickReq = new AdClickRequest(toastAd.adContext, toastAd.getAdItem().adId, "display");
            clickReq.setRequestCode(11);
            clickReq.setPackageName(toastAd.getAdItem().packageName);
            clickReq.setCallback(toastAd);
            clickReq.execute();
        } else {
            Activity activity = (Activity)toastAd.adContext.context;
            // Vertical dialog position. A top ad uses 50 units from the top. A bottom ad uses 550
            // units above the bottom of the area below the status bar: at scale 1.5, a 1920 screen
            // and a 72 status bar give 1920 - 72 - 825 = 1023.
            int yPosition = toastAd.topPosition ? toastAd.toPx(50)
                    : ScreenUtils.getScreenHeight(toastAd.adContext.context) - ScreenUtils.getStatusBarHeight(activity.getWindow()) - toastAd.toPx(550);
            RewardDialog dialog = new RewardDialog(this.toastAd.adContext, android.R.style.Theme_Translucent_NoTitleBar, toastAd.scale,
                    RewardDialog.fallbackTitle(toastAd.adItem.targetType, toastAd.adItem.campaignType), toastAd.adItem.description, 
                    toastAd.topPosition ? AnchorPosition.TOP_RIGHT : AnchorPosition.BOTTOM_RIGHT, yPosition);
            dialog.setListener(toastAd);
            dialog.show();
        }
    }

}
