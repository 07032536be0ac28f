/*
 * Builds the close ad's dimmed full-screen layer with a centered white panel, and routes taps on
 * its three parts to the CloseAdPopup set by setCloseAdListener. prepare rebuilds everything on
 * each call. It first computes scale from the screen, so every size goes through px and follows
 * the screen. Taps go nowhere until the popup is set.
 */
package com.fsn.cauly.closeview;

import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.offerwall.ImageLoader;

/**
 * The close ad's content, on a 720-unit design scaled to the short screen side: the ad image
 * (a tap confirms it), an X that closes the popup and an exit button that finishes the activity.
 */
public class AdContentView extends AdView implements View.OnClickListener {
	/**
	 * View ids that onClick switches on; prepare and button give each child one.
	 */
	static final int ID_IMAGE = 1, ID_CLOSE = 2, ID_EXIT = 3;

	CloseAdPopup closeAd;
	/**
	 * Pixels per design unit. It stays 1 until prepare reads a screen size, and keeps its last
	 * value when the size comes back zero.
	 */
	double scale = 1;

	public AdContentView(AdContext adContext, AdItem adItem) {
		super(adContext, adItem);
	}

	public void setCloseAdListener(CloseAdPopup closeAd) {
		this.closeAd = closeAd;
	}

	/**
	 * Design units to pixels, rounded. On a 1080x1920 screen scale is 1080 / 720 = 1.5, so px(600)
	 * is 900 and px(36) is 54.
	 */
	private int px(int units) {
		return (int) Math.round(units * scale);
	}

	@Override
	public void prepare() {
		// shown again: leave the layout of the last showing
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
		// Clears the children of the previous build, so a second prepare does not stack a second
		// panel.
		removeAllViews();
		Point size = ScreenUtils.getScreenSize(getContext());
		if (size.x > 0 && size.y > 0) scale = Math.min(size.x, size.y) / 720.0;
		// An ARGB colour with partial alpha, so the screen behind stays visible through the dim
		// layer.
		setBackgroundColor(0xB0000000);

		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(px(600), LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(panel, panelParams);

		TextView close = button("X", Color.DKGRAY, ID_CLOSE);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(px(80), px(80));
		closeParams.gravity = Gravity.RIGHT;
		panel.addView(close, closeParams);

		ImageView image = new ImageView(getContext());
		image.setId(ID_IMAGE);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(this);
		panel.addView(image, new LinearLayout.LayoutParams(px(600), px(600)));
		// Only URLs starting with "http" are loaded; otherwise the image view stays empty but
		// still reacts to a tap.
		if (adItem != null && adItem.imageUrl != null && adItem.imageUrl.startsWith("http")) {
			ImageLoader.getInstance(getContext()).display(adItem.imageUrl, image);
		}

		// Full panel width, below the image, because the panel is vertical and lays children out
		// in the order they were added.
		panel.addView(button("종료", 0xFF3F51B5, ID_EXIT), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(96)));
	}

	private TextView button(String text, int color, int id) {
		TextView button = new TextView(getContext());
		button.setId(id);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		// Pixel unit, so the text size follows scale like every other size rather than the user's
		// font setting.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(36));
		button.setOnClickListener(this);
		return button;
	}

	public void onClick(View view) {
		// No popup set yet, so taps are ignored.
		if (closeAd == null) return;
		switch (view.getId()) {
		case ID_IMAGE:
			// The image passes the current scale on so the popup can size itself on the same
			// design.
			closeAd.showScaledPopup(scale);
			break;
		case ID_CLOSE:
			closeAd.closeByUser();
			break;
		case ID_EXIT:
			closeAd.closeActivity();
			break;
		}
	}
}
