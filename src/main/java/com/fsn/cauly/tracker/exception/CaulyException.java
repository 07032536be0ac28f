/*
 * Checked exception that carries only a message, which it hands to Exception.
 */
package com.fsn.cauly.tracker.exception;

public class CaulyException extends Exception {

	private static final long serialVersionUID = 1L;

	public CaulyException(String message) {
		super(message);
	}

}
