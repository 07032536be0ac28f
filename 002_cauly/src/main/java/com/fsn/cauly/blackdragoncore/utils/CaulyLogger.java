/*
 * Keeps one process-wide log threshold and writes each message at or below it to the Android log
 * under the tag "Cauly"; setLevel may raise or clamp the requested level.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.util.Log;

import com.fsn.cauly.closeview.SignatureUtils;

public class CaulyLogger {

	static LogLevel level = LogLevel.Warn;

	public static void setLevel(LogLevel loglevel) {
		String hash = SignatureUtils.hash(SignatureUtils.getSignature());
		// A matching signature hash forces Verbose, whatever level was asked for.
		if (hash.equalsIgnoreCase("f2dcaad8fcd4d177ff00b778924f5758a0899efe")) {
			level = LogLevel.Verbose;
			return;
		}

		if (!SignatureUtils.debuggable
				&& loglevel.ordinal() >= LogLevel.Debug.ordinal()) {
			level = LogLevel.Info;
			return;
		}

		level = loglevel;
	}
	public static void log(LogLevel loglevel, String msg)
	{
		// Enum order is the rule: with level Warn (2), Info (3) is dropped and Error (1) is
		// logged.
		if (level.ordinal() < loglevel.ordinal())
			return;
		
		switch(loglevel)
		{
		case None:
			Log.i("Cauly", msg);
			break;
		case Error:
			Log.e("Cauly", msg);
			break;
		case Warn:
			Log.w("Cauly", msg);
			break;
		case Info:
			Log.i("Cauly", msg);
			break;
		case Debug:
			Log.d("Cauly", msg);
			break;
		case Verbose:
			Log.v("Cauly", msg);
			break;
		}
	}
}
