package com.fsn.cauly.offerwall;

import android.view.MotionEvent;

/**
 * Callbacks an ad view raises over its life; onLoaded follows a successful server call, and
 * onError is raised instead of showing the ad when loading or display fails.
 */
public interface AdEventListener {
	/**
	 * 광고가 화면에 있는데 노출 가능한 시점일때 불려 집니다.
	 */
	public void onReady();
	/**
	 * AdVIew 의 view visibility 가 변경 될때 불려 집니다.
	 */
	public void onVisibilityChanged(boolean visible);
	/**
	 * 광고 서버로 부터 수신 데이터 에러등 광고 보여주기 실패 등의 이유로 광고를 표시하지 않을때 불려 집니다.
	 * @param errorCode Cauly Error Code
	 * @param desc Error Description
	 */
	public void onError(int errorCode, String desc);
	/**
	 * 광고서버 호출 성공 이후 불려 집니다.
	 */
	public void onLoaded();
	/**
	 * 광고 클릭시 불려 집니다.
	 * @param view 해당 오브젝트
	 */
	public void onTouch(AdBaseView view, MotionEvent event);
	/**
	 * 닫기 버튼을 눌렀거나 스와이프했을때
	 * 또는 View 가 화면을 벗어났을때 불려 집니다.
	 */
	public void onClose();
	/**
	 * 광고 관련 URL Open 될시(일반적으로 Activity 가 호출될 실행될시)
	 */
	public void onOpen();
	/**
	 * 광고가 실제 객체와 연결이 끊겼을때 불려 집니다.
	 */
	public void onDestroy();
}
