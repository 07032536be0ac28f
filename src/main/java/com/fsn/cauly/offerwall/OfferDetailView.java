/*
 * Shows one offer as a centred dialog over a half-transparent black backdrop. startContent picks
 * portrait or landscape and a scale from screenSize, then starts an AssetLoadTask that fills the
 * drawable fields from the APK. onLoadResult builds the layout only when the result code is 0, so
 * the builders can read those fields. Every fixed size is a design pixel count passed through
 * scaleDp. Taps reach the OfferActionListener through CancelClickListener and
 * InstallClickListener, and onDetachedFromWindow releases the drawables so that the next load
 * reads them again.
 */
package com.fsn.cauly.offerwall;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;

import java.util.zip.ZipFile;

public class OfferDetailView extends AdBaseView implements AdCallback {
    /**
     * The load in flight, if any. startContent replaces it, and stopContent and onLoadResult set
     * it back to null.
     */
    AssetLoadTask loadTask;
    /**
     * May stay null. Both click listeners check it before calling, so taps then do nothing.
     */
    OfferActionListener listener;
    /**
     * These skin drawables are filled by AssetLoadTask only while null, read by the layout
     * builders and InstallTouchListener, and released in onDetachedFromWindow.
     */
    NinePatchDrawable btnLeftBackground;
    NinePatchDrawable btnRightBackground;
    NinePatchDrawable btnPressedBackground;
    NinePatchDrawable bgBackground;
    NinePatchDrawable boxBackground;
    /**
     * Sized with the scale in effect when it was loaded. onDetachedFromWindow leaves it set, so a
     * later load reuses that size.
     */
    Bitmap rewardIcon;
    Drawable lineDrawable;
    /**
     * Set from screenSize in each startContent.
     */
    boolean isLandscape = false;
    /**
     * Ratio of the screen's short side to 1080. It keeps its last value, 1.0 at first, when
     * screenSize is missing or not positive.
     */
    double scale = 1.0D;

    public void setListener(OfferActionListener listener) {
        this.listener = listener;
    }

    /**
     * Converts a design pixel count to screen pixels, rounding to nearest. At scale 720/1080,
     * scaleDp(882) is round(587.99...) = 588, and a negative count such as -20 gives round(-13.33)
     * = -13.
     */
    private int scaleDp(int value) {
        return (int)Math.round(value * this.scale);
    }

    /**
     * Reads the entry through ZipUtils and resizes both sides with scaleDp. When ZipUtils returns
     * null, this method returns null as well.
     */
    final Bitmap loadScaledBitmap(ZipFile zipFile, String entryName) {
        Bitmap source = ZipUtils.loadBitmap(zipFile, entryName);
        return source == null ? null : Bitmap.createScaledBitmap(source, this.scaleDp(source.getWidth()), this.scaleDp(source.getHeight()), true);
    }

    public OfferDetailView(AdContext adContext, AdType adType) {
        super(adContext, adType);
    }

    @Override
    public void bind(AdItem item) {
        // A null item keeps the previously bound adItem, and the content is restarted either way.
        if(item != null) {
            this.adItem = item;
        }

        this.startContent();
    }

    @Override
    public void onStop() {
        this.stopContent();
    }

    @Override
    protected void startContent() {
        CaulyLogger.log(LogLevel.Debug, "Start offerwall detail content");
        // Sizes are laid out for a 1080px short screen side and scaled from there.
        if(this.screenSize != null && this.screenSize.x > 0 && this.screenSize.y > 0) {
            // The short side decides the scale. 720x1280 is portrait with scale 0.667, 2560x1440
            // is landscape with scale 1.333, and a square screen counts as landscape.
            if(this.screenSize.x < this.screenSize.y) {
                this.isLandscape = false;
                this.scale = this.screenSize.x / 1080.0;
            } else {
                this.isLandscape = true;
                this.scale = this.screenSize.y / 1080.0;
            }
        }

        // a load still running for an earlier bind would build the dialog a second time
        if(this.loadTask != null) {
            this.loadTask.cancel();
        }
        // The task gets the shared executor and this view as its callback before it starts, which
        // is how its result reaches onLoadResult.
        this.loadTask = new AssetLoadTask(this);
        this.loadTask.setExecutor(this.adContext.executor);
        this.loadTask.setListener(this);
        this.loadTask.start();
    }

    @Override
    public void onStart() {
    }

