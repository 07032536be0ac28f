/*
 * Runs inside the loaded module as the single receiver of facade messages; processMessage
 * dispatches each code to a handler and always returns null. init must come first, since it
 * creates the AdContext every other handler reads, and the adType in its data picks which ad
 * starts loading. Network work runs on a new thread per request, and anything that touches views
 * is posted back to the main looper. stop sets the channel to null, and the posted view steps
 * check it, so answers arriving after stop create no views.
 */
package com.fsn.cauly.blackdragoncore;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.os.Looper;
import android.text.TextUtils;

import com.fsn.cauly.offerwall.AdBaseView;
import com.fsn.cauly.offerwall.AdContext;
import com.fsn.cauly.offerwall.AdEventListener;
import com.fsn.cauly.offerwall.AdItem;
import com.fsn.cauly.offerwall.AdType;
import com.fsn.cauly.offerwall.AsyncTaskBase;
import com.fsn.cauly.offerwall.ItemClickHandler;
import com.fsn.cauly.offerwall.MraAdView;
import com.fsn.cauly.offerwall.OfferActionListener;
import com.fsn.cauly.offerwall.OfferDetailView;
import com.fsn.cauly.offerwall.OfferwallView;
import com.fsn.cauly.offerwall.SquareAdView;
import com.fsn.cauly.offerwall.ToastAd;
import com.fsn.cauly.blackdragoncore.controls.BridgeType;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The core module's entry, loaded by name by the facade (BDLoadModuleCommand) and driven by
 * BDAdProxy through processMessage. Message 1 (init) brings the ad data and the channel; the
 * core answers through AdContext.sendEvent, whose events BDAdProxy turns into listener calls.
 * Server requests run on a worker thread and go to the base URL in AdContext.serverUrl.
 */
public class AdHandler
{
	// facade -> core messages
	static final int MSG_INIT = 1, MSG_STOP = 2, MSG_OFFER_LIST = 11, MSG_REPORT_ACTION = 14,
			MSG_STATE = 15, MSG_OFFER_DETAIL = 16, MSG_OFFER_STATUS = 17, MSG_SHOW_DISPLAY = 19,
			MSG_SHOW_TOAST = 20, MSG_SHOW_CLOSE = 21, MSG_IS_NEW = 22;

	// core -> facade events (AdContext.sendEvent); the answer to message N is event 100 + N
	public static final int EVENT_LOADED = 100, EVENT_FAILED = 101, EVENT_CLOSED = 102,
			EVENT_SHOW_LANDING = 103, EVENT_OPEN_DETAILS = 109, EVENT_CLOSE_DETAILS = 110,
			EVENT_OFFER_LIST = 111, EVENT_OFFER_STATUS = 117, EVENT_IS_NEW = 122;

	// "adType" in the init data: the ordinal of the facade's BDAdProxy.AdType
	static final int TYPE_OFFERWALL = 4, TYPE_CLOSE = 5, TYPE_DISPLAY = 6, TYPE_TOAST = 7;

	/**
	 * Created by init; the request handlers read it without a null check, so init must be the
	 * first message.
	 */
	AdContext adContext;

	@SuppressWarnings("unchecked")
	public Object processMessage(int code, Object arg1, Object arg2)
	{
		switch (code)
		{
			// arg1 is the data map and arg2 the main-thread Handler that BDAdProxy passes as its
			// channel.
			case MSG_INIT: init((HashMap<String, Object>) arg1, (Handler) arg2); break;
			case MSG_STOP: stop(); break;
			case MSG_OFFER_LIST: requestOfferList(); break;
			// Both strings are URL-encoded before being appended, so they may hold spaces or '&'.
			case MSG_REPORT_ACTION: report("/report", "&type=" + AsyncTaskBase.encode((String) arg1) + "&extra=" + AsyncTaskBase.encode((String) arg2)); break;
			// The state is appended as its string form, without encoding.
			case MSG_STATE: report("/state", "&state=" + arg1); break;
			case MSG_OFFER_DETAIL: showOfferDetail((String) arg1); break;
			case MSG_OFFER_STATUS: requestOfferStatus(); break;
			// 19/20: the display or toast ad's view, unless it has closed
			case MSG_SHOW_DISPLAY:
			case MSG_SHOW_TOAST: if (adView != null && !adContext.isClosed) adView.attachView(); break;
			case MSG_SHOW_CLOSE: showCloseAd(); break;
			case MSG_IS_NEW: requestIsNewOfferwall(); break;
		}
		return null;
	}

