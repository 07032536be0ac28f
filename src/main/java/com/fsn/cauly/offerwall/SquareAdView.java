/*
 * Shows a reward offer as a centered frame over the screen, scaled from a 720-unit design grid to
 * the screen's shorter side. setAdItem stores the item and starts an ImageLoadTask that fills the
 * drawable fields. Its result arrives in onLoadResult, which either builds the portrait or
 * landscape layout and calls onLoaded, or calls onError. A tap on the ad image goes through
 * showOptions to a RewardDialog (or straight to onOkClicked), which opens the link, records
 * tracking, logs a click and calls dismiss. The close and suspend buttons also call dismiss,
 * suspend after storing an expiry in preferences. Detaching releases every cached drawable.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.controls.AnchorPosition;
import com.fsn.cauly.blackdragoncore.controls.RewardDialog;
import com.fsn.cauly.blackdragoncore.controls.DialogListener;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Both the image task's result (AdCallback) and the options dialog's buttons (DialogListener)
 * arrive on this view.
 */
public class SquareAdView extends AdBaseView implements AdCallback,DialogListener {
	/**
	 * Set in startContent: true when the screen is at least as wide as it is tall, so a square
	 * screen counts as landscape.
	 */
	boolean landscape = false;
	/**
	 * Factor from the 720-unit design grid to pixels; stays at its last value when screenSize is
	 * null or not positive.
	 */
	double scale = 1;
	/**
	 * Fixed id given to the ad image in both layouts, so that showOptions can find it again with
	 * findViewById.
	 */
	final int adViewId = 13089;
	/**
	 * Pending image task; cleared when its result arrives or when stopContent cancels it.
	 */
	ImageLoadTask loadTask;
	
	NinePatchDrawable innerShadow;
	NinePatchDrawable adArea;
	
	Drawable portraitFrame;
	Drawable landscapeFrame;
	Drawable rewardIcon;
	Drawable closeButton;
	Drawable placeholder;
	Drawable dayCloseButton;
	/**
	 * True when the item supplies a frame image URL; the frame is then loaded remotely and some
	 * bundled button images are left off.
	 */
	boolean hasImageUrl = false;
	/**
	 * Rounds a design-grid size to pixels; on a 1080x1920 portrait screen scale is 1.5, so
	 * scale(990) gives 1485.
	 */
	private int scale(int size) {
	 return (int)Math.round(scale * size);
	}
	
	public SquareAdView(AdContext adContext, AdType adType) {
		super(adContext, adType);
	}

	@Override
	public void setAdItem(AdItem adItem) {
		// A null item keeps the one set before; content is restarted either way.
		if (adItem != null) this.adItem = adItem;
		this.startContent();
	}

	@Override
	public void onStop() {
		this.stopContent();
	}

	@Override
	protected void startContent() {
		CaulyLogger.log(LogLevel.Debug, "Start Display content");
		// The shorter side maps to 720 units: a 1080x1920 screen gives portrait with scale 1.5,
		// and a 2400x1080 screen gives landscape with scale 1.5.
		Point size = this.screenSize;
		if (size != null && size.x > 0 && size.y > 0) {
			if (size.x < size.y) {
				landscape = false;
				scale = size.x/720.0;
			} else {
				landscape = true;
				scale = size.y/720.0;
			}
		}
		// Reset on every start so that a new item without a frame URL falls back to the bundled
		// frame images.
		hasImageUrl = false;
		if (adItem != null && adItem.frameImageUrl != null && !TextUtils.isEmpty(adItem.frameImageUrl)) {
			hasImageUrl = true;
		}
		// The task runs on the context's executor and reports back to onLoadResult through this
		// view as its callback.
		loadTask = new ImageLoadTask(this);
		loadTask.setExecutor(adContext.executor);
		loadTask.setCallback(this);
		loadTask.execute();
	}

	@Override
	public void onPause() {

	}

