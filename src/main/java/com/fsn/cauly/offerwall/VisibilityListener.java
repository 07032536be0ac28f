/*
 * Shows the layout once the scroll view reports its end is reached and hides it again on leaving
 * the end; INVISIBLE keeps its space in the layout.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.widget.RelativeLayout;

import com.fsn.cauly.blackdragoncore.utils.ScrollViewListener;

class VisibilityListener implements ScrollViewListener
{
    final OfferwallView owner;
    final RelativeLayout layout;

    VisibilityListener(OfferwallView owner, RelativeLayout layout)
    {
        this.owner = owner;
        this.layout = layout;
    }
    
    public void onReachedEnd()
    {
        layout.setVisibility(View.VISIBLE);
    }

    public void onLeftEnd()
    {
        layout.setVisibility(View.INVISIBLE);
    }
}
