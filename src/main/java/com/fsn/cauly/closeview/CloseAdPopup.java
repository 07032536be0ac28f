/*
 * Shows a loaded ad view in a full-screen translucent dialog and reports what happens to it. start
 * calls showPopup, which saves and locks the orientation, builds the dialog, reports the
 * impression and sets isShowing. The X button or closeByUser marks a user close; onDialogDismissed
 * then restores the orientation, reports "x" or "back" and notifies the view callback. A click
 * runs through showScaledPopup and onOkClicked to a close request (event 11), whose success sends
 * a click log (event 10), which opens the ad's link and records the click.
 */
package com.fsn.cauly.closeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fsn.cauly.blackdragoncore.PopupTracker;
import com.fsn.cauly.blackdragoncore.controls.AnchorPosition;
import com.fsn.cauly.blackdragoncore.controls.RewardDialog;
import com.fsn.cauly.blackdragoncore.controls.DialogDismissListener;
import com.fsn.cauly.blackdragoncore.controls.DialogListener;
import com.fsn.cauly.blackdragoncore.controls.ListenerDialog;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.LayoutUtils;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.offerwall.AdClickRequest;
import com.fsn.cauly.offerwall.AdLogRequest;
import com.fsn.cauly.offerwall.ExternalLinkOpener;

import java.util.ArrayList;
import java.util.Iterator;

