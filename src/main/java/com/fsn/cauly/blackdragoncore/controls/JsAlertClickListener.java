/*
 * OK-button handler for AlertChromeClient's dialog; confirming the JsResult lets the page's
 * blocked alert call return.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener {

	final AlertChromeClient chromeClient;
	final JsResult result;
	
	JsAlertClickListener(AlertChromeClient chromeClient, JsResult result) {

		this.chromeClient = chromeClient;
		this.result = result;
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
	
}
