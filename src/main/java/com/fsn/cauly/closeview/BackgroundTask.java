/*
 * Each task carries its own executor, event id and handler, all set before start. The task object
 * itself is the event handed back, so subclasses keep their results in fields that the handler
 * reads.
 */
package com.fsn.cauly.closeview;

import android.os.Handler;
import android.os.Looper;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: run() goes to the executor, then the task itself is handed to its
 * handler on the main thread, unless it was cancelled in between.
 */
public abstract class BackgroundTask implements AdEvent {
	/**
	 * Grows threads on demand and reuses idle ones; every task without its own executor shares it.
	 */
	static final Executor SHARED_EXECUTOR = Executors.newCachedThreadPool();

	Executor executor;
	int eventId;
	AdEventHandler handler;
	/**
	 * Volatile because cancel may write it on any thread, while the main thread reads it just
	 * before delivery.
	 */
	volatile boolean cancelled;

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getEventId() {
		return eventId;
	}

	public void setHandler(AdEventHandler handler) {
		this.handler = handler;
	}

	public void setListener(AdEventHandler handler) {
		this.handler = handler;
	}

	public void start() {
		// Created on the caller's thread but bound to the main looper, so delivery always happens
		// on the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		(executor != null ? executor : SHARED_EXECUTOR).execute(() -> {
			try {
				run();
			} catch (Throwable e) {
				CaulyLogger.log(LogLevel.Error, "Background task failed: " + e);
			}
			mainHandler.post(() -> {
				if (!cancelled) deliver();
			});
		});
	}

	public void execute() {
		start();
	}

	/** The result is then dropped; work already running finishes. */
	public void cancel() {
		cancelled = true;
	}

	/** The background work. */
	public void run() {
	}

	/** Hands the finished task over, on the main thread. */
	protected void deliver() {
		if (handler != null) handler.handleEvent(this);
	}
}
