package com.fsn.cauly.offerwall;

import android.view.View;
import android.widget.RelativeLayout;

import com.fsn.cauly.blackdragoncore.utils.ShowHideListener;

class VisibilityCallback implements ShowHideListener
{
    final OfferwallView owner;
    final RelativeLayout layout;

    VisibilityCallback(OfferwallView owner, RelativeLayout layout)
    {
        this.owner = owner;
        this.layout = layout;
    }
    
    public void onShow()
    {
        layout.setVisibility(View.VISIBLE);
    }

    public void onHide()
    {
        layout.setVisibility(View.INVISIBLE);
    }
}
