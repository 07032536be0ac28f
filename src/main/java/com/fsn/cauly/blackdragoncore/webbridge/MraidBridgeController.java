/*
 * Connects an MRAID creative in a BDMRAView to native code. The page calls the
 * @JavascriptInterface methods, which parse their JSON. They pass view changes to the view's
 * handler as numbered messages with Bundle data, or report a bad call back with fireErrorEvent.
 * The native side answers through the confirm and fire methods, which build window.mraidview calls
 * carrying state, position and viewability. The VisibilityBridgeListener is given this controller,
 * so it can reach keepActive and viewability, and the two bridge scripts are loaded once per
 * process into static fields.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;
import com.fsn.cauly.blackdragoncore.controls.EventType;
import com.fsn.cauly.blackdragoncore.controls.ViewState;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.offerwall.AdItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MRAID bridge of a BDMRAView: the JavaScript object "MRAIDBridge" that the page scripts
 * assets/js/mraid_bridge.js and mraid.js (from the core module) call. Commands that change the
 * view go to the view's handler; links go to the host through the view (handler code 110).
 */
public class MraidBridgeController extends BridgeController {
	/**
	 * Static, so the scripts are read once for all controllers in the process; if either script is
	 * missing, the flag stays false and the next controller reads them again.
	 */
	private static boolean scriptsLoaded = false;
	private static String bridgeScript = null;
	private static String mraidScript = null;

	/** Whether the ad can be seen (mraid.isViewable()). */
	static class Viewability {
		/**
		 * False until confirmShow or a VISIBLE change; every viewable value sent to the page comes
		 * from here.
		 */
		boolean visible;
	}

	final Viewability viewability = new Viewability();
	/**
	 * Set while the view is moved for an expand, resize or close: the move takes it out of its
	 * window for a moment, which must not make the ad unviewable. The next showing clears it.
	 */
	boolean keepActive = false;
	/**
	 * Given this controller, so it can reach keepActive and viewability.
	 */
	private final StateListener visibilityListener = new VisibilityBridgeListener(this);

	public MraidBridgeController(BDMRAView view, AdContext hostContext) {
		super(view, hostContext.context);

		if (!scriptsLoaded) {
			String[] scripts = loadScripts("assets/js/mraid_bridge.js", "assets/js/mraid.js");
			if (scripts != null) {
				bridgeScript = scripts[0];
				mraidScript = scripts[1];
				scriptsLoaded = bridgeScript != null && mraidScript != null;
			}
		}
	}

	@Override
	public void initializeBridge(boolean isVoiceAd) {
		// The interface is added before the scripts run; Android exposes it to pages loaded after
		// the call.
		view.addJavascriptInterface(this, "MRAIDBridge");
		view.evaluateScript(bridgeScript);
		view.evaluateScript(mraidScript);
	}

	@Override
	public boolean initializeView(AdItem adItem) {
		// The page that starts now gets the scripts; initializeBridge ran them in the one before.
		sendScript(bridgeScript);
		sendScript(mraidScript);
		// An invalid position returns false before the change event, so the page gets none of its
		// properties.
		if (!isPositionValid(view.getDimension(ViewState.DEFAULT), view.getDimension(ViewState.MAX_SCREEN), adItem)) {
			return false;
		}
		// Calendar support needs both the read and the write permission, and tel needs CALL_PHONE;
		// sms, storePicture and inlineVideo are always reported true.
		boolean calendar = granted(Manifest.permission.READ_CALENDAR) && granted(Manifest.permission.WRITE_CALENDAR);
		sendScript("window.mraidview.fireChangeEvent({ placementType: '" + view.getContainerType()
				+ "', viewable: " + viewability.visible + ", " + screenProperties()
				+ ", supports: { sms: true, tel: " + granted(Manifest.permission.CALL_PHONE)
				+ ", calendar: " + calendar + ", storePicture: true, inlineVideo: true } });");
		return true;
	}

