/*
 * Opens CaulySquare's offerwall and offer detail screens in a Robolectric activity and checks them
 * against the local ad server's offers, links and logs. Each test gets a fresh activity, fresh
 * servers and a CaulySquare built with app code APP1 and the recording listener. Views are found
 * by text or tag in the activity's decor view and clicked. The listener's strings show which
 * screens opened and closed, and in what order.
 */
package com.fsn.cauly.offerwall;

import static com.fsn.cauly.TestSupport.await;
import static com.fsn.cauly.TestSupport.find;
import static com.fsn.cauly.TestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulySquare;
import com.fsn.cauly.CaulySquareAd;
import com.fsn.cauly.CaulySquareListener;
import com.fsn.cauly.TestSupport;
import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/** The offerwall and offer detail screens, opened through CaulySquare. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallScreensTest
{
	Activity activity;
	AdServer server;
	ModuleServer moduleServer;
	CaulySquare square;
	final List<String> events = new ArrayList<String>();
	/**
	 * Only the open and close callbacks are recorded; a detail close keeps its error code but
	 * drops its message, as in "close details 0".
	 */
	final CaulySquareListener listener = new CaulySquareListener() {
		public void onIsNewOfferwall(boolean isNew) {}
		public void onOfferStatusReceived(int retCode, String retMsg) {}
		public void onOfferListReceived(int retCode, String retMsg, ArrayList<CaulySquareAd> offerList) {}
		public void onOpenOfferwall() { events.add("open"); }
		public void onCloseOfferwall(int err, String msg) { events.add("close " + err + " " + msg); }
		public void onOpenOfferDetails() { events.add("open details"); }
		public void onCloseOfferDetails(int err, String msg) { events.add("close details " + err); }
	};

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestSupport.startAdServer();
		moduleServer = TestSupport.startModuleServer();
		square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		square.setListener(listener);
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServers(server, moduleServer);
	}

	View text(String text)
	{
		// Null when no view shows the text, which awaitText relies on while it polls.
		return find(activity.getWindow().getDecorView(), hasText(text));
	}

	View awaitText(String text) throws InterruptedException
	{
		// Searches again after the wait, since the lambda cannot return the view.
		await(() -> text(text) != null);
		return text(text);
	}

	@Test
	public void offerwallShowsOffersAndLeadsToOfferAndInquiry() throws Exception
	{
		square.showOfferwall(activity, "Reward Wall");
		// The given title shows in the wall, and showing it reports open.
		View title = awaitText("Reward Wall");
		assertEquals("[open]", events.toString());
		assertNotNull(text("Run Tracker"));
		assertNotNull(text("Book Club"));
		assertNotNull(text("설치형"));

		// a card leads to its offer: click log, then the offer's link
		find(activity.getWindow().getDecorView(), v -> v.getTag() instanceof AdItem && ((AdItem) v.getTag()).offerId == 1002).performClick();
		assertEquals(server.base() + "/land/1002", shadowOf(activity).getNextStartedActivity().getDataString());
		// The whole request string must match, so the logged click ends in an empty key.
		await(() -> server.received("/log").contains("/log?app_code=APP1&event=click&id=1002&key="));

		// the inquiry footer opens the inquiry page in a web view panel
		((View) text("지급관련 문의는 터치하세요.").getParent()).performClick();
		WebView web = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView);
		// The inquiry page loads in a WebView inside the latest dialog, its URL carrying
		// app_code=APP1 as the first parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://inquiry.example/inquiry?app_code=APP1&"));

		// the X closes it
		((ViewGroup) title.getParent()).getChildAt(1).performClick();
		await(() -> events.size() == 2);
		assertEquals("close 0 AdWall Closed", events.get(1));
		// After closing, no OfferwallView is left in the activity window.
		assertNull(find(activity.getWindow().getDecorView(), v -> v instanceof OfferwallView));
	}

	@Test
	public void emptyListShowsEmptyState() throws Exception
	{
		// The list field is a JSON array held as a string, here an empty one.
		server.answers.put("/offers", "{\"retcode\":200,\"retmsg\":\"OK\",\"list\":\"[]\"}");
		square.showOfferwall(activity, null);
		awaitText("리워드 게임이 준비중입니다");
		// With a null title the wall shows Square Offerwall.
		assertNotNull(text("Square Offerwall"));
		// No view tagged with an AdItem means no cards were built.
		assertNull(find(activity.getWindow().getDecorView(), v -> v.getTag() instanceof AdItem));
	}

	@Test
	public void offerDetailCancelsAndOpensTheOffer() throws Exception
	{
		// The offer is built by hand, so the detail screen needs no offer list from the server.
		CaulySquareAd offer = new CaulySquareAd();
		offer.ads_cd = 1001;
		offer.action_type = 3;
		offer.title = "Puzzle Garden";
		offer.desc = "A calm puzzle game.";
		offer.popover_desc = "Install and open the app";
		offer.link = server.base() + "/land/1001";
		offer.packageName = "com.example.puzzle";
		offer.reward = 300;

		square.showOfferDetailDialog(activity, offer);
		awaitText("A calm puzzle game.");
		assertNotNull(text("Install and open the app"));
		text("취소").performClick();
		await(() -> events.size() == 2);
		// Cancel reports open details and then close details with code 0, and removes the
		// OfferDetailView.
		assertEquals("[open details, close details 0]", events.toString());
		assertNull(find(activity.getWindow().getDecorView(), v -> v instanceof OfferDetailView));

		square.showOfferDetailDialog(activity, offer);
		awaitText("설치하기").performClick();
		assertEquals(server.base() + "/land/1001", shadowOf(activity).getNextStartedActivity().getDataString());
		// Four events are the second open details and its close; the click log again ends in an
		// empty key.
		await(() -> events.size() == 4 && server.received("/log").contains("/log?app_code=APP1&event=click&id=1001&key="));
	}
}