	@Override
	protected void stopContent() {
		CaulyLogger.log(LogLevel.Debug, "Stop offerwall content");
		// Cancels any task still loading and drops the reference, so a later start creates a fresh
		// one.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
	}

	@Override
	public void onLoadResult(LoadResult result) {
		int resultCode = result.getResultCode();
		// Result code 0 means success; any other code is passed to onError unchanged, with a fixed
		// message.
		if (resultCode == 0) {
			CaulyLogger.log(LogLevel.Debug, "loadResource success");
			buildContainer();
			onLoaded();
		} else {
			CaulyLogger.log(LogLevel.Debug, "loadResource fail");
			onError(resultCode, "Failed to load AD image");
		}
		// Cleared in both cases, so a later stopContent has nothing to cancel.
		loadTask = null;
	}
	
	void buildContainer() {
		// A black background at alpha 10 of 255 (255*0.04 = 10.2, truncated) lightly dims what
		// lies behind the view.
		this.setBackgroundColor(Color.BLACK);
		getBackground().setAlpha((int)(255*0.04));
		RelativeLayout container = new RelativeLayout(adContext.context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(container);
		// The layout chosen follows the landscape flag computed in startContent.
		if (landscape) {
			container.addView(buildLandscapeLayout());
		} else {
			container.addView(buildPortraitLayout());
		}
	}
	
	View buildLandscapeLayout() {
		RelativeLayout container = new RelativeLayout(adContext.context);
		// Landscape frame is 990x660 units, centered; the children below are placed by margins in
		// the same units.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scale(990), scale(660));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A remote frame image replaces the bundled landscape frame; fetching it is left to
		// ImageLoader.
		if (hasImageUrl) {
			ImageLoader.getInstance(adContext.context).loadBackground(adItem.frameImageUrl, container);
		} else {
			container.setBackgroundDrawable(landscapeFrame);
		}
		container.setLayoutParams(layoutParams);
		ImageView adView = new ImageView(adContext.context);
		// The ad image is 816x480 units, 65 units from the top, with the nine-patch ad area as its
		// backdrop until the remote image is shown.
		layoutParams = new RelativeLayout.LayoutParams(scale(816), scale(480));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = scale(65);
		adView.setLayoutParams(layoutParams);
		adView.setBackgroundDrawable(adArea);
		adView.setId(adViewId);
		adView.setOnClickListener(new LandscapeClickListener(this));
		ImageLoader.getInstance(adContext.context).display(adItem.imageUrl, adView);
		
		container.addView(adView);
		// The inner shadow uses the same size and margins and is added after the ad image, so it
		// draws on top of it.
		ImageView innerShadowView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(816), scale(480));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = scale(65);
		innerShadowView.setLayoutParams(layoutParams);
		innerShadowView.setBackgroundDrawable(innerShadow);
		container.addView(innerShadowView);
		ImageView closeView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(90), scale(90));
		layoutParams.leftMargin = scale(868);
		layoutParams.topMargin = scale(10);
		closeView.setLayoutParams(layoutParams);
		// With a frame URL the close view gets no background but still takes clicks.
		if (!hasImageUrl) {
			closeView.setBackgroundDrawable(closeButton);
		}
		closeView.setOnClickListener(new LandscapeCloseClickListener(this));
		
