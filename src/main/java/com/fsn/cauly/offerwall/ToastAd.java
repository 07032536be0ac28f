/*
 * Shows a reward ad as a strip that slides in at the top or bottom of the activity's content
 * layout. bindItem reads the TOAST_TOP preference and starts a resource load. A successful result
 * (request code 12) builds the view, and attachView adds it and slides it by changing its top
 * margin. A tap opens a detail dialog; its confirm sends a click request (11), a successful
 * request sends a click log (10), and that result opens the store link and slides the strip back.
 * Sizes are 720-unit design values scaled by toPx, and stopContent removes the view and cancels
 * loading.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.controls.LayoutListener;
import com.fsn.cauly.blackdragoncore.controls.LayoutNotifyView;
import com.fsn.cauly.blackdragoncore.controls.DialogListener;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Acts as the callback for its own loader and requests, for the layout watcher and for the reward
 * dialog, so their results arrive in onLoadResult, onLayout and onOkClicked.
 */
public class ToastAd extends AdBaseView implements AdCallback, LayoutListener, DialogListener {

	/**
	 * Set by startContent to true when the screen width is not smaller than its height. onLayout
	 * closes the ad when the current orientation no longer matches.
	 */
	boolean landscape = false;
	/**
	 * Pixels per design unit: the shorter screen side divided by 720, so 1080x1920 gives 1.5. It
	 * keeps its previous value (1 at first) when no usable screen size is known.
	 */
	double scale = 1;
	/**
	 * The pending resource load. onLoadResult clears it after any result, and stopContent cancels
	 * it only if it is still set.
	 */
	ToastAdResourceLoader resourceLoader;

	/**
	 * Drawables read by buildView and detached and cleared by release.
	 */
	NinePatchDrawable innerShadow, adArea, rewardArea;
	Drawable appIcon, rewardIcon, frameTop, frameBottom;

	/**
	 * Holds the root returned by buildView, the view carrying AD_VIEW_ID, not the inner layer of
	 * the same name in buildView. attachView adds it, and the slide animator moves it through its
	 * FrameLayout top margin.
	 */
	View contentView;
	/**
	 * Id given to the root view, so that attachView, stopContent and ToastAdLayoutChecker can find
	 * or remove the ad in the content layout.
	 */
	final int AD_VIEW_ID = 99179;
	/**
	 * Read from the TOAST_TOP preference in bindItem. It chooses the frame drawable, the handle
	 * and dialog positions and the slide directions.
	 */
	boolean topPosition = false;
	/**
	 * True after slideUp and false after slideDown. It records the last direction, not visibility:
	 * a bottom ad is fully shown when true, and a top ad is fully shown when false.
	 */
	boolean expanded = false;
	boolean hasBackgroundImage = false;
	/**
	 * Set in buildView for layoutType 3. In that case the app icon, title and description are
	 * drawn over the adArea drawable, instead of the ad image filling the banner.
	 */
	boolean largeLayout = false;

	/* processing rotate */
	boolean shown = false;

	public ToastAd(AdContext context, AdType type) {
		super(context, type);
	}

	/**
	 * A null item keeps the current adItem. The handler is created here on the calling thread's
	 * looper, and attachView later posts positionChecker on it.
	 */
	@Override
	public void bindItem(AdItem item) {
		if (item != null) {
			this.adItem = item;
		}
		handler = new Handler();
		topPosition = PreferenceUtils.getBoolean(adContext.context, "TOAST_TOP", false);
		startContent();
	}

	@Override
	public void hideAd() {
		stopContent();
	}

	@Override
	protected void startContent() {
		CaulyLogger.log(LogLevel.Debug, "Start ToastAd content " + adItem.title);

		// Example: 1080x1920 is portrait with scale 1080/720 = 1.5. 1920x1080 is landscape with
		// the same scale, because the shorter side is used either way.
		Point size = this.screenSize;
		if(size != null && size.x > 0 && size.y > 0) {
			if (size.x < size.y) {
				landscape = false;
				scale = size.x / 720.0;
			} else {
				landscape = true;
				scale = size.y / 720.0;
			}
		} 

		// Reset on each start, so a previous item's background does not carry over.
		hasBackgroundImage = false;
		if(adItem != null && adItem.backgroundImageUrl != null && !TextUtils.isEmpty(adItem.backgroundImageUrl)) {
			hasBackgroundImage = true;
		}

		// Request code 12 routes the load result to the case 12 branch of onLoadResult.
		resourceLoader = new ToastAdResourceLoader(this);
		resourceLoader.setRequestCode(12);
		resourceLoader.setExecutor(adContext.executor);
		resourceLoader.setCallback(this);
		// The view is built only when this load reports back, so attachView relies on the load
		// having succeeded.
		resourceLoader.execute();
	}

