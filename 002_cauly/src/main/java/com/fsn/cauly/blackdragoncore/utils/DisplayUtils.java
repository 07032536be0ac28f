/*
 * Converts between dp and pixels, reads the default display's size, derives an ad's pixel size
 * from its placement and size mode, and measures window offsets. It also decides whether an
 * activity can take a forced orientation, locks the current one, and checks whether an ad view is
 * visible. Most methods return 0, an empty point or false for a null input instead of throwing;
 * supportsOrientation and lockOrientation cast the context to Activity, so they need one.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.closeview.AdPlacement;
import com.fsn.cauly.closeview.AdSizeMode;

public class DisplayUtils {

	public static int dpToPx(Context context, float dp) {
		if (context == null) {
			return 0;
		}
		// The product is truncated toward zero: 10dp at density 1.5 gives 15, and 10.5dp at 1.5
		// gives 15 (15.75 truncated).
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public static float pxToDp(Context context, int px) {
		if (context == null) {
			return 0f;
		}
		// Floating-point division, so 15px at density 2 gives 7.5.
		return px / context.getResources().getDisplayMetrics().density;
	}

	// X : Width
	// Y : Height
	public static Point getScreenSize(Context context) {
		if (context == null) {
			return new Point(0, 0);
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// Width and height come from the default display's metrics for its current orientation.
		display.getMetrics(metrics);
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static Point getAdSize(Context context, AdPlacement placement,
			AdSizeMode sizeMode) {
		Point size = getScreenSize(context);
		if (placement == AdPlacement.Banner) {
			if (sizeMode == AdSizeMode.Proportional) {
				// In Proportional mode a banner is a tenth of the longer side tall: 1080x1920
				// gives 192. Otherwise it is 48dp, which is 96 at density 2. Width stays the full
				// screen width, and non-banner placements get the whole screen.
				size.y = size.x < size.y ? size.y / 10 : size.x / 10;
			} else {
				size.y = dpToPx(context, 48);
			}
		}
		return size;
	}

	public static int getStatusBarHeight(Window window) {
		if (window == null) {
			return 0;
		}
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top of the window's visible display frame is the space taken above the app window,
		// reported here as the status bar height.
		return rect.top;
	}

	public static int getContentTopOffset(Window window) {
		if (window == null) {
			return 0;
		}
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		int status = rect.top;
		// Distance from the visible frame's top to the content view's top, clamped at zero; the
		// window must have a content view, because the lookup result is used directly.
		int offset = window.findViewById(Window.ID_ANDROID_CONTENT).getTop()
				- status;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	public static boolean supportsOrientation(Context context,
			int forcedOrientation) {
		if (context == null) {
			return false;
		}
		Activity activity = (Activity) context;
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getOrientation();
		Point size = getScreenSize(context);
		// The quick accept runs only at rotation 0 or 90. Portrait is accepted when width <
		// height, and landscape when width > height.
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {

			if (forcedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& size.x < size.y)
				return true;
			if (forcedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					&& size.x > size.y)
				return true;
		}

		try {
			PackageManager pm = activity.getPackageManager();
			ApplicationInfo applicationInfo = activity.getApplicationInfo();
			ActivityInfo activityInfo = pm.getActivityInfo(
					activity.getComponentName(), PackageManager.GET_ACTIVITIES);

			// Otherwise the activity must declare that it handles orientation, keyboard and
			// keyboardHidden changes itself, plus screenSize when it targets API 13 or later; a
			// missing flag or an unknown component gives false.
			int flags = ActivityInfo.CONFIG_ORIENTATION
					| ActivityInfo.CONFIG_KEYBOARD_HIDDEN
					| ActivityInfo.CONFIG_KEYBOARD;
			if (applicationInfo != null
					&& applicationInfo.targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				flags |= ActivityInfo.CONFIG_SCREEN_SIZE;
			}

			if ((activityInfo.configChanges & flags) != flags) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static void lockOrientation(Context context) {
		if (context == null) {
			return;
		}
		Activity activity = (Activity) context;
		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		int rotation = windowManager.getDefaultDisplay().getOrientation();
		Point size = getScreenSize(context);

		// Every branch of the switch overwrites it.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		// A square screen counts as portrait.
		boolean isLandscape = size.x > size.y;

		// Rotation together with the current shape picks a fixed orientation. For example,
		// rotation 270 on a landscape-shaped screen gives reverse landscape, and rotation 0 on a
		// portrait-shaped one gives portrait.
		switch (rotation) {
		case Surface.ROTATION_180: {
			if (isLandscape) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		}
		case Surface.ROTATION_90: {
			if (isLandscape) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			break;
		}
		case Surface.ROTATION_270: {
			if (isLandscape) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			break;
		}
		default: {
			if (isLandscape) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		}

		activity.setRequestedOrientation(orientation);
	}

	/**
	 * An ad counts as viewable only if its context is open, it has a view, that view is shown
	 * (when it is an Android View) and the screen is on; a null ctx.context skips the screen
	 * check.
	 */
	public static boolean isViewable(AdContext ctx) {
		if (ctx == null) {
			return false;
		}
		if (ctx.isClosed)
			return false;
		Object adView = ctx.getView();
		if (adView == null)
			return false;
		if (adView instanceof View) {
			View v = (View) adView;
			if (!v.isShown())
				return false;
		}
		if (ctx.context != null) {
			PowerManager pm = (PowerManager) ctx.context.getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn())
				return false;
		}
		return true;
	}

}