    @Override
    protected void stopContent() {
        CaulyLogger.log(LogLevel.Debug, "Stop offerwall content");
        // Cancels a pending load and forgets it. After a finished load onLoadResult has already
        // cleared the field, so nothing is cancelled then.
        if(this.loadTask != null) {
            this.loadTask.cancel();
            this.loadTask = null;
        }

    }

    public void onLoadResult(LoadResult result) {
        int resultCode = result.getResultCode();
        // Code 0 is the only success value. The views are built before notifyLoaded, so they exist
        // when observers hear of the load. Any other code is passed on to notifyFailed unchanged.
        if(resultCode == 0) {
            CaulyLogger.log(LogLevel.Debug, "loadResource success");
            this.showLoadedView();
            this.notifyLoaded();
        } else {
            CaulyLogger.log(LogLevel.Debug, "loadResource fail");
            this.notifyFailed(resultCode, "Failed to load AD image");
        }

        // Cleared on both outcomes, so a later startContent or stopContent does not cancel a task
        // that has already finished.
        this.loadTask = null;
    }

    void showLoadedView() {
        // Black at alpha 128 of 255 gives the half-transparent backdrop behind the centred dialog.
        this.setBackgroundColor(Color.BLACK);
        this.getBackground().setAlpha(128);
        // The full-size RelativeLayout lets either builder centre its fixed-size root with
        // CENTER_IN_PARENT.
        RelativeLayout container = new RelativeLayout(this.adContext.context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        this.addView(container);
        if(this.isLandscape) {
            container.addView(this.buildLandscapeView());
        } else {
            container.addView(this.buildPortraitView());
        }

    }

    /**
     * Builds the wide layout. A title bar and divider run across the top. Below them, a 442-wide
     * left column holds the icon, name, type box and reward, and the right side holds the
     * scrolling description above the two buttons.
     */
    View buildLandscapeView() {
        LinearLayout root = new LinearLayout(this.adContext.context);
        // 1334x882 design pixels. At scale 1.333 from a 2560x1440 screen this becomes 1779x1176.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(this.scaleDp(1334), this.scaleDp(882));
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);
        // If the field is still null, the root gets no background.
        root.setBackgroundDrawable(this.bgBackground);
        TextView titleView = new TextView(this.adContext.context);
        titleView.setGravity(Gravity.CENTER);
        // Joins the type word from getTypeLabel with a fixed completion sentence. Unlike the
        // portrait title, it ignores rewardGuide and adds the sentence for every type.
        titleView.setText(this.getTypeLabel(this.adItem.offerType) + " 완료 후 지급됩니다.");
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.scaleDp(132));
        root.addView(titleView, titleParams);
        LinearLayout divider = new LinearLayout(this.adContext.context);
        divider.setBackgroundDrawable(this.lineDrawable);
        // 1254 wide plus the 40 left margin leaves 40 on the right of the 1334-wide dialog.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.scaleDp(1254), this.scaleDp(4));
        dividerParams.leftMargin = this.scaleDp(40);
        root.addView(divider, dividerParams);
        LinearLayout body = new LinearLayout(this.adContext.context);
        LinearLayout leftColumn = new LinearLayout(this.adContext.context);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        ImageView iconView = new ImageView(this.adContext.context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.scaleDp(214), this.scaleDp(214));
        iconParams.topMargin = this.scaleDp(40);
        iconParams.leftMargin = this.scaleDp(80);
        // ImageLoader sets a cached bitmap at once, or otherwise starts a request that fills the
        // view in later.
        ImageLoader.getInstance(this.adContext.context).display(this.adItem.iconUrl, iconView);
        leftColumn.addView(iconView, iconParams);
        TextView nameView = new TextView(this.adContext.context);
        // Concatenation turns a null title into the text null.
        nameView.setText("" + this.adItem.title);
        nameView.setTextColor(Color.BLACK);
        // Two fixed lines with an end ellipsis keep a long title from pushing the type box and
        // reward further down.
        nameView.setLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = this.scaleDp(56);
        nameParams.leftMargin = this.scaleDp(80);
        nameParams.rightMargin = this.scaleDp(40);
        leftColumn.addView(nameView, nameParams);
        TextView typeView = new TextView(this.adContext.context);
        typeView.setText(this.getTypeLabel(this.adItem.offerType) + "형");
        typeView.setGravity(Gravity.CENTER);
        typeView.setBackgroundDrawable(this.boxBackground);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(28));
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(this.scaleDp(114), this.scaleDp(52));
        typeParams.topMargin = this.scaleDp(40);
        typeParams.leftMargin = this.scaleDp(80);
        typeParams.rightMargin = this.scaleDp(40);
        leftColumn.addView(typeView, typeParams);
        LinearLayout rewardRow = new LinearLayout(this.adContext.context);
        rewardRow.setOrientation(LinearLayout.HORIZONTAL);
        ImageView rewardIconView = new ImageView(this.adContext.context);
        // The bundled icon is shown first. It is handed to ImageLoader only when rewardIconUrl is
        // non-empty and starts with http.
        rewardIconView.setImageBitmap(this.rewardIcon);
        rewardIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams rewardIconParams = new LinearLayout.LayoutParams(this.scaleDp(50), this.scaleDp(50));
        rewardIconParams.leftMargin = this.scaleDp(80);
        rewardIconParams.topMargin = this.scaleDp(20);
        rewardRow.addView(rewardIconView, rewardIconParams);
        if(!TextUtils.isEmpty(this.adItem.rewardIconUrl) && this.adItem.rewardIconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(this.adItem.rewardIconUrl, rewardIconView);
        }

        TextView rewardView = new TextView(this.adContext.context);
        rewardView.setText(this.adItem.reward + "");
        // Packed ARGB colour int, shared by the reward amount and the cancel label.
        rewardView.setTextColor(-551907);
        rewardView.setGravity(Gravity.CENTER);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(74));
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.leftMargin = this.scaleDp(20);
        rewardView.setPadding(0, -this.scaleDp(5), 0, 0);
        rewardRow.addView(rewardView, rewardParams);
        LinearLayout.LayoutParams rewardRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardRowParams.topMargin = this.scaleDp(10);
        // Centres the stacked children vertically inside the column, which gets the body's full
        // height below.
        leftColumn.setGravity(Gravity.CENTER_VERTICAL);
        leftColumn.addView(rewardRow, rewardRowParams);
        LinearLayout rightColumn = new LinearLayout(this.adContext.context);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        ScrollView descriptionScroll = new ScrollView(this.adContext.context);
        TextView descriptionView = new TextView(this.adContext.context);
        descriptionView.setText("" + this.adItem.description);
        descriptionView.setTextColor(-8355195);
        descriptionView.setPadding(this.scaleDp(10), this.scaleDp(10), 0, 0);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(40));
        // The 824 width plus the 442-wide left column stays inside the 1334 dialog width, and
        // longer descriptions scroll inside the 420-high box.
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(this.scaleDp(824), this.scaleDp(420));
        descriptionParams.topMargin = this.scaleDp(40);
        descriptionScroll.addView(descriptionView);
        rightColumn.addView(descriptionScroll, descriptionParams);
        LinearLayout buttonRow = new LinearLayout(this.adContext.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelButton = new TextView(this.adContext.context);
        cancelButton.setText("취소");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundDrawable(this.btnLeftBackground);
        cancelButton.setTextColor(-551907);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        // Both buttons are 340x134 with a 40 gap, 720 wide in all, inside the right column.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(this.scaleDp(340), this.scaleDp(134));
        buttonRow.addView(cancelButton, cancelParams);
        TextView installButton = new TextView(this.adContext.context);
        installButton.setText(this.getActionLabel(this.adItem.offerType));
        installButton.setGravity(Gravity.CENTER);
        installButton.setBackgroundDrawable(this.btnRightBackground);
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        LinearLayout.LayoutParams installParams = new LinearLayout.LayoutParams(this.scaleDp(340), this.scaleDp(134));
        installParams.leftMargin = this.scaleDp(40);
        buttonRow.addView(installButton, installParams);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.topMargin = this.scaleDp(80);
        rightColumn.addView(buttonRow, buttonRowParams);
        // The left column gets a fixed 442 width, and the right column takes what remains of the
        // body.
        body.addView(leftColumn, new LinearLayout.LayoutParams(this.scaleDp(442), LinearLayout.LayoutParams.MATCH_PARENT));
        body.addView(rightColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(body);
        this.setCancelClick(cancelButton);
        this.setInstallClick(installButton);
        return root;
    }

    /**
     * Builds the tall layout as one vertical stack: title, divider, icon beside name and reward,
     * scrolling description, then the buttons.
     */
    View buildPortraitView() {
        LinearLayout root = new LinearLayout(this.adContext.context);
        // Fixed heights and top margins add up to 230 + 4 + 66 + 220 + 80 + 510 + 80 + 134 = 1324
        // of the 1378 design pixels, leaving 54 before scaling.
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(this.scaleDp(882), this.scaleDp(1378));
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.setLayoutParams(rootParams);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundDrawable(this.bgBackground);
        TextView titleView = new TextView(this.adContext.context);
        titleView.setGravity(Gravity.CENTER);
        // Unlike the landscape title, this one shows the ad's own rewardGuide when it has text.
        titleView.setText(this.resolveText(this.adItem.rewardGuide, this.adItem.offerType) + "");
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(60));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.scaleDp(230));
        root.addView(titleView, titleParams);
        LinearLayout divider = new LinearLayout(this.adContext.context);
        divider.setBackgroundDrawable(this.lineDrawable);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(this.scaleDp(802), this.scaleDp(4));
        dividerParams.leftMargin = this.scaleDp(40);
        root.addView(divider, dividerParams);
        LinearLayout body = new LinearLayout(this.adContext.context);
        ImageView iconView = new ImageView(this.adContext.context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.scaleDp(214), this.scaleDp(214));
        iconParams.leftMargin = this.scaleDp(40);
        iconParams.topMargin = this.scaleDp(8);
        ImageLoader.getInstance(this.adContext.context).display(this.adItem.iconUrl, iconView);
        body.addView(iconView, iconParams);
        LinearLayout infoColumn = new LinearLayout(this.adContext.context);
        infoColumn.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this.adContext.context);
        nameView.setText("" + this.adItem.title);
        nameView.setTextColor(Color.BLACK);
        nameView.setLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = this.scaleDp(40);
        nameParams.rightMargin = this.scaleDp(40);
        nameParams.topMargin = this.scaleDp(7);
        infoColumn.addView(nameView, nameParams);
        LinearLayout rewardRow = new LinearLayout(this.adContext.context);
        rewardRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView typeView = new TextView(this.adContext.context);
        typeView.setText(this.getTypeLabel(this.adItem.offerType) + "형");
        typeView.setGravity(Gravity.CENTER);
        typeView.setBackgroundDrawable(this.boxBackground);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(28));
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(this.scaleDp(114), this.scaleDp(52));
        // A negative top margin of 20 design pixels lifts the type box toward the name above it.
        // scaleDp keeps the sign, giving -13 at scale 0.667.
        typeParams.topMargin = this.scaleDp(-20);
        typeParams.leftMargin = this.scaleDp(40);
        rewardRow.addView(typeView, typeParams);
        ImageView rewardIconView = new ImageView(this.adContext.context);
        rewardIconView.setImageBitmap(this.rewardIcon);
        rewardIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams rewardIconParams = new LinearLayout.LayoutParams(this.scaleDp(50), this.scaleDp(50));
        rewardIconParams.leftMargin = this.scaleDp(20);
        rewardIconParams.topMargin = this.scaleDp(20);
        rewardRow.addView(rewardIconView, rewardIconParams);
        if(!TextUtils.isEmpty(this.adItem.rewardIconUrl) && this.adItem.rewardIconUrl.startsWith("http")) {
            ImageLoader.getInstance(this.adContext.context).display(this.adItem.rewardIconUrl, rewardIconView);
        }

        TextView rewardView = new TextView(this.adContext.context);
        rewardView.setText(this.adItem.reward + "");
        rewardView.setTextColor(-551907);
        rewardView.setPadding(0, 0, 0, 0);
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(74));
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rewardParams.leftMargin = this.scaleDp(20);
        rewardView.setPadding(0, -this.scaleDp(5), 0, 0);
        rewardRow.addView(rewardView, rewardParams);
        infoColumn.addView(rewardRow);
        body.addView(infoColumn);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.scaleDp(220));
        bodyParams.topMargin = this.scaleDp(66);
        root.addView(body, bodyParams);
        ScrollView descriptionScroll = new ScrollView(this.adContext.context);
        TextView descriptionView = new TextView(this.adContext.context);
        descriptionView.setText("" + this.adItem.description);
        descriptionView.setTextColor(-8355195);
        descriptionView.setPadding(this.scaleDp(10), this.scaleDp(10), 0, 0);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(40));
        descriptionScroll.addView(descriptionView);
        // Full width less a 40 margin on each side, 510 high. Longer text scrolls.
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.scaleDp(510));
        descriptionParams.topMargin = this.scaleDp(80);
        descriptionParams.leftMargin = this.scaleDp(40);
        descriptionParams.rightMargin = this.scaleDp(40);
        root.addView(descriptionScroll, descriptionParams);
        LinearLayout buttonRow = new LinearLayout(this.adContext.context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelButton = new TextView(this.adContext.context);
        cancelButton.setText("취소");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundColor(Color.GRAY);
        cancelButton.setBackgroundDrawable(this.btnLeftBackground);
        cancelButton.setTextColor(-551907);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(this.scaleDp(340), this.scaleDp(134));
        buttonRow.addView(cancelButton, buttonParams);
        TextView installButton = new TextView(this.adContext.context);
        installButton.setText(this.getActionLabel(this.adItem.offerType));
        installButton.setGravity(Gravity.CENTER);
        installButton.setBackgroundDrawable(this.btnRightBackground);
        installButton.setTextColor(Color.WHITE);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDp(52));
        // A fresh LayoutParams for the install button, because the cancel button still holds the
        // previous instance.
        buttonParams = new LinearLayout.LayoutParams(this.scaleDp(340), this.scaleDp(134));
        buttonParams.leftMargin = this.scaleDp(40);
        buttonRow.addView(installButton, buttonParams);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRowParams.topMargin = this.scaleDp(80);
        // The left margin of 80 plus 340 + 40 + 340 makes the row 800 wide inside the 882-wide
        // dialog.
        buttonRowParams.leftMargin = this.scaleDp(80);
        root.addView(buttonRow, buttonRowParams);
        this.setCancelClick(cancelButton);
        this.setInstallClick(installButton);
        return root;
    }

    /**
     * Cancel gets CancelClickListener, which calls onCancel on the listener, plus its own touch
     * listener.
     */
    private void setCancelClick(View view) {
        view.setOnClickListener(new CancelClickListener(this));
        view.setOnTouchListener(new CancelTouchListener(this));
    }

    /**
     * InstallTouchListener returns false, so the pressed-background swap does not stop the click
     * from reaching InstallClickListener.
     */
    private void setInstallClick(View view) {
        view.setOnClickListener(new InstallClickListener(this));
        view.setOnTouchListener(new InstallTouchListener(this));
    }

    /**
     * These four answers are fixed for this view type and do not depend on the load state.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isInstallable() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each drawable's callback is cleared before its field is nulled, so it keeps no reference
        // back to a view. The null fields make the next AssetLoadTask read those assets from the
        // APK again; rewardIcon is not cleared.
        super.onDetachedFromWindow();
        if(this.btnLeftBackground != null) {
            this.btnLeftBackground.setCallback(null);
            this.btnLeftBackground = null;
        }

        if(this.btnRightBackground != null) {
            this.btnRightBackground.setCallback(null);
            this.btnRightBackground = null;
        }

        if(this.btnPressedBackground != null) {
            this.btnPressedBackground.setCallback(null);
            this.btnPressedBackground = null;
        }

        if(this.boxBackground != null) {
            this.boxBackground.setCallback(null);
            this.boxBackground = null;
        }

        if(this.bgBackground != null) {
            this.bgBackground.setCallback(null);
            this.bgBackground = null;
        }

        if(this.lineDrawable != null) {
            this.lineDrawable.setCallback(null);
            this.lineDrawable = null;
        }

    }

    /**
     * Non-empty text wins. Otherwise types 3, 4 and 5 get their own sentence, and any other type
     * gets the same default word as getTypeLabel.
     */
    private String resolveText(String text, int offerType) {
        if(!TextUtils.isEmpty(text)) {
            return text;
        } else {
            switch(offerType) {
                case 3:
                    text = "설치 완료 후 지급됩니다.";
                    break;
                case 4:
                    text = "실행 완료 후 지급됩니다.";
                    break;
                case 5:
                    text = "미션 완료 후 지급됩니다.";
                    break;
                default:
                    text = "기본";
            }

            return text;
        }
    }

    /**
     * Short word for the offer type, used in both layouts' type box and in the landscape title.
     * Types other than 3, 4 and 5 get the default word.
     */
    private String getTypeLabel(int offerType) {
        String label;
        switch(offerType) {
            case 3:
                label = "설치";
                break;
            case 4:
                label = "실행";
                break;
            case 5:
                label = "미션";
                break;
            default:
                label = "기본";
        }

        return label;
    }

    /**
     * Label for the install button. Types 3 and 4 share one label, type 5 has its own, and every
     * other type gets a third.
     */
    private String getActionLabel(int offerType) {
        String label;
        switch(offerType) {
            case 3:
            case 4:
                label = "설치하기";
                break;
            case 5:
                label = "참여하기";
                break;
            default:
                label = "광고보기";
        }

        return label;
    }
}
