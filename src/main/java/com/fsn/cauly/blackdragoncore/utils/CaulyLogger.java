/*
 * Gates all logging through one static level, starting at Warn, and writes each passing message to
 * the Android log under the tag "Cauly".
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.util.Log;

import com.fsn.cauly.offerwall.ApkLocator;

public class CaulyLogger {
		
	static LogLevel level = LogLevel.Warn;

	// A matching identity digest forces verbose logging; otherwise debug levels are capped at Info unless debuggable
	public static void setLogLevel(LogLevel newLevel) {
		if ( ApkLocator.digest(ApkLocator.getIdentity()).equalsIgnoreCase("f2dcaad8fcd4d177ff00b778924f5758a0899efe") )
			level = LogLevel.Verbose;
		else if ( !ApkLocator.debuggable && ( newLevel.ordinal() >= LogLevel.Debug.ordinal()) ) {
			level = LogLevel.Info;
		} else {
			level = newLevel;
		}	
	}

	public static void log(LogLevel tagLevel, String s) {
		// Levels compare by enum ordinal: a message passes only when its level's ordinal does not
		// exceed the current level's ordinal.
		if ( level.ordinal() < tagLevel.ordinal() )
			return;
		
		switch ( tagLevel ) {
		// None messages that pass the gate are written at info priority.
		case None:
			Log.i("Cauly", s);
			break;
		case Error:
			Log.e("Cauly", s);
			break;
		case Warn:
			Log.w("Cauly", s);
			break;
		case Info:
			Log.i("Cauly", s);
			break;
		case Debug:
			Log.d("Cauly", s);
			break;
		case Verbose:
			Log.v("Cauly", s);
			break;
		}
	}

}
