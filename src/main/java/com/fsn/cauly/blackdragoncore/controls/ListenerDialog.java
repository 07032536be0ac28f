/*
 * Dialog that tells a weakly held DialogDismissListener when its window detaches. The caller must
 * keep the listener referenced elsewhere, or it may be collected and the notice silently skipped.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ListenerDialog extends Dialog {
	
	
	WeakReference listenerRef;

	public ListenerDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public void setListener(DialogDismissListener listener) {
		this.listenerRef = new WeakReference(listener);
	}

	@Override
	public void onDetachedFromWindow() {
		
		if(listenerRef != null ) {
			DialogDismissListener listener = 
					(DialogDismissListener)listenerRef.get();
			
			if(listener != null )
				listener.onDialogDismissed(this);
		}
		super.onDetachedFromWindow();
	}

	
}
