/*
 * Clicking the attached view closes the owning OfferwallView.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener implements OnClickListener
{
    final OfferwallView owner;
    
    CloseClickListener(OfferwallView owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v)
    {
        owner.close();
    }
}