	/**
	 * Requires contentView to be set by buildView. Any earlier ad with AD_VIEW_ID is removed
	 * first, so only one strip is in the layout.
	 */
	@Override
	public void attachView() {
		Activity activity = (Activity)adContext.context;
		FrameLayout topLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if(topLayout == null) topLayout = getRootView().findViewById(android.R.id.content);
		if(topLayout != null && topLayout.findViewById(AD_VIEW_ID) != null) {
			View prevAd = topLayout.findViewById(AD_VIEW_ID);
			topLayout.removeView(prevAd);
		}

		// The height of 260 is replaced by 280 below, matching the root view. The left margin
		// centers the 660-unit width on the screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toPx(660), toPx(260));
		params.leftMargin = (ScreenUtils.getScreenWidth(activity) - toPx(660))/2;
		params.gravity = Gravity.TOP;
		params.width = toPx(660);
		params.height = toPx(280);

		// Slide distance: the strip moves 240 units between its two positions.
		margin = toPx(240);

		// Usable height of the content area, used to place the bottom strip.
		int screenHeight = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity.getWindow()) - ScreenUtils.getNavigationBarHeight(activity.getWindow()) - ScreenUtils.getContentOffset(activity.getWindow());
		if(topLayout != null) {
			topLayout.addView(contentView, params);
		}
		// Top ad: starts at -margin, fully above the screen, and slides down to 0. Bottom ad:
		// starts with 40 units on screen and slides up by margin to minMargin. Example at scale
		// 1.5 with screenHeight 1700: margin 360, start 1640, end 1280.
		if(topPosition) {
			minMargin = -margin;
			params.topMargin = minMargin;
			slideDown();
		} else {
			minMargin = screenHeight - toPx(280);
			params.topMargin = screenHeight - toPx(40);  // 40 is shown
			slideUp();			
		}

