/*
 * Puts an ORMMA creative into an MraAdView and drives its OrmmaBridge by hand. Each test checks
 * the JavaScript the view evaluated last, plus the effects on views, intents, the calendar
 * provider and the server's log. setUp builds the AdContext from a local AdServer, gives the host
 * an AdItem whose target URL is a page on that server, and plays the page-start and page-finish
 * callbacks, idling the main looper after each. The host subclass counts onReady calls in ready.
 * Compass and accelerometer sensors are registered before anything starts, so the sensor monitors
 * can find both.
 */
package com.fsn.cauly.blackdragoncore;

import static com.fsn.cauly.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.fsn.cauly.TestSupport;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BridgeType;
import com.fsn.cauly.blackdragoncore.webbridge.OrmmaBridge;
import com.fsn.cauly.offerwall.AdContext;
import com.fsn.cauly.offerwall.AdItem;
import com.fsn.cauly.offerwall.AdType;
import com.fsn.cauly.offerwall.MraAdView;
import com.fsn.cauly.stubs.AdServer;

/**
 * The ORMMA bridge: an MraAdView host shows a web creative in BDMRAView. WebView loads
 * no page here, so the tests call the web client and the bridge's JS methods as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMediaTest
{
	Activity activity;
	AdServer server;
	MraAdView host;
	BDMRAView view;
	OrmmaBridge bridge;
	String URL;
	/**
	 * How many times the host's onReady was called.
	 */
	int ready;
	/**
	 * Created in field initializers but added to the SensorManager in setUp; sense() then feeds
	 * them events.
	 */
	Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getSystemService(SensorManager.class)).addSensor(compass);
		shadowOf(activity.getSystemService(SensorManager.class)).addSensor(accelerometer);
		server = new AdServer(0);
		AdContext ctx = new AdContext(activity);
		// The context is filled in before the host is constructed with it.
		ctx.serverUrl = server.base();
		URL = server.base() + "/rich/creative.html";
		ctx.appCode = "APP1";
		AdItem item = new AdItem();
		item.adId = 3001;
		item.adType = "ormma";
		item.targetUrl = URL;
		host = new MraAdView(ctx, AdType.Banner, BridgeType.ORMMA) {
			@Override
			public void onReady()
			{
				ready++;
			}
		};
		// attachView comes before setAdItem. After setAdItem, the host's first child is the
		// BDMRAView loading the item's URL.
		host.attachView();
		host.setAdItem(item);
		view = (BDMRAView) host.getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertEquals(URL, web.getLastLoadedUrl());
		// The bridge is the object the view registered under the name ORMMABridge.
		bridge = (OrmmaBridge) web.getJavascriptInterface("ORMMABridge");
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(view, URL, null);
		// Idling between the two callbacks lets work posted from onPageStarted run before the page
		// is reported finished.
		idle();
		client.onPageFinished(view, URL);
		idle();
	}

	@After
	public void tearDown()
	{
		// Only the server is stopped. No system property was set here, because the URL goes to the
		// AdContext directly.
		server.stop();
	}

	String lastScript()
	{
		// The most recent script the view evaluated; most checks rest on it.
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	@Test
	public void readyReachesTheHost()
	{
		// When the page finishes, the view schedules loadingCompleted after 5000 ms instead of
		// firing it. The test then calls it through the bridge as the page would.
		assertEquals("setTimeout('window.ormma.loadingCompleted()', 5000);", lastScript());
		bridge.activate("loadingCompleted");
		idle();
		assertEquals(1, ready);
		// A second loadingCompleted leaves ready at 1.
		bridge.activate("loadingCompleted");
		idle();
		assertEquals(1, ready);
	}

	/** Expands the ad full screen; returns the overlay that now holds it. */
	ViewGroup expandToOverlay()
	{
		// Expands with a 320 by 480 rect, no URL, and the built-in close control.
		bridge.expand("{\"x\":0,\"y\":0,\"width\":320,\"height\":480}", null, "{\"useCustomClose\":false}");
		idle();
		ViewGroup overlay = (ViewGroup) view.getParent();
		// The overlay is added straight to the Activity's content view.
		assertSame(activity.findViewById(android.R.id.content), overlay.getParent());
		assertTrue(lastScript().contains("state: 'expanded'"));
		return overlay;
	}

	@Test
	public void expandThenClosePutsTheViewBack() throws Exception
	{
		ViewGroup overlay = expandToOverlay();

		// Child 1 of the overlay is the close control shown because useCustomClose is false.
		overlay.getChildAt(1).performClick();
		idle();
		assertSame(host, view.getParent());
		assertEquals(1, host.getChildCount());
		// Closing removes the overlay from the content view as well as moving the view back to the
		// host.
		assertEquals(-1, ((ViewGroup) activity.findViewById(android.R.id.content)).indexOfChild(overlay));
		assertTrue(lastScript().contains("state: 'default'"));
		// The log requests reach the server asynchronously. This polls up to 200 times at 10 ms,
		// about 2 s, for both expand and expand_close.
		for (int i = 0; i < 200 && server.received("/log").size() < 2; i++)
			Thread.sleep(10);
		String logs = server.received("/log").toString();
		assertTrue(logs, logs.contains("event=expand&id=3001") && logs.contains("event=expand_close"));
	}

	@Test
	public void expandFromResizedClosesBackToResized()
	{
		bridge.activate("loadingCompleted");
		// Resize is called only after loadingCompleted, so it starts from the ready page.
		bridge.resize(320, 100);
		idle();
		assertTrue(lastScript().contains("state: 'resized'"));
		ViewGroup overlay = expandToOverlay();

		overlay.getChildAt(1).performClick();
		idle();
		assertSame(host, view.getParent());
		// Closing an expand that began in the resized state returns to resized, not default.
		assertTrue(lastScript().contains("state: 'resized'"));
	}

	@Test
	public void malformedExpandIsIgnored()
	{
		// One rect is cut short and the other has a string width. Neither moves the view or
		// announces expanded.
		bridge.expand("{\"x\":0,", null, "{}");
		bridge.expand("{\"width\":\"wide\"}", null, "{}");
		idle();
		assertSame(host, view.getParent());
		assertFalse(lastScript().contains("expanded"));
	}

	@Test
	public void openReachesAnIntent()
	{
		// Before ready, open starts an ACTION_VIEW intent for the URL directly.
		bridge.open("https://landing.example/a", false, false, false);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://landing.example/a"), intent.getData());

		// a link the page follows after it is ready goes to the host, which opens a browser
		bridge.activate("loadingCompleted");
		idle();
		String link = "https://landing.example/b?cauly_action_param=open_browser";
		// true means the view handled the link itself, by starting a view intent for the full URL,
		// rather than loading it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(Uri.parse(link), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void calendarEventIsInserted()
	{
		// One calendar row: id 7, then a name and an account, in the column order the bridge
		// queries.
		TestSupport.Calendars calendar = TestSupport.calendars(activity, new Object[] { 7, "Work", "me@example.com" });
		bridge.createEvent("1700000000000", "Launch", "At noon");
		ContentValues event = calendar.inserted.get(0);
		assertEquals(7, (int) event.getAsInteger("calendar_id"));
		assertEquals("Launch", event.getAsString("title"));
		// With no end given, the end is the start plus 3,600,000 ms, one hour: 1700000000000 +
		// 3600000 = 1700003600000.
		assertEquals(1700000000000L + 3600000L, (long) event.getAsLong("dtend"));
		assertNotNull(event.getAsString("eventTimezone"));
		// The second insert is a reminder set 15 minutes before the event.
		assertEquals(15, (int) calendar.inserted.get(1).getAsInteger("minutes"));
		assertEquals("Event added to calendar", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkChangeReachesThePage()
	{
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Both change events are active. Only the network broadcast below produces the final
		// script, so that script reports wifi.
		bridge.activate("networkChange");
		bridge.activate("orientationChange");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("window.ormmaview.fireChangeEvent({ network: 'wifi' });", lastScript());

		// hidden and then stopped: the monitors let go of their receivers once, and the page hears no more
		view.dispatchWindowVisibilityChanged(View.GONE);
		view.dispatchWindowVisibilityChanged(View.GONE);
		view.stopMonitors();
		// Taken after the stop, so only a script caused by the later broadcast could change it.
		String last = lastScript();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(last, lastScript());
	}

	/** Heading goes on while shake detection and tilt are started and stopped again. */
	@Test
	public void headingOutlivesShakeAndTilt()
	{
		// Heading and shake both start, and deactivating shake must leave the heading listener
		// registered.
		bridge.activate("headingChange");
		bridge.activate("shake");
		bridge.deactivate("shake");
		// With gravity along z from sense(), a field with x 0 and y 30 is expected to give heading
		// 0. After tilt is toggled, x 30 and y 0 gives 270.
		sense(new float[] { 0, 30, -30 });
		assertTrue(lastScript(), lastScript().contains("heading: 0}"));

		bridge.activate("tiltChange");
		bridge.deactivate("tiltChange");
		sense(new float[] { 30, 0, -30 });
		assertTrue(lastScript(), lastScript().contains("heading: 270}"));
	}

	void sense(float[] field)
	{
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Each compass event is followed by an accelerometer event with 9.8 along z, the device
		// lying flat. The looper is then idled so the resulting script is evaluated.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(field).build(), compass);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.8f }).build(), accelerometer);
		idle();
	}
}
