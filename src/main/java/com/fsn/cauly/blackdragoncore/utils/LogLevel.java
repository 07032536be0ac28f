package com.fsn.cauly.blackdragoncore.utils;

/**
 * CaulyLogger compares ordinals, so the order must keep increasing in verbosity.
 */
public enum LogLevel
{
	None,	// Prints no log messages  
	Error,	// Prints only error messages 
	Warn,	// Prints warning and error messages.
	Info,	// Prints info, warning and error messages.
	Debug,  // Prints debugging information. [debug apk only]
	Verbose	// Prints verbose, debugging, info, warning and error messages.
}
