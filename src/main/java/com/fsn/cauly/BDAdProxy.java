/*
 * Bridges the public ad classes to the core module, which is reached only by reflection through
 * processMessage. Calls made before the module finishes loading wait in pending and are replayed
 * in order right after the init message, so init always reaches the core first. stop is final: it
 * sends the stop message if loaded and drops the queue, and every later sendMessage, load result
 * and event is ignored. All listener calls happen on the main thread, because both the load result
 * and core events arrive through channel.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The facade's side of the core module. start() runs BDLoadModuleCommand on a worker thread, then
 * on the main thread hands the core (AdHandler) the ad data, the Activity and the channel (message
 * 1), and sends what was queued while loading. sendMessage(code, arg1, arg2) reaches
 * AdHandler.processMessage. The core answers through the channel, a main-thread Handler
 * (closeview.AdContext.sendEvent), and onEvent turns each event into a listener call.
 */
class BDAdProxy implements Handler.Callback
{
	/** Facade -> core: the first message (arg1 the data map with "activity", arg2 the channel). */
	static final int MSG_INIT = 1;
	/** Facade -> core: release the ad. */
	static final int MSG_STOP = 2;

	/** Core -> facade events (Message.what); the answer to message N is event 100 + N. */
	static final int EVENT_LOADED = 100, EVENT_FAILED = 101, EVENT_CLOSED = 102,
			EVENT_SHOW_LANDING = 103, EVENT_CLOSE_LANDING = 104,
			EVENT_OPEN_OFFERWALL = 107, EVENT_CLOSE_OFFERWALL = 108,
			EVENT_OPEN_DETAILS = 109, EVENT_CLOSE_DETAILS = 110,
			EVENT_OFFER_LIST = 111, EVENT_OFFER_STATUS = 117, EVENT_IS_NEW = 122;

	/** The ordinal goes to the core under "adType". Offerwall keeps offerwall.AdType's ordinal. */
	enum AdType { Banner, Interstitial, Landing, Custom, Offerwall, Close, Display, Toast, ETC }

	interface BDAdProxyListener
	{
		void onShowLandingScreen();
		void onCloseLandingScreen();
		void onSucceededToLoad(int code, String message);
		void onFailedToLoad(int code, String message);
		void onInterstitialAdClosed();
	}

	interface BDAdWallProxyListener
	{
		void onAdWallReceived(int retCode, String data);
		void onModuleLoaded(int tag, boolean isSuccess);
		void onOfferStatusReceived(int retCode, String retMsg);
		void onOpenOfferwall();
		void onCloseOfferwall(int err, String data);
		void onOpenOfferDetails();
		void onCloseOfferDetails(int err, String data);
		void onIsNewOfferwall(boolean isNew);
	}

	HashMap<String, Object> data;
	Context context;
	Activity activity;
	BDAdProxyListener proxyListener;
	BDAdWallProxyListener adWallProxyListener;

	/**
	 * Built on the main looper with this as its callback, so core events sent from any thread are
	 * handled in handleMessage on the main thread; the load result is posted through it too.
	 */
	Handler channel = new Handler(Looper.getMainLooper(), this);
	Object adHandlerObj;
	/**
	 * Set together with adHandlerObj only when the load succeeds; loaded guards every invoke that
	 * needs them.
	 */
	Method processMessageMethod;
	boolean loaded;
	boolean stopped;
	/**
	 * Each entry is {code, arg1, arg2}, kept in call order until the module loads.
	 */
	ArrayList<Object[]> pending = new ArrayList<Object[]>();

	BDAdProxy(HashMap<String, Object> data, Context context, Activity activity)
	{
		this.data = data;
		this.context = context;
		this.activity = activity;
	}

	void setProxyListener(BDAdProxyListener listener)
	{
		proxyListener = listener;
	}

	void setAdWallProxyListener(BDAdWallProxyListener listener)
	{
		adWallProxyListener = listener;
	}

	boolean isLoaded()
	{
		return loaded;
	}

	/** Loads the module and creates the ad that "adType" names. */
	void start()
	{
		// A tag of -1 means onModuleLoaded skips the wall listener's onModuleLoaded callback.
		start(-1);
	}

	/** Loads the module, then reports onModuleLoaded(tag, success); the tag itself is not sent. */
	void start(final int tag)
	{
		// The command blocks, so it runs on a new thread and only its result is brought back to
		// the main thread.
		final BDLoadModuleCommand command = new BDLoadModuleCommand(context);
		new Thread(new Runnable() {
			public void run()
			{
				command.handleCommand();
				channel.post(new Runnable() {
					public void run()
					{
						onModuleLoaded(command, tag);
					}
				});
			}
		}).start();
	}

