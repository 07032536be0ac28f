/*
 * Six anchor points, each a top or bottom edge combined with left, center or right.
 */
package com.fsn.cauly.blackdragoncore.controls;

public enum AnchorPosition {
	TOP_LEFT,TOP_CENTER,TOP_RIGHT,
	BOTTOM_LEFT,BOTTOM_CENTER,BOTTOM_RIGHT
	
}
