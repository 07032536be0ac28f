/*
 * Drives a CaulySquareCloseAd in a Robolectric activity against a local ad server and module
 * server, which setUp starts and tearDown stops for each test. A test requests the ad with the
 * shared listener, which records each callback as a string in events. It then waits on that list
 * and on the requests the ad server kept while it shows the ad and clicks through its dialog. Each
 * test requests, waits for a received event and only then calls show. Views are looked up in the
 * latest showing dialog, so a view needed after another dialog opens must be captured first.
 */
package com.fsn.cauly.closeview;

import static com.fsn.cauly.TestSupport.await;
import static com.fsn.cauly.TestSupport.find;
import static com.fsn.cauly.TestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulySquareCloseAd;
import com.fsn.cauly.CaulySquareCloseAdListener;
import com.fsn.cauly.TestSupport;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/** The close ad through CaulySquareCloseAd, from the request to confirm, X, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class CloseAdTest
{
	Activity activity;
	AdServer server;
	ModuleServer moduleServer;
	final List<String> events = new ArrayList<String>();
	/**
	 * Each callback appends a short string, so tests can compare events.toString() with a list
	 * such as "[received true, closed]" or count callbacks with events.size().
	 */
	final CaulySquareCloseAdListener listener = new CaulySquareCloseAdListener() {
		public void onReceiveCloseAd(CaulySquareCloseAd ad, boolean charged) { events.add("received " + charged); }
		public void onFailedToReceiveCloseAd(CaulySquareCloseAd ad, int code, String msg) { events.add("failed " + code + " " + msg); }
		public void onClosedCloseAd(CaulySquareCloseAd ad) { events.add("closed"); }
	};

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestSupport.startAdServer();
		moduleServer = TestSupport.startModuleServer();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServers(server, moduleServer);
	}

	/** The view of the showing dialog with that text (or id), once there and drawn. */
	static View inDialog(String text, int id) throws InterruptedException
	{
		TestSupport.idle();
		// Since && binds tighter than ||, a view matches by id when id is not 0, or by text when
		// text is not null; passing 0 or null turns that half off.
		Predicate<View> test = v -> id != 0 && v.getId() == id || text != null && hasText(text).test(v);
		// Waits until the latest dialog is showing and holds a matching view, then searches once
		// more to return it, since the lambda cannot hand back what it found.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), test) != null);
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), test);
	}

	CaulySquareCloseAd request()
	{
		CaulySquareCloseAd ad = new CaulySquareCloseAd();
		// APP1 is the app code that every expected request URL below carries as app_code=APP1.
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setCloseAdListener(listener);
		ad.requestCloseAd(activity);
		return ad;
	}

	void awaitLog(String event, String id) throws InterruptedException
	{
		// Matches one exact log request, whose key is "T" followed by the id: an impression of ad
		// 2003 must arrive as /log?app_code=APP1&event=impression&id=2003&key=T2003.
		await(() -> server.received("/log").contains("/log?app_code=APP1&event=" + event + "&id=" + id + "&key=T" + id));
	}

	@Test
	public void closeAdIsReceivedShownConfirmedClosedAndExits() throws Exception
	{
		CaulySquareCloseAd ad = request();
		await(() -> !events.isEmpty());
		// The charged flag reaches the listener as true.
		assertEquals("[received true]", events.toString());

		// shown: the ad's image with X and exit; the impression is logged
		ad.show();
		inDialog("X", 0);
		inDialog("종료", 0);
		awaitLog("impression", "2003");

		// confirmed: the image, then OK in the reward dialog -> close request, click log, link
		inDialog(null, AdContentView.ID_IMAGE).performClick();
		inDialog("OK", 0).performClick();
		await(() -> events.contains("closed"));
		assertEquals("[/click?app_code=APP1&ad_id=2003&source=close&package=com.example.books]", server.received("/click").toString());
		awaitLog("click", "2003");
		// The landing URL lies under the ad server's base, so the started activity's data is
		// compared with base() plus the path.
		assertEquals(server.base() + "/land/2003", shadowOf(activity).getNextStartedActivity().getDataString());

		// X reports "x", back reports "back"; each closes the ad
		ad.show();
		inDialog("X", 0).performClick();
		awaitLog("x", "2003");
		// Three events are the received one and two closes.
		await(() -> events.size() == 3);
		ad.show();
		// Kept before the key events so back goes to this dialog; inDialog then waits for it to be
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		inDialog("X", 0);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// (confirming also reported "back": a dismissal not by X)
		await(() -> server.received("/log").stream().filter(r -> r.contains("event=back")).count() == 2);
		await(() -> events.size() == 4);
		assertEquals("[received true, closed, closed, closed]", events.toString());

		// exit finishes the activity
		ad.show();
		inDialog("종료", 0).performClick();
		// Exit gives the fifth event, a close, and also leaves the activity finishing.
		await(() -> events.size() == 5 && activity.isFinishing());
	}

	@Test
	public void failuresShowTheirMessages() throws Exception
	{
		// Replacing the /ad answer makes the request fail, and the listener gets the server's
		// retcode and retmsg unchanged.
		server.answers.put("/ad", "{\"retcode\":-100,\"retmsg\":\"No ad\"}");
		request();
		await(() -> !events.isEmpty());
		assertEquals("[failed -100 No ad]", events.toString());

		// a refused close request shows the server's message
		server.answers.put("/ad", "{\"retcode\":0,\"retmsg\":\"OK\",\"item\":{\"adId\":2999,\"clickId\":\"T2999\",\"linkType\":1}}");
		CaulySquareCloseAd ad = request();
		await(() -> events.size() == 2);
		ad.show();
		// The X is kept now because once the alert opens the latest dialog is the alert, where
		// inDialog would no longer find it.
		View close = inDialog("X", 0);
		inDialog(null, AdContentView.ID_IMAGE).performClick();
		inDialog("OK", 0).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This offer has ended.", shadowOf(alert).getMessage().toString());
		// A refused close request logs no click.
		assertTrue(server.received("/log").stream().noneMatch(r -> r.contains("event=click")));
		close.performClick();
		// The X still closes the ad after the refusal, giving the third event.
		await(() -> events.size() == 3);
	}

	@Test
	public void confirmedClickIsKeptWhenXClosesThePopupBeforeItsLogReturns() throws Exception
	{
		// an earlier click on ad 70 of the same package is kept; ad 7 is another ad
		ArrayList<String> tracked = new ArrayList<String>();
		// A tracked item reads package::adId::clickId.
		tracked.add("com.example.books::70::T70");
		PreferenceUtils.putStringList(activity, "KEY_ADWALL_TRACK_ITEMS", tracked);
		server.answers.put("/ad", "{\"retcode\":0,\"item\":{\"adId\":7,\"packageName\":\"com.example.books\",\"campaignType\":3,"
				+ "\"linkType\":1,\"launchUrl\":\"" + server.base() + "/land/7\",\"clickId\":\"T7\",\"imageUrl\":\"" + server.base() + "/img/close7.png\"}}");
		CaulySquareCloseAd ad = request();
		await(() -> !events.isEmpty());
		ad.show();
		// Captured early for the same reason as in the refusal test: later dialogs would hide it
		// from inDialog.
		View close = inDialog("X", 0);
		inDialog(null, AdContentView.ID_IMAGE).performClick();
		inDialog("OK", 0).performClick();
		// X before the close request's answer and the click log come back
		close.performClick();
		// The link opens even though X closed the popup before the answers came back.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(server.base() + "/land/7", shadowOf(activity).getNextStartedActivity().getDataString());
		// The earlier entry for the same package stays, and ad 7's entry is added after it.
		assertEquals("[com.example.books::70::T70, com.example.books::7::T7]",
				PreferenceUtils.getStringList(activity, "KEY_ADWALL_TRACK_ITEMS").toString());
		// Only one close is reported although both the confirm and the X ended the popup.
		assertEquals("[received true, closed]", events.toString());
	}

	@Test
	public void closeAdWithoutAListenerIsLetGoWhenItFails() throws Exception
	{
		server.answers.put("/ad", "{\"retcode\":-100,\"retmsg\":\"No ad\"}");
		CaulySquareCloseAd ad = new CaulySquareCloseAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.requestCloseAd(activity);
		// the list that keeps ads with a request in flight
		Field field = CaulySquareCloseAd.class.getDeclaredField("currentCloseAd");
		field.setAccessible(true);
		List<?> current = (List<?>) field.get(null);
		// Right after requestCloseAd the ad is held there; with no listener set, the test waits
		// for the failed answer to remove it.
		assertTrue(current.contains(ad));
		await(() -> !current.contains(ad));
	}
}
