package com.fsn.cauly.blackdragoncore.webbridge;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.ViewState;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.offerwall.AdItem;

/**
 * The MRAID bridge of a BDMRAView. So far only its shape: the commands are still empty.
 */
public class MraidBridgeController extends BridgeController {

	public MraidBridgeController(BDMRAView view, AdContext hostContext) {
		super(view, hostContext.context);
	}

	@Override public void initializeBridge(boolean isLog) { }
	@Override public boolean initializeView(AdItem adItem) { return true; }
	@Override public void activate(String localEvent) { }
	@Override public void deactivate(String localEvent) { }
	@Override public void showAlert(String message) { }
	@Override public void close() { }
	@Override public void hide() { }
	@Override public void show() { }
	@Override public void resize(int width, int height) { }
	@Override public void expand(String url, String useCustomClose, String properties) { }
	@Override public void open(String url, boolean isBackBtnEnabled, boolean isRefreshBtnEnabled, boolean isFwdBtnEnabled) { }
	@Override public void openMap(String url, boolean isFullscreen) { }
	@Override public void playAudio(String url, String aboveU, String properties) { }
	@Override public void playVideo(String url, String aboveU, String properties) { }
	@Override public void playVideo(String url) { }
	@Override public void confirmShow() { }
	@Override public void confirmHide() { }
	@Override public void confirmClose(ViewState closeInfo) { }
	@Override public void confirmResize() { }
	@Override public void confirmExpand() { }
	@Override public void confirmScreenChange() { }
	@Override public void createEvent(String date, String eventTitle, String eventBody) { }
	@Override public void createCalendarEvent(String eventJSONObject) { }
	@Override public void makeCall(String number) { }
	@Override public void sendMail(String recipient, String subject, String body) { }
	@Override public void sendSMS(String recipient, String body) { }
	@Override public void resize(String resizeJSONObject) { }
	@Override public void expand(String expandJSONObject) { }
	@Override public void open(String url) { }
	@Override public void setOrientationProperty(String orientationProperty) { }
	@Override public void fireStateChangeEvent(String state) { }
	@Override public void fireStateChangeEvent(String oldState, String newState) { }
	@Override public void fireErrorEvent(String message, String action) { }
	@Override public void loadingCompleted() { }
	@Override public void storePicture(String pictureURL) { }
	@Override public void onKeyboardChange(boolean visibility) { }
	@Override public void onVisibilityChanged(int flag) { }
	@Override public void stopAllMonitors() { }
	@Override public void cancelRecognizer() { }
}
