/*
 * Builds RelativeLayouts for the core's views: matchParentParams gives params that fill the parent
 * both ways, and createLayout makes a layout carrying the params it is given.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.widget.RelativeLayout;

public class LayoutUtils {
	public static RelativeLayout.LayoutParams matchParentParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public static RelativeLayout createLayout(Context context, RelativeLayout.LayoutParams params) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(params);
		return layout;
	}
}
