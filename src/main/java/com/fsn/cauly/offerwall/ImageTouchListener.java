/*
 * Shows the owner's pressed close bitmap while an ImageView is touched and restores the normal
 * close bitmap on release or cancel. The view must be an ImageView because it is cast, and
 * returning false leaves the event to the view.
 */
package com.fsn.cauly.offerwall;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

class ImageTouchListener implements OnTouchListener
{
    final OfferwallView owner;
    
    ImageTouchListener(OfferwallView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ImageView imageView = (ImageView)v;
        
        int eventType = event.getAction();
        if(eventType == MotionEvent.ACTION_DOWN)
        {
            imageView.setImageBitmap(owner.closePressedImage);
        }
        else if(eventType == MotionEvent.ACTION_CANCEL || eventType == MotionEvent.ACTION_UP)
        {
            imageView.setImageBitmap(owner.closeImage);            
        }
        return false;
    }
}