		// collapseDelay is in seconds. After it passes, positionChecker moves the strip back to
		// its resting place if the strip is still in the layout.
		if(adItem.collapseDelay > 0) {
			handler.postDelayed(positionChecker, adItem.collapseDelay * 1000);
		}
		shown = true;
	}

	/**
	 * Also reached through hideAd and onLayout. Looking the view up by AD_VIEW_ID leaves the
	 * layout untouched when no ad view is present, but notifyClosed is still called.
	 */
	@Override
	protected void stopContent() {
		CaulyLogger.log(LogLevel.Debug, "Stop ToastAd content");
		FrameLayout topLayout = ((Activity)adContext.context).getWindow().getDecorView().findViewById(android.R.id.content);
		if(topLayout == null) topLayout = getRootView().findViewById(android.R.id.content);
		if(topLayout != null && topLayout.findViewById(AD_VIEW_ID) != null) {
			View prevAd = topLayout.findViewById(AD_VIEW_ID);
			topLayout.removeView(prevAd);
		}

		if(resourceLoader != null) {
			resourceLoader.cancel();
			resourceLoader = null;
		}

		notifyClosed();
	}

	/**
	 * Dispatches on the request code each sender set: 12 is the resource load, 11 the click
	 * request and 10 the click log. A normal click arrives as 11 and then 10.
	 */
	public void onLoadResult(LoadResult result) {

		switch (result.getRequestCode()) {
		// Runs when the click log finishes, without checking its outcome.
		case 10:
			AdItem item = getAdItem();
			boolean hasPlugin = (item.clickType == 2);
			if(!hasPlugin && !TextUtils.isEmpty(item.clickUrl)) {
				// Play store web links are rewritten to the market scheme. If opening fails, the
				// store page for packageName is opened in a new task instead.
				try {
					ExternalLinkOpener.open((Activity)adContext.context, item.clickUrl.replace("https://play.google.com/store/apps/", "market://"), "");
				} catch (Exception e) {
					String url = "market://details?id=" + item.packageName;
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adContext.context.startActivity(i);
				}
			}	

			// For campaignType 3, "package::adId::trackingId" is stored once. The duplicate check
			// matches on the "package::adId::" prefix, so a different trackingId is not added again.
			if(item.campaignType == 3) {
				ArrayList<String> itemList = PreferenceUtils.getStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS");
				boolean found = false;
				for(String s : itemList) {
					if(s.startsWith(item.packageName + "::" + item.adId + "::")) {
						found = true;
						break;
					}
				}

				if(!found) {
					itemList.add(item.packageName + "::" + item.adId + "::" + item.trackingId);
					PreferenceUtils.putStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS", itemList);
				}
			}

			// Moves the strip back: a top ad slides up out of view, and a bottom ad slides down to
			// its 40-unit handle.
			if(topPosition) slideUp();
			else slideDown();

			// A plugin ad opens no link; after tracking, handlePluginClick takes over.
			if(hasPlugin) {
				handlePluginClick();
			}
			break;

		case 12:
			int resultCode = result.getResultCode();
			// A result code of 0 is success. Only then is the view built and loading reported,
			// which lets attachView run.
			if(resultCode == 0) {
				CaulyLogger.log(LogLevel.Debug, "loadResource success");
				contentView = buildView();
				notifyLoaded();
			} else {
				CaulyLogger.log(LogLevel.Debug, "loadResource fail");
				// 이미지를 불러오지 못했습니다.
				notifyFailed(resultCode, "Failed to load AD image");
			}
			break;

		case 11:
			AdClickRequest eventReq = (AdClickRequest) result;
			// A negative status is a failure: its message is shown in an alert, and no log, link
			// or slide follows.
			if(eventReq.getStatus() >= 0) {
				// Log if click event is successful
				AdLogRequest log = new AdLogRequest(this.adContext, "click", "" + this.getAdItem().adId, "" + this.getAdItem().trackingId);
				log.setRequestCode(10);
				log.setCallback(this);
				log.execute();
			} else {
				ToastAd.showErrorAlert(adContext.context, eventReq.getMessage());
			}
			break;

		default:
			break;
		}

		// Cleared after every result, so a later stopContent does not cancel a finished load.
		resourceLoader = null;
	}

	/**
	 * Stacks the layers in design units: the frame background, a 592x226 ad area with inner shadow
	 * and reward badge, an optional large-layout app block, a 140x40 touch handle and a layout
	 * watcher. Only the ad area gets the click listener.
	 */
	View buildView() {
		/*
		 * Toast Ad 
		 * Inner Shadow : 592 * 226
		 * Ad Image Area : ad_area 592 * 226
		 */

		largeLayout = (adItem.layoutType == 3);

		RelativeLayout mainView = new RelativeLayout(adContext.context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toPx(660), toPx(280));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.setLayoutParams(params);

		RelativeLayout frame = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(toPx(660), toPx(260));
		frameParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// For a bottom ad the frame starts 20 units down, leaving the top of the root for the
		// handle. For a top ad the handle sits at 240 and overlaps the frame's last 20 units.
		if(!topPosition) frameParam.topMargin = toPx(20);
		frame.setLayoutParams(frameParam);


		if(hasBackgroundImage) {
			ImageLoader.getInstance(adContext.context).loadBackground(adItem.backgroundImageUrl, frame);
		} else if (topPosition) {
			frame.setBackgroundDrawable(frameTop);
		} else {
			frame.setBackgroundDrawable(frameBottom);
		}

		RelativeLayout contentView = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(toPx(660), toPx(226));
		contentParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if(!topPosition) contentParam.topMargin = toPx(36);
		contentView.setLayoutParams(contentParam);

		View halfLayer = new View(adContext.context);
		RelativeLayout.LayoutParams halfParam = new RelativeLayout.LayoutParams(toPx(592), toPx(226));
		halfParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		halfLayer.setLayoutParams(halfParam);
		// The normal layout fills the area with the ad image. The large layout uses the adArea
		// drawable and shows the same image as the app icon further down.
		if(!largeLayout) {
			ImageLoader.getInstance(adContext.context).loadBackground(adItem.imageUrl, halfLayer);
		} else {
			halfLayer.setBackgroundDrawable(adArea);
		}
		contentView.addView(halfLayer);

		setOnAdClick(halfLayer);

		View innerShadowView = new View(adContext.context);
		RelativeLayout.LayoutParams shadowParam = new RelativeLayout.LayoutParams(toPx(592), toPx(226));
		shadowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		innerShadowView.setLayoutParams(shadowParam);
		innerShadowView.setBackgroundDrawable(innerShadow);
		// Added after the ad image, so the shadow is drawn over it.
		contentView.addView(innerShadowView);

		LinearLayout rewardLayout = new LinearLayout(adContext.context);
		rewardLayout.setBackgroundDrawable(rewardArea);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, toPx(40));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = toPx(54);
		layoutParams.topMargin = toPx(7);
		rewardLayout.setLayoutParams(layoutParams);
		contentView.addView(rewardLayout);

		ImageView rewardIconView = new ImageView(adContext.context);
		// Default icon, replaced by the remote one only when rewardIconUrl starts with http.
		rewardIconView.setImageDrawable(rewardIcon);

		if(!TextUtils.isEmpty(adItem.rewardIconUrl) && adItem.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).display(adItem.rewardIconUrl, rewardIconView);
		}

		TextView rewardText = new TextView(adContext.context);
		rewardText.setText("" + adItem.reward);
		rewardText.setTextColor(Color.WHITE);
		rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPx(30));

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(toPx(30), toPx(30));
		iconParams.leftMargin = toPx(14);
		iconParams.gravity = Gravity.CENTER_VERTICAL;

		rewardLayout.addView(rewardIconView, iconParams);

		LinearLayout.LayoutParams rewardTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rewardTextParams.leftMargin = toPx(12);
		rewardTextParams.rightMargin = toPx(12);
		rewardTextParams.gravity = Gravity.CENTER_VERTICAL;

		rewardLayout.addView(rewardText, rewardTextParams);

		// Large layout: the icon is at 88,52, the title starts at 253,52 and the description at
		// 253,143. Each text box is 320 wide and two lines tall.
		if(largeLayout) {
			ImageView appIconView = new ImageView(adContext.context);
			appIconView.setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(toPx(143), toPx(143));
			iconLayoutParams.leftMargin = toPx(88);
			iconLayoutParams.topMargin = toPx(52);

			ImageLoader.getInstance(adContext.context).display(adItem.imageUrl, appIconView);
			appIconView.setBackgroundDrawable(appIcon);
			contentView.addView(appIconView, iconLayoutParams);

			TextView appNameView = new TextView(adContext.context);
			appNameView.setLines(2);
			appNameView.setIncludeFontPadding(false);
			appNameView.setText(adItem.title);
			appNameView.setTextColor(Color.WHITE);
			appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPx(34));
			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(toPx(320), RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.leftMargin = toPx(253);
			textLayoutParams.topMargin = toPx(52);
			contentView.addView(appNameView, textLayoutParams);

			TextView appDescView = new TextView(adContext.context);
			appDescView.setLines(2);
			appDescView.setIncludeFontPadding(false);
			appDescView.setText(adItem.description);
			appDescView.setTextColor(Color.WHITE);
			appDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPx(22));
			RelativeLayout.LayoutParams desclayoutParams = new RelativeLayout.LayoutParams(toPx(320), RelativeLayout.LayoutParams.WRAP_CONTENT);
			desclayoutParams.leftMargin = toPx(253);
			desclayoutParams.topMargin = toPx(143);
			contentView.addView(appDescView, desclayoutParams);
		}

		frame.addView(contentView);	
		// The id goes on the root that is returned and stored in contentView, which is the view
		// that attachView, stopContent and the layout checker look up.
		mainView.setId(AD_VIEW_ID);
		mainView.addView(frame);


		ImageView closeView = new ImageView(adContext.context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(toPx(140), toPx(40));
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The handle is at the top of the root for a bottom ad and at 240 for a top ad. In both
		// cases it is the 40-unit part left on screen when the strip is at rest.
		if(topPosition) closeParams.topMargin = toPx(240);
		// Tapping the handle toggles the slide.
		closeView.setOnTouchListener(new ToastAdTouchListener(this));
		
		// Reports configuration changes back to onLayout.
		LayoutNotifyView layoutWatcher = new LayoutNotifyView(this.adContext.context, this);
		mainView.addView(layoutWatcher);
		mainView.addView(closeView, closeParams);

		return mainView;
	}

	/* position, expand, hide */
	Handler handler;
	/**
	 * Posted on handler by attachView after collapseDelay.
	 */
	Runnable positionChecker = new ToastAdLayoutChecker(this);

	final void slideDown() {
		expanded = false;
		animateSlide(minMargin, minMargin + margin, 10);
	}

	final void slideUp() {
		expanded = true;
		animateSlide(minMargin+margin, minMargin, 10);
	}

	/**
	 * Slide distance and the upper topMargin. Both are set in attachView, so slideUp and slideDown
	 * must not run before it.
	 */
	int margin;
	int minMargin;
	/**
	 * Remaining steps and final topMargin of the current slide. These are shared with any
	 * ToastAdSlideAnimator already posted.
	 */
	int animSteps;
	int animTarget;
	Handler animHandler = new Handler();

	/**
	 * Splits the distance into equal integer steps 10 ms apart, and the final run snaps to
	 * animTarget. Example: 365 px in 10 steps moves 36 px each, 360 px in all, and the snap covers
	 * the last 5.
	 */
	private void animateSlide(int start, int end, int steps) {
		animSteps = steps;
		animTarget = end;
		boolean goingUp = start > end;
		int stepSize = goingUp ? (start - end) / steps : (end - start) / steps;
		animHandler.postDelayed(new ToastAdSlideAnimator(this, goingUp, stepSize), 10);
	}

	@Override
	public boolean supportsClose() {		
		return true;
	}

	@Override
	public boolean supportsClick() {		
		return true;
	}

	@Override
	public boolean isInterstitial() {		
		return false;
	}

	@Override
	public boolean isBackgroundAllowed() {
		return false;
	}


	public void setOnAdClick(View v) {
		v.setOnClickListener(new ToastAdClickListener(this));
	}

	/**
	 * context must be an Activity. The alert is shown only while that activity is not finishing.
	 */
	public static void showErrorAlert(Context context, String message) {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
		adBuilder.setMessage(message);
		adBuilder.setNeutralButton("OK", new EmptyDialogClickListener());

		if (context != null && !((Activity) context).isFinishing()) {
			adBuilder.show();
		}
	}

	public void onDialogDetached(Dialog dialog) {
	}

	/**
	 * Called when the reward dialog is confirmed. It sends the click request tagged toast, and the
	 * answer returns as case 11.
	 */
	public void onOkClicked(Dialog dialog) {
		if(getAdItem() != null) {
			AdClickRequest clickReq = new AdClickRequest(adContext, getAdItem().adId, "toast");
			clickReq.setRequestCode(11);
			clickReq.setPackageName(getAdItem().packageName);
			clickReq.setCallback(this);
			clickReq.execute();
		}
	}

	/**
	 * Called by the layout watcher. Once the ad is shown, a switch between portrait and landscape
	 * since startContent closes it, because its margins were computed for the old screen.
	 */
	public void onLayout() {		
		// check if orientation is changed
		if(shown) {
			Point currentSize = ScreenUtils.getScreenSize(getContext());
			boolean currentLandscape = (currentSize.x > currentSize.y);
			if(currentLandscape != landscape) {
				hideAd();
			}
		}
	}

	/** Nothing to do when the layout watcher leaves the window with the ad. */
	public void onDetached() {
	}

	/**
	 * Detaches each drawable's callback and drops the drawable, so no drawable refers back to a
	 * view, then releases the view tree.
	 */
	public void release() {
		if(innerShadow != null) {
			innerShadow.setCallback(null);
			innerShadow = null;
		}

		if(adArea != null) {
			adArea.setCallback(null);
			adArea = null;
		}

		if(rewardArea != null) {
			rewardArea.setCallback(null);
			rewardArea = null;
		}

		if(appIcon != null) {
			appIcon.setCallback(null);
			appIcon = null;
		}

		if(frameTop != null) {
			frameTop.setCallback(null);
			frameTop = null;
		}

		if(frameBottom != null) {
			frameBottom.setCallback(null);
			frameBottom = null;
		}

		if(rewardIcon != null) {
			rewardIcon.setCallback(null);
			rewardIcon = null;
		}

		ViewUtils.releaseView(this);

	}

	/**
	 * Converts a 720-unit design value to pixels with rounding. At scale 1.5, 660 becomes 990, and
	 * 41 becomes 62 (61.5 rounded up).
	 */
	int toPx(int value) {
		return (int)Math.round(value*scale) ;
	}
}
