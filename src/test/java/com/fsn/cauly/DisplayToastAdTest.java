/*
 * Robolectric tests that drive display and toast ads through their public classes against a local
 * AdServer. Every listener callback is recorded as text in events, and the tests wait on that
 * list. Each test requests an ad, shows it, then clicks, suspends, cancels or turns the screen. It
 * then checks the paths the server received, the intents the activity started, and the track and
 * suspend lists stored through PreferenceUtils. tearDown stops the server after every test.
 */
package com.fsn.cauly;

import static com.fsn.cauly.TestSupport.await;
import static com.fsn.cauly.TestSupport.find;
import static com.fsn.cauly.TestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.blackdragoncore.webbridge.MraidBridgeController;
import com.fsn.cauly.blackdragoncore.webbridge.OrmmaBridge;
import com.fsn.cauly.offerwall.MraAdView;
import com.fsn.cauly.offerwall.SquareAdView;
import com.fsn.cauly.stubs.AdServer;

/** The display ad (SquareAdView) and the toast ad (ToastAd) through their facade classes. */
@RunWith(RobolectricTestRunner.class)
public class DisplayToastAdTest
{
	Activity activity;
	AdServer server;
	/**
	 * Holds every listener callback as text, such as "received true" or "failed -100 Ad
	 * suspended"; both listeners write here, so tests compare the whole list text.
	 */
	final List<String> events = new ArrayList<String>();

