package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.Dialog;

public class SimpleWebBridge {

	Dialog dialog;

	public SimpleWebBridge(Dialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Same effect as dismiss: closes the wrapped dialog and nothing else.
	 */
	public void appFinish()
	{
		dialog.dismiss();
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}
}