	private boolean granted(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static String position(Dimension d) {
		// For x 0, y 50, width 320 and height 50 this gives { x: 0, y: 50, width: 320, height: 50
		// }.
		return "{ x: " + d.x + ", y: " + d.y + ", width: " + d.width + ", height: " + d.height + " }";
	}

	private String screenProperties() {
		// Only the width and height of these two are sent; their x and y are left out.
		Dimension maxSize = view.getDimension(ViewState.MAX_SIZE);
		Dimension maxScreen = view.getDimension(ViewState.MAX_SCREEN);
		return "currentPosition: " + position(view.getViewDimension())
				+ ", defaultPosition: " + position(view.getDimension(ViewState.DEFAULT))
				+ ", maxSize: { width: " + maxSize.width + ", height: " + maxSize.height + " }"
				+ ", screenSize: { width: " + maxScreen.width + ", height: " + maxScreen.height + " }";
	}

	private void send(int what, Bundle data) {
		// obtainMessage ties the message to the view's handler, which receives the code and the
		// Bundle.
		Message msg = view.handler.obtainMessage(what);
		msg.setData(data);
		view.handler.sendMessage(msg);
	}

	/****************************************************************************
	 * Page -> native (mraid_bridge.js)
	 ****************************************************************************/

	@Override
	@JavascriptInterface
	public void activate(String event) {
		CaulyLogger.log(LogLevel.Verbose, "activate bridge called with event:" + event);
		// Matched without regard to case; any other event is only logged.
		if ("loadingCompleted".equalsIgnoreCase(event)) {
			// 101: loading completed
			view.handler.sendEmptyMessage(101);
		}
	}

	@Override
	@JavascriptInterface
	public void close() {
		CaulyLogger.log(LogLevel.Verbose, "close bridge called");
		keepActive = true;
		// 104: close
		view.handler.sendEmptyMessage(104);
	}

	/**
	 * expandProperties plus "url": width and height (0 or less: the most the view may take),
	 * useCustomClose, isModal and the other fields of BDMRAView.ExpandProperties.
	 */
	@Override
	@JavascriptInterface
	public void expand(String expandJSON) {
		CaulyLogger.log(LogLevel.Verbose, "expand bridge called with " + expandJSON);
		try {
			JSONObject json = new JSONObject(expandJSON);
			// The same JSON is read twice, once for the size and once for the expand properties.
			Dimension dimension = (Dimension) parseParams(json, Dimension.class);
			BDMRAView.ExpandProperties properties = (BDMRAView.ExpandProperties) parseParams(json,
					BDMRAView.ExpandProperties.class);
			// If either side is 0 or less, both sides take the max size: width 0 and height 300
			// with a max of 360 by 640 become 360 by 640.
			if (dimension.width <= 0 || dimension.height <= 0) {
				Dimension maxSize = view.getDimension(ViewState.MAX_SIZE);
				dimension.width = maxSize.width;
				dimension.height = maxSize.height;
			}
			Bundle data = new Bundle();
			data.putParcelable("dimension", dimension);
			// Null when the page gave no url.
			data.putString("url", json.optString("url", null));
			data.putParcelable("properties", properties);
			// Set only after parsing succeeds, so a rejected expand leaves it as it was.
			keepActive = true;
			// 106: expand
			send(106, data);
		} catch (Exception e) {
			// Any failure, from the JSON or from parseParams, goes to the page as an error for the
			// expand action, and no message is sent.
			fireErrorEvent("Invalid expand properties: " + expandJSON, "expand");
		}
	}

	/** resizeProperties: width, height, offsetX, offsetY, allowOffscreen. */
	@Override
	@JavascriptInterface
	public void resize(String resizeJSON) {
		CaulyLogger.log(LogLevel.Verbose, "resize bridge called with " + resizeJSON);
		try {
			Bundle data = new Bundle();
			// Unlike expand, no size is filled in here; the properties go to the handler as
			// parsed.
			data.putParcelable("properties", (BDMRAView.ResizeProperties) parseParams(new JSONObject(resizeJSON),
					BDMRAView.ResizeProperties.class));
			keepActive = true;
			// 105: resize
			send(105, data);
		} catch (Exception e) {
			fireErrorEvent("Invalid resize properties: " + resizeJSON, "resize");
		}
	}

	/** The host opens the link (mailto:, sms:, tel: and web links) and logs the click. */
	@Override
	@JavascriptInterface
	public void open(String url) {
		CaulyLogger.log(LogLevel.Verbose, "open bridge called with url:" + url);
		Bundle data = new Bundle();
		// The url is passed on as given, with no check.
		data.putString("url", url);
		// 110: a link for the host
		send(110, data);
	}

	/** orientationProperties: allowOrientationChange, forceOrientation. */
	@Override
	@JavascriptInterface
	public void setOrientationProperty(String orientationJSON) {
		try {
			JSONObject json = new JSONObject(orientationJSON);
			Bundle data = new Bundle();
			// Missing fields default to allowing orientation changes and forcing none.
			data.putBoolean("alloworient", json.optBoolean("allowOrientationChange", true));
			data.putString("forceorient", json.optString("forceOrientation", "none"));
			// 109: orientation
			send(109, data);
		} catch (JSONException e) {
			// Only bad JSON is caught here.
			fireErrorEvent("Invalid orientation properties: " + orientationJSON, "setOrientationProperties");
		}
	}

	/** Plays the video over the whole content area. */
	@Override
	@JavascriptInterface
	public void playVideo(String url) {
		CaulyLogger.log(LogLevel.Verbose, "playVideo bridge called with url:" + url);
		Dimension dimension = new Dimension();
		// MATCH_PARENT on both sides makes the player fill its parent.
		dimension.width = dimension.height = ViewGroup.LayoutParams.MATCH_PARENT;
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putParcelable("dimension", dimension);
		// Default player properties; the page cannot pass any here.
		data.putParcelable("properties", new BDMRAView.PlayerProperties());
		// 108: play video
		send(108, data);
	}

	/**
	 * The picture is fetched here, off the UI thread; then the user is asked whether to save it
	 * (SaveFileClickListener -> saveFile).
	 */
	@Override
	@JavascriptInterface
	public void storePicture(String pictureURL) {
		CaulyLogger.log(LogLevel.Verbose, "storePicture bridge called with url:" + pictureURL);
		final File picture;
		try {
			// The file is named after the URL's last path segment, or picture when the URL has
			// none.
			String name = Uri.parse(pictureURL).getLastPathSegment();
			File dir = new File(context.getCacheDir(), "pictures");
			// If the folder cannot be made, opening the file below fails with an IOException,
			// which the catch turns into the page's error.
			dir.mkdirs();
			picture = new File(dir, name == null ? "picture" : name);
			InputStream in = new URL(pictureURL).openStream();
			try {
				copy(in, picture);
			} finally {
				// Closed even when the copy fails.
				in.close();
			}
		} catch (IOException e) {
			fireErrorEvent("The picture could not be loaded: " + pictureURL, "storePicture");
			return;
		}
		// The dialog is built through the view's handler rather than on the bridge thread this
		// method runs on.
		view.handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setMessage("Save this picture to the device?")
						.setPositiveButton("Save", new SaveFileClickListener(MraidBridgeController.this, picture.getPath()))
						.setNegativeButton("Cancel", new DismissClickListener(MraidBridgeController.this))
						.create().show();
			}
		});
	}

	/** Copies a picture that storePicture fetched into the device's Pictures folder. */
	void saveFile(String path) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// An existing folder skips mkdirs; only a folder that is neither there nor creatable
		// fails.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// Takes the cached copy's name; a file of that name already there is overwritten.
		File target = new File(dir, new File(path).getName());
		InputStream in = new FileInputStream(path);
		try {
			copy(in, target);
		} finally {
			in.close();
		}
		// The media scan makes the saved picture show up in gallery apps.
		MediaScannerConnection.scanFile(context, new String[] { target.getPath() }, null, null);
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read gives -1 only at the end of the stream, so a 0-byte read just loops again.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The output is always closed; closing the input is left to the caller.
			out.close();
		}
	}

	/**
	 * The event: summary, description, location, start and end (ms; mraid.js turns the creative's
	 * dates into them). Several calendars: the user chooses one (ListItemClickListener -> handle).
	 */
	@Override
	@JavascriptInterface
	public void createCalendarEvent(final String eventJSON) {
		CaulyLogger.log(LogLevel.Verbose, "createCalendarEvent bridge called with " + eventJSON);
		// Without both permissions the page gets an error and nothing is parsed or shown.
		if (!granted(Manifest.permission.READ_CALENDAR) || !granted(Manifest.permission.WRITE_CALENDAR)) {
			fireErrorEvent("No calendar permission", "createCalendarEvent");
			return;
		}
		try {
			JSONObject event = new JSONObject(eventJSON);
			// Read only as a check: a missing or non-numeric start throws and ends the call with
			// an error.
			event.getLong("start");
			// The event is reported before any calendar is chosen or the insert is done.
			view.sendEvent(EventType.CREATE_EVENT, event.optString("summary"));
		} catch (JSONException e) {
			fireErrorEvent("Invalid calendar event: " + eventJSON, "createCalendarEvent");
			return;
		}
		// The calendar choice runs through the view's handler, with the raw JSON passed on for
		// handle to read again.
		view.handler.post(new Runnable() {
			public void run() {
				chooseCalendar(eventJSON, null, null);
			}
		});
	}

	/** Inserts the event (the JSON that createCalendarEvent was given) into calendar id. */
	public void handle(int id, String eventJSON, String eventTitle, String eventBody) {
		try {
			JSONObject event = new JSONObject(eventJSON);
			// Parsed again from the string that the choice carried.
			long start = event.getLong("start");
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, id);
			values.put(Events.TITLE, event.optString("summary"));
			values.put(Events.DESCRIPTION, event.optString("description"));
			values.put(Events.EVENT_LOCATION, event.optString("location"));
			values.put(Events.DTSTART, start);
			// Without an end, the event lasts one hour: start 1 000 000 gives end 4 600 000.
			values.put(Events.DTEND, event.optLong("end", start + 60 * 60 * 1000));
			// The device's current zone is stored with the event.
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			context.getContentResolver().insert(Events.CONTENT_URI, values);
			Toast.makeText(context, "Event added to calendar", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			fireErrorEvent("Invalid calendar event: " + eventJSON, "createCalendarEvent");
		}
	}

	/** No speech recognizer is started for MRAID creatives, so there is none to cancel. */
	@Override
	public void cancelRecognizer() {
		CaulyLogger.log(LogLevel.Verbose, "cancelRecognizer bridge called");
	}

	/****************************************************************************
	 * Native -> page
	 ****************************************************************************/

	@Override
	public void fireStateChangeEvent(String state) {
		fireStateChangeEvent(state, null);
	}

	@Override
	public void fireStateChangeEvent(String state, String properties) {
		// state and properties are put in as given, so 'resized' with a position gives
		// fireChangeEvent({ state: 'resized', currentPosition: { ... } }).
		view.evaluateScript("window.mraidview.fireChangeEvent({ state: '" + state + "'"
				+ (properties == null ? "" : ", " + properties) + " });");
	}

	@Override
	public void fireErrorEvent(String message, String action) {
		// Backslashes are doubled before quotes are escaped, so it's becomes it\'s and the added
		// backslash is not doubled again.
		sendScript("window.mraidview.fireErrorEvent('" + message.replace("\\", "\\\\").replace("'", "\\'")
				+ "', '" + action + "');");
	}

	@Override
	public void loadingCompleted() {
		view.evaluateScript("window.mraidview.loadingCompleted();");
	}

	@Override
	public void confirmShow() {
		// Showing makes the ad viewable and puts it in the default state in one event.
		viewability.visible = true;
		fireStateChangeEvent("default", "viewable: true");
	}

	@Override
	public void confirmHide() {
		// The listener is told first, so the hidden event carries whatever viewability it left.
		visibilityListener.onStateChanged();
		fireStateChangeEvent("hidden", "viewable: " + viewability.visible);
	}

	@Override
	public void confirmClose(ViewState closeInfo) {
		// A close reports the default state with the view's position after the close.
		fireStateChangeEvent("default", "currentPosition: " + position(view.getViewDimension()));
	}

	@Override
	public void confirmResize() {
		fireStateChangeEvent("resized", "currentPosition: " + position(view.getViewDimension()));
	}

	@Override
	public void confirmExpand() {
		fireStateChangeEvent("expanded", "currentPosition: " + position(view.getViewDimension()));
	}

	@Override
	public void confirmScreenChange() {
		// Sends fresh positions and sizes without a state, for example after the screen changed.
		sendScript("window.mraidview.fireChangeEvent({ " + screenProperties() + " });");
	}

	@Override
	public void onVisibilityChanged(int flag) {
		if (flag == View.VISIBLE) {
			viewability.visible = true;
			keepActive = false;
		} else {
			// Any other flag goes to the listener, and the viewable value sent below is whatever
			// it leaves.
			visibilityListener.onStateChanged(false);
		}
		view.evaluateScript("window.mraidview.fireChangeEvent({ viewable: " + viewability.visible + " });");
	}

	@Override
	public void showAlert(String message) {
		// The message is only logged; no dialog is shown.
		CaulyLogger.log(LogLevel.Verbose, "showAlert bridge called with message:" + message);
	}

	/****************************************************************************
	 * Not in MRAID: the ORMMA forms of the commands, device events and the keyboard
	 ****************************************************************************/

	@Override public void deactivate(String localEvent) { }
	@Override public void hide() { }
	@Override public void show() { }
	@Override public void resize(int width, int height) { }
	@Override public void expand(String dimensionJSON, String url, String properties) { }
	@Override public void open(String url, boolean isBackBtnEnabled, boolean isFwdBtnEnabled, boolean isRefreshBtnEnabled) { }
	@Override public void openMap(String url, boolean isFullscreen) { }
	@Override public void playAudio(String url, String dimensionJSON, String properties) { }
	@Override public void playVideo(String url, String dimensionJSON, String properties) { }
	@Override public void createEvent(String date, String eventTitle, String eventBody) { }
	@Override public void makeCall(String number) { }
	@Override public void sendMail(String recipient, String subject, String body) { }
	@Override public void sendSMS(String recipient, String body) { }
	@Override public void onKeyboardChange(boolean visibility) { }
	@Override public void stopAllMonitors() { }
}