public class CloseAdPopup extends AdPopupBase implements
		DialogInterface.OnCancelListener,
		View.OnClickListener, AdActionListener, AdEventHandler,
		DialogListener, DialogDismissListener {
	
	/**
	 * Static, so it is shared by all popups. It is set in showPopup and cleared when
	 * onDialogDismissed runs, or when stop takes the dialog down.
	 */
	public static boolean isShowing = false;
	
	ProgressBar progressBar;
	ImageButton closeButton;
	Bitmap bitmap;
	/**
	 * Saved in showPopup before the orientation is locked and put back in onDialogDismissed; if no
	 * activity was found it keeps the default 0.
	 */
	int savedOrientation;
	ListenerDialog dialog;
	RelativeLayout layout;
	/**
	 * Chooses the report in onDialogDismissed: true gives "x", false gives "back", including
	 * dismissals after a click-through.
	 */
	boolean closedByUser;

	public CloseAdPopup(AdContext adContext) {
		super(adContext);
		CaulyLogger.log(LogLevel.Debug, "Created CloseAd container");
	}

	public static void resetState() {
	}

	@Override
	public void stop() {
		CaulyLogger.log(LogLevel.Debug, "Stopped CloseAd container");
		resetState();
		if (dialog != null) {
			dialog.setListener(null);
			dialog.dismiss();
			dialog = null;
			isShowing = false;
		}
		bitmap = null;
		closeButton = null;
		super.stop();
	}

	@Override
	protected void onLoaded(AdView adview, AdItem item) {
	}

	@Override
	protected void onDetach(AdView adview) {
		if (dialog == null) {
			return;
		} else {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected Point getSize() {
		return ScreenUtils.getScreenSize(adContext.context);
	}

	@Override
	protected void onTouchEvent(AdView adview, MotionEvent motionevent) {
	}

	/**
	 * Requires a live dialog; closeByUser is the guarded form of the same steps.
	 */
	public void onClick(View view) {
		closedByUser = true;
		dialog.dismiss();
		dialog = null;
	}

	/**
	 * Ids 10 and 11 are the ids this class gives its own AdLogRequest and AdClickRequest, so
	 * results come back here in order 11 then 10.
	 */
	public void handleEvent(AdEvent adEvent) {
		switch (adEvent.getEventId()) {
		case 10: // result of the click tracking request
			AdItem adItem = adView.getAdItem();
			// linkType 2 opens no launch URL here; handleDirectClick runs after the dialog is
			// dismissed.
			boolean isDirect = adItem.linkType == 2;
			if (!isDirect && !TextUtils.isEmpty(adItem.launchUrl)) {
				try {
					ExternalLinkOpener.open((Activity) adContext.context, adItem.launchUrl, "");
				} catch (Exception exception) {
					// Any failure opening launchUrl falls back to a market intent for the ad's
					// package.
					String marketUrl = "market://details?id=" + adItem.packageName;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(marketUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adContext.context.startActivity(intent);
				}
			}
			// Records each clicked item once. An entry starting with packageName::adId:: blocks a
			// duplicate. For example, package "a.b", ad 7 and click 9 store "a.b::7::9".
			if (adItem.campaignType == 3) {
				// remember the clicked item once, keyed by package and ad id
				ArrayList trackedItems = PreferenceUtils.getStringList(adContext.context,
						"KEY_ADWALL_TRACK_ITEMS");
				// The trailing "::" keeps ad 7 from matching an entry such as "a.b::70::5".
				Iterator iterator = trackedItems.iterator();
				boolean alreadyTracked = false;
				do {
					if (!iterator.hasNext())
						break;
					String trackedItem = (String) iterator.next();
					if (!trackedItem.startsWith(adItem.packageName + "::" + adItem.adId + "::")) {
						continue;
					}
					alreadyTracked = true;
					break;
				} while (true);
				if (!alreadyTracked) {
					trackedItems.add(adItem.packageName + "::" + adItem.adId + "::" + adItem.clickId);
					PreferenceUtils.putStringList(adContext.context,
							"KEY_ADWALL_TRACK_ITEMS", trackedItems);
				}
			}
			if (dialog != null) // null once X or stop has taken it down
				dialog.dismiss();
			if (isDirect) {
				handleDirectClick();
			}
			
			break;
			
		// Success is any result code of 0 or more, and leads to a click log; a negative code shows
		// the server message in an alert.
		case 11: // result of the close request
			AdClickRequest adRequestTask = (AdClickRequest) adEvent;
			if (adRequestTask.getResultCode() >= 0) {
				AdItem clickedItem = adView.getAdItem();
				if (clickedItem != null) {
					AdLogRequest adEventTracker = new AdLogRequest(adContext,
							"click", "" + clickedItem.adId, "" + adView.getAdItem().clickId);
					adEventTracker.setEventId(10);
					adEventTracker.setHandler(this);
					adEventTracker.execute();
				}
			} else {
				showAlert(adContext.context, adRequestTask.getMessage());
			}
			break;
		}
	}

	@Override
	protected void onViewReplaced(AdView oldView, AdView newView) {
	}

	@Override
	protected void onViewAttached(AdView adview) {
	}

	public void closeByUser() {
		if (this.dialog != null) {
			closedByUser = true;
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * adView must be set; prepare runs before getAdItem. The close button is shown now only if the
	 * view has finished loading.
	 */
	void showPopup() {
		((AdContentView) adView).setCloseAdListener(this);
		adView.prepare();
		AdItem adItem = adView.getAdItem();
		RelativeLayout.LayoutParams layoutParams = LayoutUtils.matchParentParams();
		layout = LayoutUtils.createLayout(adContext.context, layoutParams);
		adView.setLayoutParams(LayoutUtils.matchParentParams());
		adView.setListener(this);
		layout.addView(adView);
		CaulyLogger.log(LogLevel.Debug, "Show popup dialog");
		Activity activity = adContext.getActivity();
		if (activity != null) {
			savedOrientation = activity.getRequestedOrientation();
			ScreenUtils.lockCurrentOrientation(adContext.context);
		}
		createDialog();
		PopupTracker.getInstance().onPopupShown(adContext, adItem);

		if (!adView.isLoading()) {
			showCloseButton();
		}

		AdImpressionReporter.report(adContext, adItem, null);
		isShowing = true;
	}

	/**
	 * Needs a non-null activity; the dialog is built either way, but shown only while the activity
	 * is not finishing.
	 */
	private void createDialog() {
		Activity activity = adContext.getActivity();
		dialog = new ListenerDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(layout);
		dialog.setListener(this);
		dialog.setOnKeyListener(new CloseAdKeyListener(this));
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * closedByUser is cleared after the base start so an X from an earlier run cannot make this
	 * run report "x".
	 */
	@Override
	public void start() {
		super.start();
		closedByUser = false;
		showPopup();
	}

	/**
	 * On a failed load the progress bar hides and the close button appears, so the user can still
	 * leave.
	 */
	@Override
	public void onLoadError(int code, String message) {
		
		resetState();
		
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
		}
		
		super.onLoadError(code, message);
	}

	public void onCancel(DialogInterface cancelledDialog) {
		
		resetState();
		
		cancelledDialog.dismiss();
		
	}

	/**
	 * Orientation and the tracker are restored before the early return, so they run even with no
	 * ad view. adView is preferred over secondaryAdView, and the callback may receive a null item.
	 */
	public void onDialogDismissed(Dialog dialog) {
		
		resetState();
		CloseAdPopup.isShowing = false;
		
		PopupTracker.getInstance().onPopupDismissed(adContext);
		
		((Activity) adContext.context).setRequestedOrientation(savedOrientation);
		
		CaulyLogger.log(LogLevel.Debug, "Popup dialog dismissed");
		AdItem adItem;
		if (adView == null && secondaryAdView == null)
			return;
		
		if (adView != null)
			adItem = adView.getAdItem();
		else
			adItem = secondaryAdView.getAdItem();
		
		if(adItem != null){
			if (closedByUser)
	            AdStatsReporter.report(adContext, adItem, "x", null);
	          else {
	            AdStatsReporter.report(adContext, adItem, "back", null);
	          }
		}

		if(callbackRef == null) return;

		AdViewCallback adViewCallback = (AdViewCallback)callbackRef.get();
		if(adViewCallback == null) return;
	        
		adViewCallback.onCloseAdDismissed(adItem);
		
	}

	public void onDialogDetached(Dialog dialog) {
		
	}

	public void showCloseButton() {
		
		resetState();
		
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
		}
		
	}

	public void dismissDialog() {
		dialog.dismiss();
		
	}

	/**
	 * For example, a screen height of 1920 and scale 1.5 give y = 960 - 150 = 810. linkType 2
	 * skips the dialog and sends the close request at once.
	 */
	public void showScaledPopup(double scale) {
		final AdItem adItem = adView.getAdItem();
		if (adItem == null) return;
		if (adItem.linkType == 2) {
			onOkClicked(null);
			return;
		}
		int y = (ScreenUtils.getScreenHeight(adContext.context) / 2)
				- (int) Math.round(100d * scale);
		RewardDialog rewardDialog = new RewardDialog(adContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, scale,
				RewardDialog.fallbackTitle(adItem.title, adItem.campaignType), adItem.description,
				AnchorPosition.TOP_RIGHT, y);
		rewardDialog.setListener(this);
		rewardDialog.show();
		
	}

	/**
	 * Requires a live dialog; it is dismissed before the host activity finishes.
	 */
	public void closeActivity() {
		dialog.dismiss();
		((Activity) adContext.context).finish();
		
	}

	/**
	 * Shown only for a non-finishing activity context; the OK button adds nothing beyond the
	 * dialog's own dismissal.
	 */
	public static void showAlert(final Context ctx, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		builder.setNeutralButton("OK", new NoOpClickListener());
		if (ctx != null && !((Activity)ctx).isFinishing())
			builder.show();
		
	}

	/**
	 * The dialog argument is ignored; with no ad item nothing is sent.
	 */
	public void onOkClicked(Dialog dialog) {
		final AdItem adItem = adView.getAdItem();
		if (adItem != null) {
			AdClickRequest adRequestTask = new AdClickRequest(adContext, adItem.adId,
					"close");
			adRequestTask.setEventId(11);
			adRequestTask.setPackageName(adItem.packageName);
			adRequestTask.setHandler(this);
			adRequestTask.execute();
		}
		
	}

}
