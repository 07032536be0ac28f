/*
 * Subclasses do their work in handleCommand and leave any failure code in errorCode.
 */
package com.fsn.cauly;

/**
 * A unit of blocking work (module load, HTTP request). BDAdProxy runs it on a worker thread;
 * errorCode 0 means it succeeded.
 */
abstract class BDThreadCommand
{
	int errorCode = 0;

	public abstract void handleCommand();
}
