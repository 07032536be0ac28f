/*
 * Connects an ad web view to device features through an object that page script calls as
 * "ORMMABridge". Page script calls activate and deactivate to start or stop the network,
 * orientation, sensor and location monitors. Action methods either start Android activities
 * (dialer, mail, SMS, browser, map) or post numbered messages to the view's handler for show,
 * hide, close, resize, expand and media playback. Monitor callbacks come back through the listener
 * methods and are pushed into the page as window.ormmaview.fireChangeEvent scripts. The two asset
 * scripts are loaded once into static fields shared by every instance, and visibility changes
 * pause or resume all monitors together.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.EventType;
import com.fsn.cauly.blackdragoncore.controls.ViewState;
import com.fsn.cauly.blackdragoncore.devicemonitor.BDNetworkMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.BDOrientationMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.LocationListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.LocationMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.SensorMonitorListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.OrientationSensorMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.NetworkListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.OrientationListener;
import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.offerwall.AdItem;

import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the monitor listener interfaces so that the monitors built in the constructor call
 * back into this same instance, which turns each callback into a page script.
 */
public class OrmmaBridge extends BridgeController implements NetworkListener, OrientationListener,
		SensorMonitorListener, LocationListener {
	/**
	 * Shared by all instances and set only when both scripts were read, so a failed or partial
	 * load is tried again by the next constructor.
	 */
	private static boolean scriptsLoaded = false;

	/**
	 * Text of assets/js/ormma_bridge.js, run before ormmaScript in both initializeBridge and
	 * initializeView.
	 */
	private static String bridgeScript = null;
	private static String ormmaScript = null;

	/**
	 * Each monitor is created with this bridge as its listener but is not started here; activate
	 * starts them one by one by event name.
	 */
	private BDNetworkMonitor networkMonitor;
	private BDOrientationMonitor orientationMonitor;
	private OrientationSensorMonitor motionMonitor;
	private LocationMonitor locationMonitor;

	/**
	 * Gate checked by fireStateChangeEvent and flipped by the "stateChange" event in activate and
	 * deactivate. It starts true, so state events reach the page before it asks for them.
	 */
	private boolean stateChangeEnabled = true;

	public OrmmaBridge(BDMRAView bdMraid, Context context) {
		super(bdMraid, context);
		this.networkMonitor = new BDNetworkMonitor(context, this);
		this.orientationMonitor = new BDOrientationMonitor(context, this);
		this.motionMonitor = new OrientationSensorMonitor(context, this);
		this.locationMonitor = new LocationMonitor(context, this);

		// Only the first construction that succeeds reads the assets; later instances reuse the
		// static text.
		if (!scriptsLoaded) {
			// The returned array follows the order of the paths given, so index 0 is the bridge
			// script and index 1 the ormma script.
			String[] scripts = loadScripts("assets/js/ormma_bridge.js", "assets/js/ormma.js");
			if (scripts != null) {
				bridgeScript = scripts[0];
				ormmaScript = scripts[1];

				// If either script is null the flag stays false, and the next instance loads both
				// again.
				if (bridgeScript != null && ormmaScript != null)
					scriptsLoaded = true;
			}
		}
	}

	/****************************************************************************
	 * Notify Webview Functions
	 ****************************************************************************/

	@Override
	@JavascriptInterface
	public void fireStateChangeEvent(String state) {
		// Passing null properties makes the event object carry only the state key.
		fireStateChangeEvent(state, null);
	}

	@Override
	@JavascriptInterface
	public void fireStateChangeEvent(String state, String properties) {
		// Dropped entirely while state events are deactivated or when state is null. Properties
		// are raw object-literal members appended after the state. For example, state "resized"
		// with "size: { width: 320, height: 50}" gives fireChangeEvent({ state: 'resized', size: {
		// width: 320, height: 50} }).
		if (stateChangeEnabled && state != null) {
			if (properties == null)
				view.evaluateScript("window.ormmaview.fireChangeEvent({ state: '"
						+ state + "' });");
			else
				view.evaluateScript("window.ormmaview.fireChangeEvent({ state: '"
						+ state + "', " + properties + " });");
		}
	}

	@Override
	@JavascriptInterface
	public void fireErrorEvent(String message, String action) {
		// Both arguments are wrapped in single quotes as JavaScript string literals. This goes
		// through sendScript, whereas state events call view.evaluateScript directly.
		String script = "ormmaview.fireErrorEvent('" + message + "', '" + action + "');";
		sendScript(script);
	}

	/****************************************************************************
	 * Bridge Initialization
	 ****************************************************************************/

	@Override
	public void initializeBridge(boolean isVoiceAd) {
		// After this, page script reaches the @JavascriptInterface methods below as
		// ORMMABridge.name(...).
		view.addJavascriptInterface(this, "ORMMABridge");
		// The bridge script runs first and the ormma script second, the same order initializeView
		// uses.
		view.evaluateScript(bridgeScript);
		view.evaluateScript(ormmaScript);
	}

	@Override
	public boolean initializeView(AdItem adItem) {
		// The page that starts now gets the scripts; initializeBridge ran them in the one before.
		sendScript(bridgeScript);
		sendScript(ormmaScript);
		// DEFAULT supplies both the current size and defaultPosition in the event below, MAX_SIZE
		// supplies maxSize, and MAX_SCREEN supplies screenSize.
		BDMRAView.Dimension maxSize = view
				.getDimension(ViewState.MAX_SIZE);
		BDMRAView.Dimension maxScreen = view
				.getDimension(ViewState.MAX_SCREEN);
		BDMRAView.Dimension defaultPos = view
				.getDimension(ViewState.DEFAULT);

		// Returning false here sends no change event at all, so the page never receives its
		// initial size or feature state.
		if (!isPositionValid(defaultPos, maxScreen, adItem)) {
			return false;
		}

		// One change event carries the whole initial state. A default position of 320 by 50 at (0,
		// 0) yields size: { width: 320, height: 50 } and defaultPosition: { x:0, y: 0, width: 320,
		// height: 50 }. Orientation is inserted unquoted as a number, and the supports array comes
		// last.
		String script = "window.ormmaview.fireChangeEvent({ network: '"
				+ networkMonitor.getNetworkType() + "'," + " size: { width: "
				+ defaultPos.width + ", height: " + defaultPos.height
				+ " } ," + " maxSize: { width: " + maxSize.width
				+ ", height: " + maxSize.height + " } ,"
				+ " screenSize: { width: " + maxScreen.width + ", height: "
				+ maxScreen.height + " } ," + " defaultPosition: { x:"
				+ defaultPos.x + ", y: " + defaultPos.y + ", width: "
				+ defaultPos.width + ", height: " + defaultPos.height + " },"
				+ " orientation: " + orientationMonitor.getOrientation() + ","
				+ buildSupportedFeatures() + " });";

		sendScript(script);
		return true;
	}

	/**
	 * Builds the text of a JavaScript supports array. The base features are always listed;
	 * location, sms, phone and calendar are added only when the app holds the matching
	 * permissions, and the array always ends with video and audio. With only CALL_PHONE granted it
	 * ends "'email', 'phone', 'video', 'audio' ]".
	 */
	private String buildSupportedFeatures() {
		String supportedFeatures = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'shake', 'tilt', 'heading', 'network', 'map', 'email'";
		// Either the coarse or the fine location permission is enough to advertise location.
		if ((context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				|| (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			supportedFeatures = supportedFeatures + ", 'location'";
		}
		if (context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			supportedFeatures = supportedFeatures + ", 'sms'";
		}
		if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			supportedFeatures = supportedFeatures + ", 'phone'";
		}
		// Calendar needs both write and read permission, the same pair that createEvent checks
		// before acting.
		if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
				context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			supportedFeatures = supportedFeatures + ", 'calendar'";
		}
		supportedFeatures = supportedFeatures + ", 'video', 'audio' ]";

		return supportedFeatures;
	}

	/****************************************************************************
	 * JS Bridge Functions
	 ****************************************************************************/

	@Override
	@JavascriptInterface
	public void activate(String event) {
		CaulyLogger.log(LogLevel.Verbose,
				"activate bridge called with event:" + event);

		// Event names are compared ignoring case, and a name that matches no branch does nothing.
		if (event.equalsIgnoreCase("stateChange")) {
			stateChangeEnabled = true;
		} else if (event.equalsIgnoreCase("networkChange")) {
			networkMonitor.startMonitoring();
		} else if (event.equalsIgnoreCase("orientationChange")) {
			orientationMonitor.startMonitoring();
		} else if (event.equalsIgnoreCase("headingChange")) {
			// Heading, tilt and shake are three separate switches on the same motion monitor, so
			// each can be stopped on its own in deactivate.
			motionMonitor.startOrientation();
		} else if (event.equalsIgnoreCase("tiltChange")) {
			motionMonitor.startAccelerometer();
		} else if (event.equalsIgnoreCase("shake")) {
			motionMonitor.startShakeDetection();
		} else if (event.equalsIgnoreCase("locationChange")) {
			// When start fails, the permission check picks which of two error events the page
			// receives; when start succeeds, nothing is sent here.
			if (!locationMonitor.start()) {
				if (!locationMonitor.hasPermission()) {
					String script = "ormmaview.fireErrorEvent('noPermissionLocationService', 'noPermissionLocationService');";
					sendScript(script);
				} else {
					String script = "ormmaview.fireErrorEvent('unknownErrorLocationService', 'unknownErrorLocationService');";
					sendScript(script);
				}
			}
		} else if (event.equalsIgnoreCase("loadingCompleted")) {
			// The view is checked for null here, but the other branches of this method do not
			// check it.
			if (view != null) {
				// 101: loading completed
				view.handler
						.sendEmptyMessage(101);
			}

		}
	}

	@Override
	@JavascriptInterface
	public void deactivate(String event) {
		CaulyLogger.log(LogLevel.Verbose,
				"deactivate bridge called with event:" + event);

		// Mirrors activate branch for branch. Turning off stateChange also silences the confirm*
		// methods, since they all go through fireStateChangeEvent. "loadingCompleted" has no
		// counterpart here.
		if (event.equalsIgnoreCase("stateChange")) {
			stateChangeEnabled = false;
		} else if (event.equalsIgnoreCase("networkChange")) {
			networkMonitor.stopMonitoring();
		} else if (event.equalsIgnoreCase("orientationChange")) {
			orientationMonitor.stopMonitoring();
		} else if (event.equalsIgnoreCase("headingChange")) {
			motionMonitor.stopOrientation();
		} else if (event.equalsIgnoreCase("tiltChange")) {
			motionMonitor.stopAccelerometer();
		} else if (event.equalsIgnoreCase("shake")) {
			motionMonitor.stopShakeDetection();
		} else if (event.equalsIgnoreCase("locationChange")) {
			locationMonitor.stop();
		}
	}

	@Override
	@JavascriptInterface
	public void showAlert(final String message) {
		// Only logs the message; nothing is shown to the user.
		CaulyLogger.log(LogLevel.Verbose,
				"showAlert bridge called with message:" + message);
	}

	@Override
	@JavascriptInterface
	public void createEvent(final String date, final String eventTitle,
			final String eventBody) {
		CaulyLogger.log(LogLevel.Verbose,
				"createEvent bridge called with time:" + date + " title:" + eventTitle
						+ " body:" + eventBody);
		// The method reposts itself to the view's queue and returns, so every later step runs on
		// the main thread. The logging above therefore happens twice for a call made off the main
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// called on the page's JS thread: the chooser dialog and the toasts need the main thread
			view.post(new Runnable() { public void run() { createEvent(date, eventTitle, eventBody); } });
			return;
		}
		// Without both calendar permissions it returns silently: no event is reported and no
		// chooser appears.
		if (!((context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) && (context
				.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED))) {
			return;
		}
		// The event is reported to the view before the calendar is chosen, so it is sent even if
		// the user then adds nothing.
		view.sendEvent(EventType.CREATE_EVENT, eventTitle);
		chooseCalendar(date, eventTitle, eventBody);
	}

	/**
	 * Inserts one calendar event plus a 15-minute alert reminder for it, then shows a toast. The
	 * date argument is epoch milliseconds as a decimal string.
	 */
	public final void handle(final int calendarId, final String date,
			final String eventTitle, final String eventBody) {
		ContentResolver contentResolver = context.getContentResolver();
		// A date string that is not numeric throws NumberFormatException out of this method, since
		// nothing here catches it.
		long startTime = Long.parseLong(date);
		// The event always lasts one hour: 1*60*60*1000 = 3,600,000 ms. A start of 1,000,000 gives
		// an end of 4,600,000.
		long endTime = startTime + 1 * 60 * 60 * 1000;

		ContentValues eventValues = new ContentValues();
		eventValues.put("calendar_id", calendarId);
		eventValues.put("title", eventTitle);
		eventValues.put("description", eventBody);
		eventValues.put("dtstart", startTime);
		// hasAlarm 1 marks the event as having a reminder, matching the reminder row inserted
		// below.
		eventValues.put("hasAlarm", 1);
		eventValues.put("dtend", endTime);
		// The event is stored in the device's default time zone ID.
		eventValues.put("eventTimezone", TimeZone.getDefault().getID());
		Uri eventsUri;
		// Build.VERSION.SDK is the API level as a string, parsed to an int to compare against
		// FROYO (API level 8).
		String androidVersion = Build.VERSION.SDK;
		Uri eventUri = null;
		// API level 8 and above use the com.android.calendar authority; older devices use the
		// calendar authority. The reminder insert below repeats the same choice.
		if (Integer.parseInt(androidVersion) >= Build.VERSION_CODES.FROYO) {
			eventsUri = Uri.parse("content://com.android.calendar/events");
			eventUri = contentResolver.insert(eventsUri, eventValues);
		} else {
			eventsUri = Uri.parse("content://calendar/events");
			eventUri = contentResolver.insert(eventsUri, eventValues);
		}

		// A null URI means the insert failed. In that case no reminder is added, but the toast
		// below still appears.
		if (eventUri != null) {
			// The last path segment of the returned URI is the new row id; for example, a URI
			// ending in /events/42 gives event_id 42.
			long eventId = Long.parseLong(eventUri.getLastPathSegment());
			// Reminder 15 minutes before the event
			ContentValues reminderValues = new ContentValues();
			reminderValues.put("event_id", eventId);
			reminderValues.put("method", CalendarContract.Reminders.METHOD_ALERT);
			reminderValues.put("minutes", 15);

			if (Integer.parseInt(androidVersion) >= Build.VERSION_CODES.FROYO) {
				contentResolver.insert(
						Uri.parse("content://com.android.calendar/reminders"),
						reminderValues);
			} else {
				contentResolver.insert(
						Uri.parse("content://calendar/reminders"),
						reminderValues);
			}
		}

		// Toasts need the main thread. createEvent ensures this for its own path, but handle
		// itself does not check the thread.
		Toast.makeText(context, "Event added to calendar", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	@JavascriptInterface
	public void createCalendarEvent(final String eventJSON) {
	}

	@Override
	@JavascriptInterface
	public void resize(final String resizeJSON) {
	}

	@Override
	@JavascriptInterface
	public void makeCall(final String number) {
		CaulyLogger.log(LogLevel.Verbose,
				"makeCall bridge called with number:" + number);
		// Without CALL_PHONE it returns silently and no event is reported.
		if (!(context
				.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		view.sendEvent(EventType.MAKE_CALL, number);
		try {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
			// fromParts puts the number in as the tel scheme-specific part.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",
					number, null));
			// FLAG_ACTIVITY_NEW_TASK is required when the starting context is not an Activity.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(callIntent);
		} catch (Exception e) {
		}
	}

	@Override
	@JavascriptInterface
	public void sendMail(final String recipient, final String subject,
			final String body) {
		CaulyLogger.log(LogLevel.Verbose,
				"sendMail bridge called with recipient:" + recipient + " subject:"
						+ subject + " body:" + body);
		// Unlike SMS and phone, mail has no permission check; the event is reported before the
		// intent is tried, so it is sent even if no mail app exists.
		view.sendEvent(EventType.SEND_MAIL, recipient);
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
			// one-element array.
			String aEmailList[] = { recipient };
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	@JavascriptInterface
	public void sendSMS(final String recipient, final String body) {
		CaulyLogger.log(LogLevel.Verbose,
				"sendSMS bridge called with recipient:" + recipient + " body:" + body);
		if (!(context
				.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		view.sendEvent(EventType.SEND_SMS, recipient);
		try {
			// Opens a messaging composer prefilled through the "address" and "sms_body" extras;
			// this code does not send the message itself.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("address", recipient);
			sendIntent.putExtra("sms_body", body);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sendIntent);
		} catch (Exception e) {
		}
	}

	@Override
	@JavascriptInterface
	public void storePicture(final String pictureURL) {
	}

	@Override
	@JavascriptInterface
	public void show() {
		// The view's handler does the actual work; this method only enqueues the code.
		CaulyLogger.log(LogLevel.Verbose, "show bridge called");
		// 102: show
		view.handler.sendEmptyMessage(102);
	}

	@Override
	@JavascriptInterface
	public void hide() {
		CaulyLogger.log(LogLevel.Verbose, "hide bridge called");
		// 103: hide
		view.handler.sendEmptyMessage(103);
	}

	@Override
	@JavascriptInterface
	public void close() {
		CaulyLogger.log(LogLevel.Verbose, "close bridge called");
		// 104: close
		view.handler.sendEmptyMessage(104);
	}

	@Override
	@JavascriptInterface
	public void resize(final int width, final int height) {
		CaulyLogger.log(LogLevel.Verbose,
				"resize bridge called with width:" + width + " height:"
						+ height);

		// 105: resize
		Message msg = view.handler.obtainMessage(105);
		// The handler for code 105 reads the size from the "width" and "height" keys of this
		// bundle.
		Bundle data = new Bundle();
		data.putInt("width", width);
		data.putInt("height", height);
		msg.setData(data);
		view.handler.sendMessage(msg);
	}

	@Override
	@JavascriptInterface
	public void expand(final String dimensionJSON, final String url,
			final String propertiesJSON) {
		CaulyLogger.log(LogLevel.Verbose,
				"expand bridge called with dimensions:" + dimensionJSON
						+ " url:" + url + " properties:" + propertiesJSON);
		try {
			// parseParams maps the JSON fields onto a new instance of the given class. Malformed
			// JSON, bad numbers or null input report "Invalid expand properties" to the page,
			// while the two reflection failures are dropped without any event.
			BDMRAView.Dimension dimension = (BDMRAView.Dimension) parseParams(
					new JSONObject(dimensionJSON), BDMRAView.Dimension.class);
			BDMRAView.ExpandProperties properties = (BDMRAView.ExpandProperties) parseParams(
					new JSONObject(propertiesJSON), BDMRAView.ExpandProperties.class);

			// 106: expand
			Message msg = view.handler.obtainMessage(106);
			Bundle data = new Bundle();
			// The handler for 106 reads the "dimension", "url" and "properties" keys; url may be
			// passed through as null.
			data.putParcelable("dimension", dimension);
			data.putString("url", url);
			data.putParcelable("properties", properties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
			fireErrorEvent("Invalid expand properties", "expand");
		} catch (JSONException e) {
			fireErrorEvent("Invalid expand properties", "expand");
		} catch (NullPointerException e) {
			fireErrorEvent("Invalid expand properties", "expand");
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	@Override
	@JavascriptInterface
	public void expand(final String expandJSON) {
	}

	@Override
	@JavascriptInterface
	public void open(final String openJSON) {
	}

	@Override
	@JavascriptInterface
	public void setOrientationProperty(final String setOrientationJSON) {
	}

	@Override
	@JavascriptInterface
	public void open(final String url, final boolean back,
			final boolean forward, final boolean refresh) {
		CaulyLogger.log(LogLevel.Verbose,
				"open bridge called with url:" + url + " back:" + back
						+ " forward:" + forward + " refresh:" + refresh);
		// The event is reported before the URL is checked, so even an invalid URL is reported,
		// though nothing is opened for it.
		view.sendEvent(EventType.OPEN, url);

		if (URLUtil.isValidUrl(url)) {
			Pattern playerPattern = Pattern
					.compile("cauly_action_param=open_player");

			if (playerPattern.matcher(url).find()
					&& (url.startsWith("http://") || url
							.startsWith("https://"))) {
				Intent playerIntent = new Intent(Intent.ACTION_VIEW);
				playerIntent.setDataAndType(Uri.parse(url), "video/*");
				playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(playerIntent);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// BROWSABLE limits the targets to activities that accept links opened from a
				// browser.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					context.startActivity(intent);
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void openMap(final String url, final boolean fullscreen) {
		CaulyLogger.log(LogLevel.Verbose, "openMap bridge called with POI:"
				+ url + " fullscreen:" + fullscreen);
		view.sendEvent(EventType.OPEN_MAP, url);
		// When fullscreen is false, only the event is reported and nothing is opened.
		if (fullscreen) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starts the activity from the view's own context rather than the bridge's context
				// field.
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	@JavascriptInterface
	public void playAudio(final String url, final String dimensionJSON,
                          final String propertiesJSON) {
		CaulyLogger.log(LogLevel.Verbose,
				"playAudio bridge called with url:" + url + " position:"
						+ dimensionJSON + " properties:" + propertiesJSON);
		// Parses the arguments the same way expand does, but every failure here is dropped without
		// an error event.
		try {
			BDMRAView.Dimension dimension = (BDMRAView.Dimension) parseParams(
					new JSONObject(dimensionJSON), BDMRAView.Dimension.class);
			BDMRAView.PlayerProperties properties = (BDMRAView.PlayerProperties) parseParams(
					new JSONObject(propertiesJSON),
					BDMRAView.PlayerProperties.class);

			// 107: play audio
			Message msg = view.handler
					.obtainMessage(107);
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putParcelable("dimension", dimension);
			data.putParcelable("properties", properties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	@Override
	@JavascriptInterface
	public void playVideo(final String url) {
	}

	@Override
	@JavascriptInterface
	public void playVideo(final String url, final String dimensionJSON,
			final String propertiesJSON) {
		CaulyLogger.log(LogLevel.Verbose,
				"playAudio bridge called with url:" + url + " position:"
						+ dimensionJSON + " properties:" + propertiesJSON);
		// Builds the same bundle as playAudio; only the message code 108 differs.
		try {
			BDMRAView.Dimension dimension = (BDMRAView.Dimension) parseParams(
					new JSONObject(dimensionJSON), BDMRAView.Dimension.class);
			BDMRAView.PlayerProperties properties = (BDMRAView.PlayerProperties) parseParams(
					new JSONObject(propertiesJSON),
					BDMRAView.PlayerProperties.class);

			// 108: play video
			Message msg = view.handler
					.obtainMessage(108);
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putParcelable("dimension", dimension);
			data.putParcelable("properties", properties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	@Override
	@JavascriptInterface
	public void cancelRecognizer() {
	}

	@Override
	@JavascriptInterface
	public void loadingCompleted() {
		// Uses the string form of setTimeout to run window.ormma.loadingCompleted in the page
		// after a 5000 ms delay.
		view.evaluateScript("setTimeout('window.ormma.loadingCompleted()', 5000);");
	}

	/****************************************************************************
	 * View State Confirmation Functions
	 ****************************************************************************/

	@Override
	public void confirmShow() {
		// The state events sent by this and the other confirm methods are dropped while
		// stateChange is deactivated.
		fireStateChangeEvent("default");
	}

	@Override
	public void confirmHide() {
		fireStateChangeEvent("hidden");
	}

	@Override
	public void confirmClose(ViewState closeInfo) {
		// The reported size is the view's current dimension, not the stored DEFAULT dimension.
		BDMRAView.Dimension dim = view.getViewDimension();
		// Only DEFAULT and RESIZED produce an event; closing from any other state sends nothing to
		// the page.
		switch (closeInfo) {
		case DEFAULT:
			fireStateChangeEvent("default", "size: { width: " + dim.width
					+ ", height: " + dim.height + "}");
			break;

		case RESIZED:
			fireStateChangeEvent("resized", "size: { width: " + dim.width
					+ ", height: " + dim.height + "}");
			break;

		default:
			break;
		}
	}

	@Override
	public void confirmResize() {
		BDMRAView.Dimension dim = view.getViewDimension();
		fireStateChangeEvent("resized", "size: { width: " + dim.width
				+ ", height: " + dim.height + "}");
	}

	@Override
	public void confirmExpand() {
		BDMRAView.Dimension dim = view.getViewDimension();
		fireStateChangeEvent("expanded", "size: { width: " + dim.width
				+ ", height: " + dim.height + "}");
	}

	@Override
	public void confirmScreenChange() {
		BDMRAView.Dimension maxSize = view.getDimension(ViewState.MAX_SIZE);
		BDMRAView.Dimension maxScreen = view.getDimension(ViewState.MAX_SCREEN);
		BDMRAView.Dimension defaultPos = view.getDimension(ViewState.DEFAULT);

		// Same payload as the initial event in initializeView, minus network and supports, so the
		// page can refresh its sizes and orientation after a screen change.
		String script = "window.ormmaview.fireChangeEvent({  size: { width: "
				+ defaultPos.width + ", height: " + defaultPos.height + " } ,"
				+ " maxSize: { width: " + maxSize.width + ", height: "
				+ maxSize.height + " } ," + " screenSize: { width: "
				+ maxScreen.width + ", height: " + maxScreen.height + " } ,"
				+ " defaultPosition: { x:" + defaultPos.x + ", y: "
				+ defaultPos.y + ", width: " + defaultPos.width + ", height: "
				+ defaultPos.height + " }," + " orientation: "
				+ orientationMonitor.getOrientation() + " });";

		sendScript(script);
	}

	@Override
	public void stopAllMonitors() {
		// All four monitors are stopped whether or not the page ever activated them.
		networkMonitor.stopMonitoring();
		orientationMonitor.stopMonitoring();
		motionMonitor.stopAll();
		locationMonitor.stop();
	}

	/****************************************************************************
	 * NetworkListener Functions
	 ****************************************************************************/

	@Override
	public void onNetworkChanged(String state) {
		// The network state is quoted as a string, while orientation and heading below are
		// inserted unquoted as numbers.
		view.evaluateScript("window.ormmaview.fireChangeEvent({ network: '"
				+ state + "' });");
	}

	/****************************************************************************
	 * OrientationListener Functions
	 ****************************************************************************/

	@Override
	public void onOrientationChanged(int orientation) {
		view.evaluateScript("window.ormmaview.fireChangeEvent({ orientation: "
				+ orientation + "});");
	}

	/****************************************************************************
	 * MotionListener Functions
	 ****************************************************************************/

	@Override
	public void onAzimuthChanged(int heading) {
		view.evaluateScript("window.ormmaview.fireChangeEvent({ heading: "
				+ heading + "});");
	}

	@Override
	public void onAccelerationChanged(float[] tilts) {
		// The array is read as x, y, z from indexes 0 to 2, so it must hold at least three values.
		view.evaluateScript("window.ormmaview.fireChangeEvent({ tilt: { x: "
				+ tilts[0] + ", y: " + tilts[1] + ", z: " + tilts[2]
				+ " } });");
	}

	@Override
	public void onShake() {
		view.evaluateScript("window.ormmaview.fireShakeEvent();");
	}

	/****************************************************************************
	 * LocationListener Functions
	 ****************************************************************************/

	@Override
	public void fireLocationChange(Location location) {
		view.evaluateScript(buildLocationScript(location));
	}

	private String buildLocationScript(Location location) {
		// A null location becomes an error event instead of a change event, with its arguments in
		// double quotes.
		if (location != null)
			return "window.ormmaview.fireChangeEvent({ location: { lat:"
					+ location.getLatitude() + ", lon:"
					+ location.getLongitude() + ", acc:"
					+ location.getAccuracy() + " }});";
		else {
			return "window.ormmaview.fireErrorEvent(\"Location cannot be identified\", \"OrmmaUtility\");";
		}
	}

	/****************************************************************************
	 * Soft Keyboard Visibility Listener Functions
	 ****************************************************************************/

	@Override
	public void onKeyboardChange(boolean isKeyboardShowing) {
		// The boolean prints as the JavaScript literal true or false.
		view.evaluateScript("window.ormmaview.fireChangeEvent({ keyboardState: "
				+ isKeyboardShowing + " });");
	}

	/****************************************************************************
	 * Visibility Listener Functions
	 ****************************************************************************/

	@Override
	public void onVisibilityChanged(int visibility) {
		// Only VISIBLE resumes the monitors; INVISIBLE and GONE both pause all four.
		if (visibility == View.VISIBLE) {
			networkMonitor.resumeMonitoring();
			orientationMonitor.resumeMonitoring();
			motionMonitor.resume();
			locationMonitor.resume();
		} else {
			networkMonitor.pauseMonitoring();
			orientationMonitor.pauseMonitoring();
			motionMonitor.pause();
			locationMonitor.pause();
		}
	}
}
