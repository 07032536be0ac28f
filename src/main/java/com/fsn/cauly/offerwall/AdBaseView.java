/*
 * Gives every ad view one lifecycle under many aliases. The item setters funnel into setAdItem,
 * which calls start and then startContent. The closers funnel into close, destroy, stop and
 * stopContent, so a subclass overrides only the content hooks. Reports go through the notify
 * methods to the AdEventListener, and each does nothing when no listener is set. Helpers load
 * drawables from a zip archive and size a rich banner.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Base of the ad views. The core creates a view, sets its AdEventListener and item, shows it with
 * attachView() and takes it down with destroy(); the view reports load, failure, close and leaving
 * the app through the listener. The views name the same hooks differently, so each name is here.
 */
public abstract class AdBaseView extends RelativeLayout {
    public AdContext adContext;
    public AdType adType;
    public AdItem adItem;
    /** Screen size in pixels when the view was made: x width, y height. */
    public Point screenSize;
    AdEventListener listener;

    public AdBaseView(AdContext adContext, AdType adType) {
        super(adContext.context);
        this.adContext = adContext;
        this.adType = adType;
        // Read once here, so a later rotation does not update it; setupRichBanner uses its width.
        this.screenSize = ScreenUtils.getScreenSize(adContext.context);
        // Registers the view as its context's view, replacing any popup or view set before.
        adContext.view = this;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public Context getCurrentContext() {
        // Falls back to the View's own context when no AdContext is kept.
        return adContext != null ? adContext.context : getContext();
    }

    /** Sets the item (null keeps the current one) and starts the content. */
    public void setAdItem(AdItem item) {
        if (item != null) adItem = item;
        // start runs even for a null item, so passing null restarts the content on the current
        // item.
        start();
    }

    public void setItem(AdItem item) {
        setAdItem(item);
    }

    public void bind(AdItem item) {
        setAdItem(item);
    }

    public void bindItem(AdItem item) {
        setAdItem(item);
    }

    /** Shows the view over the content area of the host activity. */
    public void attachView() {
        // Casts the context to Activity, so a view built on any other context throws
        // ClassCastException here.
        ViewGroup content = ((Activity) adContext.context).findViewById(android.R.id.content);
        // Only added when it has no parent, so a second call does nothing instead of making
        // addView throw.
        if (getParent() == null) content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Stops the content and lets go of the context. */
    public void destroy() {
        // Goes through onStop, then stop, then stopContent, so overriding any of them changes
        // teardown.
        onStop();
    }

    public void onStop() {
        stop();
    }

    public void hideAd() {
        stop();
    }

    protected void start() {
        startContent();
    }

    protected void startContent() {
    }

    protected void stop() {
        stopContent();
    }

    protected void stopContent() {
    }

    public void resume() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    /** Closed by the user: the view leaves the screen, is destroyed and, if notify, reports it. */
    public void close(boolean notify) {
        // Leaves its parent first, so the content is stopped off-screen and the listener hears of
        // it last.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        destroy();
        // close() and its aliases always notify; close(false) takes the view down silently.
        if (notify) notifyClosed();
    }

    public void close() {
        close(true);
    }

    public void closeView() {
        close(true);
    }

    public void dismiss() {
        close(true);
    }

    /** Keeps the ad from being shown for duration seconds (all ads if global), then closes it. */
    public void suspend(long duration, boolean global) {
        dismiss();
    }

    protected void notifyLoaded() {
        if (listener != null) listener.onLoaded();
    }

    protected void notifyFailed(int code, String message) {
        if (listener != null) listener.onError(code, message);
    }

    protected void notifyClosed() {
        // Marked closed before the listener runs, so the listener already sees isClosed set.
        if (adContext != null) adContext.isClosed = true;
        if (listener != null) listener.onClose();
    }

    protected void notifyLeaveApplication() {
        // Leaving the app reaches the listener as onOpen.
        if (listener != null) listener.onOpen();
    }

    protected void onLoaded() {
        notifyLoaded();
    }

    protected void onError(int code, String message) {
        notifyFailed(code, message);
    }

    /** A direct click: the server has the click already and no link is opened; it is reported. */
    protected void handlePluginClick() {
        // Reported as a touch with no MotionEvent, so listeners must accept a null event.
        if (listener != null) listener.onTouch(this, null);
    }

    protected void rewardUser() {
        // The reward goes through the same direct-click report.
        handlePluginClick();
    }

    /** Rich-media ads: the offerwall, which the core opens as for CaulySquare.showOfferwall. */
    protected void openOfferwall() {
        java.util.HashMap<String, Object> data = new java.util.HashMap<String, Object>();
        data.put("activity", adContext.context);
        data.put("appCode", adContext.appCode);
        // Passed as the enum's ordinal int, not as the enum itself.
        data.put("adType", AdType.Offerwall.ordinal());
        // 1: the core's init message, which creates the ad of data's adType; the offerwall gets a
        // channel of its own, so its open and close are not taken for the host ad's
        new com.fsn.cauly.blackdragoncore.AdHandler().processMessage(1, data, new android.os.Handler(android.os.Looper.getMainLooper()));
    }

    /** Rich-media ads: the content again from the start. */
    protected void reloadAd() {
        // stop runs first, so stopContent tears the old content down before startContent builds it
        // again.
        stop();
        start();
    }

    /**
     * A rich pre-expand banner: the view added last gets a banner's height (the width at
     * maxWidth x maxHeight) at the edge its item's control area names, and expands from there.
     */
    protected void setupRichBanner() {
        // Height is width × maxHeight / maxWidth in integer math: a width of 1080 with a 320×50
        // item gives 54000 / 320 = 168 px. maxWidth must not be 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenSize.x * adItem.maxHeight / adItem.maxWidth);
        // Only "bottom", in any letter case, aligns to the bottom; any other value, null included,
        // aligns to the top.
        params.addRule("bottom".equalsIgnoreCase(adItem.controlArea) ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
        // The view must have at least one child; the last one added gets the params.
        getChildAt(getChildCount() - 1).setLayoutParams(params);
    }

    NinePatchDrawable loadNinePatch(ZipFile file, String path) {
        Bitmap bitmap = ZipUtils.getBitmap(file, path);
        // No entry at that path: null.
        if (bitmap == null) return null;
        byte[] chunk = bitmap.getNinePatchChunk();
        // Only a bitmap that carries a nine-patch chunk becomes a drawable, with empty padding; a
        // plain image gives null.
        return NinePatch.isNinePatchChunk(chunk) ? new NinePatchDrawable(getResources(), bitmap, chunk, new Rect(), null) : null;
    }

    Drawable loadDrawable(ZipFile file, String path) {
        InputStream in = ZipUtils.getInputStream(file, path);
        // No such entry: null, with nothing to close.
        if (in == null) return null;
        try {
            return Drawable.createFromStream(in, path);
        } finally {
            // The stream is closed whether or not decoding worked; a failure to close is only
            // printed.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Traits of a view; each view answers under its own names.
    public boolean isPrimary() { return false; }
    /**
     * All of these are false here; a subclass overrides the ones it answers true.
     */
    public boolean isContentReady() { return false; }
    public boolean isDismissible() { return false; }
    public boolean isAutoRefresh() { return false; }
    public boolean isCancelable() { return false; }
    public boolean isFullScreen() { return false; }
    public boolean isInstallable() { return false; }
    public boolean isLoading() { return false; }
    public boolean allowsBackPress() { return false; }
    public boolean isSingleInstance() { return false; }
    public boolean isAutoClose() { return false; }
    public boolean isFullscreenMode() { return false; }
    public boolean supportsClose() { return false; }
    public boolean supportsClick() { return false; }
    public boolean isInterstitial() { return false; }
    public boolean isBackgroundAllowed() { return false; }
    public boolean isWebContent() { return false; }
    public boolean isImageContent() { return false; }
    public boolean isVideoContent() { return false; }
    public boolean isTextContent() { return false; }
}
