/*
 * Reward notice dialog whose show starts a ResourceLoadTask on the host's executor with the dialog
 * itself as the event handler. handleEvent then builds the view tree and calls the base show.
 * Sizes are written in base pixel units multiplied by scale, and the panel is centered
 * horizontally, topOffset pixels from the top. Tapping OK reports onOkClicked to a weakly held
 * DialogListener and dismisses, other taps only dismiss, and window detachment reports
 * onDialogDetached.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.ZipUtils;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.closeview.AdEvent;
import com.fsn.cauly.closeview.AdEventHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipFile;

public class RewardDialog extends Dialog implements AdEventHandler{
	
	/**
	 * Panel top margin in raw pixels, not multiplied by scale.
	 */
	int topOffset;
	
	String title;
	String message;
	
	/**
	 * Multiplier from base layout units to pixels; 1 keeps the base sizes.
	 */
	double scale = 1;
	
	/**
	 * These backgrounds are read when the layout is built; a null drawable leaves its view without
	 * a background.
	 */
	Drawable frameBackground;
	Drawable lineBackground;
	NinePatchDrawable buttonBackground;
	NinePatchDrawable buttonPressedBackground;
	
	ResourceLoadTask loader;
	
	WeakReference listenerRef;
	
	AdContext host;
	
	AnchorPosition position;
	
	
	/**
	 * Returns null when the entry yields no bitmap or its chunk is not a valid nine-patch chunk,
	 * so a plain image never becomes a nine-patch background. Padding is an empty Rect.
	 */
	NinePatchDrawable loadNinePatch(ZipFile file, String path) {
		
		Bitmap bm = ZipUtils.getBitmap(file, path);
		
		if(bm == null ) return null;
		
		byte[] chunk = bm.getNinePatchChunk();
		
		NinePatchDrawable npd = null;
		
		if( NinePatch.isNinePatchChunk( chunk)) {
			npd = new NinePatchDrawable(this.host.context.getResources(), bm, chunk, new Rect(), null);
		}
		
		return npd;
	}
	
	Drawable loadDrawable(ZipFile file , String path) {
		
		InputStream is = ZipUtils.getInputStream(file, path);

		return Drawable.createFromStream(is, path);
		
	}
	
	public RewardDialog(AdContext host,int theme, double scale, String title, String message, AnchorPosition position, int topOffset) {

		super(host.context, theme);
		this.scale = scale;
		this.host = host;
		this.title = title;
		this.message = message;
		this.topOffset=topOffset;
		
		this.position = position;
		
	}

	/**
	 * Held weakly, so the caller must keep its listener alive for the callbacks to arrive.
	 */
	public void setListener(DialogListener listener) {
		this.listenerRef = new WeakReference(listener);
	}
	
	/**
	 * Dismissal by any path detaches the window, so the listener receives this after OK as well as
	 * after other taps.
	 */
	@Override
	public void onDetachedFromWindow() {
		
		if(listenerRef != null ) {
			DialogListener listener = (DialogListener)listenerRef.get();
			if(listener != null ) listener.onDialogDetached(this);
		}
		
		super.onDetachedFromWindow();
		
	}
	
	@Override
	public void show() {
		
		// the dialog is shown once its resources are loaded
		loader = new ResourceLoadTask(this);
        
		loader.setExecutor(this.host.executor);
        
		loader.setListener(this);
        
		loader.start();

	}
	
	/**
	 * Rounds to the nearest pixel: with scale 0.75, 422 gives 316.5 and rounds to 317; with scale
	 * 1.5 it gives 633.
	 */
	private int toScaledPx(int px) {
		return (int)Math.round(px * scale);
	}
	
	/**
	 * The event itself is ignored. super.show is required because the overridden show would start
	 * another load instead of displaying.
	 */
	public void handleEvent(AdEvent ev) {
		
		this.setContentView(buildLayout());
		
		super.show();
	}
	
	private View buildLayout() {
		
		RelativeLayout root = new RelativeLayout(host.context);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		root.setOnClickListener(new OutsideClickListener(this));
		
		RelativeLayout panel = new RelativeLayout(host.context);
		// Vertical layout in base units within the 422x290 panel: frame from 20, title 25 to 93,
		// divider at 94, message box 117 to 201, and OK button 212 to 272.
		LayoutParams panelParams = new LayoutParams(toScaledPx(422),toScaledPx(290));
		panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		panelParams.topMargin = topOffset;
		
		panel.setLayoutParams(panelParams);
		panel.setOnClickListener(new PanelClickListener(this));
		
		View frame = new View(host.context);
		LayoutParams frameParams = new LayoutParams(toScaledPx(422),toScaledPx(280));
		frameParams.topMargin = toScaledPx(20);
		frame.setLayoutParams(frameParams);
		frame.setBackgroundDrawable(this.frameBackground);
		panel.addView(frame);
		
		TextView titleView = new TextView(host.context);
		titleView.setText(""+this.title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledPx(28));
		titleView.setGravity(Gravity.CENTER);
		LayoutParams titleTextParams = new LayoutParams(toScaledPx(422),toScaledPx(68));
		titleTextParams.topMargin = toScaledPx(25);
		panel.addView(titleView, titleTextParams);
		
		View lineView = new View(host.context);
		LayoutParams lineParams = new LayoutParams(toScaledPx(382),toScaledPx(2));
		lineParams.leftMargin = toScaledPx(18);
		lineParams.topMargin = toScaledPx(94);
		lineView.setLayoutParams(lineParams);
		lineView.setBackgroundDrawable(this.lineBackground);
		panel.addView(lineView);
		
		ScrollView scrollView = new ScrollView(host.context);
		// The message scrolls inside a box 84 units high, so long text cannot push the button
		// down.
		LayoutParams scrollParams = new LayoutParams(toScaledPx(382),toScaledPx(84));
		scrollParams.topMargin = toScaledPx(117);
		scrollParams.leftMargin = toScaledPx(20);
		scrollView.setLayoutParams(scrollParams);
		TextView messageView = new TextView(host.context);
		messageView.setIncludeFontPadding(false);
		messageView.setText(this.message);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledPx(22));
		LayoutParams messageParams = new LayoutParams(toScaledPx(382),LayoutParams.WRAP_CONTENT);
		scrollView.addView(messageView,messageParams);
		panel.addView(scrollView);
		
		TextView okButton = new TextView(host.context);
		okButton.setText("OK");
		okButton.setGravity(Gravity.CENTER);
		okButton.setBackgroundColor(Color.GRAY);
		okButton.setBackgroundDrawable(buttonBackground);
		okButton.setTextColor(Color.WHITE);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,toScaledPx(36));
		LayoutParams buttonParams = new LayoutParams(toScaledPx(200),toScaledPx(60));
		buttonParams.topMargin = toScaledPx(212);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okButton.setLayoutParams(buttonParams);
		panel.addView(okButton);
		// Binds OK's click handling as well as its pressed-state touch handling.
		bindButtonTouch(okButton);
		
		root.addView(panel);
		
		return root;
	}

	private void bindButtonTouch(View view) {

		view.setOnClickListener(new OkClickListener(this));
		view.setOnTouchListener( new PressStateListener(this));

	}
	
	/**
	 * A non-empty title is returned unchanged, and TextUtils.isEmpty treats null and empty alike.
	 * Otherwise types 3, 4 and 5 each get their own fixed label and every other type gets the
	 * generic one. For example, (null, 4) gives the type-4 label and ("", 9) gives the generic
	 * label.
	 */
	public static String fallbackTitle(String title, int type) {
		
		if( !TextUtils.isEmpty(title)) return title;
		
		switch(type) {
		case 3:
			
			return "설치 후 적립";
		case 4:
			
			return "실행 후 적립";
			
		case 5:
			
			return "미션 후 적립";
			
		}
		
		return "적립";

	}
	
	
	

}