	void onModuleLoaded(BDLoadModuleCommand command, int tag)
	{
		// A stop during the load wins: the loaded module is not used and no listener hears of it.
		if (stopped) return;
		if (command.errorCode == 0)
		{
			adHandlerObj = command.getAdHandlerObj();
			processMessageMethod = command.getProcessMessageMethod();
			loaded = true;
			// The Activity goes into the shared data map under "activity", where AdHandler.init
			// reads it.
			data.put("activity", activity);
			// Init is invoked before the queued messages, so a message queued during the load runs
			// right after it.
			invoke(MSG_INIT, data, channel);
			for (Object[] msg : pending)
				invoke((Integer) msg[0], msg[1], msg[2]);
			pending.clear();
		}
		else
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Proxy - " + command.getErrorMsg());
			if (proxyListener != null) proxyListener.onFailedToLoad(command.errorCode, command.getErrorMsg());
		}
		// Reports a tagged start whether it succeeded or not; after a failure loaded is still
		// false.
		if (tag >= 0 && adWallProxyListener != null) adWallProxyListener.onModuleLoaded(tag, loaded);
	}

	void stop()
	{
		// The core is told only if it was initialised; a stop before the load finishes just marks
		// stopped.
		if (loaded) invoke(MSG_STOP, null, null);
		stopped = true;
		loaded = false;
		pending.clear();
	}

	/** Sent now when the module is loaded, else queued until it is. */
	void sendMessage(int code, Object arg1, Object arg2)
	{
		// After stop nothing is sent or queued.
		if (stopped) return;
		if (loaded)
			invoke(code, arg1, arg2);
		else
			pending.add(new Object[] { code, arg1, arg2 });
	}

	void invoke(int code, Object arg1, Object arg2)
	{
		try
		{
			// Reflection failures and exceptions thrown inside the core are caught and logged, so
			// a failing message never reaches the caller.
			processMessageMethod.invoke(adHandlerObj, code, arg1, arg2);
		}
		catch (Exception e)
		{
			Logger.writeLog(Logger.LogLevel.Debug, "Proxy - message " + code + " : " + e);
		}
	}

	/** An event from the core, on the main thread: Message.obj is {arg, message}. */
	@Override
	public boolean handleMessage(Message msg)
	{
		// Each core event must carry a two-element array whose second element is a String or null.
		Object[] args = (Object[]) msg.obj;
		// Returning true marks the message handled even when it is dropped after stop.
		if (!stopped) onEvent(msg.what, args[0], (String) args[1]);
		return true;
	}

	void onEvent(int event, Object arg, String message)
	{
		// A non-Integer arg counts as code 0; EVENT_IS_NEW carries a Boolean, which is read
		// separately below.
		int code = (arg instanceof Integer) ? (Integer) arg : 0;
		BDAdProxyListener ad = proxyListener;
		BDAdWallProxyListener wall = adWallProxyListener;
		// Event codes without a case, such as 105 and 106, are ignored.
		switch (event)
		{
			case EVENT_LOADED: if (ad != null) ad.onSucceededToLoad(code, message); break;
			case EVENT_FAILED: if (ad != null) ad.onFailedToLoad(code, message); break;
			case EVENT_CLOSED: if (ad != null) ad.onInterstitialAdClosed(); break;
			case EVENT_SHOW_LANDING: if (ad != null) ad.onShowLandingScreen(); break;
			case EVENT_CLOSE_LANDING: if (ad != null) ad.onCloseLandingScreen(); break;
			case EVENT_OPEN_OFFERWALL: if (wall != null) wall.onOpenOfferwall(); break;
			case EVENT_CLOSE_OFFERWALL: if (wall != null) wall.onCloseOfferwall(code, message); break;
			case EVENT_OPEN_DETAILS: if (wall != null) wall.onOpenOfferDetails(); break;
			case EVENT_CLOSE_DETAILS: if (wall != null) wall.onCloseOfferDetails(code, message); break;
			case EVENT_OFFER_LIST: if (wall != null) wall.onAdWallReceived(code, message); break;
			case EVENT_OFFER_STATUS: if (wall != null) wall.onOfferStatusReceived(code, message); break;
			// Only Boolean.TRUE gives true; null or any other value reports false.
			case EVENT_IS_NEW: if (wall != null) wall.onIsNewOfferwall(Boolean.TRUE.equals(arg)); break;
		}
	}
}
