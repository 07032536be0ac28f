/*
 * Drives CaulySquare against a local AdServer and checks what reaches the listener and which
 * requests reach the server. The listener records each callback as an Object array: a tag ("list",
 * "status" or "isNew") comes first, followed by the callback's arguments. next() idles the main
 * looper until a record exists and hands records out oldest first. setUp must run in order: the ad
 * server sets cauly.ad.url before initWithAdInfo builds the square, and the listener is attached
 * before any request. Server-side checks read server.received for a path, which lists request
 * paths with their query strings in arrival order.
 */
package com.fsn.cauly;

import static com.fsn.cauly.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fsn.cauly.stubs.AdServer;

/** The offer list, status, new offers and action reports through the core and the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class OfferDataTest
{
	Activity activity;
	AdServer server;
	CaulySquare square;
	/**
	 * Filled on the main looper by the listener and drained by next(). A test that reads results
	 * directly, as the queued-requests test does, sees every callback not yet taken.
	 */
	final List<Object[]> results = new ArrayList<Object[]>();

	final CaulySquareListener listener = new CaulySquareListener() {
		public void onIsNewOfferwall(boolean isNew) { results.add(new Object[] { "isNew", isNew }); }
		public void onOfferStatusReceived(int retCode, String retMsg) { results.add(new Object[] { "status", retCode, retMsg }); }
		public void onCloseOfferwall(int err, String msg) {}
		public void onOpenOfferwall() {}
		public void onOfferListReceived(int retCode, String retMsg, ArrayList<CaulySquareAd> offerList) { results.add(new Object[] { "list", retCode, retMsg, offerList }); }
		public void onOpenOfferDetails() {}
		public void onCloseOfferDetails(int err, String msg) {}
	};

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before the square is built. This test starts no module server, unlike
		// MraidBridgeTest.
		BDLoadModuleCommand.lastCheckedTime = System.currentTimeMillis();
		server = TestSupport.startAdServer();
		square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		square.setListener(listener);
	}

	@After
	public void tearDown()
	{
		// Null is passed as the module server. Both URL properties are cleared, so a cauly.ad.url
		// changed by a test does not carry over to the next one.
		TestSupport.stopServers(server, null);
	}

	Object[] next() throws InterruptedException
	{
		// If no callback comes in about 5 s, await's assertion fails the test.
		await(() -> !results.isEmpty());
		return results.remove(0);
	}

	@Test
	public void offerListArrivesAsItems() throws Exception
	{
		square.requestOfferList(activity);
		Object[] r = next();
		assertEquals(200, r[1]);
		assertEquals("OK", r[2]);
		@SuppressWarnings("unchecked")
		ArrayList<CaulySquareAd> offers = (ArrayList<CaulySquareAd>) r[3];
		assertEquals(3, offers.size());
		CaulySquareAd first = offers.get(0);
		assertEquals("Puzzle Garden", first.title);
		assertEquals(1001, first.ads_cd);
		assertEquals(300, first.reward);
		assertTrue(first.is_premium);
		assertEquals("com.example.puzzle", first.packageName);
		// The image URL comes back joined to the server's base, so the check builds it from
		// server.base() rather than a fixed host.
		assertEquals(server.base() + "/img/icon1001.png", first.img_url);
		assertEquals("S1001", first.iserial);
		assertEquals("A calm puzzle game.", first.desc);
		assertEquals("com.example.books", offers.get(2).packageName);
		// Exactly one /offers request was sent, and it carried only the app code from CaulyAdInfo.
		assertEquals("[/offers?app_code=APP1]", server.received("/offers").toString());
	}

	@Test
	public void reportedActionsShowInTheStatus() throws Exception
	{
		square.reportAction(activity, CaulySquare.CaulySquareActionType.EXECUTION_COMPLETE, "level 3");
		// Waiting for the first report to land before sending the second fixes their order in
		// received("/report"). The index-based checks below rely on that order.
		await(() -> server.received("/report").size() == 1);
		square.reportAction(activity, CaulySquare.CaulySquareActionType.ACTION_COMPLETE, null);
		await(() -> server.received("/report").size() == 2);
		// The space in "level 3" is form-encoded as "+". The null extra of the second report is
		// sent as an empty extra= value.
		assertEquals("/report?app_code=APP1&type=exec&extra=level+3", server.received("/report").get(0));
		assertEquals("/report?app_code=APP1&type=action&extra=", server.received("/report").get(1));

		square.requestOfferStatus(activity);
		Object[] r = next();
		assertEquals("status", r[0]);
		// Status answers with code 0 and a message counting the reports the server has seen, here
		// 2.
		assertEquals(0, r[1]);
		assertEquals("2 action reports received", r[2]);
	}

	@Test
	public void newOffersUntilTheListIsFetched() throws Exception
	{
		square.requestIsNewOfferWall(activity);
		// Before any list fetch the answer is true. After one list fetch the same question gets
		// false.
		assertEquals(true, next()[1]);
		square.requestOfferList(activity);
		next();
		square.requestIsNewOfferWall(activity);
		assertEquals(false, next()[1]);
	}

	@Test
	public void malformedListGivesNullWithTheRawAnswer() throws Exception
	{
		// The list field here is a JSON string, not an array, so it cannot be read as offers.
		server.answers.put("/offers", "{\"retcode\":200,\"retmsg\":\"OK\",\"list\":\"[{\\\"title\\\":1}]\"}");
		square.requestOfferList(activity);
		Object[] r = next();
		assertEquals(200, r[1]);
		// On this failure retMsg carries the whole raw response body. retCode still comes from
		// that body, and the list is null.
		assertEquals(server.answers.get("/offers"), r[2]);
		assertNull(r[3]);
	}

	@Test
	public void noServerGivesTheFailureCode() throws Exception
	{
		// Binding port 0 picks a free port. Closing the socket right after leaves a port nothing
		// listens on, so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.setProperty("cauly.ad.url", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		// A new square is built after the property names the closed port. The square from setUp
		// was made while the property named the AdServer.
		square = CaulySquare.initWithAdInfo(activity, new CaulyAdInfo("APP1"));
		square.requestOfferList(activity);
		Object[] r = next();
		// -1 is the failure code, and no list comes with it.
		assertEquals(-1, r[1]);
		assertNull(r[3]);
	}

	@Test
	public void reportsMadeWhileTheProxyLoadsKeepTheirOwnValues() throws Exception
	{
		// two while init's proxy loads, then two while the proxy that a report for another Activity starts loads
		square.reportAction(activity, CaulySquare.CaulySquareActionType.EXECUTION_COMPLETE, "level 3");
		square.reportAction(activity, CaulySquare.CaulySquareActionType.ACTION_COMPLETE, "level 4");
		await(() -> server.received("/report").size() == 2);
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		square.reportAction(other, CaulySquare.CaulySquareActionType.EXECUTION_COMPLETE, "level 5");
		square.reportAction(other, CaulySquare.CaulySquareActionType.ACTION_COMPLETE, "level 6");
		await(() -> server.received("/report").size() == 4);
		// Copied before sorting so the server's own list is left unchanged. Sorting makes the
		// check independent of which report in each pair is sent first.
		List<String> reports = new ArrayList<String>(server.received("/report"));
		Collections.sort(reports);
		assertEquals("[/report?app_code=APP1&type=action&extra=level+4, /report?app_code=APP1&type=action&extra=level+6, "
				+ "/report?app_code=APP1&type=exec&extra=level+3, /report?app_code=APP1&type=exec&extra=level+5]", reports.toString());
	}

	@Test
	public void requestsQueuedWhileAProxyForAnotherActivityLoadsAreSent() throws Exception
	{
		// The square's own proxy must finish loading first, so that the requests for the other
		// Activity are the ones waiting on a new proxy.
		await(() -> square.adProxy.isLoaded());
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		square.requestOfferStatus(other);
		// onResume between the two requests makes the core send state=1. The await below waits for
		// that request and both callbacks.
		square.onResume();
		square.requestIsNewOfferWall(other);
		await(() -> results.size() == 2 && server.received("/state").contains("/state?app_code=APP1&state=1"));
		// Records are matched by tag rather than position, since the two callbacks may arrive in
		// either order.
		assertTrue(results.stream().anyMatch(r -> r[0].equals("status")));
		assertTrue(results.stream().anyMatch(r -> r[0].equals("isNew") && r[1].equals(true)));
	}

	@Test
	public void offerListStillArrivesWhenTheOfferwallOpens() throws Exception
	{
		square.requestOfferList(activity);
		// Opening the wall right after the list request must not swallow the list callback, and a
		// later status request must still get through.
		square.showOfferwall(activity, "Reward Wall");
		assertEquals("list", next()[0]);
		square.requestOfferStatus(activity);
		assertEquals("status", next()[0]);
	}
}
