package com.fsn.cauly.blackdragoncore.utils;

/**
 * Scrollview의 스크롤이 끝났는지 여부를 검사할 Listener
 */
public interface ScrollViewListener {
	/**
	 * onReachedEnd may fire repeatedly. onLeftEnd fires only after the end was reached.
	 */
	public void onReachedEnd();
	public void onLeftEnd();
}
