/*
 * Horizontal scroll view that tells a ScrollViewListener, on each computeScroll pass, when the
 * content's right edge is reached and when the view scrolls back away from it.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
* 스크롤이 끝에 도달했는지 여부를 확인하기 기능
*/
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public ObservableHorizontalScrollView(Context context) {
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
			// 내용 전체가 부모보다 좁으면 이미 끝에 도달한 것으로 본다
			View viewParent = (View)getParent();
			// Content narrower than the parent counts as reached, and onReachedEnd is then called
			// on every pass.
			if (viewParent != null && viewParent.getWidth() > computeHorizontalScrollRange()) {
				bReachedEnd = true;
				scrollListener.onReachedEnd();
			}
			else {
				View view = getChildAt(getChildCount() - 1);
				if (view != null) {
					// Gap between the visible right edge and the last child's right edge: child
					// right 1200, width 1000 and scrollX 150 give 50.
					int rightDiff = (view.getRight() - (getWidth() + getScrollX()));
					if (rightDiff <= 0) {
						bReachedEnd = true;
						scrollListener.onReachedEnd();
					} 
					
					// onLeftEnd needs more than 50px of gap after an end was reached, and clearing
					// the flag makes it fire once per departure.
					if (rightDiff > 50 && bReachedEnd) {
						bReachedEnd = false;
						scrollListener.onLeftEnd();			
					}
				}
			}
		}

	}

}