		container.addView(closeView);
		ImageView suspendView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(240), scale(30));
		layoutParams.leftMargin = scale(635);
		layoutParams.topMargin = scale(565);
		suspendView.setLayoutParams(layoutParams);
		// Unlike the portrait layout, the landscape suspend button always shows the bundled image,
		// even when a frame URL is set.
		suspendView.setBackgroundDrawable(dayCloseButton);
		suspendView.setOnClickListener(new LandscapeSuspendClickListener(this));
		container.addView(suspendView);
		// The reward panel is centered horizontally 560 units down and holds the reward icon
		// followed by the reward amount.
		LinearLayout panel = new LinearLayout(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = scale(560);
		panel.setLayoutParams(layoutParams);
		container.addView(panel);
		
		ImageView rewardView = new ImageView(adContext.context);
		rewardView.setImageDrawable(rewardIcon);
		// Only a URL starting with http replaces the bundled reward icon; an empty or other value
		// keeps the bundled one.
		if (!TextUtils.isEmpty(adItem.rewardIconUrl) && adItem.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).display(adItem.rewardIconUrl, rewardView);
		}
		
		TextView creditText = new TextView(adContext.context);
		creditText.setText("" + adItem.reward);
		// Empty, or lacking a 0x or # prefix, gives the default grey 0xFF595757. A 0x prefix is
		// rewritten to #, so 0xFF00FF00 becomes #FF00FF00 for Color.parseColor. A value that fails
		// to parse is ignored, leaving the TextView's own color.
		if (TextUtils.isEmpty(adItem.rewardTextColor)) {
			creditText.setTextColor(0xFF595757);
		} else if (adItem.rewardTextColor.startsWith("0x") || adItem.rewardTextColor.startsWith("#")) {
			try {
				creditText.setTextColor(Color.parseColor(adItem.rewardTextColor.replace("0x", "#").replace("0X", "#")));
			} catch (Exception e) {
				
			}
		} else {
			creditText.setTextColor(0xFF595757);
		}
		// The size is given in raw pixels so the text scales with the frame; at scale 1.5 it is 45
		// px.
		creditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(30));
		
		LinearLayout.LayoutParams param;
		// The icon is a 30-unit square nudged 5 units down; the amount follows 10 units to its
		// right.
		param = new LinearLayout.LayoutParams(scale(30), scale(30));
		param.topMargin = scale(5);
		panel.addView(rewardView, param);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = scale(10);
		panel.addView(creditText, param);
		
		return container;
	}
	
	/**
	 * Portrait counterpart of buildLandscapeLayout: a 660x990-unit frame with a 520x760 ad image
	 * 102 units from the top. The offsets differ, but the structure, reward icon and color rules
	 * are the same.
	 */
	View buildPortraitLayout() {
		RelativeLayout container = new RelativeLayout(adContext.context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scale(660), scale(990));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (hasImageUrl) {
			ImageLoader.getInstance(adContext.context).loadBackground(adItem.frameImageUrl, container);
		} else {
			container.setBackgroundDrawable(portraitFrame);
		}
		container.setLayoutParams(layoutParams);
		ImageView adView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(520), scale(760));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = scale(102);
		adView.setLayoutParams(layoutParams);
		adView.setBackgroundDrawable(adArea);
		adView.setId(adViewId);
		ImageLoader.getInstance(adContext.context).display(adItem.imageUrl, adView);
		adView.setOnClickListener(new PortraitClickListener(this));
		container.addView(adView);
		ImageView innerShadowView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(520), scale(760));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = scale(102);
		innerShadowView.setLayoutParams(layoutParams);
		innerShadowView.setBackgroundDrawable(innerShadow);
		container.addView(innerShadowView);
		ImageView closeView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(90), scale(90));
		layoutParams.leftMargin = scale(555);
		layoutParams.topMargin = scale(15);
		closeView.setLayoutParams(layoutParams);
		if (!hasImageUrl) {
			closeView.setBackgroundDrawable(closeButton);
		}
		closeView.setOnClickListener(new PortraitCloseClickListener(this));
		container.addView(closeView);
		ImageView suspendView = new ImageView(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(scale(240), scale(30));
		layoutParams.leftMargin = scale(350);
		layoutParams.topMargin = scale(884);
		suspendView.setLayoutParams(layoutParams);
		// In portrait the suspend image is also left off when a frame URL is set, as with the
		// close button.
		if (!hasImageUrl) {
			suspendView.setBackgroundDrawable(dayCloseButton);
		}
		suspendView.setOnClickListener(new PortraitSuspendClickListener(this));
		container.addView(suspendView);
		LinearLayout panel = new LinearLayout(adContext.context);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Unlike the landscape layout, the reward panel sits 90 units from the left instead of
		// being centered.
		layoutParams.leftMargin = scale(90);
		layoutParams.topMargin = scale(879);
		panel.setLayoutParams(layoutParams);
		container.addView(panel);
		
		ImageView rewardView = new ImageView(adContext.context);
		rewardView.setImageDrawable(rewardIcon);
		if (!TextUtils.isEmpty(adItem.rewardIconUrl) && adItem.rewardIconUrl.startsWith("http")) {
			ImageLoader.getInstance(adContext.context).display(adItem.rewardIconUrl, rewardView);
		}
		TextView creditText = new TextView(adContext.context);
		creditText.setText("" + adItem.reward);
		if (TextUtils.isEmpty(adItem.rewardTextColor)) {
			creditText.setTextColor(0xFF595757);
		} else if (adItem.rewardTextColor.startsWith("0x") || adItem.rewardTextColor.startsWith("#")) {
			try {
				creditText.setTextColor(Color.parseColor(adItem.rewardTextColor.replace("0x", "#").replace("0X", "#")));
			} catch (Exception e) {
				
			}
		} else {
			creditText.setTextColor(0xFF595757);
		}
		creditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(30));
		
		LinearLayout.LayoutParams param;
		param = new LinearLayout.LayoutParams(scale(30), scale(30));
		param.topMargin = scale(5);
		panel.addView(rewardView, param);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = scale(10);
		panel.addView(creditText, param);
		return container;
	}

	@Override
	public boolean allowsBackPress() {
		return true;
	}

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	@Override
	public boolean isAutoClose() {
		return false;
	}

	@Override
	public boolean isFullscreenMode() {
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Each drawable's callback is dropped before the field is cleared, so the drawable no
		// longer refers back to a view. The null checks cover detaching before loading finished
		// and detaching twice.
		super.onDetachedFromWindow();
		
		if (innerShadow != null) {
			innerShadow.setCallback(null);
			innerShadow = null;
		}
		if (adArea != null) {
			adArea.setCallback(null);
			adArea = null;
		}
		if (portraitFrame != null) {
			portraitFrame.setCallback(null);
			portraitFrame = null;
		}
		if (landscapeFrame != null) {
			landscapeFrame.setCallback(null);
			landscapeFrame = null;
		}
		if (rewardIcon != null) {
			rewardIcon.setCallback(null);
			rewardIcon = null;
		}
		if (closeButton != null) {
			closeButton.setCallback(null);
			closeButton = null;
		}
		if (placeholder != null) {
			placeholder.setCallback(null);
			placeholder = null;
		}
		if (dayCloseButton != null) {
			dayCloseButton.setCallback(null);
			dayCloseButton = null;
		}
		ViewUtils.releaseView(this);
	}

	@Override
	public void dismiss() {
		// Both close buttons and suspend end here; the actual removal is left to closeView.
		closeView();
	}

	@Override
	public void suspend(long duration, boolean globalSuspend) {
		// Suspension is only recorded when an ad item exists; the view is dismissed in every case.
		if (adItem != null) {
			// An entry is matched by this ad's id followed by ::, so an id of 12 does not match an
			// entry for 123.
			ArrayList<String> suspendedItems = PreferenceUtils.getStringList(getContext(), "KEY_SUSPEND_ITEMS");
			boolean suspendContains = false;
			if (suspendedItems != null && suspendedItems.size() > 0) {
				for (String suspendedItem : suspendedItems) {
					if (suspendedItem.startsWith(adItem.adId+"::")) {
						suspendContains = true;
						break;
					}
				}
			}
			// entries are "<ad id or global>::<expiry time in seconds>"
			if (globalSuspend || !suspendContains) {
				// A per-ad entry is added only once, so repeated suspends keep the first expiry,
				// while a global entry is appended every time. For example, now = 1,000,000 s plus
				// 2 days gives an expiry of 1,172,800.
				suspendedItems.add((globalSuspend ? "global" : adItem.adId) + "::" + (System.currentTimeMillis()/1000+duration));
			}
			// The list is written back even when nothing was added.
			PreferenceUtils.putStringList(getContext(), "KEY_SUSPEND_ITEMS", suspendedItems);
		}
		dismiss();
	}

	void showOptions() {	
		// placementType 2 skips the options dialog and goes straight to onOkClicked.
		boolean leadAd = (adItem.placementType == 2);
		if (leadAd) {
			onOkClicked(null);
		} else {
			// Finds the ad image by its fixed id so that the dialog can be placed relative to it.
			View view = findViewById(adViewId);
			// Dialog top = image height + half the leftover screen height - 330 units. For a 1920
			// px screen, a 1140 px image and scale 1.5: 1140 + 390 - 495 = 1035.
			int remainingHeight = ScreenUtils.getScreenHeight(adContext.context) - view.getHeight();
			int top = view.getHeight() + remainingHeight / 2 - scale(330);
			// The dialog is anchored bottom-center in landscape and bottom-left in portrait, and
			// reports back through this view's DialogListener methods such as onOkClicked.
			RewardDialog optionsDialog = new RewardDialog(adContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
					scale, RewardDialog.fallbackTitle(adItem.optionType, adItem.actionType), adItem.optionMessage, landscape						
							? AnchorPosition.BOTTOM_CENTER
							: AnchorPosition.BOTTOM_LEFT, top);
			optionsDialog.setListener(this);
			optionsDialog.show();
		}
	}
	
	@Override
	public void onOkClicked(Dialog dialog) {
		// For placementType 2 (reached from showOptions with a null dialog) no link is opened; the
		// user is rewarded after dismissing instead.
		boolean leadAd = (adItem.placementType == 2);
		if (!leadAd && !TextUtils.isEmpty(adItem.linkUrl)) {
			try {
				// Play Store web links are turned into market-scheme links by swapping that
				// prefix, keeping the rest of the path. The context is cast to Activity, so a
				// context of another type throws and falls to the catch.
				ExternalLinkOpener.open((Activity)adContext.context, adItem.linkUrl.replace("https://play.google.com/store/apps/", "market://"), "");
			} catch (Exception e) {
				// On any failure the store page for the item's package name is opened instead, as
				// a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="+adItem.packageName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				adContext.context.startActivity(intent);
			}
		}
		// Items with actionType 3 are stored as package::adId::trackingKey, once per package and
		// ad id pair; a later click with another tracking key does not replace the first entry.
		if (adItem.actionType == 3) {
			ArrayList<String> trackedItems = PreferenceUtils.getStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS");
			boolean containsClickedAd = false;
			for (String trackedItem : trackedItems) {
				if (trackedItem.startsWith(adItem.packageName + "::" + adItem.adId + "::")) {
					containsClickedAd = true;
					break;
				}
			}
			if (!containsClickedAd) {
				trackedItems.add(adItem.packageName + "::" + adItem.adId + "::"
						+ adItem.trackingKey);
				PreferenceUtils.putStringList(adContext.context, "KEY_ADWALL_TRACK_ITEMS", trackedItems);
			}
		}
		// A click log request goes out on every OK, carrying the ad id and tracking key as
		// strings.
		new AdLogRequest(adContext, "click", "" + adItem.adId, ""
				+ adItem.trackingKey).execute();
		dismiss();
		// The reward is granted only for placementType 2, and only after the view has been
		// dismissed.
		if (leadAd) {
			rewardUser();
		}
	}

	@Override
	public void onDialogDetached(Dialog dialog) {
		
	}
}
