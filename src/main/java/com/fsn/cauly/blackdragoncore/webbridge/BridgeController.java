/*
 * Abstract base for the JavaScript bridges of an ad web view: subclasses implement the ad-facing
 * actions and events. The shared code parses JSON parameters into instances of a given class and
 * posts scripts to the view's handler. It also reads script texts from the zip file at the path
 * ApkLocator gives, checks where control-area ads sit, and lets the user pick a calendar for a new
 * event. The view and Context passed to the constructor serve all these helpers. chooseCalendar
 * passes the chosen calendar to handle, the ListItemHandler method, either directly or through the
 * dialog's click listener.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fsn.cauly.offerwall.AdItem;
import com.fsn.cauly.offerwall.ApkLocator;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;
import com.fsn.cauly.blackdragoncore.controls.ViewState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BridgeController implements ListItemHandler {
	
	/**
	 * The web view whose container type and message handler the helpers use; sendScript and
	 * isPositionValid need it non-null.
	 */
	protected BDMRAView view = null;
	protected Context context = null;
	
	/**
	 * Fills a new instance of param_class, which needs a no-argument constructor, from the JSON
	 * object by reflection. Each declared field reads the key equal to its name with underscores
	 * turned into hyphens, so a field max_width reads key max-width. Only int, String, boolean and
	 * float fields are filled. A key that is absent or has the wrong JSON type leaves its field at
	 * the default value.
	 */
	static protected Object parseParams(JSONObject params, Class param_class) throws IllegalAccessException, InstantiationException {
		try {
			Field[] members = param_class.getDeclaredFields();
			Object obj = param_class.newInstance();

			for ( int i = 0; i < members.length; i++ ) {
				Field f = members[i];
				String key = f.getName().replace('_', '-');
				// Type names come from Class.toString, hence "int" for primitives and "class
				// java.lang.String" for strings.
				String kind = f.getType().toString();
				try {
					if ( kind.equals("int" ) ) {
						String value = params.getString(key).toLowerCase();
						int intValue = 0;
						// Values are lowercased first. "#ff0000" parses as hex to 16711680, and
						// "#0x10" decodes to 16. An unparsable or out-of-range hex value such as
						// "#ffffffff" becomes -1. Values without "#" must be plain decimal.
						if ( value.startsWith("#") ) {
							try {
								if ( value.startsWith("#0x") ) {
									intValue = Integer.decode(value.substring(1));
								} else {
									intValue = Integer.parseInt(value.substring(1), 16);
								}
							} catch ( NumberFormatException e ) {
								intValue = -1;
							}
						} else
							intValue = Integer.parseInt(value);
						f.set(obj, intValue);
					} else if ( kind.equals("class java.lang.String") ) {
						f.set (obj, params.getString(key));
					} else if ( kind.equals("boolean") ) {
						f.set (obj, params.getBoolean(key));
					} else if ( kind.equals("float") ) {
						f.set (obj, Float.parseFloat(params.getString(key)));
					}
				} catch ( JSONException ex ) {
					// ignore
				}
			}
			
			return obj;
		} catch ( Throwable e ) {
			// Every throwable, checked or not, leaves unwrapped through rethrow, including a
			// NumberFormatException from a plain decimal value.
			throw BridgeController.<RuntimeException>rethrow(e);
		}
	}
	
	public BridgeController(BDMRAView view, Context ctx) {
		this.view = view;
		this.context = ctx;		
	}
	
	abstract public void initializeBridge(boolean isVoiceAd);
	abstract public boolean initializeView(AdItem adItem);
	
	abstract public void activate(String localEvent);
	abstract public void deactivate(String localEvent);
	abstract public void showAlert (String message);
	
	abstract public void close();
	abstract public void hide();
	abstract public void show();
	abstract public void resize(int width, int height);
	abstract public void expand(String dimensionJSON, String url, String properties);
	abstract public void open(String url, boolean isBackBtnEnabled, boolean isFwdBtnEnabled, boolean isRefreshBtnEnabled);
	abstract public void openMap(String url, boolean isFullscreen);
	abstract public void playAudio(String url, String dimensionJSON, String properties);
	abstract public void playVideo(String url, String dimensionJSON, String properties);
	abstract public void playVideo(String url);
	abstract public void confirmShow();
	abstract public void confirmHide();
	abstract public void confirmClose(ViewState closeInfo);
	abstract public void confirmResize();
	abstract public void confirmExpand();
	abstract public void confirmScreenChange();
	abstract public void createEvent(String date, String eventTitle, String eventBody);
	abstract public void createCalendarEvent(String eventJSONObject);
	abstract public void makeCall(String number);
	abstract public void sendMail(String recipient, String subject, String body);
	abstract public void sendSMS(String recipient, String body);
	abstract public void resize(String resizeJSONObject);
	abstract public void expand(String expandJSONObject);
	abstract public void open(String url);
	abstract public void setOrientationProperty(String orientationProperty);
	
	abstract public void fireStateChangeEvent(String state);
	abstract public void fireStateChangeEvent(String state, String properties);
	abstract public void fireErrorEvent(String message, String action);
	abstract public void loadingCompleted();
	abstract public void storePicture(String pictureURL);
	abstract public void onKeyboardChange(boolean visibility);
	abstract public void onVisibilityChanged(int flag);
	abstract public void stopAllMonitors();
	abstract public void cancelRecognizer();
	
	/**
	 * Only inline containers with a rich_pe creative type and a control area are constrained. For
	 * "top", the ad's vertical centre must lie above the window's middle; for "bottom", below it;
	 * in both cases width and height must be positive. Example: with a window height of 1000, an
	 * ad at y 700 with height 100 has its centre at 750, which is valid for bottom but not for
	 * top. Any other control area value passes.
	 */
	boolean isPositionValid(Dimension adViewPosition, Dimension windowSize, AdItem adItem) {
		if ( view.getContainerType() == "inline" && 
				!TextUtils.isEmpty(adItem.creativeType) && 
				adItem.creativeType.startsWith("rich_pe") &&
				adItem.controlArea != null ) {
			
			// controlArea에 대한 설정만 살펴보면 됨.

			if ( adItem.controlArea.equalsIgnoreCase("top") ) {
				if ( (windowSize.height / 2.0f) > (adViewPosition.y + adViewPosition.height / 2.0f) ) {
					// inside of top area						
					if ( adViewPosition.width > 0 && adViewPosition.height > 0 ) {
						; // valid
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if ( adItem.controlArea.equalsIgnoreCase("bottom") ) {
				if ( (windowSize.height / 2.0f) < (adViewPosition.y + adViewPosition.height / 2.0f) ) {
					// inside of bottom area
					if ( adViewPosition.width > 0 && adViewPosition.height > 0 ) {
						; // valid
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		
		return true;
	}

	/** Runs the script in the page: message 100 to the view's handler. */
	protected void sendScript(String script) {
		// 100: run the script on the view's handler thread
		Message msg = view.handler
				.obtainMessage(100);
		Bundle data = new Bundle();
		data.putString("script", script);
		msg.setData(data);
		view.handler.sendMessage(msg);
	}

	/**
	 * The texts of the module zip's entries named, in their order (null for a missing entry); null
	 * when the zip cannot be opened.
	 */
	protected String[] loadScripts(String... names) {
		String[] scripts = null;
		ZipFile theApk = null;
		String apkPath = ApkLocator.getApkPath(context);
		try {
			theApk = new ZipFile(apkPath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (theApk != null) {
			scripts = new String[names.length];
			for (int i = 0; i < names.length; i++)
				scripts[i] = ZipUtils.readTextEntry(theApk, names[i]);

			try {
				// The zip is closed only after every entry has been read; a failure to close is
				// printed and does not discard the texts already read.
				theApk.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return scripts;
	}

	/**
	 * Finds the calendars: with one, handle(its id, date, eventTitle, eventBody) adds the event at once;
	 * with several, the user chooses one (ListItemClickListener -> handle). Call it on the main thread.
	 */
	protected void chooseCalendar(final String date, final String eventTitle, final String eventBody) {
		ContentResolver contentResolver = context.getContentResolver();
		final String[] projection = new String[] { "_id", "calendar_displayName", "account_name" };
		Uri calendars;
		String androidVersion = Build.VERSION.SDK;
		Cursor managedCursor = null;
		// API 8 and later query the com.android.calendar provider authority; older releases use
		// the calendar authority. Both use the same projection.
		if (Integer.parseInt(androidVersion) >= Build.VERSION_CODES.FROYO) {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			managedCursor = contentResolver.query(calendars, projection, null,
					null, null);
		} else {
			calendars = Uri.parse("content://calendar/calendars");
			managedCursor = contentResolver.query(calendars, projection, null,
					null, null);
		}
		// A null cursor or an empty result shows a toast and returns, closing the cursor when
		// there is one.
		if ((managedCursor == null)
				|| (managedCursor != null && !managedCursor.moveToFirst())) {
			Toast.makeText(context, "No calendar account found",
					Toast.LENGTH_LONG).show();
			if (managedCursor != null) {
				managedCursor.close();
			}
			return;
		}

		if (managedCursor.getCount() == 1) {

			// Column 0 is _id from the projection.
			handle(managedCursor.getInt(0), date, eventTitle, eventBody);

		} else {

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			// The cursor starts on the first row after moveToFirst above, and each pass advances
			// it once, so the list follows query order. Each map holds ID, NAME and EMAILID, and
			// the dialog shows NAME and EMAILID as its two text lines.
			for (int i = 0; i < managedCursor.getCount(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("ID", managedCursor.getString(0));
				map.put("NAME", managedCursor.getString(1));
				map.put("EMAILID", managedCursor.getString(2));
				list.add(map);
				managedCursor.moveToNext();
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle("Choose Calendar to save event to");
			SimpleAdapter adapter = new SimpleAdapter(context, list,
					android.R.layout.two_line_list_item, new String[] { "NAME",
							"EMAILID" }, new int[] { android.R.id.text1,
							android.R.id.text2 });
			// -1 leaves no item preselected; the listener receives the same list along with the
			// event's date, title and body.
			dialogBuilder.setSingleChoiceItems(adapter, -1, new ListItemClickListener(this, list,
					date, eventTitle, eventBody));
			dialogBuilder.create().show();
		}
		// Runs after the single-calendar call or after every row has been copied into the list, so
		// the dialog does not read from the cursor.
		managedCursor.close();
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
		// return type is never produced; it lets callers write throw rethrow(e) and satisfy the
		// compiler.
		throw (T) thrown;
	}
}
