/*
 * Builds CaulyTracker the way an app does and checks the requests that reach an in-process
 * TrackerServer, whose URL the tracker reads from the cauly.tracker.url system property. setUp
 * writes the advertising id into the fsn_tracker preferences and clears the builder's singleton,
 * so each test starts with no tracker. Tests then call the tracker and wait with until or hit,
 * which idle the main looper while polling the server's hits. Several tests also read those
 * preferences to see what the tracker kept, forgot or counted.
 */
package com.fsn.cauly.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.fsn.cauly.stubs.TrackerServer;
import com.fsn.cauly.tracker.exception.CaulyException;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker as an app calls it, against the stand-in tracker server. */
@RunWith(RobolectricTestRunner.class)
public class CaulyTrackerTest {
	/**
	 * The advertising id written into the preferences; the JS interface test expects getAdId to
	 * return it.
	 */
	private static final String GID = "38400000-8cf0-11bd-b23e-10b96e40000d";
	private Application app;
	private SharedPreferences prefs;
	private TrackerServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url() and port() then report.
		server = new TrackerServer(0);
		// Set before any build so the tracker sends to this server.
		System.setProperty("cauly.tracker.url", server.url());
		app = RuntimeEnvironment.getApplication();
		// the app state once the advertising id was read
		prefs = app.getSharedPreferences("fsn_tracker", 0);
		// commit writes synchronously, so the values are in place before the tracker reads them.
		prefs.edit().putString("GID", GID).putString("LIMIT_ADID_TRACKING", "N").commit();
		// a fresh app process: no tracker built yet
		Field singleton = CaulyTrackerBuilder.class.getDeclaredField("caulyTrackerSingleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so the property does not carry into other tests.
		System.clearProperty("cauly.tracker.url");
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 s; on time-out the assertion message lists every hit so
		// far.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle(); // Volley delivers its listeners on the main looper
			assertTrue("timed out; server got " + server.hits, System.currentTimeMillis() < end);
		}
	}

	/** Waits for the request on path whose event_name (or other key) has the value. */
	private TrackerServer.Hit hit(String path, String key, String value) throws InterruptedException {
		// A one-element array because the lambda cannot assign a local; if several hits match, the
		// last one scanned is returned.
		TrackerServer.Hit[] found = new TrackerServer.Hit[1];
		until(() -> {
			for (TrackerServer.Hit h : server.hits)
				if (h.path.equals(path) && value.equals(h.get(key))) found[0] = h;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void buildReadsTheManifestTrackCode() throws Exception {
		try {
			// Before build the builder has no tracker and throws CaulyException.
			CaulyTrackerBuilder.getTrackerInstance();
			fail("no tracker before build()");
		} catch (CaulyException expected) {
		}
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		assertSame(tracker, CaulyTrackerBuilder.getTrackerInstance());
		tracker.trackEvent("open");
		// Waits until the event arrives; the track code and app id must come with it.
		TrackerServer.Hit h = hit("/event", "event_name", "open");
		assertEquals("CAULY-EXAMPLE-TRACK", h.get("track_code"));
		assertEquals("com.fsn.cauly.example", h.get("unique_app_id"));
		assertEquals("POST", h.method);
	}

	@Test
	public void sessionsReachTheServer() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		tracker.startSession();
		tracker.closeSession();
		// Start and close both go to /event as event_name session, told apart by event_param.
		assertEquals("session", hit("/event", "event_param", "start").get("event_name"));
		assertEquals("session", hit("/event", "event_param", "close").get("event_name"));
	}

	@Test
	public void eventsReachTheServer() throws Exception {
		new CaulyTrackerBuilder(app).build();
		CaulyTrackerBuilder.getTrackerInstance().trackEvent("signup");
		CaulyTrackerBuilder.getTrackerInstance().trackEvent("level", "3");
		// A one-argument trackEvent sends no event_param, so get returns null.
		assertNull(hit("/event", "event_name", "signup").get("event_param"));
		assertEquals("3", hit("/event", "event_name", "level").get("event_param"));
	}

	@Test
	public void purchaseGoesToPurchaseWithItsProducts() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		// No currency is given here, yet the request carries KRW.
		CaulyTrackerPurchaseEvent purchase = new CaulyTrackerPurchaseEvent("order-1", "15000", "card", null);
		purchase.addProuduct(new Product("p1", "5000", "3"));
		tracker.trackEvent(purchase);
		TrackerServer.Hit h = hit("/purchase", "order_id", "order-1");
		assertEquals("Purchase", h.get("event_name"));
		assertEquals("15000", h.get("order_price"));
		assertEquals("card", h.get("purchase_type"));
		assertEquals("KRW", h.get("currency_code"));
		// product_infos is a JSON array in one form value, so it is parsed again.
		JSONArray products = new JSONArray(h.get("product_infos"));
		assertEquals("p1", products.getJSONObject(0).getString("product_id"));
		assertEquals("3", products.getJSONObject(0).getString("product_quantity"));
	}

	@Test
	public void installReferrerIsSentThenForgotten() throws Exception {
		String referrer = "utm_source=play&cauly_rt_code=RT7";
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		// Idling delivers the broadcast, after which the rt code is already stored apart from the
		// referrer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("RT7", prefs.getString("cauly_rt_code", null));
		new CaulyTrackerBuilder(app).build();
		CaulyTrackerBuilder.getTrackerInstance();
		// The server decodes each value once, so matching the encoded referrer means it went out
		// encoded twice; its rt code comes back as param_1.
		TrackerServer.Hit h = hit("/install", "referrer", URLEncoder.encode(referrer, "UTF-8"));
		assertEquals("RT7", h.get("param_1"));
		// After a successful send the stored referrer is removed.
		until(() -> !prefs.contains("referrer"));
	}

	@Test
	public void referrerWithAnOddExpiryStillKeepsTheRest() throws Exception {
		// cauly_egmt_sec is not a number here; the other cauly_ key is still kept as JSON, and an
		// expiry time in the future is still set.
		String referrer = "utm_source=play&cauly_rt_code=RT8&cauly_egmt_sec=soon&cauly_campaign=c8";
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"cauly_campaign\":\"c8\"}", prefs.getString("cauly_param_etc", null));
		assertTrue(prefs.getLong("deeplink_expire_time", 0) > System.currentTimeMillis());
	}

	@Test
	public void userAttributesGoWithLaterRequests() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).setUserId("user-1").setAge("30").build();
		// setGender after build still goes with the next event; FEMALE is sent as F.
		tracker.setGender(TrackerConst.FEMALE);
		tracker.trackEvent("profile");
		TrackerServer.Hit h = hit("/event", "event_name", "profile");
		assertEquals("user-1", h.get("user_id"));
		assertEquals("30", h.get("age"));
		assertEquals("F", h.get("gender"));
	}

	@Test
	public void deepLinkValuesGoWithLaterRequests() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		// cauly_rt_code goes out as param_1, cauly_egmt_sec as param_2, and the other cauly_ keys
		// as a JSON object in param_etc.
		tracker.traceDeepLink("example://open?cauly_rt_code=RT1&cauly_egmt_sec=600&cauly_campaign=c9");
		tracker.trackEvent("after-link");
		TrackerServer.Hit h = hit("/event", "event_name", "after-link");
		assertEquals("RT1", h.get("param_1"));
		assertEquals("600", h.get("param_2"));
		assertEquals("{\"cauly_campaign\":\"c9\"}", h.get("param_etc"));
	}

	@Test
	public void deepLinkWithAnOddValueStillCarriesTheRest() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		tracker.traceDeepLink("example://open?cauly_rt_code=RT4&cauly_egmt_sec=soon&cauly_campaign=c4");
		tracker.trackEvent("bad-expiry");
		TrackerServer.Hit h = hit("/event", "event_name", "bad-expiry");
		assertEquals("RT4", h.get("param_1"));
		assertEquals("{\"cauly_campaign\":\"c4\"}", h.get("param_etc"));
		// c%2B1 decodes to c+1, and the stray % in 50%off does not stop the rest being read.
		tracker.traceDeepLink("example://open?cauly_rt_code=RT5&cauly_campaign=c%2B1&utm_content=50%off");
		tracker.trackEvent("stray-percent");
		h = hit("/event", "event_name", "stray-percent");
		assertEquals("RT5", h.get("param_1"));
		assertEquals("{\"cauly_campaign\":\"c+1\"}", h.get("param_etc"));
	}

	@Test
	public void failedRequestIsKeptAndSentOnceTheServerAnswers() throws Exception {
		// A stored referrer makes getTrackerInstance send an install request.
		prefs.edit().putString("referrer", "utm_source%3Dplay").commit();
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		int port = server.port();
		// With the server stopped that send fails, and ITEM_CNT counts the one kept request.
		server.stop();
		CaulyTrackerBuilder.getTrackerInstance(); // sends the stored referrer, which fails
		until(() -> prefs.getInt("ITEM_CNT", 0) == 1);
		assertTrue(prefs.contains("referrer"));
		// Restarted on the same port so the tracker's URL reaches it again; the next event resends
		// the kept request as a GET with fail_tstamp, and ITEM_CNT drops to 0.
		server = new TrackerServer(port);
		tracker.trackEvent("online");
		TrackerServer.Hit resent = hit("/install", "referrer", "utm_source%3Dplay");
		assertEquals("GET", resent.method);
		assertNotNull(resent.get("fail_tstamp"));
		// The default -1 makes a missing key fail the wait rather than pass it.
		until(() -> prefs.getInt("ITEM_CNT", -1) == 0);
	}

	@Test
	public void keptRequestIsCountedOnceWhenTwoEventsResendIt() throws Exception {
		prefs.edit().putString("referrer", "utm_source%3Dplay").commit();
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		int port = server.port();
		server.stop();
		CaulyTrackerBuilder.getTrackerInstance();
		until(() -> prefs.getInt("ITEM_CNT", 0) == 1);
		server = new TrackerServer(port);
		tracker.trackEvent("first");
		tracker.trackEvent("second"); // each request resends the newest kept one
		// Gives both resends time to go out before the looper delivers their answers, so both
		// answers try to remove the same kept item.
		Thread.sleep(1000); // both take it before an answer is delivered (on the main looper)
		until(() -> server.hits.stream().filter(h -> h.path.equals("/install")).count() >= 2);
		hit("/event", "event_name", "second");
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// ITEM_CNT ends at 0, not below, so the kept item was counted off once.
		assertEquals(0, prefs.getInt("ITEM_CNT", -1));
	}

	@Test
	public void pageReadsTheJsInterface() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		tracker.traceDeepLink("example://open?cauly_rt_code=RT3");
		WebView web = new WebView(app);
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(new CaulyJsInterface(web), CaulyJsInterface.CAULY_JS_INTERFACE_NAME);
		// The object registered under CAULY_JS_INTERFACE_NAME is read back by the name
		// caulyJSInterface, so the two must agree.
		CaulyJsInterface page = (CaulyJsInterface) shadowOf(web).getJavascriptInterface("caulyJSInterface");
		assertEquals(GID, page.getAdId());
		assertEquals("Android", page.platform());
		// The page sees the rt code from the deep link traced above.
		assertEquals("RT3", page.getParam("cauly_rt_code"));
	}

	@Test
	public void deepLinkValuesStopAfterTheyExpire() throws Exception {
		CaulyTracker tracker = new CaulyTrackerBuilder(app).build();
		// cauly_egmt_sec=1 keeps the values for one second; after 1.1 s the next event carries no
		// param_1 and the stored rt code is gone.
		tracker.traceDeepLink("example://open?cauly_rt_code=RT2&cauly_egmt_sec=1");
		tracker.trackEvent("in-time");
		assertEquals("RT2", hit("/event", "event_name", "in-time").get("param_1"));
		Thread.sleep(1100);
		tracker.trackEvent("late");
		assertNull(hit("/event", "event_name", "late").get("param_1"));
		assertFalse(prefs.contains("cauly_rt_code"));
	}
}
