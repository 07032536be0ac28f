/*
 * Switches a view's background to the owner's pressed footer drawable on touch down and back to
 * the normal one on up or cancel. It returns false, so the view's own touch handling still runs.
 */
package com.fsn.cauly.offerwall;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class BackgroundTouchListener implements OnTouchListener
{
    final OfferwallView owner;
    
    BackgroundTouchListener(OfferwallView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int eventType = event.getAction();
        if(eventType == MotionEvent.ACTION_DOWN)
        {
            v.setBackgroundDrawable(owner.footerPressedBackground);
        }
        else if(eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_UP)
        {
            v.setBackgroundDrawable(owner.footerBackground);
        }
        return false;
    }
}
