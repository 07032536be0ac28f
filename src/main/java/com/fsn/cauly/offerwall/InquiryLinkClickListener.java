/*
 * When clicked, builds an inquiry URL from the app code, the ApkLocator codes, the platform and
 * the saved CID, then shows it in a WebViewPanel. The host switches to the test server when
 * ApkLocator.useTestServer is set.
 */
package com.fsn.cauly.offerwall;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.fsn.cauly.blackdragoncore.controls.WebViewPanel;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;

class InquiryLinkClickListener implements OnClickListener
{
    final OfferwallView owner;
    
    InquiryLinkClickListener(OfferwallView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        Context ctx = owner.adContext.context;
        String inquireUrl = (ApkLocator.useTestServer ? "http://dev-server.example:15111/inquiry" : "http://inquiry.example/inquiry");
        // The query values are joined as they are, and an unsaved CID gives an empty cust_id.
        inquireUrl += "?app_code=" + owner.adContext.appCode 
        + "&scode=" + ApkLocator.getSCode(ctx)
        + "&eicode=" + ApkLocator.getEiCode(ctx)
        + "&emac=" + ApkLocator.getEMac(ctx)
        + "&platform=" + ApkLocator.platform
        + "&cust_id="+ PreferenceUtils.getString(ctx, "CID", "");

        WebViewPanel.show(ctx, inquireUrl);
    }
}