	void init(HashMap<String, Object> data, Handler channel)
	{
		adContext = new AdContext((Activity) data.get("activity"));
		adContext.channel = channel;
		adContext.appCode = (String) data.get("appCode");
		adContext.title = (String) data.get("title");
		// The property lets a run point the core at another server; without it the fixed default
		// is used.
		adContext.serverUrl = System.getProperty("cauly.ad.url", "http://ad.example");

		Integer adType = (Integer) data.get("adType");
		// A missing adType becomes -1 and, like any unlisted type, starts nothing, though the
		// context is still set up for later messages.
		switch (adType == null ? -1 : adType)
		{
			case TYPE_OFFERWALL: createOfferwall(); break;
			case TYPE_CLOSE: loadAd("close"); break;
			case TYPE_DISPLAY: loadAd("display"); break;
			case TYPE_TOAST: loadAd("toast"); break;
		}
	}

	/**
	 * Set on each view (view.setAdEventListener(viewListener)): its notifyLoaded / notifyFailed /
	 * notifyClosed / notifyLeaveApplication reach the facade as events.
	 */
	final AdEventListener viewListener = new AdEventListener() {
		public void onReady() {}
		public void onVisibilityChanged(boolean visible) {}
		public void onError(int errorCode, String desc) { adContext.sendEvent(EVENT_FAILED, errorCode, desc); }
		public void onLoaded() { adContext.sendEvent(EVENT_LOADED, 0, null); }
		public void onTouch(AdBaseView view, MotionEvent event) {}
		public void onClose() { adContext.sendEvent(EVENT_CLOSED, 0, null); }
		public void onOpen() { adContext.sendEvent(EVENT_SHOW_LANDING, 0, null); }
		public void onDestroy() {}
	};

	// One dispatch point per ad type: each creates its view on adContext, sets viewListener on it
	// and starts loading it; the view reports back through viewListener or adContext.sendEvent.

