/*
 * Download requests never start in the WebView. Only the URL is passed to the owner's openBrowser,
 * and the other details are dropped.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.webkit.DownloadListener;

class DownloadHandler implements DownloadListener {
	final AdWebView owner;

	DownloadHandler(AdWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {

		owner.openBrowser(url);

	}
}
