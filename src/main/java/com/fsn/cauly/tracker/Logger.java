/*
 * Global level filter over Android logging: a message is written only when its level is no higher
 * than the current level, always under one fixed tag.
 */
package com.fsn.cauly.tracker;

import android.util.Log;

public class Logger {
    public enum LogLevel
    {
        None,
        Error,
        Warn,
        Info,
        Debug,
        Verbose
    }
    
    static final String TAG = "CaulyTracker"; 
    static LogLevel logLevel = LogLevel.Warn;
    
    public static void setLogLevel(LogLevel newLogLevel) {
        // Outside development mode, a request for Debug or Verbose is lowered to Info.
        if(TrackerInternalConst.DEVELOPMENT_MODE == false && newLogLevel.ordinal()>= LogLevel.Debug.ordinal())
            logLevel = LogLevel.Info;
        else 
            logLevel = newLogLevel;
    }
    
    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void writeLog(LogLevel level, String logStr) {
        // Compares ordinals: at Warn (2), Error (1) and Warn pass while Info (3) is dropped. At
        // None (0) everything is dropped except a None message, which the switch below ignores.
        if(logLevel.ordinal() < level.ordinal()) return;
        
        switch(level) {
        case Error:
            Log.e(TAG, logStr);
            break;
        case Warn:
            Log.w(TAG, logStr);
            break;
        case Info:
            Log.i(TAG, logStr);
            break;
        case Debug:
            Log.d(TAG, logStr);
            break;
        case Verbose:
            Log.v(TAG, logStr);
            break;
            
        }
        
    }

}