	/** The offers are fetched, then OfferwallView shows them (107 on start, 108 when closed). */
	void createOfferwall()
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				// Starts empty so a failed fetch or parse still opens the offerwall, with no
				// items.
				AdItem[] items = new AdItem[0];
				try
				{
					// getString yields the "list" value as text, which is then parsed again as an
					// array.
					JSONArray list = new JSONArray(new JSONObject(read(open(ctx, "/offers", ""))).getString("list"));
					items = new AdItem[list.length()];
					for (int i = 0; i < items.length; i++)
						items[i] = AdItem.parse(list.getJSONObject(i));
				}
				catch (Exception e)
				{
					// no offers to show: the offerwall shows its empty state
				}
				final AdItem[] offers = items;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run()
					{
						// A stop during the fetch leaves the channel null, and then no view is
						// made.
						if (ctx.channel == null) return;
						OfferwallView view = new OfferwallView(ctx, AdType.Offerwall);
						views.add(view);
						view.setAdEventListener(viewListener);
						view.attachView();
						view.setItems(offers);
					}
				});
			}
		}).start();
	}

	/** 16: OfferDetailView for the offer; cancel closes it, the action button opens the offer. */
	void showOfferDetail(String itemJson)
	{
		final AdContext ctx = adContext;
		final AdItem item;
		try
		{
			item = AdItem.parse(new JSONObject(itemJson));
		}
		catch (Exception e)
		{
			// An offer that cannot be parsed reports a detail close with -1 and the parse message,
			// and no view opens.
			ctx.sendEvent(EVENT_CLOSE_DETAILS, -1, "Bad offer: " + e.getMessage());
			return;
		}
		final OfferDetailView view = new OfferDetailView(ctx, AdType.Offerwall);
		views.add(view);
		view.setListener(new OfferActionListener() {
			public void onCancel()
			{
				view.close(false);
				ctx.sendEvent(EVENT_CLOSE_DETAILS, 0, "Offer Detail Closed");
			}

			public void onInstall(int offerId, String actionUrl)
			{
				// After the click is handled, onCancel closes the view and reports 110 with code
				// 0, as a cancel would.
				new ItemClickHandler(ctx.context).handleClick(ctx, item, 1);
				onCancel();
			}
		});
		view.setAdEventListener(viewListener);
		view.attachView();
		view.bind(item);
		// Event 109 goes out only after the view is attached and bound.
		ctx.sendEvent(EVENT_OPEN_DETAILS, 0, null);
	}

	/** The display or toast ad's view, once its item arrived; 19/20 show it. */
	AdBaseView adView;

	/** The views this handler made; stop takes them down. */
	final ArrayList<AdBaseView> views = new ArrayList<AdBaseView>();

	/**
	 * The item from /ad?type=.. goes to its view (display: SquareAdView, toast: ToastAd, close:
	 * CloseAdPopup), which loads its art and reports 100 or 101 through viewListener. No item is 101
	 * with the server's non-zero retcode and its retmsg, or -1 for an answer that cannot be read; so
	 * is a display ad suspended (PreferenceUtils "KEY_SUSPEND_ITEMS", by its id or "global").
	 */
	void loadAd(final String type)
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				// Starts at -1 so an exception thrown before retcode is read still reports -1.
				int code = -1;
				String message;
				AdItem parsed = null;
				try
				{
					JSONObject json = new JSONObject(read(open(ctx, "/ad", "&type=" + type)));
					// A missing retcode counts as -1.
					code = json.optInt("retcode", -1);
					message = json.optString("retmsg");
					// Only retcode 0 yields an item; any other code keeps parsed null and is
					// reported as 101 with retmsg.
					if (code == 0) parsed = AdItem.parse(json.getJSONObject("item"));
				}
				catch (Exception e)
				{
					code = -1;
					message = String.valueOf(e);
				}
				// The leading comma lets ",name," match whole entries only; if the names read
				// "12,global," the string ",12,global," matches id 12 and global, but not id 1.
				String suspended = "," + PreferenceUtils.getActiveSuspendNames(ctx.context);
				// Only display ads are checked, and a suspended one becomes a failure with code
				// -100.
				if (parsed != null && type.equals("display") && (suspended.contains(",global,") || suspended.contains("," + parsed.adId + ",")))
				{
					parsed = null;
					code = -100;
					message = "Ad suspended";
				}
				final AdItem item = parsed;
				final int failCode = code;
				final String failMessage = message;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run()
					{
						// Dropped after stop, so a late answer neither reports nor creates a view.
						if (ctx.channel == null) return;
						if (item == null)
						{
							ctx.sendEvent(EVENT_FAILED, failCode, failMessage);
							return;
						}
						// The close ad's item goes to the popup rather than adView, so messages 19
						// and 20 never show it.
						if (type.equals("close"))
						{
							closeAdLoaded(ctx, item);
							return;
						}
						// a web creative (its targetUrl) shows in MraAdView, whose item is all it loads
						boolean web = !TextUtils.isEmpty(item.targetUrl);
						// Display maps to Interstitial and toast to Banner in both branches; an
						// adType of "ormma", in any letter case, picks the ORMMA bridge and
						// anything else MRAID.
						adView = web ? new MraAdView(ctx, type.equals("display") ? AdType.Interstitial : AdType.Banner,
								"ormma".equalsIgnoreCase(item.adType) ? BridgeType.ORMMA : BridgeType.MRAID)
								: type.equals("display") ? new SquareAdView(ctx, AdType.Interstitial) : new ToastAd(ctx, AdType.Banner);
						views.add(adView);
						adView.setAdEventListener(viewListener);
						adView.bindItem(item);
						// MraAdView is reported loaded as soon as its item is bound, so event 100
						// does not wait for the page.
						if (web) viewListener.onLoaded();
					}
				});
			}
		}).start();
	}

	/** The close ad's popup, and its callback (the popup holds it weakly). */
	com.fsn.cauly.closeview.CloseAdPopup closeAd;
	/**
	 * Kept in a field because the popup holds the callback weakly; without this reference the
	 * callback could be collected and event 102 lost.
	 */
	com.fsn.cauly.closeview.AdViewCallback closeAdCallback;

	/** CloseAdPopup with its content view: 100 now; its dismissal (X, back, exit, confirm) reports 102. */
	void closeAdLoaded(final AdContext ctx, AdItem item)
	{
		// Each close ad load replaces any earlier popup.
		closeAd = new com.fsn.cauly.closeview.CloseAdPopup(ctx);
		closeAd.setAdView(new com.fsn.cauly.closeview.AdContentView(ctx, item));
		closeAdCallback = new com.fsn.cauly.closeview.AdViewCallback() {
			public void onCloseAdDismissed(com.fsn.cauly.closeview.AdItem dismissed)
			{
				ctx.sendEvent(EVENT_CLOSED, 0, null);
			}
		};
		closeAd.setCallback(closeAdCallback);
		// Event 100 is sent as soon as the popup is built; showing it waits for message 21.
		ctx.sendEvent(EVENT_LOADED, 0, null);
	}

	/** 21: opens the close ad (once loaded, and not while it shows). */
	void showCloseAd()
	{
		// isShowing is static on CloseAdPopup, so while any close popup shows, another is not
		// started.
		if (closeAd != null && !com.fsn.cauly.closeview.CloseAdPopup.isShowing) closeAd.start();
	}

	/**
	 * Releases the ad: what it shows leaves the screen unreported (the facade has let go of its
	 * listener), and answers still on their way are dropped.
	 */
	void stop()
	{
		// A stop before init has nothing to release.
		if (adContext == null) return;
		// Cleared first, so worker results posted afterwards find a null channel and stop.
		adContext.channel = null;
		for (AdBaseView view : views)
			view.close(false);
		if (closeAd != null) closeAd.stop();
	}

	/** 11: the offer list; the HTTP status and the raw answer go to onAdWallReceived. */
	void requestOfferList()
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					HttpURLConnection conn = open(ctx, "/offers", "");
					// The code is the HTTP status, not a retcode: a 200 answer sends 200 with the
					// body, and an I/O failure sends -1 with the exception text.
					ctx.sendEvent(EVENT_OFFER_LIST, conn.getResponseCode(), read(conn));
				}
				catch (IOException e)
				{
					ctx.sendEvent(EVENT_OFFER_LIST, -1, String.valueOf(e));
				}
			}
		}).start();
	}

	/** 17: the offer status; retcode and retmsg of the answer go to onOfferStatusReceived. */
	void requestOfferStatus()
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				String text = null;
				try
				{
					text = read(open(ctx, "/status", ""));
					JSONObject json = new JSONObject(text);
					// A missing retcode or retmsg throws, which lands in the catch and sends -1.
					ctx.sendEvent(EVENT_OFFER_STATUS, json.getInt("retcode"), json.getString("retmsg"));
				}
				catch (Exception e)
				{
					// When a body was read but is not the expected JSON, the raw body is the
					// message; otherwise it is the exception text.
					ctx.sendEvent(EVENT_OFFER_STATUS, -1, text != null ? text : String.valueOf(e));
				}
			}
		}).start();
	}

	/** 22: whether new offers exist; false when the server cannot tell. */
	void requestIsNewOfferwall()
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				boolean isNew = false;
				try
				{
					// Any failure, including a missing "isnew", leaves false.
					isNew = new JSONObject(read(open(ctx, "/isnew", ""))).getBoolean("isnew");
				}
				catch (Exception e)
				{
				}
				// The Boolean travels as the event arg; BDAdProxy tests it with
				// Boolean.TRUE.equals and takes 0 as the code.
				ctx.sendEvent(EVENT_IS_NEW, isNew, null);
			}
		}).start();
	}

	/** 14 and 15: a report that has no answer for the app. */
	void report(final String path, final String query)
	{
		final AdContext ctx = adContext;
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// The body is read so the request completes and the connection is released.
					read(open(ctx, path, query));
				}
				catch (IOException e)
				{
					// a lost report is not sent again
				}
			}
		}).start();
	}

	static HttpURLConnection open(AdContext ctx, String path, String query) throws IOException
	{
		// query must start with "&" because it follows app_code; path "/ad" with "&type=toast"
		// gives the base URL, then /ad?app_code=, the encoded code and &type=toast.
		URL url = new URL(ctx.serverUrl + path + "?app_code=" + AsyncTaskBase.encode(ctx.appCode) + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	static String read(HttpURLConnection conn) throws IOException
	{
		// Status 400 and above reads the error stream, which may be null, so an error answer's
		// body is returned like a normal one.
		InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4096];
			int n;
			// A null stream yields an empty string.
			while (is != null && (n = is.read(buf)) != -1)
				out.write(buf, 0, n);
		}
		finally
		{
			if (is != null) is.close();
			// The connection is always disconnected, so each one serves a single read.
			conn.disconnect();
		}
		return out.toString("UTF-8");
	}
}
