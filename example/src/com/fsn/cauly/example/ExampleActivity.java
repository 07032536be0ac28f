/*
 * Builds a one-button screen, then sets up CaulySquare with one CaulyAdInfo, fires its offer list,
 * offer status and is-new requests plus an action report, and requests a display, toast and close
 * ad that share the same ad info. The answers come back later to this activity, which implements
 * every listener. Each callback only prints, except that a received display or toast ad is shown
 * at once. The Activity lifecycle is forwarded to square, so square must be assigned in onCreate
 * before onStart runs. onDestroy ends the tracker session and clears square.
 */
package com.fsn.cauly.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulySquare;
import com.fsn.cauly.CaulySquareAd;
import com.fsn.cauly.CaulySquareCloseAd;
import com.fsn.cauly.CaulySquareCloseAdListener;
import com.fsn.cauly.CaulySquareDisplayAd;
import com.fsn.cauly.CaulySquareDisplayAdListener;
import com.fsn.cauly.CaulySquareListener;
import com.fsn.cauly.CaulySquareToastAd;
import com.fsn.cauly.CaulySquareToastAdListener;
import com.fsn.cauly.tracker.CaulyTracker;
import com.fsn.cauly.tracker.CaulyTrackerBuilder;

import java.util.ArrayList;

/**
 * An app's part: initialises CaulySquare, forwards its lifecycle, asks for the offer data, shows
 * the offerwall (button), the display and toast ads when they arrive and the close ad on back,
 * and runs a tracker session. Every callback is printed.
 */
public class ExampleActivity extends Activity implements CaulySquareListener, CaulySquareDisplayAdListener,
		CaulySquareToastAdListener, CaulySquareCloseAdListener
{
	/**
	 * Assigned in onCreate; every lifecycle override and the button's click handler use it, so
	 * none of them may run before onCreate.
	 */
	CaulySquare square;
	/**
	 * Created with the activity so onCreate can set their ad info and listeners before it requests
	 * them.
	 */
	CaulySquareDisplayAd displayAd = new CaulySquareDisplayAd();
	CaulySquareToastAd toastAd = new CaulySquareToastAd();
	CaulySquareCloseAd closeAd = new CaulySquareCloseAd();
	CaulyTracker tracker;
	Button offerwallButton;

	/**
	 * Every listener method funnels through here, so each callback appears on standard output with
	 * a "callback: " prefix, which is what ExampleRun's output shows.
	 */
	static void print(String callback)
	{
		System.out.println("callback: " + callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		offerwallButton = new Button(this);
		offerwallButton.setText("Offerwall");
		// The lambda reads square when clicked, not now, so assigning square a few lines later is
		// enough.
		offerwallButton.setOnClickListener(v -> square.showOfferwall(this, "Example Offerwall"));
		LinearLayout layout = new LinearLayout(this);
		layout.addView(offerwallButton);
		setContentView(layout);

		CaulyAdInfo adInfo = new CaulyAdInfo("EXAMPLE");
		// setListener and the request calls below must follow initWithAdInfo, since they go
		// through the instance it returns.
		square = CaulySquare.initWithAdInfo(this, adInfo);
		square.setListener(this);
		square.setCustomId("example-user");
		square.requestOfferList(this);
		square.requestOfferStatus(this);
		square.requestIsNewOfferWall(this);
		square.reportAction(this, CaulySquare.CaulySquareActionType.EXECUTION_COMPLETE, "example run");

		displayAd.setAdInfo(adInfo);
		displayAd.setDisplayAdListener(this);
		displayAd.requestDisplayAd(this);
		toastAd.setAdInfo(adInfo);
		toastAd.setToastAdListener(this);
		toastAd.requestToastAd(this, CaulySquareToastAd.TOAST_DIRECTION.BOTTOM);
		closeAd.setAdInfo(adInfo);
		closeAd.setCloseAdListener(this);
		// The close ad is only requested here; onBackPressed shows it, not onReceiveCloseAd.
		closeAd.requestCloseAd(this);

		tracker = new CaulyTrackerBuilder(this).build();
		tracker.startSession();
	}

	@Override
	protected void onStart() { super.onStart(); square.onStart(); }

	@Override
	protected void onResume() { super.onResume(); square.onResume(); }

	/**
	 * Pause and stop forward to square before the superclass call, the mirror of onStart and
	 * onResume.
	 */
	@Override
	protected void onPause() { square.onPause(); super.onPause(); }

	@Override
	protected void onStop() { square.onStop(); super.onStop(); }

	@Override
	protected void onDestroy()
	{
		// The tracker session opened in onCreate is closed first, then square is cleared, both
		// before super.onDestroy.
		tracker.closeSession();
		square.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called, so pressing back only shows the close ad and does not
		// itself finish the activity.
		closeAd.show();
	}

	public void onIsNewOfferwall(boolean isNew) { print("onIsNewOfferwall(" + isNew + ")"); }
	public void onOfferStatusReceived(int retCode, String retMsg) { print("onOfferStatusReceived(" + retCode + ", " + retMsg + ")"); }
	public void onOpenOfferwall() { print("onOpenOfferwall()"); }
	public void onCloseOfferwall(int err, String msg) { print("onCloseOfferwall(" + err + ", " + msg + ")"); }
	public void onOpenOfferDetails() { print("onOpenOfferDetails()"); }
	public void onCloseOfferDetails(int err, String msg) { print("onCloseOfferDetails(" + err + ", " + msg + ")"); }

	public void onOfferListReceived(int retCode, String retMsg, ArrayList<CaulySquareAd> offerList)
	{
		// offerList may be null; for example, a list of 3 prints "3 offers" and a null list prints
		// "null".
		print("onOfferListReceived(" + retCode + ", " + retMsg + ", " + (offerList == null ? "null" : offerList.size() + " offers") + ")");
		if (offerList != null)
			for (CaulySquareAd ad : offerList) print("  offer " + ad.ads_cd + " " + ad.title + ", reward " + ad.reward);
	}

	/**
	 * A received display ad is shown immediately; isChargeable is only printed.
	 */
	public void onReceiveDisplayAd(CaulySquareDisplayAd ad, boolean isChargeable) { print("onReceiveDisplayAd(" + isChargeable + ")"); ad.show(); }
	public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd ad, int code, String msg) { print("onFailedToReceiveDisplayAd(" + code + ", " + msg + ")"); }
	public void onClosedDisplayAd(CaulySquareDisplayAd ad) { print("onClosedDisplayAd()"); }

	public void onReceiveToastAd(CaulySquareToastAd ad, boolean isChargeable) { print("onReceiveToastAd(" + isChargeable + ")"); ad.show(); }
	public void onFailedToReceiveToastAd(CaulySquareToastAd ad, int code, String msg) { print("onFailedToReceiveToastAd(" + code + ", " + msg + ")"); }
	public void onClosedToastAd(CaulySquareToastAd ad) { print("onClosedToastAd()"); }

	/**
	 * Unlike the display and toast ads, a received close ad is not shown here; onBackPressed shows
	 * it.
	 */
	public void onReceiveCloseAd(CaulySquareCloseAd ad, boolean isChargeable) { print("onReceiveCloseAd(" + isChargeable + ")"); }
	public void onFailedToReceiveCloseAd(CaulySquareCloseAd ad, int code, String msg) { print("onFailedToReceiveCloseAd(" + code + ", " + msg + ")"); }
	public void onClosedCloseAd(CaulySquareCloseAd ad) { print("onClosedCloseAd()"); }
}
