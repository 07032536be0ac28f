/*
 * Exposes two JavaScript-callable methods, each dismissing the dialog supplied at construction.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.Dialog;
import android.webkit.JavascriptInterface;

public class SimpleWebBridge {

	Dialog dialog;

	public SimpleWebBridge(Dialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Page script can reach only methods carrying this annotation.
	 */
	@JavascriptInterface
	public void appFinish()
	{
		dialog.dismiss();
	}
	
	@JavascriptInterface
	public void dismiss()
	{
		dialog.dismiss();
	}
}
