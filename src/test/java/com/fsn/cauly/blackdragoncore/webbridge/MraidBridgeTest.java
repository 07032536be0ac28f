/*
 * Fetches an MRAID toast ad through CaulySquareToastAd from a local AdServer and drives its
 * MraidBridgeController the way the page's script would. setUp makes the /ad answer an MRAID item
 * pointing at a page on the same server, then requests and shows the toast. It finds the MraAdView
 * as the content view's last child, plays the web client's page callbacks and fires
 * loadingCompleted, so each test starts in the default state. The listener records received,
 * failed and closed in events, which some tests compare as a whole. Checks read the last evaluated
 * script, the view's parent, started intents, dialogs, the calendars provider and the server's
 * request log.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import static com.fsn.cauly.TestSupport.await;
import static com.fsn.cauly.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulySquareToastAd;
import com.fsn.cauly.CaulySquareToastAdListener;
import com.fsn.cauly.TestSupport;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.offerwall.MraAdView;
import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/**
 * The MRAID bridge: an MRAID creative from the ad server, shown through
 * CaulySquareToastAd in MraAdView's BDMRAView. WebView loads no page here, so the tests call the web
 * client and the bridge's JS methods as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class MraidBridgeTest
{
	Activity activity;
	AdServer server;
	ModuleServer moduleServer;
	String page;
	MraAdView host;
	BDMRAView view;
	MraidBridgeController bridge;
	/**
	 * Appended to by the listener in callback order.
	 */
	final List<String> events = new ArrayList<String>();
	final CaulySquareToastAdListener listener = new CaulySquareToastAdListener() {
		public void onReceiveToastAd(CaulySquareToastAd ad, boolean charged) { events.add("received"); }
		public void onFailedToReceiveToastAd(CaulySquareToastAd ad, int code, String msg) { events.add("failed " + msg); }
		public void onClosedToastAd(CaulySquareToastAd ad) { events.add("closed"); }
	};

	/** The ad server's toast ad is an MRAID creative: the core shows it in MraAdView. */
	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestSupport.startAdServer();
		moduleServer = TestSupport.startModuleServer();
		page = server.base() + "/rich/mraid.html";
		// clickPrefix points at /land/ on the same server, the path that openGoesThroughTheHost
		// opens.
		server.answers.put("/ad", "{\"retcode\":0,\"retmsg\":\"OK\",\"item\":{\"adId\":3002,\"adType\":\"mraid\","
				+ "\"targetUrl\":\"" + page + "\",\"clickPrefix\":\"" + server.base() + "/land/\"}}");
		CaulySquareToastAd ad = new CaulySquareToastAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setToastAdListener(listener);
		ad.requestToastAd(activity, CaulySquareToastAd.TOAST_DIRECTION.TOP);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// show() is called only after the received event has arrived.
		await(() -> events.contains("received"));
		ad.show();
		idle();
		// The toast is the content view's last child, so the host is taken from there.
		host = (MraAdView) content.getChildAt(content.getChildCount() - 1);
		view = (BDMRAView) host.getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertEquals(page, web.getLastLoadedUrl());
		bridge = (MraidBridgeController) web.getJavascriptInterface("MRAIDBridge");
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(view, page, null);
		idle();
		client.onPageFinished(view, page);
		// Unlike the ORMMA view, the MRAID view calls loadingCompleted at once rather than
		// scheduling it.
		assertEquals("window.mraidview.loadingCompleted();", lastScript());
		// The bridge is then told loadingCompleted as the page would, leaving the ad ready in the
		// default state.
		bridge.activate("loadingCompleted");
		idle();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServers(server, moduleServer);
	}

	String lastScript()
	{
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	@Test
	public void expandWithPropertiesThenClose()
	{
		bridge.expand("{\"useCustomClose\":true,\"isModal\":true,\"useBackground\":true,"
				+ "\"backgroundColor\":\"#336699\",\"backgroundOpacity\":0.5}");
		idle();
		ViewGroup overlay = (ViewGroup) view.getParent();
		assertSame(activity.findViewById(android.R.id.content), overlay.getParent());
		assertEquals(1, overlay.getChildCount()); // the creative draws its own close control
		// Opacity 0.5 becomes alpha 0.5 × 255 = 127.5, kept as 127, which is 0x7F, placed ahead of
		// the 336699 colour.
		assertEquals(0x7F336699, ((ColorDrawable) overlay.getBackground()).getColor());
		assertTrue(lastScript().contains("state: 'expanded'"));

		bridge.close();
		idle();
		assertSame(host, view.getParent());
		assertTrue(lastScript().contains("state: 'default'"));
		// Closing from expanded returns to default without closing the toast, so no closed event
		// is recorded.
		assertEquals("[received]", events.toString());
	}

	@Test
	public void closeFromTheDefaultStateClosesTheToast()
	{
		// From the default state, close closes the whole toast: the listener hears closed and the
		// host leaves the content view.
		bridge.close();
		idle();
		assertEquals("[received, closed]", events.toString());
		assertEquals(null, host.getParent());
	}

	@Test
	public void resizeMovesTheViewToItsSize()
	{
		bridge.resize("{\"width\":200,\"height\":100,\"offsetX\":10,\"offsetY\":20}");
		idle();
		// The view sits in a container added to the content view, no longer in the host.
		assertSame(activity.findViewById(android.R.id.content), view.getParent().getParent());
		assertTrue(lastScript(), lastScript().contains("state: 'resized'"));
		// The reported size is the requested width and height.
		assertTrue(lastScript(), lastScript().contains("width: 200, height: 100 }"));
	}

	@Test
	public void resizeTwiceThenCloseGoesBackToTheSlot()
	{
		host.addView(new View(activity), 0); // the ad's slot is not its parent's first
		bridge.resize("{\"width\":200,\"height\":100,\"offsetX\":10,\"offsetY\":20}");
		idle();
		// A second resize from the resized state replaces the first size.
		bridge.resize("{\"width\":220,\"height\":120,\"offsetX\":10,\"offsetY\":20}");
		idle();
		assertTrue(lastScript(), lastScript().contains("width: 220, height: 120 }"));

		bridge.close();
		idle();
		assertSame(host, view.getParent());
		// Close puts the view back at index 1, its slot before the resize, not at the front.
		assertEquals(1, host.indexOfChild(view));
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// The 10 and 20 offsets are not left behind as margins once the view returns.
		assertEquals(0, params.leftMargin);
		assertEquals(0, params.topMargin);
	}

	@Test
	public void openGoesThroughTheHost() throws Exception
	{
		// Opening a URL starts an ACTION_VIEW intent and logs a click for ad 3002. The log arrives
		// asynchronously, so it is polled for up to 2 s.
		bridge.open(server.base() + "/land/3002");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(server.base() + "/land/3002"), intent.getData());
		for (int i = 0; i < 200 && !server.received("/log").toString().contains("event=click&id=3002"); i++)
			Thread.sleep(10);
		assertTrue(server.received("/log").toString().contains("event=click&id=3002"));
	}

	@Test
	public void storePictureSavesTheFile() throws Exception
	{
		bridge.storePicture(server.base() + "/img/pic.png");
		idle();
		// storePicture first asks for confirmation, and the positive button starts the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The file takes the URL's last path segment as its name and lands in the public Pictures
		// directory.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
		byte[] png = Files.readAllBytes(saved.toPath());
		// Bytes 1 and 2 of the PNG signature are 'P' and 'N', which shows the downloaded image was
		// written.
		assertEquals('P', png[1]);
		assertEquals('N', png[2]);
	}

	@Test
	public void storePictureFailureIsShown() throws Exception
	{
		// a folder where the picture should go: the copy cannot be written
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png").mkdir());
		bridge.storePicture(server.base() + "/img/pic.png");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The failure is reported in a dialog with this message.
		assertEquals("File Saving Failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void calendarEventGoesToTheChosenAccount()
	{
		// Two calendars, ids 7 and 8, each with a name and an account.
		TestSupport.Calendars calendars = TestSupport.calendars(activity, new Object[] { 7, "Work", "me@work.example" },
				new Object[] { 8, "Home", "me@home.example" });
		bridge.createCalendarEvent("{\"summary\":\"Launch\",\"description\":\"At noon\",\"start\":1700000000000}");
		idle();
		// A chooser dialog lists the calendars. Item 1 is the second row, so the event goes to
		// calendar 8.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ContentValues event = calendars.inserted.get(0);
		assertEquals(8, (int) event.getAsInteger("calendar_id"));
		assertEquals("Launch", event.getAsString("title"));
		// No end is given, so the end is the start plus one hour, 3,600,000 ms.
		assertEquals(1700000000000L + 3600000L, (long) event.getAsLong("dtend"));
		assertEquals("Event added to calendar", ShadowToast.getTextOfLatestToast());
	}
}
