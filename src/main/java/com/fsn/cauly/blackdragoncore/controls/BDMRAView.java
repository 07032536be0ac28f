/*
 * A WebView for rich-media ads that runs a creative through an ORMMA or MRAID bridge and walks a
 * small state machine: LOADING, then DEFAULT, then RESIZED, EXPANDED or HIDDEN. Commands arrive as
 * Bundles (expand, resize, close, orientation, audio, video, extras). For an expand or an MRAID
 * resize, moveToOverlay lifts the view out of its slot into a full-window overlay in the content
 * root and leaves a same-sized placeholder behind. restoreParent later swaps the view back into
 * that slot. Geometry is kept in pixels in the Dimension fields, refreshed on every size change
 * and draw, and reported to the creative divided by the scale. Outcomes reach a weakly held
 * BDMRAViewListener and, through confirm calls, the bridge controller.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fsn.cauly.offerwall.AdItem;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.offerwall.AdType;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.ViewUtils;
import com.fsn.cauly.blackdragoncore.webbridge.BridgeController;
import com.fsn.cauly.blackdragoncore.webbridge.MraidBridgeController;
import com.fsn.cauly.blackdragoncore.webbridge.OrmmaBridge;

import java.lang.ref.WeakReference;

public class BDMRAView extends AdWebView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Public message handler built around this view; its handling code lives in MraMessageHandler.
     */
    public android.os.Handler handler = new MraMessageHandler(this);

    /**
     * View id given to the overlay FrameLayout that holds the view while it is expanded or
     * resized, and to the video overlay. prepareParent may move it up in steps of 100 until no
     * view in the tree uses it.
     */
    protected int expandedLayoutId = 90917;

    /**
     * View id of the placeholder that keeps the view's original slot while it sits in the overlay.
     * It is bumped the same way as expandedLayoutId.
     */
    protected int placeholderId = 90918;

    BridgeType bridgeType = BridgeType.DEFAULT;

    /**
     * Current state. It changes only in onReady, show, hide, expand, resize and close, and each of
     * those checks it before acting.
     */
    ViewState viewState = ViewState.LOADING;

    /**
     * Set to RESIZED when an expand or a second MRAID resize starts from the resized state. Only
     * the ORMMA branch of close reads it, so that closing an expand goes back to the resized
     * height.
     */
    ViewState previousState = ViewState.INVALID;

    AdItem adSpec;

    AdType contentType;


    /**
     * The five dimensions are created in init and are never null after that. All are in device
     * pixels; getDimension divides by scale when it reports them.
     */
    private Dimension defaultDimension;
    private Dimension expandedDimension;
    private Dimension resizedDimension;
    /**
     * maxSize is the size of the content root and maxScreen is the screen size, both with a zero
     * origin. updateScreenMetrics refreshes them.
     */
    private Dimension maxSizeDimension;
    private Dimension maxScreenDimension;
    /**
     * scalePercent / 100, never zero because init turns a non-positive percent into 100. Sizes
     * from the creative are multiplied by it, and reported sizes are divided by it.
     */
    private float scale;
    private int scalePercent;
    /**
     * Index of the view in its original parent, recorded by prepareParent. Both the placeholder
     * and the returning view are inserted at this index.
     */
    private int childIndex;
    /**
     * Layout params the view had in its original slot, saved before it is moved into the overlay
     * and handed back by restoreParent.
     */
    private ViewGroup.LayoutParams slotLayoutParams;
    /**
     * True while this view has forced the activity's orientation. onWindowVisibilityChanged and
     * restoreParent read it to decide whether to touch the requested orientation.
     */
    private boolean orientationChanged = false;
    /**
     * Requested orientation of the activity at construction, restored when an expand ends or the
     * window is hidden.
     */
    private int originalOrientation = -1;
    /**
     * Orientation last forced by moveToOverlay or applyOrientation, reapplied when the window
     * becomes visible again.
     */
    private int lockedOrientation;

    /**
     * Display rotation (a Surface.ROTATION_* value) seen by the last updateScreenMetrics change.
     * It is -1 until the first measurement, so the first measurement always counts as a change.
     */
    private int lastOrientation = -1;

    /**
     * URL of the ad's own content. loadUrl stores it only when the load is not a pendingLoad, so
     * an expand or resize URL never overwrites it.
     */
    private String pendingUrl;
    /**
     * Set just before an expand or resize loads its own URL. When it is set, restoreParent reloads
     * pendingUrl once the view is back in its slot.
     */
    private boolean pendingLoad = false;

    private boolean keyboardShown = false;
    /**
     * Height of the content root at the first global layout, or -1 before then. Keyboard detection
     * compares every later height against it.
     */
    private int keyboardBaseHeight = -1;

    /**
     * Weak reference, so the listener can be collected unless the caller keeps its own strong
     * reference. Once it is gone, takeListener returns null and events are dropped.
     */
    private WeakReference listenerRef;

    /**
     * Null unless initBridge chose ORMMA or MRAID. Every call on it sits behind a bridgeType check
     * for those two values.
     */
    BridgeController bridgeController;

    private VideoPlayer videoPlayer;

    /**
     * Makes takeListener(true) hand out the listener only once per load. loadUrl clears it.
     */
    private boolean listenerFired;

    Bitmap closeButtonImage;

    AdContext hostContext;

    /**
     * The context must be an Activity: init and most layout and orientation code cast it without a
     * check.
     */
    public BDMRAView(Context context, AdItem adSpec, int scalePercent, AdType type) {
        super(context);
        this.adSpec = adSpec;
        this.contentType = type;
        init(scalePercent);
    }

    /**
     * Replaces any earlier listener. Only a weak reference is kept.
     */
    public void setListener(BDMRAViewListener listener) {
        listenerRef = new WeakReference(listener);
    }


    /**
     * Must run before a URL is loaded if a bridge is wanted. With BridgeType.DEFAULT no controller
     * is created, and every bridge call in this class is skipped.
     */
    public void initBridge(BridgeType mraType, AdContext hostContext) {
        this.bridgeType = mraType;
        this.hostContext = hostContext;

        if (bridgeType == BridgeType.ORMMA) {
            bridgeController = new OrmmaBridge(this, getContext());
        } else if (bridgeType == BridgeType.MRAID) {
            bridgeController = new MraidBridgeController(this, hostContext);
        }
        PopButtonImageLoader closeButtonLoader = new PopButtonImageLoader(this);
        closeButtonLoader.setRequestCode(1);
        closeButtonLoader.startLoading();
    }

    public BridgeType getMRAMode() {
        return bridgeType;
    }

    /**
     * Returns true once the script has been handed to the WebView or queued on the UI thread, not
     * once it has run. It returns false for a null script, when no Activity can be found, or when
     * any exception is thrown.
     */
    public boolean evaluateScript(String js) {
        if (js == null) {
            return false;
        }
        CaulyLogger.log(LogLevel.Verbose, "IJ: " + js);
        try {
            // Calls super.loadUrl so that this class's loadUrl override is skipped: a script does
            // not re-initialise the bridge or reset listenerFired.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                super.loadUrl("javascript:" + js);
            } else {
                // The host context's Activity is preferred, and the view's own context is the
                // fallback. Without either there is no UI thread to post to.
                Activity activity = null;
                if (hostContext != null && hostContext.context instanceof Activity) {
                    activity = (Activity) hostContext.context;
                } else if (getContext() != null && getContext() instanceof Activity) {
                    activity = (Activity) getContext();
                }

                if (activity != null) {
                    activity.runOnUiThread(new JavascriptRunnable(this, js));
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The script is read from the "script" key; a missing key means a null script, which
     * evaluateScript turns down.
     */
    void runScriptFromBundle(Bundle params) {
        String script = params.getString("script");
        evaluateScript(script);
    }

    public Dimension getViewDimension() {
        return getDimension(viewState, true);
    }

    public Dimension getDimension(ViewState viewState) {
        return getDimension(viewState, true);
    }

    /**
     * Divides each stored pixel value by scale and rounds it. With scalePercent 150, a default
     * width of 480 px is reported as round(480 / 1.5) = 320. Passing false for isAdjusted returns
     * the raw pixels.
     */
    public Dimension getDimension(ViewState viewState, boolean isAdjusted) {
        float adjustScale = scale;
        if (!isAdjusted) {
            adjustScale = 1;
        }
        Dimension rc = new Dimension();
        switch (viewState) {
            case DEFAULT: {
                if (defaultDimension != null) {
                    rc.x = Math.round(defaultDimension.x / adjustScale);
                    rc.y = Math.round(defaultDimension.y / adjustScale);
                    rc.width = Math.round(defaultDimension.width / adjustScale);
                    rc.height = Math.round(defaultDimension.height / adjustScale);
                    return rc;
                }
                break;
            }
            case RESIZED: {
                if (resizedDimension != null) {
                    rc.x = Math.round(resizedDimension.x / adjustScale);
                    rc.y = Math.round(resizedDimension.y / adjustScale);
                    rc.width = Math.round(resizedDimension.width / adjustScale);
                    rc.height = Math.round(resizedDimension.height / adjustScale);
                    return rc;
                }
                break;
            }
            case EXPANDED: {
                if (expandedDimension != null) {
                    rc.x = Math.round(expandedDimension.x / adjustScale);
                    rc.y = Math.round(expandedDimension.y / adjustScale);
                    rc.width = Math.round(expandedDimension.width / adjustScale);
                    rc.height = Math.round(expandedDimension.height / adjustScale);
                    return rc;
                }
                break;
            }
            case MAX_SIZE: {
                if (maxSizeDimension != null) {
                    rc.x = Math.round(maxSizeDimension.x / adjustScale);
                    rc.y = Math.round(maxSizeDimension.y / adjustScale);
                    rc.width = Math.round(maxSizeDimension.width / adjustScale);
                    rc.height = Math.round(maxSizeDimension.height / adjustScale);
                    return rc;
                }
                break;
            }
            case MAX_SCREEN: {
                if (maxScreenDimension != null) {
                    rc.x = Math.round(maxScreenDimension.x / adjustScale);
                    rc.y = Math.round(maxScreenDimension.y / adjustScale);
                    rc.width = Math.round(maxScreenDimension.width / adjustScale);
                    rc.height = Math.round(maxScreenDimension.height / adjustScale);
                    return rc;
                }
                break;
            }

        }
        // Reached for LOADING, HIDDEN, INVALID or a null dimension, so those states report a zero
        // rectangle.
        rc.x = rc.y = rc.width = rc.height = 0;
        return rc;
    }


    /**
     * Sets the scale, creates the dimension holders and registers the layout listener, in that
     * order, before any layout callback can read them.
     */
    private void init(int scalePercent) {
        setFocusable(false);
        getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        setBackgroundColor(Color.TRANSPARENT);

        if (contentType != AdType.Banner) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        maxSizeDimension = new Dimension();
        maxScreenDimension = new Dimension();

        defaultDimension = new Dimension();
        resizedDimension = new Dimension();
        expandedDimension = new Dimension();

        // A scalePercent of 0 or less falls back to 100, so scale is 1.0 and pixel values pass
        // through unchanged.
        if (scalePercent > 0) {
            this.scalePercent = scalePercent;
        } else {
            this.scalePercent = 100;
        }
        this.scale = this.scalePercent / 100.0f;

        super.configure(true, false, this.scalePercent, adSpec.webOptions);
        // keyboard changes reach the bridge through onGlobalLayout
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Read once here, so a later expand or visibility change restores the orientation the
        // activity had when the view was built.
        originalOrientation = ((Activity) getContext()).getRequestedOrientation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Passes the window visibility on to the bridge first, so the creative learns of it before
        // any orientation change that follows.
        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
            bridgeController.onVisibilityChanged(visibility);
        }

        // While an expand holds the orientation locked, hiding the window gives back the original
        // orientation and showing it locks the same orientation again.
        if (orientationChanged) {
            Activity a = (Activity) getContext();
            if (a != null) {
                if (visibility == View.VISIBLE) {
                    a.setRequestedOrientation(lockedOrientation);
                } else {
                    a.setRequestedOrientation(originalOrientation);
                }
            }
        }
    }

    /** Takes the view down when its host stops: collapses it and stops its monitors. */
    public void release() {
        collapseIfNeeded();
        stopMonitors();
    }

    /**
     * The two checks run in sequence on purpose. An ORMMA expand that began from a resize closes
     * back to RESIZED, and the second check then closes that down to DEFAULT. Each close(false)
     * still calls the listener's onClose but sends no bridge or event notice.
     */
    public void collapseIfNeeded() {
        if (viewState == ViewState.EXPANDED) {
            close(false);
        }

        if (viewState == ViewState.RESIZED) {
            close(false);
        }

        invalidate();
    }


    public void stopMonitors() {
        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
            bridgeController.stopAllMonitors();
        }
    }

    @Override
    public void clearView() {
        collapseIfNeeded();
        super.clearView();
    }

    /**
     * With oneshot set, only the first call after a loadUrl gets the listener; later oneshot calls
     * get null. Calls without oneshot always return whatever the weak reference still holds.
     */
    BDMRAViewListener takeListener(boolean oneshot) {
        if (oneshot == true) {
            if (listenerFired) {
                return null;
            }
            listenerFired = true;
        }
        if (listenerRef == null) {
            return null;
        }

        return (BDMRAViewListener) listenerRef.get();
    }

    /**
     * URLs that URLUtil rejects are ignored. Each accepted load re-initialises the bridge, passing
     * true when the ad item's type is "voice" in any case, and installs fresh web and chrome
     * clients.
     */
    @Override
    public void loadUrl(String url) {
        if (URLUtil.isValidUrl(url) == false) {
            return;
        }
        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
            bridgeController.initializeBridge(adSpec.adType.equalsIgnoreCase("voice"));
        }
        listenerFired = false;
        // Example: expand loads its URL with pendingLoad true, so pendingUrl keeps the ad URL.
        // restoreParent clears the flag and reloads the ad URL, and that call sets pendingUrl to
        // the same value again.
        if (!pendingLoad) {
            pendingUrl = url;
        }

        setWebViewClient(new BDMRAWebViewClient(this));
        setWebChromeClient(new BDMRAWebChromeClient(this));

        super.loadUrl(url);
    }

    public boolean sendEvent(EventType eventType) {
        return sendEvent(eventType, "");
    }

    /**
     * Returns the listener's answer, or false when no listener is set or it has been collected.
     */
    public boolean sendEvent(EventType eventType, String data) {
        BDMRAViewListener listener = takeListener(false);
        if (listener != null) {
            return listener.fireViewEvent(eventType, data);
        }
        return false;
    }

    /**
     * Acts only once per load, on the first call from LOADING. The listener's onReady is one-shot,
     * while the READY event goes through sendEvent every time this branch runs.
     */
    final void onReady() {
        if (viewState == ViewState.LOADING) {
            viewState = ViewState.DEFAULT;

            BDMRAViewListener listener = takeListener(true);
            if (listener != null) {
                listener.onReady();
            }

            sendEvent(EventType.READY);
        }
    }

    /**
     * Acts only from HIDDEN; in other states it does nothing. HIDDEN is entered only through hide.
     */
    final void show() {
        if (viewState == ViewState.HIDDEN) {
            viewState = ViewState.DEFAULT;
            setVisibility(View.VISIBLE);

            if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                bridgeController.confirmShow();
            }

            sendEvent(EventType.ETC, "show");
        }
    }

    /**
     * Acts only from DEFAULT, so an expanded or resized view cannot be hidden. INVISIBLE keeps its
     * layout space.
     */
    final void hide() {
        if (viewState == ViewState.DEFAULT) {
            viewState = ViewState.HIDDEN;
            setVisibility(View.INVISIBLE);

            if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                bridgeController.confirmHide();
            }

            sendEvent(EventType.ETC, "hide");
        }
    }

    /**
     * Only the height follows the dimension, and the width is always MATCH_PARENT. The dimension's
     * values are already in pixels.
     */
    private void applyLayoutHeight(Dimension dimension) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The view must already have layout params.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = dimension.height();
        setVisibility(View.VISIBLE);
        requestLayout();
    }

    /**
     * Undoes moveToOverlay: the overlay is removed from the content root, the view goes back into
     * the placeholder's parent, a pending URL is reloaded and the original orientation is
     * restored.
     */
    private void restoreParent() {
        Activity activity = (Activity) getContext();

        FrameLayout root = (FrameLayout) getRootView().findViewById(android.R.id.content);
        // The placeholder is searched for in the window's decor view first and then in this view's
        // root.
        FrameLayout placeholder = (FrameLayout) activity.getWindow().getDecorView().findViewById(placeholderId);
        if (placeholder == null) {
            placeholder = (FrameLayout) getRootView().findViewById(placeholderId);
        }
        FrameLayout expanded = (FrameLayout) getRootView().findViewById(expandedLayoutId);

        // The overlay is removed only if it really holds this view, so an overlay with the same id
        // that holds something else stays.
        if (expanded != null && expanded.indexOfChild(this) != -1) {
            expanded.removeView(this);
            root.removeView(expanded);
        }

        // With no placeholder (for example after an ORMMA resize, which never leaves the slot) the
        // view stays where it is.
        if (placeholder != null) {
            ViewGroup parent = (ViewGroup) placeholder.getParent();
            if (parent != null) {
                // Added at the saved index, with the layout params it had there, before the
                // placeholder is removed. The placeholder then sits at childIndex + 1 and the view
                // ends up in its old place.
                parent.addView(this, childIndex, slotLayoutParams);
                parent.removeView(placeholder);
                parent.invalidate();
            }
        }

        // The reload waits until the view has a parent again, so the ad content is loaded in its
        // original slot.
        if (pendingLoad && getParent() != null) {
            pendingLoad = false;
            loadUrl(pendingUrl);
        }

        // The flag is cleared only when the call succeeds; a NoSuchMethodError leaves it set.
        if (orientationChanged) {
            Activity a = (Activity) getContext();
            try {
                a.setRequestedOrientation(originalOrientation);
                orientationChanged = false;
            } catch (NoSuchMethodError e) {
            }
        }
    }

    /**
     * State changes happen only for banners. Every call, for banners and others, ends by calling
     * the listener's onClose. With fire false the bridge is not told and no close event is sent.
     */
    void close(boolean fire) {
        if (contentType == AdType.Banner) {


            switch (viewState) {
                case EXPANDED: {
                    restoreParent();

                    // Only ORMMA goes back to the resized height after an expand that started from
                    // a resize. MRAID and the other cases return to the default height.
                    if (bridgeType == BridgeType.ORMMA && previousState == ViewState.RESIZED) {
                        applyLayoutHeight(resizedDimension);
                        previousState = ViewState.INVALID;
                        viewState = ViewState.RESIZED;
                    } else {
                        applyLayoutHeight(defaultDimension);
                        viewState = ViewState.DEFAULT;
                    }

                    if (fire == true) {
                        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                            bridgeController.confirmClose(viewState);
                        }
                        sendEvent(EventType.EXPAND_CLOSE);
                    }
                    break;
                }
                // A resize that is closed always lands in DEFAULT, whichever bridge is used.
                case RESIZED: {
                    // An MRAID resize moved the view into the overlay and must be put back. An
                    // ORMMA resize only changed the height in place.
                    if (bridgeType == BridgeType.MRAID) {
                        restoreParent();
                    }

                    applyLayoutHeight(defaultDimension);
                    viewState = ViewState.DEFAULT;
                    if (fire == true) {
                        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                            bridgeController.confirmClose(viewState);
                        }
                        sendEvent(EventType.RESIZE_CLOSE);
                    }
                    break;
                }
            }
        }


        // Both branches notify the listener the same way, so banners and other content types get
        // onClose alike.
        if (contentType == AdType.Banner) {
            BDMRAViewListener listener = takeListener(false);
            if (listener != null) {
                listener.onClose();
            }
        } else {
            BDMRAViewListener listener = takeListener(false);
            if (listener != null) {
                listener.onClose();
            }
        }

    }

    /**
     * Only banners resize. ORMMA changes the height in place, while MRAID moves the view into the
     * overlay at an offset from its default position.
     */
    void resize(Bundle params) {
        if (contentType == AdType.Banner) {
            // Works from DEFAULT or RESIZED, and other states are ignored. Example: height 100 at
            // scale 1.5 becomes a 150 px layout height. The width is stored but the layout stays
            // MATCH_PARENT.
            if (bridgeType == BridgeType.ORMMA) {
                int w = params.getInt("width");
                int h = params.getInt("height");
                switch (viewState) {
                    case RESIZED:
                    case DEFAULT:
                        resizedDimension.width = Math.round(w * scale);
                        resizedDimension.height = Math.round(h * scale);
                        applyLayoutHeight(resizedDimension);
                        viewState = ViewState.RESIZED;
                        bridgeController.confirmResize();
                        sendEvent(EventType.RESIZE);
                        break;
                }
            } else if (bridgeType == BridgeType.MRAID) {
                String url = params.getString("url");
                ResizeProperties properties = params.getParcelable("properties");
                // LOADING falls through on purpose: onReady moves the state to DEFAULT and the
                // resize goes on. EXPANDED and HIDDEN return without any change.
                switch (viewState) {
                    case LOADING:
                        onReady();
                    case RESIZED:
                    case DEFAULT:
                        break;
                    default:
                        return;
                }

                // An invalid or missing URL simply skips the load; the resize itself still goes
                // ahead.
                if (URLUtil.isValidUrl(url)) {
                    pendingLoad = true;
                    loadUrl(url);
                }

                Dimension dimension = new Dimension();
                // Offsets are relative to the default position. With offsetX 10, scale 1.5 and
                // default x 20, x becomes round(15) + 20 = 35.
                dimension.x = Math.round(properties.offsetX * scale) + defaultDimension.x;
                dimension.y = Math.round(properties.offsetY * scale) + defaultDimension.y;
                dimension.width = Math.round(properties.width * scale);
                dimension.height = Math.round(properties.height * scale);

                // Without offscreen permission a negative origin is clamped to 0. moveToOverlay
                // then also pulls the far edges back inside the content root.
                if (properties.allowOffscreen == false) {
                    if (dimension.x < 0) {
                        dimension.x = 0;
                    }
                    if (dimension.y < 0) {
                        dimension.y = 0;
                    }
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension.height());
                // Moves the view into an overlay with no ExpandProperties, so a resized view gets
                // a transparent background with no close button and no modal touch handling.
                FrameLayout replaceLayout = moveToOverlay(properties.allowOffscreen, dimension, layoutParams, false, null);
                if (replaceLayout != null) {
                    // A resize made while already resized records RESIZED as the previous state
                    // before the state is set again.
                    if (viewState == ViewState.RESIZED) {
                        previousState = ViewState.RESIZED;
                    }

                    viewState = ViewState.RESIZED;
                    bridgeController.confirmResize();
                    sendEvent(EventType.RESIZE);
                } else {
                    // When moveToOverlay returns null (no content root, no parent, ids used up,
                    // view not shown, or an exception) the same inputs go to a ResizeRunnable
                    // posted 1000 ms later. new Handler() requires a Looper on the calling thread.
                    new Handler().postDelayed(new ResizeRunnable(this, properties, dimension, layoutParams), 1000);
                }
            }
        }

    }

    /**
     * Returns the overlay now holding the view, or null when nothing could be placed. Before
     * returning it stores the final margins and size in expandedDimension or resizedDimension,
     * chosen by the expanding flag.
     */
    FrameLayout moveToOverlay(boolean allowOffscreen, Dimension dimension, FrameLayout.LayoutParams layoutParams, boolean expanding, ExpandProperties properties) {
        FrameLayout root = (FrameLayout) getRootView().findViewById(android.R.id.content);
        if (root == null) {
            return null;
        }
        // Bounds used for clamping the margins below. The portrait lock may change them.
        int height = root.getHeight();
        int width = root.getWidth();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // before API 11, take the size from the first child view
            View v = root.getChildAt(0);
            if (v != null) {
                if (height != v.getHeight()) {
                    height = v.getHeight();
                    width = v.getWidth();
                }
            }
        }

        // An orientation lock is honoured only for portrait. If the activity cannot take portrait,
        // the move is turned down with null.
        if (properties != null && properties.lockOrientation) {
            if (ScreenUtils.supportsOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) == true) {
                try {
                    Activity a = (Activity) getContext();
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    orientationChanged = true;

                    // Rotation 90 or 270 means the display was last measured in landscape. The
                    // measured height is then swapped for a portrait one before clamping.
                    if (lastOrientation == Surface.ROTATION_90
                            || lastOrientation == Surface.ROTATION_270) {
                        // display is rotated: derive the portrait size from the screen size
                        Point size = ScreenUtils.getScreenSize(getContext());
                        // The gap between the screen's x extent and the measured height is taken
                        // off the y extent. Example: size (1080, 1920) and height 1000 give 1920 -
                        // (1080 - 1000) = 1840 tall and 1080 wide.
                        height = size.y - (size.x - height);
                        width = size.x;
                    }
                } catch (NoSuchMethodError e) {
                }
            } else {
                CaulyLogger.log(LogLevel.Verbose, "can't expand");
                return null;
            }
        }

        // Margins place the view inside the full-window overlay; x and y here are already in
        // pixels.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.leftMargin = dimension.x();
        layoutParams.topMargin = dimension.y();

        if (allowOffscreen == false) {
            // Example: bounds height 800, y 700, height 200 gives topMargin 800 - 200 = 600. A
            // view taller than the bounds is pinned at 0.
            if (dimension.y + dimension.height > height) {
                layoutParams.topMargin = height - dimension.height();
                if (layoutParams.topMargin < 0) {
                    layoutParams.topMargin = 0;
                }
            }
            if (dimension.x + dimension.width > width) {
                layoutParams.leftMargin = width - dimension.width();
                if (layoutParams.leftMargin < 0) {
                    layoutParams.leftMargin = 0;
                }
            }
        }

        // prepareParent also records childIndex and picks free ids, so it must run before the
        // placeholder is inserted.
        ViewGroup parent = (ViewGroup) getParent();
        if (prepareParent(parent) == false) {
            return null;
        }

        FrameLayout expandedLayout = null;
        FrameLayout placeholder = null;

        // A view that is not on screen is never moved, and null is returned so the caller can try
        // again later.
        if (isShown() == true) {
            try {
                // Already inside its overlay (an expand or resize from RESIZED): only the layout
                // params change, and no second placeholder or overlay is made.
                if (parent.getId() == expandedLayoutId) {
                    FrameLayout existingLayout = (FrameLayout) getRootView().findViewById(expandedLayoutId);
                    if (existingLayout != null) {
                        super.setLayoutParams(layoutParams);
                        expandedLayout = existingLayout;
                    }
                } else {
                    // The placeholder takes the view's current pixel size and is inserted at
                    // childIndex ahead of the view. The view shifts to childIndex + 1 before it is
                    // removed, and the surrounding layout keeps its shape.
                    placeholder = new FrameLayout(getContext());
                    placeholder.setId(placeholderId);
                    ViewGroup.LayoutParams placeholderLayoutParams = new ViewGroup.LayoutParams(getWidth(), getHeight());
                    parent.addView(placeholder, childIndex, placeholderLayoutParams);
                    // Saved before removal, because restoreParent reinserts the view with exactly
                    // these params.
                    slotLayoutParams = getLayoutParams();
                    parent.removeView(this);

                    expandedLayout = new FrameLayout(getContext());
                    expandedLayout.setId(expandedLayoutId);

                    int overlayColor = Color.TRANSPARENT;

                    if (properties != null && properties.isModal == true) {
                        expandedLayout.setOnTouchListener(new BackgroundTouchListener(this));

                        if (properties.useBackground == true) {
                            // The opacity from 0 to 1 becomes an alpha byte in the top 8 bits and
                            // the color is OR-ed below it. Example: opacity 0.5 gives 127, so
                            // 0x7F000000, and with color 0x000000 a half-transparent black.
                            overlayColor = (int) (properties.backgroundOpacity * 255) * 0x01000000;
                            overlayColor |= properties.backgroundColor;
                        }
                    }

                    expandedLayout.setBackgroundColor(overlayColor);
                    expandedLayout.addView(this, layoutParams);

                    // A close button is added only for an expand whose properties leave custom
                    // close off; resizes pass null and never get one.
                    if (properties != null && properties.useCustomClose == false) {
                        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

                        int margin = ScreenUtils.dpToPx(getContext(), 7f);
                        closeLayoutParams.setMargins(0, margin, margin, 0);

                        ImageButton closeButton = ViewUtils.createCloseButton(getContext(), closeButtonImage, closeLayoutParams);

                        closeButton.setOnClickListener(new CloseClickListener(this));
                        expandedLayout.addView(closeButton);
                    }

                    root.addView(expandedLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Margins are stored rather than the requested x and y, so the recorded dimension
                // reflects any clamping above.
                if (expanding) {
                    expandedDimension.x = layoutParams.leftMargin;
                    expandedDimension.y = layoutParams.topMargin;
                    expandedDimension.width = dimension.width;
                    expandedDimension.height = dimension.height;
                } else {
                    resizedDimension.x = layoutParams.leftMargin;
                    resizedDimension.y = layoutParams.topMargin;
                    resizedDimension.width = dimension.width;
                    resizedDimension.height = dimension.height;
                }
            } catch (Exception e) {
                // Any exception makes the method return null, as if the view were not shown.
                expandedLayout = null;
            }
        }

        return expandedLayout;
    }

    /**
     * Returns false for a missing parent, or when no free id is left at or below 100000.
     */
    private boolean prepareParent(ViewGroup parent) {
        if (parent == null) {
            return false;
        } else {
            // If the view is not found, i ends equal to the child count.
            int i = 0;
            for (int count = parent.getChildCount(); i < count; ++i) {
                if (parent.getChildAt(i) == this) {
                    break;
                }
            }
            // In its own overlay the view keeps the index saved when it left its slot.
            if (parent.getId() != expandedLayoutId) {
                childIndex = i;
            }

            // Fresh ids are looked for only in DEFAULT. In other states the ids in the tree belong
            // to this view's own overlay and placeholder and must keep matching. Example: 90918 in
            // use leads to 91018 being tried.
            if (viewState == ViewState.DEFAULT) {
                while (getRootView().findViewById(placeholderId) != null) {
                    placeholderId += 100;
                    if (placeholderId > 100000) {
                        return false;
                    }
                }
                while (getRootView().findViewById(expandedLayoutId) != null) {
                    expandedLayoutId += 100;
                    if (expandedLayoutId > 100000) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Only banners expand. The "dimension" Bundle entry is scaled in place and then given to
     * moveToOverlay without offscreen placement.
     */
    void expand(Bundle params) {
        if (contentType == AdType.Banner) {
            Dimension dimension = params.getParcelable("dimension");
            String url = params.getString("url");
            ExpandProperties properties = params.getParcelable("properties");

            // LOADING falls through after onReady sets DEFAULT. EXPANDED and HIDDEN match no case
            // and nothing happens.
            switch (viewState) {
                case LOADING:
                    onReady();
                case RESIZED:
                case DEFAULT:
                    if (URLUtil.isValidUrl(url)) {
                        pendingLoad = true;
                        loadUrl(url);
                    }

                    // Example: a 320 by 480 request at scale 1.5 becomes 480 by 720 pixels. The
                    // Dimension read from the Bundle is the one changed.
                    dimension.x = Math.round(dimension.x * scale);
                    dimension.y = Math.round(dimension.y * scale);
                    dimension.width = Math.round(dimension.width * scale);
                    dimension.height = Math.round(dimension.height * scale);

                    FrameLayout.LayoutParams layoutParams;
                    // MRAID fills the whole overlay. ORMMA keeps the full width and uses the
                    // requested height.
                    if (bridgeType == BridgeType.MRAID) {
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension.height());
                    }
                    // The portrait lock, modal background and close button all come from the
                    // properties passed here.
                    FrameLayout replaceLayout = moveToOverlay(false, dimension, layoutParams, true, properties);
                    if (replaceLayout != null) {
                        if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                            if (viewState == ViewState.RESIZED) {
                                previousState = ViewState.RESIZED;
                            }
                            viewState = ViewState.EXPANDED;
                            bridgeController.confirmExpand();
                        } else {
                            viewState = ViewState.EXPANDED;
                        }
                        sendEvent(EventType.EXPAND);
                    } else {
                        // A failed move hands the already-scaled dimension and the same params to
                        // an ExpandRunnable posted 1000 ms later.
                        new Handler().postDelayed(new ExpandRunnable(this, dimension, layoutParams, properties), 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Reads "alloworient" and "forceorient", and does nothing unless orientation changes are
     * allowed. "forceorient" must then be non-null.
     */
    void applyOrientation(final Bundle params) {
        boolean isAllowed = params.getBoolean("alloworient");
        String orientation = params.getString("forceorient");
        if (isAllowed) {
            // Any value other than "landscape" is checked as portrait. A value that is neither
            // "landscape" nor "portrait" passes this check but then clears orientationChanged
            // again.
            if (ScreenUtils.supportsOrientation(getContext(), orientation.equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) == true) {
                Activity a = (Activity) getContext();
                orientationChanged = true;
                if (orientation.equals("landscape")) {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (orientation.equals("portrait")) {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    // cancel if not force land / portrait
                    orientationChanged = false;
                }
            } else {
                CaulyLogger.log(LogLevel.Verbose, "can't expand");
            }
        }
    }

    /**
     * Only one player is kept: each call releases the previous one before making a new one.
     */
    private VideoPlayer getPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        videoPlayer = new VideoPlayer(getContext());
        return videoPlayer;
    }

    /**
     * The PLAY_AUDIO event is sent before playback starts. The 1 by 1 px player is added to this
     * view's parent, so the view must be attached.
     */
    void playAudio(Bundle params) {
        String url = params.getString("url");
        PlayerProperties properties = params.getParcelable("properties");

        sendEvent(EventType.PLAY_AUDIO, url);

        VideoPlayer player = getPlayer();
        player.setProperties(properties, url);
        player.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        ((ViewGroup) getParent()).addView(player);
        player.playAudio();
    }

    /**
     * The video plays in a new full-window overlay placed by padding at the dimension's x and y.
     * The dimension is used as given, with no scale applied. This view goes invisible while it
     * plays.
     */
    final void playVideo(Bundle params) {
        String url = params.getString("url");
        Dimension dimension = params.getParcelable("dimension");
        PlayerProperties properties = params.getParcelable("properties");

        sendEvent(EventType.PLAY_VIDEO, url);

        VideoPlayer player = getPlayer();

        player.setProperties(properties, url);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimension.width(), dimension.height());
        player.setLayoutParams(layoutParams);

        FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.setOnTouchListener(new ConsumeTouchListener(this));
        // The video overlay takes expandedLayoutId, the same id restoreParent looks up for an
        // expanded view.
        rootLayout.setId(expandedLayoutId);
        rootLayout.setPadding(dimension.x(), dimension.y(), 0, 0);
        FrameLayout root = (FrameLayout) getRootView().findViewById(android.R.id.content);
        root.addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(player);

        setVisibility(View.INVISIBLE);
        player.setListener(new OverlayRemover(this));
        player.playVideo();
    }

    /**
     * Forwards the "url" and "extras" Bundle entries to the listener as a command and its
     * parameters. With no listener nothing happens.
     */
    final void dispatchExtras(Bundle bundle) {
        String command = bundle.getString("url");
        String params = bundle.getString("extras");
        BDMRAViewListener listener = takeListener(false);
        if (listener != null) {
            listener.fireEvent(command, params);
        }
    }


    /**
     * Recomputes the default rectangle, content-root size, screen size and rotation. The bridge is
     * told only when one of them has changed, which matters because this runs on every draw.
     */
    private void updateScreenMetrics() {
        FrameLayout root = (FrameLayout) getRootView().findViewById(android.R.id.content);
        if (root == null) {
            return;
        }

        int x = 0, y = 0;
        int width = 0, height = 0;

        Activity activity = (Activity) getContext();

        int[] location = new int[2];
        // While the view is in the overlay, the placeholder is measured, so the default rectangle
        // keeps describing the original slot.
        if (viewState == ViewState.EXPANDED || viewState == ViewState.RESIZED) {
            FrameLayout container = (FrameLayout) activity.getWindow().getDecorView().findViewById(placeholderId);
            if (container == null) {
                container = (FrameLayout) getRootView().findViewById(placeholderId);
            }
            if (container != null) {
                container.getLocationOnScreen(location);
                width = container.getWidth();
                height = container.getHeight();
            }
        } else {
            getLocationOnScreen(location);
            width = getWidth();
            height = getHeight();
        }
        x = location[0];
        // y is taken relative to the content root's top and clamped at 0. Example: screen y 300
        // with a root top of 75 gives 225.
        y = location[1] - root.getTop();
        if (y < 0) {
            y = 0;
        }

        // A zero width or height (not laid out yet, or no placeholder found) leaves every stored
        // metric as it was.
        if (width == 0 || height == 0) {
            return;
        }

        // -1 without an Activity. The rotation comes from the display's getOrientation.
        int orientation = -1;
        if (activity != null) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                orientation = display.getOrientation();
            }
        }

        // Any change in position, size or rotation rewrites all three dimensions together and
        // sends confirmScreenChange once.
        if (defaultDimension.x != x || defaultDimension.y != y
                || defaultDimension.width != width || defaultDimension.height != height
                || lastOrientation != orientation) {

            defaultDimension.x = x;
            defaultDimension.y = y;
            defaultDimension.width = width;
            defaultDimension.height = height;

            // The maximum size is the content root's own size, with a zero origin.
            maxSizeDimension.x = maxSizeDimension.y = 0;
            maxSizeDimension.width = root.getWidth();
            maxSizeDimension.height = root.getHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // before API 11, take the size from the first child view
                View v = root.getChildAt(0);
                if (v != null) {
                    if (maxSizeDimension.height != v.getHeight()) {
                        maxSizeDimension.height = v.getHeight();
                        maxSizeDimension.width = v.getWidth();
                    }
                }
            }

            Point size = ScreenUtils.getScreenSize(getContext());
            maxScreenDimension.x = maxScreenDimension.y = 0;
            maxScreenDimension.width = size.x;
            maxScreenDimension.height = size.y;
            lastOrientation = orientation;
            if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                bridgeController.confirmScreenChange();
            }
        }
    }

    /**
     * Exceptions from the size change or the metric update are swallowed, so layout carries on.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        try {
            super.onSizeChanged(w, h, ow, oh);
            updateScreenMetrics();
        } catch (Exception e) {
        }
    }

    /**
     * Measuring on each draw catches moves that do not change the size, such as scrolling within a
     * parent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateScreenMetrics();
    }

    /**
     * Compares the content root's height with its first measured height to infer the soft
     * keyboard. Each transition is reported to the bridge once.
     */
    public void onGlobalLayout() {
        final View root = getRootView().findViewById(android.R.id.content);
        if (root == null) {
            return;
        }

        int newHeight = root.getHeight();

        // Example: a base of 1800 px is recorded. A drop to 1100 reports shown, and a return to
        // 1800 reports hidden. The base itself is never updated.
        if (keyboardBaseHeight < 0) {
            keyboardBaseHeight = newHeight;
        } else {
            if (keyboardShown == false && keyboardBaseHeight != newHeight) {
                keyboardShown = true;
                if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                    bridgeController.onKeyboardChange(keyboardShown);
                }
            }
            if (keyboardShown == true && keyboardBaseHeight == newHeight) {
                keyboardShown = false;
                if (bridgeType == BridgeType.ORMMA || bridgeType == BridgeType.MRAID) {
                    bridgeController.onKeyboardChange(keyboardShown);
                }
            }
        }
    }

    /**
     * Banners count as "inline" and every other content type as "interstitial".
     */
    public String getContainerType() {
        String containerType;

        if (contentType != AdType.Banner) {
            containerType = "interstitial";
        } else {
            containerType = "inline";
        }

        return containerType;
    }

    /**
     * Puts a close button at the top right, with 7 dp margins, into the view's grandparent. That
     * grandparent must be a RelativeLayout, or the cast throws.
     */
    public void addCloseButton() {
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        int margin = ScreenUtils.dpToPx(getContext(), 7f);
        closeLayoutParams.setMargins(0, margin, margin, 0);

        ImageButton closeButton = ViewUtils.createCloseButton(getContext(), closeButtonImage, closeLayoutParams);

        closeButton.setOnClickListener(new MraClickListener(this));
        // getParent() must not be null here, and its parent is cast without a check.
        RelativeLayout adWindowLayout = (RelativeLayout) getParent().getParent();
        adWindowLayout.addView(closeButton);

    }

    /**
     * A position and size. Bridges fill it from JSON through BridgeController.parseParams, which
     * takes every declared int field by its name, so it holds only these four.
     */
    public static class Dimension implements Parcelable {
        /**
         * The fields are public ints in pixels once this class has scaled them, or in creative
         * units as they arrive from a bridge.
         */
        public int x, y, width, height;

        public static final Parcelable.Creator<Dimension> CREATOR = new DimensionCreator();

        public Dimension() {
        }

        /**
         * Reads the four ints in the same order writeToParcel writes them; both must change
         * together.
         */
        public Dimension(Parcel in) {
            x = in.readInt();
            y = in.readInt();
            width = in.readInt();
            height = in.readInt();
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The write order x, y, width, height must match the Parcel constructor.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(x);
            out.writeInt(y);
            out.writeInt(width);
            out.writeInt(height);
        }
    }

    /**
     * The expand properties of an ORMMA creative (its JSON keys are the field names).
     */
    public static class ExpandProperties implements Parcelable {
        public boolean useBackground, isModal, lockOrientation, useCustomClose;
        public int backgroundColor;
        public float backgroundOpacity;


        public int describeContents() {
            return 0;
        }

        /**
         * The four flags are written as one boolean array in declaration order, followed by the
         * color and then the opacity.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeBooleanArray(new boolean[] { useBackground, isModal, lockOrientation, useCustomClose });
            out.writeInt(backgroundColor);
            out.writeFloat(backgroundOpacity);
        }
    }

    /**
     * The resize properties of an MRAID creative.
     */
    public static class ResizeProperties implements Parcelable {
        public int width, height, offsetX, offsetY;
        public boolean allowOffscreen;


        public int describeContents() {
            return 0;
        }

        /**
         * allowOffscreen is written as an int, 1 for true and 0 for false, after the four sizes.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(offsetX);
            out.writeInt(offsetY);
            out.writeInt(allowOffscreen ? 1 : 0);
        }
    }

    /**
     * How a VideoPlayer plays: autoplay starts it at once, controls shows a media controller for
     * video, loop repeats it.
     */
    public static class PlayerProperties implements Parcelable {
        /**
         * Without other values a player starts at once and shows controls but does not loop.
         */
        public boolean autoplay = true, controls = true, loop;


        public int describeContents() {
            return 0;
        }

        /**
         * The three flags go into one boolean array in the order autoplay, controls, loop.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeBooleanArray(new boolean[] { autoplay, controls, loop });
        }
    }
}
