/*
 * Paints its bitmap in one of two ways. In fullMode it is stretched over the whole view. Otherwise
 * it is scaled to the view height with its aspect ratio kept and centered horizontally, and the
 * side margins are painted black or, with autoFill, covered by stretching the edge columns. The
 * flags are read only in draw and their setters do not invalidate, so a change shows at the next
 * redraw, while setBitmap invalidates at once.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class BitmapView extends View {
	
	boolean autoFill = false;
	boolean fullMode = false;
	Bitmap bitmap = null;
	
	public BitmapView(Context context) {
		super(context);
	}
	
	public void recycle() {
		
		// The null check makes repeated calls harmless, and afterwards draw falls back to plain
		// view drawing.
		if(bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}
		
	}

	public void setAutoFill( boolean autoFill ){
		this.autoFill = autoFill;
	}
	
	public void setFullMode(boolean fullMode) {
		this.fullMode = fullMode;
	}
	
	@Override
	public void draw(Canvas canvas) {

		if( bitmap == null ){
			super.draw(canvas);
			return ;
		}

		Bitmap bm = bitmap;

		int width = this.getWidth();
		int height = this.getHeight();
		
		Paint paint = new Paint();
		
		if( fullMode ) {
			
			final int bmWidth = bm.getWidth();
			final int bmHeight = bm.getHeight();
			
			canvas.drawBitmap(bm, new Rect(0,0,bmWidth,bmHeight), new Rect(0,0,width,height), paint);
			
		}else{
		
			// Multiplying before dividing keeps integer precision. For a 400x200 view and a
			// 300x300 bitmap this gives 200*300/300 = 200, so fillSize below is (400-200)/2 = 100.
			int cWidth = height * bm.getWidth() / bm.getHeight();
			
			// A bitmap wider than the view is squeezed to the view width: 600x200 into 400x200
			// gives cWidth 400 and no margins.
			if ( cWidth > width) cWidth = width;
			
			Bitmap scaled = Bitmap.createScaledBitmap( bm, cWidth, height, true );
			
			int fillSize = (width - cWidth ) / 2;
			
			if( fillSize < 0 ) fillSize = 0;
			
			canvas.drawBitmap(scaled, new Rect(0,0, cWidth, height), new Rect(fillSize,0, fillSize + cWidth, height), paint);
			
			if( fillSize > 0 ){
				if( !autoFill ){
					
					paint.setColor(Color.BLACK);
					
					canvas.drawRect(new Rect(0,0,fillSize,height), paint);
					canvas.drawRect(new Rect(fillSize + cWidth,0,width,height), paint);
				}else{
					// stretch the leftmost column over the left margin
					
					canvas.drawBitmap(
							scaled, 
							new Rect(0,0,1,height), 
							new Rect(0,0,fillSize,height),
							paint
						);
					
					// stretch the rightmost column over the right margin
					canvas.drawBitmap(
							scaled, 
							new Rect(cWidth - 1, 0, cWidth, height),
							new Rect(fillSize + cWidth, 0, width, height),
							paint 
						);
					
				}
			}
			
		}

	}

	public void setBitmap(Bitmap bitmap){

		this.bitmap = bitmap;
		
		this.invalidate();
		
	}

}
