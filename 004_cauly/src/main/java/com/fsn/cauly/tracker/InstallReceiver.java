/*
 * Handles the install-referrer broadcast: it URL-encodes the referrer, swaps the shared tracker
 * data for one holding only an install track code, sends the install request, saves the encoded
 * referrer under "fsn_tracker", then restores the app's data.
 */
package com.fsn.cauly.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fsn.cauly.tracker.core.CaulyInstallRequest;

import java.net.URLEncoder;
import java.util.HashMap;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{


		// Other broadcasts are ignored; a null action would throw here.
		if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{
			return;
		}

		String referrerStr = intent.getStringExtra("referrer");

		if (referrerStr != null)
		{

			try
			{
				referrerStr = URLEncoder.encode(referrerStr, "UTF-8");

				HashMap<String, Object> installData = new HashMap<String, Object>();
				HashMap<String, Object> appData = TrackerInternalConst.getDataObject();

				installData.put("track_code", "CAULYINSTALLREFERRER");

				// The shared data holds only this track code while the install request below is
				// built and sent.
				TrackerInternalConst.setDataObject(context, installData);

				CaulyInstallRequest caulyInstallRequest = new CaulyInstallRequest(context);
				caulyInstallRequest.request(referrerStr);

				context.getSharedPreferences("fsn_tracker", Context.MODE_PRIVATE).edit().putString("referrer", referrerStr).commit();

				// Puts the app's data (track code, user data) back. This is skipped if anything
				// above throws, and the referrer is then not saved either.
				TrackerInternalConst.setDataObject(context, appData);



			}
			catch (Exception e)
			{
			}

		}

	}

}
