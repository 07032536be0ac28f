package com.fsn.cauly.blackdragoncore;

import static com.fsn.cauly.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulySquareDisplayAd;
import com.fsn.cauly.CaulySquareDisplayAdListener;
import com.fsn.cauly.TestSupport;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.webbridge.OrmmaBridge;
import com.fsn.cauly.offerwall.MraAdView;
import com.fsn.cauly.stubs.AdServer;
import com.fsn.cauly.stubs.ModuleServer;

/** Job 12 through the facade: the ad server's display ad is a web creative, shown in BDMRAView. */
@RunWith(RobolectricTestRunner.class)
public class RichMediaAdTest
{
	AdServer server;
	ModuleServer moduleServer;
	final List<String> events = new ArrayList<String>();
	// the ad holds its listener weakly, as an app's Activity would hold it strongly
	final CaulySquareDisplayAdListener listener = new CaulySquareDisplayAdListener() {
		public void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean charged) { events.add("received"); }
		public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int code, String msg) { events.add("failed " + msg); }
		public void onClosedDisplayAd(CaulySquareDisplayAd ad) { events.add("closed"); }
	};

	@After
	public void tearDown()
	{
		TestSupport.stopServers(server, moduleServer);
	}

	@Test
	public void aWebCreativeShowsItsPageAndTheBridgeActs() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestSupport.startAdServer();
		moduleServer = TestSupport.startModuleServer();
		String page = server.base() + "/rich/3002.html";
		server.answers.put("/ad", "{\"retcode\":0,\"retmsg\":\"OK\",\"item\":{\"adId\":3002,\"adType\":\"ormma\",\"targetUrl\":\"" + page + "\"}}");

		CaulySquareDisplayAd ad = new CaulySquareDisplayAd();
		ad.setAdInfo(new CaulyAdInfo("APP1"));
		ad.setDisplayAdListener(listener);
		ad.requestDisplayAd(activity);
		await(() -> events.contains("received"));
		ad.show();
		ViewGroup content = activity.findViewById(android.R.id.content);
		await(() -> content.getChildAt(content.getChildCount() - 1) instanceof MraAdView);

		MraAdView host = (MraAdView) content.getChildAt(content.getChildCount() - 1);
		BDMRAView view = (BDMRAView) host.getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertEquals(page, web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(view, page, null);
		client.onPageFinished(view, page);
		OrmmaBridge bridge = (OrmmaBridge) web.getJavascriptInterface("ORMMABridge");
		bridge.activate("loadingCompleted");
		bridge.open("https://landing.example/rich", false, false, false);
		assertEquals(Uri.parse("https://landing.example/rich"), shadowOf(activity).getNextStartedActivity().getData());

		bridge.close();
		await(() -> events.contains("closed"));
		assertEquals(null, host.getParent());
		await(() -> server.received("/log").toString().contains("event=open&id=3002"));
	}
}
