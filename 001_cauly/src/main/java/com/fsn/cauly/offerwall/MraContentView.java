/*
 * Hosts a rich-media ad in a BDMRAView web view and acts as that view's bridge handler.
 * startContent works out a percent scale from the creative and the screen, creates the web view
 * once and loads either the content URL or the landing URL. openUrlWithParam turns mailto, sms and
 * tel links into intents and routes other URLs by query markers, by mraView.handleUrl, or to the
 * landing page on the UI thread. onMraEvent turns bridge actions into tracking events, and the
 * expanded and closeFired flags make expand and close report once per cycle. mraView is null until
 * startContent has run.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fsn.cauly.blackdragoncore.CoreManager;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BridgeAction;
import com.fsn.cauly.blackdragoncore.controls.BridgeHandler;
import com.fsn.cauly.blackdragoncore.controls.MraHost;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraContentView extends AdBaseView implements BridgeHandler
{
    /**
     * Created only in startContent and null before then, so startContent returns early once it is
     * set and stopContent does nothing while it is null.
     */
    BDMRAView mraView;
    MraHost ad;
    /**
     * Set on the first collapse of an expanded view; after that, pre_expand and pre_expand_close
     * are no longer sent, so they cover only the first expand and close cycle.
     */
    boolean closeFired = false;
    String currentUrl;
    /**
     * True between an expand or resize and its matching close, so repeated RESIZE or EXPAND calls
     * send a single event.
     */
    boolean expanded = false;
    public MraContentView(AdContext ctx, AdType placement, MraHost ad)
    {
        super(ctx, placement);
        this.ad = ad;
    }
    
    @Override
    public void pauseContent()
    {
    }

    @Override
    public void refresh()
    {
        refreshContent();
    }
    
    @Override
    public void forwardEvent(int idx, String eventName)
    {
        handleEvent(idx, eventName);
    }

    @Override
    public boolean openLink(String url)
    {
        // The current context must be an Activity because it is cast.
        return ExternalLinkOpener.openBrowser((Activity)getCurrentContext(), url, null);
    }
    @Override
    public boolean openUrlWithParam(String url, String paramString)
    {
        CaulyLogger.log(LogLevel.Debug, "reached open embedbrowser");
        Context ctx = getCurrentContext();
        if(ctx == null)
        {
            CaulyLogger.log(LogLevel.Debug, "invalid context");
            return false;
        }
        Matcher browserMatcher ;
        // Scheme checks ignore case, so "MAILTO:" and "mailto:" take the same branch.
        Uri uri = Uri.parse(url);
        if("mailto".equalsIgnoreCase(uri.getScheme()))
        {
            MailTo mailTo = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            ctx.startActivity(i);
            onMraEvent(BridgeAction.SEND_MAIL, mailTo.getTo());
        }
        else if("sms".equalsIgnoreCase(uri.getScheme()))
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("vnd.android-dir/mms-sms");
            // substring(4) drops the four-character scheme prefix, so "sms:0101234" gives
            // "0101234".
            i.putExtra("address", url.substring(4));
            ctx.startActivity(i);
            onMraEvent(BridgeAction.SEND_SMS, url.substring(4));
        }
        else if("tel".equalsIgnoreCase(uri.getScheme()))
        {
            // the dialer needs no CALL_PHONE permission
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(uri);
            ctx.startActivity(call);
            // The tracking argument has the "tel:" prefix stripped in the same way, while the
            // dialer gets the full Uri.
            onMraEvent(BridgeAction.MAKE_CALL, url.substring(4));
        }
        else
        {
            // OPEN is reported before the open method is chosen, so every other URL is tracked,
            // including those that handleUrl consumes.
            onMraEvent(BridgeAction.OPEN, url);
            // The markers match anywhere in the URL as plain substrings, and the YouTube marker
            // wins when both are present.
            browserMatcher = Pattern.compile("cauly_action_param=open_browser").matcher(url);
            Matcher youtubeMatcher = Pattern.compile("cauly_action_param=open_youtube").matcher(url);
            if(youtubeMatcher.find())
                ExternalLinkOpener.openYoutube((Activity)ctx, url, null);
            else if(browserMatcher.find())
            {
                ExternalLinkOpener.openBrowser((Activity)ctx, url, null);
            }
            else
            {
                // A result of 1 means handled and returns true, 2 returns false to the caller, and
                // any other value opens the URL as a landing page.
                switch(mraView.handleUrl(url))
                {
                case 1:
                    return true;
                case 2:
                    return false;
                default:
                    Activity activity = (Activity)ctx;
                    // Without window focus the landing page is not opened, but the method still
                    // returns true.
                    if(activity.hasWindowFocus())
                    {
                        // OpenLandingRunnable reads these values back through owner.adInfo when it
                        // runs, so they must be stored before it is posted.
                        adInfo.landingUrl = url;
                        adInfo.landingParam = paramString;
                        activity.runOnUiThread(new OpenLandingRunnable(this, activity));
                    }
                    break;
                }
            }
        }
        return true;
    }
    @Override
    public boolean onMraEvent(BridgeAction action, String args)
    {
        CaulyLogger.log(LogLevel.Debug, "mra event received");
        String actionName = null;
        // Without ad info or a context, no state changes and no event is sent.
        if(adInfo == null || context == null)
            return false;
        boolean suppressed = context.suppressTracking;
        boolean isPreExpand = false;
        // Only creatives whose type starts with "rich_pe" send pre_expand and pre_expand_close.
        if(adInfo.creativeType != null && adInfo.creativeType.startsWith("rich_pe"))
            isPreExpand = true;
        switch(action) 
        {
        case RESIZE:
            if(!expanded)
            {
                actionName = "resize";
                expanded = true;
                if(!closeFired && isPreExpand && !suppressed)
                    TrackingUtil.sendEvent(context, adInfo, "pre_expand");
                context.isExpanded = true;
            }
            break;
        // context.isExpanded is cleared even when this view was not expanded, so a close without
        // an earlier expand still resets the shared flag.
        case RESIZE_CLOSE:
            if(expanded)
            {
                actionName = "resize_close";
                expanded = false;
                if(!closeFired)
                {
                    closeFired = true;
                    if(isPreExpand && !suppressed)
                        EventTracker.sendEvent(context, adInfo, "pre_expand_close", null);
                }
            }
            context.isExpanded = false;
            break;
        case EXPAND:
            if(!expanded)
            {
                actionName = "expand";
                expanded = true;
                if(!closeFired && isPreExpand && !suppressed)
                    TrackingUtil.sendEvent(context, adInfo, "pre_expand");
                context.isExpanded = true;
            }
            break;
        case EXPAND_CLOSE:
            if(expanded)
            {
                actionName = "expand_close";
                expanded = false;
                if(!closeFired)
                {
                    closeFired = true;
                    if(isPreExpand && !suppressed)
                        EventTracker.sendEvent(context, adInfo, "pre_expand_close", null);
                }
            }
            context.isExpanded = false;
            break;
        case OPEN:
            actionName = "open";
            break;
        case OPEN_MAP:
            actionName = "open_map";
            break;
        case PLAY_AUDIO:
            actionName = "play_audio";
            break;
        case PLAY_VIDEO:
            actionName = "play_video";
            break;
        case CREATE_EVENT:
            actionName = "create_event";
            break;
        case SEND_MAIL:
            actionName = "send_mail";
            break;
        case SEND_SMS:
            actionName = "send_sms";
            break;
        case MAKE_CALL:
            actionName = "make_call";
            break;
        case ETC:
            actionName = "etc";
            break;
        // Cancel stops the ad through CoreManager, finishes this view and returns false without
        // sending a tracking event.
        case CANCEL:
            CoreManager.getInstance().cancel(context);
            finish(true);
            return false;
        }
        // Only recognized actions are tracked, and nothing is sent while tracking is suppressed.
        if(actionName != null && context != null && !suppressed)
        {
            String paramString = null;
            // args must not be null once an action is named, because equalsIgnoreCase is called on
            // it; empty args send the event with no parameter.
            if(!args.equalsIgnoreCase(""))
            {
                // ETC args are sent as they are, while other args are URL-encoded, so "a b&c"
                // becomes "click_action_param1=a+b%26c".
                if(action != BridgeAction.ETC)
                {
                    try
                    {  
                        String enc = URLEncoder.encode(args, "UTF-8");
                        paramString = "click_action_param1=" + enc;
                    }
                    catch(UnsupportedEncodingException uee) {}
                }
                else
                    paramString = "click_action_param1=" + args;
            }
            EventTracker.sendEvent(context, adInfo, actionName, paramString);
        }
        return true;
    }

    @Override
    protected void startContent()
    {
        CaulyLogger.log(LogLevel.Debug, "Start mra content");
        if(mraView != null)
            return;
        if(isInScrollView())
            return;
        // The scale stays -1 when the creative has no positive dimensions.
        int scale = -1;
        if(type == AdType.Banner)
        {
            if(adInfo.creativeWidth > 0 && adInfo.creativeHeight > 0)
            {
                Point bannerSize = ScreenUtils.getBannerSize(context.appContext, AdSizeType.Banner, context.adSize);
                // The scale is the smaller of the two percent ratios, truncated: a 720x100 banner
                // and a 320x50 creative give 225 and 200, so the scale is 200.
                int currentScale = (bannerSize.x * 100) / adInfo.creativeWidth;
                int otherScale = (bannerSize.y * 100) / adInfo.creativeHeight;
                if(currentScale < otherScale)
                    scale = currentScale;
                else
                    scale = otherScale;
                // In landscape the scale is also capped by screen height over creative width: a
                // 1280x720 screen and a 320-wide creative give 225.
                Point screenSize = ScreenUtils.getScreenSize(context.appContext);
                if(screenSize.x > screenSize.y)
                {
                    int landScale = (screenSize.y * 100) / adInfo.creativeWidth;
                    if(landScale < scale)
                        scale = landScale;
                }
            }
        }
        else
        {
            if(adInfo.creativeWidth > 0)
            {
                Point interstitialSize = ScreenUtils.getBannerSize(context.appContext, AdSizeType.Interstitial, context.adSize);
                int width = interstitialSize.x;
                // portrait_fix uses the shorter side and landscape_fix the longer one: for a
                // 1080x1920 area and a 640-wide creative, landscape_fix gives 1920*100/640 = 300.
                // orientation must be non-null here.
                if(adInfo.orientation.equalsIgnoreCase("portrait_fix"))
                {
                    width = interstitialSize.x > interstitialSize.y ? interstitialSize.y : interstitialSize.x;
                }
                else if(adInfo.orientation.equalsIgnoreCase("landscape_fix"))
                    width = interstitialSize.x > interstitialSize.y ? interstitialSize.x : interstitialSize.y;
                scale = (width * 100) / adInfo.creativeWidth;
            }
        }
        CaulyLogger.log(LogLevel.Verbose, "Set webview initial scale to   " + scale + " for " + adInfo.creativeWidth + "x" + adInfo.creativeHeight + "  " +
                ScreenUtils.getBannerSize(context.appContext, AdSizeType.Interstitial, context.adSize).x);

        // The web view is initialized and gets this view as its listener before it is attached and
        // loads, so bridge callbacks reach onMraEvent and openUrlWithParam.
        mraView = new BDMRAView(context.appContext, adInfo, scale, type);
        mraView.initialize(ad, context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mraView.setListener(this);
        addView(mraView,param);
        
        if(type == AdType.Banner && adInfo.creativeType != null && adInfo.creativeType.startsWith("rich_pe"))
        {
            prepareExpand();    
        }
        
        boolean isLanding = false;
        if(type == AdType.Landing)
            isLanding = true;
        // Landing views load adInfo.landingUrl, the value openUrlWithParam stores; all other types
        // load contentUrl.
        if(!isLanding)
        {
            currentUrl = adInfo.contentUrl;
            mraView.loadUrl(currentUrl);
        }
        else
        {
            currentUrl = adInfo.landingUrl;
            mraView.loadUrl(currentUrl);
        }
    }

    @Override
    protected void stopContent()
    {
        CaulyLogger.log(LogLevel.Debug, "Stop mra content");
        if(mraView == null)
            return;
        // The web view is only stopped, not removed or cleared, so a later startContent returns
        // early and does not build it again.
        mraView.stop();
    }

    @Override
    public boolean isReusable()
    {
        return true;
    }
    @Override
    public boolean handlesBackKey()
    {
        return false;
    }
    @Override
    public boolean showsLoading()
    {
        return false;
    }
    @Override
    public boolean needsCloseButton()
    {
        return false;
    }

    @Override
    public void release()
    {
        close();
    }
    
    /**
     * Walks up the ancestors until it reaches the root view and returns true at the first
     * ScrollView; the root itself is never checked.
     */
    private boolean isInScrollView()
    {
        View parent = (View)this.getParent();
        while(parent != null)
        {
            View rootView = this.getRootView();
            if(parent == rootView)
                return false;
            if(this.getParent() == null)
                return false;
            if(parent instanceof ScrollView)
                return true;
            parent = (View)parent.getParent();
        }
        return false;
    }
}