	/**
	 * Records the charged flag, or the failure code and message, so the expected strings carry
	 * these values.
	 */
	final CaulySquareDisplayAdListener displayListener = new CaulySquareDisplayAdListener() {
		public void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean charged) { events.add("received " + charged); }
		public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int code, String msg) { events.add("failed " + code + " " + msg); }
		public void onClosedDisplayAd(CaulySquareDisplayAd ad) { events.add("closed"); }
	};
	final CaulySquareToastAdListener toastListener = new CaulySquareToastAdListener() {
		public void onReceiveToastAd(CaulySquareToastAd ad, boolean charged) { events.add("received " + charged); }
		public void onFailedToReceiveToastAd(CaulySquareToastAd ad, int code, String msg) { events.add("failed " + code + " " + msg); }
		public void onClosedToastAd(CaulySquareToastAd ad) { events.add("closed"); }
	};

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Marks the module update check as just made; FacadeTest sets it to 0 when it wants a
		// fresh install.
		BDLoadModuleCommand.lastCheckedTime = System.currentTimeMillis();
		server = TestSupport.startAdServer();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServers(server, null);
	}

	/**
	 * Matches the whole list text, so an extra, missing or out-of-order callback keeps it waiting.
	 */
	void awaitEvents(String expected) throws InterruptedException
	{
		await(() -> events.toString().equals(expected));
	}

	CaulySquareDisplayAd requestDisplayAd(CaulySquareDisplayAd ad, String expected) throws InterruptedException
	{
		// The list is cleared first so the expected text covers only this request; the ad is
		// passed in so one ad can be requested again.
		events.clear();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setDisplayAdListener(displayListener);
		ad.requestDisplayAd(activity);
		awaitEvents(expected);
		return ad;
	}

	CaulySquareToastAd requestToastAd(CaulySquareToastAd.TOAST_DIRECTION direction, String expected) throws InterruptedException
	{
		// Always makes a fresh ad, unlike requestDisplayAd.
		CaulySquareToastAd ad = new CaulySquareToastAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setToastAdListener(toastListener);
		ad.requestToastAd(activity, direction);
		awaitEvents(expected);
		return ad;
	}

	/** The shown SquareAdView's frame: ad image, shadow, close, suspend, reward panel. */
	ViewGroup shownFrame()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The last child of the content view is the view added most recently, which is the one
		// show just put up.
		SquareAdView view = (SquareAdView) content.getChildAt(content.getChildCount() - 1);
		// Two levels down from the SquareAdView is the frame; the tests index its children as 0
		// image, 2 close and 3 suspend.
		return (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
	}

	/** Waits for the RewardDialog (it shows once its art is loaded) and presses its OK. */
	void confirmDialog(String message) throws InterruptedException
	{
		// The latest dialog may exist before it shows, so the wait checks for both.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message must be present before OK is pressed, because pressing OK starts the rest of
		// the click path.
		assertNotNull(find(dialog.getWindow().getDecorView(), hasText(message)));
		find(dialog.getWindow().getDecorView(), hasText("OK")).performClick();
	}

	/**
	 * Display ad: request it, show it, check its parts, click through the dialog, then check the
	 * link, the track entry, the close and the click log.
	 */
	@Test
	public void displayAdIsShownAndItsClickLogsAndOpensTheLink() throws Exception
	{
		CaulySquareDisplayAd ad = requestDisplayAd(new CaulySquareDisplayAd(), "[received true]");
		// received gives back the recorded paths with their queries; the ad request names the app
		// code and the display type.
		assertTrue(server.received("/ad").contains("/ad?app_code=APP1&type=display"));
		ad.show();
		ViewGroup frame = shownFrame();
		// its parts: the bundled frame, close and suspend art, the ad image and reward from the server
		assertNotNull(frame.getBackground());
		assertNotNull(frame.getChildAt(2).getBackground());
		assertNotNull(frame.getChildAt(3).getBackground());
		assertNotNull(find(frame, hasText("300")));
		ImageView image = (ImageView) frame.getChildAt(0);
		// The ad image loads asynchronously, after the frame is up.
		await(() -> image.getDrawable() != null);

		image.performClick();
		confirmDialog("Install Puzzle Garden and get 300 points");
		// The link opens only after OK, at the landing URL that the server gave for ad 2001.
		assertEquals(server.base() + "/land/2001", shadowOf(activity).getNextStartedActivity().getDataString());
		// Each track entry has the form package::adId::trackingId.
		assertEquals("[com.example.puzzle::2001::T2001]", PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").toString());
		awaitEvents("[received true, closed]");
		// The click log can arrive after the close, so the test waits for it.
		await(() -> server.received("/log").contains("/log?app_code=APP1&event=click&id=2001&key=T2001"));
		// Three parents up from the frame is the content view; a null there means the SquareAdView
		// was taken off it.
		assertNull(frame.getParent().getParent().getParent());
	}

	/**
	 * The suspend button closes the ad and stores its id with an end time three days on; until
	 * then the ad is neither shown nor received.
	 */
	@Test
	public void suspendedDisplayAdIsRefusedWithinItsDays() throws Exception
	{
		CaulySquareDisplayAd ad = requestDisplayAd(new CaulySquareDisplayAd(), "[received true]");
		ad.show();
		// Uses seconds, the unit of the stored end time.
		long now = System.currentTimeMillis() / 1000;
		shownFrame().getChildAt(3).performClick();
		awaitEvents("[received true, closed]");
		ArrayList<?> suspended = PreferenceUtils.getStringList(activity, "KEY_SUSPEND_ITEMS");
		assertEquals(1, suspended.size());
		// The entry text is "2001::<end seconds>", so the number follows the prefix.
		long until = Long.parseLong(((String) suspended.get(0)).substring("2001::".length()));
		// 3 * 86400 = 259200 s; the 5 s margin covers the time between now and the click.
		assertTrue(Math.abs(until - now - 3 * 86400) < 5);

		// a closed ad is not shown again
		ad.show();
		// show after the close adds nothing to the content view.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		// Requesting the same ad again fails with -100 while it is suspended.
		requestDisplayAd(ad, "[failed -100 Ad suspended]");

		// once its days are over it is shown again
		ArrayList<String> expired = new ArrayList<String>();
		// An end time one second in the past.
		expired.add("2001::" + (now - 1));
		PreferenceUtils.putStringList(activity, "KEY_SUSPEND_ITEMS", expired);
		requestDisplayAd(ad, "[received true]");
	}

	/**
	 * Top toast: it slides in, collapses to its handle after 5 s, sends its click after the
	 * dialog, and closes when the screen turns.
	 */
	@Test
	public void toastAdSlidesInAtTheTopCollapsesAndItsClickIsSent() throws Exception
	{
		CaulySquareToastAd ad = requestToastAd(CaulySquareToastAd.TOAST_DIRECTION.TOP, "[received true]");
		ad.show();
		// The toast's root view is looked up by its fixed id.
		ViewGroup toast = activity.findViewById(99179);
		// These params are kept live, because the animation changes the same object.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toast.getLayoutParams();
		// 300 ms of main-looper time lets the slide-in finish; a top margin of 0 means the toast
		// is fully in view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, params.topMargin);
		// after its collapse delay (5 s) only the handle is left at the top
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The visible part is topMargin + height and should equal height * 40 / 280; for example,
		// a height of 280 leaves 40 px with topMargin -240, within 1 px for integer rounding.
		assertTrue(Math.abs(params.topMargin + params.height - params.height * 40 / 280) <= 1);

		// a click: the dialog, then the click request, the click log and the link
		View image = ((ViewGroup) ((ViewGroup) toast.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The ad image sits three levels into the toast.
		image.performClick();
		confirmDialog("Run it once and get 150 points");
		// The link opens last, after the click request and the log, so the test waits for it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// source=toast and the item's package go with the click request.
		assertEquals("[/click?app_code=APP1&ad_id=2002&source=toast&package=com.example.run]", server.received("/click").toString());
		assertEquals("[/log?app_code=APP1&event=click&id=2002&key=T2002]", server.received("/log").toString());
		assertEquals(server.base() + "/land/2002", shadowOf(activity).getNextStartedActivity().getDataString());

		// turning the screen closes it
		RuntimeEnvironment.setQualifiers("+land");
		toast.requestLayout();
		awaitEvents("[received true, closed]");
		// The toast's root view is gone.
		assertNull(activity.findViewById(99179));
	}

	/**
	 * Direct-click toast whose click is refused: the dialog shows the refusal message and no click
	 * log goes out.
	 */
	@Test
	public void refusedDirectToastClickShowsTheServersMessage() throws Exception
	{
		// The item has clickType 2 and no package, tracking id or description.
		server.answers.put("/ad", "{\"retcode\":0,\"item\":{\"adId\":2999,\"clickType\":2,\"imageUrl\":\"" + server.base() + "/img/t.png\"}}");
		CaulySquareToastAd ad = requestToastAd(CaulySquareToastAd.TOAST_DIRECTION.BOTTOM, "[received true]");
		ad.show();
		ViewGroup toast = activity.findViewById(99179);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// slid in at the bottom edge
		View content = activity.findViewById(android.R.id.content);
		// A bottom within 2 px of the content height means the toast sits on the bottom edge.
		assertTrue(Math.abs(toast.getBottom() - content.getHeight()) <= 2);

		((ViewGroup) ((ViewGroup) toast.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		// The refusal dialog follows the click request, so the test waits for both.
		await(() -> !server.received("/click").isEmpty() && ShadowDialog.getLatestDialog() != null);
		// For this item the request carries source=display and an empty package.
		assertEquals("/click?app_code=APP1&ad_id=2999&source=display&package=", server.received("/click").get(0));
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hasText("This offer has ended.")));
		// A refused click sends no click log.
		assertTrue(server.received("/log").isEmpty());
	}

	/**
	 * cancel removes a shown toast and calls no listener method.
	 */
	@Test
	public void cancelTakesAShownToastOffTheScreen() throws Exception
	{
		CaulySquareToastAd ad = requestToastAd(CaulySquareToastAd.TOAST_DIRECTION.TOP, "[received true]");
		ad.show();
		assertNotNull(activity.findViewById(99179));
		ad.cancel();
		// Runs the removal posted to the main looper.
		TestSupport.idle();
		assertNull(activity.findViewById(99179));
		// No "closed" appears, because cancel is not reported as a close.
		assertEquals("[received true]", events.toString());
	}

	/**
	 * retcode 0 without an item: the JSON error becomes failure -1, with the exception text as the
	 * message.
	 */
	@Test
	public void answerWithoutItsItemFailsWithAFailureCode() throws Exception
	{
		server.answers.put("/ad", "{\"retcode\":0,\"retmsg\":\"OK\"}");
		requestDisplayAd(new CaulySquareDisplayAd(), "[failed -1 org.json.JSONException: No value for item]");
	}

	/**
	 * ORMMA web display ad: it is hosted in an MraAdView, loads the item's targetUrl, and closes
	 * when its page calls close on the bridge.
	 */
	@Test
	public void webDisplayAdRunsOnTheBridgeItsTypeNamesAndClosesFromItsPage() throws Exception
	{
		String page = server.base() + "/rich/3002.html";
		server.answers.put("/ad", "{\"retcode\":0,\"retmsg\":\"OK\",\"item\":{\"adId\":3002,\"adType\":\"ormma\",\"targetUrl\":\"" + page + "\"}}");
		CaulySquareDisplayAd ad = requestDisplayAd(new CaulySquareDisplayAd(), "[received true]");
		ad.show();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web host is added asynchronously.
		await(() -> content.getChildCount() > 0);
		MraAdView host = (MraAdView) content.getChildAt(0);
		BDMRAView view = (BDMRAView) host.getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertEquals(page, web.getLastLoadedUrl());
		// The shadow WebView runs no page, so the test calls the client's page events itself.
		web.getWebViewClient().onPageStarted(view, page, null);
		web.getWebViewClient().onPageFinished(view, page);
		// This is the object the page reaches under the name ORMMABridge.
		OrmmaBridge bridge = (OrmmaBridge) web.getJavascriptInterface("ORMMABridge");
		bridge.activate("loadingCompleted");
		// A close from the page closes the ad, reports closed, and takes the host off the content
		// view.
		bridge.close();
		awaitEvents("[received true, closed]");
		assertNull(host.getParent());
	}

	/** Keeps this one track entry, as for an ad clicked before. */
	void storeTrackItem(String entry)
	{
		// Replaces the stored list with this single entry.
		ArrayList<String> items = new ArrayList<String>();
		items.add(entry);
		PreferenceUtils.putStringList(activity, "KEY_ADWALL_TRACK_ITEMS", items);
	}

	/**
	 * An earlier entry for ad 20011, whose id begins with "2001", does not stop ad 2001's own
	 * entry from being added after it.
	 */
	@Test
	public void displayAdClickIsTrackedBesideAnAdWhoseIdBeginsWithItsId() throws Exception
	{
		storeTrackItem("com.example.puzzle::20011::T20011");
		requestDisplayAd(new CaulySquareDisplayAd(), "[received true]").show();
		ImageView image = (ImageView) shownFrame().getChildAt(0);
		image.performClick();
		confirmDialog("Install Puzzle Garden and get 300 points");
		assertEquals("[com.example.puzzle::20011::T20011, com.example.puzzle::2001::T2001]",
				PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").toString());
	}

	/**
	 * The same check for a toast ad: entry 20021 stays, and the entry for 2002 is appended.
	 */
	@Test
	public void toastAdClickIsTrackedBesideAnAdWhoseIdBeginsWithItsId() throws Exception
	{
		storeTrackItem("com.example.run::20021::T20021");
		// A campaignType 3 item whose description becomes the dialog's message.
		server.answers.put("/ad", "{\"retcode\":0,\"item\":{\"adId\":2002,\"packageName\":\"com.example.run\",\"campaignType\":3,"
				+ "\"description\":\"Run it\",\"trackingId\":\"T2002\",\"imageUrl\":\"" + server.base() + "/img/t.png\"}}");
		requestToastAd(CaulySquareToastAd.TOAST_DIRECTION.TOP, "[received true]").show();
		ViewGroup toast = activity.findViewById(99179);
		((ViewGroup) ((ViewGroup) toast.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		confirmDialog("Run it");
		// The entry is written after OK, so the test waits until the list has two entries.
		await(() -> PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").size() == 2);
		assertEquals("com.example.run::2002::T2002", PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").get(1));
	}

	/** A web (MRAID) display ad with these item fields, shown; the bridge its page calls. */
	MraidBridgeController showWebDisplayAd(String fields) throws Exception
	{
		// fields is spliced raw into the item JSON, so each field must end with a comma; an empty
		// string adds none.
		server.answers.put("/ad", "{\"retcode\":0,\"item\":{\"adId\":3003,\"adType\":\"mraid\"," + fields + "\"targetUrl\":\"" + server.base() + "/rich/3003.html\"}}");
		requestDisplayAd(new CaulySquareDisplayAd(), "[received true]").show();
		ViewGroup content = activity.findViewById(android.R.id.content);
		await(() -> content.getChildCount() > 0);
		// The web view inside the MraAdView exposes the page's bridge under the name MRAIDBridge.
		return (MraidBridgeController) shadowOf((BDMRAView) ((MraAdView) content.getChildAt(0)).getChildAt(0)).getJavascriptInterface("MRAIDBridge");
	}

	/**
	 * Web ad click: opening a URL under the item's clickPrefix adds an entry with its clickId,
	 * after an older 30031 entry.
	 */
	@Test
	public void webAdClickIsTrackedBesideAnAdWhoseIdBeginsWithItsId() throws Exception
	{
		storeTrackItem("com.example.web::30031::C30031");
		MraidBridgeController bridge = showWebDisplayAd("\"packageName\":\"com.example.web\",\"campaignType\":3,\"clickId\":\"C3003\","
				+ "\"clickPrefix\":\"" + server.base() + "/land/\",");
		// Opened from the page's side, as the ad's own link.
		bridge.open(server.base() + "/land/3003");
		// Runs the main-looper work that the open posted.
		TestSupport.idle();
		assertEquals("[com.example.web::30031::C30031, com.example.web::3003::C3003]",
				PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").toString());
	}

	/**
	 * A tel: link from the page starts ACTION_DIAL, which needs no call permission, and passes the
	 * number unchanged.
	 */
	@Test
	public void webAdPhoneLinkOpensTheDialerWithoutCallPermission() throws Exception
	{
		// an item without a click prefix: the link is not a tracked click
		MraidBridgeController bridge = showWebDisplayAd("");
		bridge.open("tel:0212345678");
		TestSupport.idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:0212345678", intent.getDataString());
	}

	/**
	 * Failed ads without a listener must leave the static current-ad lists; the wait ends only
	 * when both have gone.
	 */
	@Test
	public void adsWithoutAListenerAreLetGoWhenTheyFail() throws Exception
	{
		// retcode -100 makes both requests fail.
		server.answers.put("/ad", "{\"retcode\":-100,\"retmsg\":\"No ad\"}");
		CaulySquareDisplayAd display = new CaulySquareDisplayAd();
		display.setAdInfo(new CaulyAdInfo("APP1"));
		display.requestDisplayAd(activity);
		CaulySquareToastAd toast = new CaulySquareToastAd();
		toast.setAdInfo(new CaulyAdInfo("APP1"));
		toast.requestToastAd(activity, CaulySquareToastAd.TOAST_DIRECTION.TOP);
		await(() -> !CaulySquareDisplayAd.currentDisplayAd.contains(display) && !CaulySquareToastAd.currentToastAd.contains(toast));
	}
}
