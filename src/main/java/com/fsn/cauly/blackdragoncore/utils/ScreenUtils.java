/*
 * Static helpers for ad layout: density conversions, display size in pixels, banner size, status
 * and navigation bar heights, and the content offset below the visible frame top. Two methods cast
 * the given Context to Activity, one to test whether an orientation is usable and one to lock the
 * current orientation. isAdViewable combines the ad context's closed flag, whether its view is
 * shown, and the screen power state into one answer. Methods given a null Context or Window return
 * zero or false, or do nothing, instead of throwing.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fsn.cauly.offerwall.AdContext;
import com.fsn.cauly.offerwall.AdPlacement;
import com.fsn.cauly.offerwall.ScaleMode;

public class ScreenUtils {
	
	public static int dpToPx(Context context, float dp) {
		if ( context == null )
			return 0;
		
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero: 48 dp at density 1.5 gives 72 px, and 10.5 dp at 1.5
		// gives 15 px (15.75 truncated).
		int px = (int) (dp * scale);
		return px;
	}
	
	public static float pxToDp(Context context, int px) {
		if ( context == null )
			return 0;
		float scale = context.getResources().getDisplayMetrics().density;
		// Keeps the fraction; 100 px at density 2.0 gives 50.0 dp, and 3 px at 2.0 gives 1.5.
		float dp = px / scale;
		return dp;
	}
	
	public static Point getScreenSize(Context context) {
		
		if ( context == null )
			return new Point (0, 0);
		
		// use of pixel
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;
		return new Point(w, h);
	}

	public static int getScreenWidth(Context context) {
		if ( context == null )
			return 0;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		if ( context == null )
			return 0;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		return displayMetrics.heightPixels;
	}

	public static Point getBannerSize(Context context, AdPlacement placement, ScaleMode mode) {
		Point pt = getScreenSize(context);
		if ( placement == AdPlacement.Banner ) {
			if ( mode == ScaleMode.Proportional ) {
				// Proportional banners are a tenth of the longer side, so a 1080x1920 screen gives
				// a height of 192; other modes fix the height at 48 dp. The width stays the full
				// screen width, and non-banner placements get the whole screen size.
				pt.y = pt.x < pt.y ? pt.y / 10 : pt.x / 10;
			} else {
				pt.y = dpToPx (context, 48.0f);
			}
		}
		return pt;
	}

	public static int getStatusBarHeight(Window window) {
		if ( window == null )
			return 0;

		Rect r = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(r);
		// The top of the visible display frame is taken as the status bar height, so the result is
		// 0 when that frame starts at the window's top edge.
		return r.top;
	}

	/** Height of the navigation bar at the bottom of the window; 0 without one or a null window. */
	public static int getNavigationBarHeight(Window window) {
		if ( window == null )
			return 0;
		WindowInsets insets = window.getDecorView().getRootWindowInsets();
		// getRootWindowInsets is null while the decor view is not attached to a window, which also
		// yields 0.
		return insets == null ? 0 : insets.getSystemWindowInsetBottom();
	}
	
	public static int getContentOffset(Window window) {
		if ( window == null )
			return 0;

		Rect r = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(r);
		int offset = r.top;
		
		// Distance from the visible frame's top to the content view's top (relative to its
		// parent), clamped at 0. For example, a frame top of 0 and a content top of 56 give 56,
		// and a negative difference becomes 0.
		offset = window.findViewById(android.R.id.content).getTop() - offset;
		if ( offset < 0 )
			offset = 0;
		return offset;
	}
	
	public static boolean supportsOrientation(Context context, int orientation) {
		if ( context == null )
			return false;
		
		// 1. check current screen orientation
		Activity activity = (Activity) context;
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getOrientation();
		Point size = getScreenSize(context);
		// First test: when the display reports rotation 0 or 90 and the pixel shape already
		// matches the requested portrait or landscape orientation, the orientation is accepted
		// without reading the manifest.
		if ( rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90 ) {
			if ( orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && size.x < size.y )
				return true;
			if ( orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && size.x > size.y )
				return true;
		}
		
		// 2. check available orientation
		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo ai = activity.getApplicationInfo();
			ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(),
					PackageManager.GET_ACTIVITIES);
			
			// Otherwise the activity must declare that it handles orientation, keyboard and
			// keyboardHidden changes itself, plus screenSize when the app targets API 13 or later.
			// Every required flag must be present, so lacking any one returns false.
			int configFlags = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
					| ActivityInfo.CONFIG_KEYBOARD;
			if (ai != null && ai.targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2)
				configFlags |= ActivityInfo.CONFIG_SCREEN_SIZE;
			if ( ( activityInfo.configChanges & configFlags ) == configFlags )
				return true;
			else
				return false;
		} catch ( NameNotFoundException ex ) {
			// An activity the package manager cannot find counts as unsupported.
			return false;
		}
	}
	
	public static void lockCurrentOrientation(Context context) {
		if ( context == null )
			return;

		Activity activity = (Activity)context;
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int rotation = display.getOrientation();
		Point size = getScreenSize (context);
		boolean isLandscape = size.x > size.y;
		int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Rotation plus pixel shape choose a fixed orientation. For example, rotation 90 on a
		// wider-than-tall screen locks LANDSCAPE, rotation 270 on a tall screen locks PORTRAIT,
		// and rotation 0 picks LANDSCAPE or PORTRAIT by shape alone.
		switch ( rotation ) {
		case Surface.ROTATION_90 :
			screenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_180 :
			screenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_270 :
			screenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			screenOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		activity.setRequestedOrientation (screenOrientation);		
	}
	
	public static boolean isAdViewable(AdContext adContext) {
		
		if ( adContext == null )
			return false;
		
		// 1. window check.
		if ( adContext.isClosed )
			return false;
		
		// 2. api check.
		Object adView = adContext.getView();
		// Each check can only reject: a closed context, a null view, a View that is not shown, or
		// a screen that is off. An object that is not a View skips the shown check.
		if ( adView == null )
			return false;
		
		// 3. view check
		if ( adView instanceof View ) {
			// isShown is false when this view or any ancestor is not visible, or when the view is
			// not attached to a window.
			if ( !((View)adView).isShown() )
				return false;
		}
		
		// 4. screen check.
		if ( adContext.context != null ) {
			// The check is skipped when the ad context holds no Context, so a device with its
			// screen off can still report the ad as viewable.
			if ( !((PowerManager) adContext.context.getSystemService (Context.POWER_SERVICE)).isScreenOn () )
				return false;
		}
		return true;
	}
}
