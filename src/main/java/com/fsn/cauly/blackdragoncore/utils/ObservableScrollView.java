/*
 * Vertical scroll view that tells a ScrollViewListener, on each computeScroll pass, when the
 * content's bottom is reached and when the view scrolls back up away from it.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * 스크롤이 끝에 도달했는지 여부를 확인하기 기능
 */
public class ObservableScrollView extends ScrollView {
	public ObservableScrollView(Context context) {
		super(context);
	}

	/******************************************
	 * 현재 스크롤이 끝에 도달했는지 여부
	 ******************************************/
	boolean bReachedEnd = false;

	ScrollViewListener scrollListener;

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scrollListener != null) {
			// 내용 전체가 부모보다 낮으면 이미 끝에 도달한 것으로 본다
			View viewParent = (View) getParent();
			if (viewParent != null
					&& viewParent.getHeight() > computeVerticalScrollRange()) {
				bReachedEnd = true;
				scrollListener.onReachedEnd();
			} else {
				View view = getChildAt(getChildCount() - 1);
				if (view != null) {
					// Gap between the visible bottom and the last child's bottom: child bottom
					// 2000, height 1800 and scrollY 150 give 50.
					int bottomDiff = (view.getBottom() - (getHeight() + getScrollY()));
					if (bottomDiff <= 0) {
						bReachedEnd = true;
						scrollListener.onReachedEnd();
					}

					// onLeftEnd needs more than 50px of gap after an end was reached, and it fires
					// once per departure.
					if (bottomDiff > 50 && bReachedEnd) {
						bReachedEnd = false;
						scrollListener.onLeftEnd();
					}
				}
			}
		}
	}
}
