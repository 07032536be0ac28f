/*
 * Turns message codes 100 to 110 into calls on its BDMRAView, passing the message's data Bundle to
 * the calls that take one. The calls therefore run on this handler's looper thread.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MraMessageHandler extends Handler {
	
	final BDMRAView view;
	
	MraMessageHandler(BDMRAView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		
		Bundle b = msg.getData();
		
		switch(msg.what) {
		
		case 100:
			view.runScriptFromBundle(b);
			break;
			
		case 101:
			view.onReady();
			break;
			
		case 102:
			view.show();
			break;
		
		case 103:
			view.hide();
			break;
			
		case 104:
			view.close(true);
			break;
		
		case 105:
			
			view.resize(b);
			
			break;
			
		case 106:
			
			view.expand(b);
			break;
			
		case 107:
			view.playAudio(b);
			break;
			
		case 108:
			view.playVideo(b);
			break;
			

		case 109:
			view.applyOrientation(b);
			break;
		case 110:
            view.dispatchExtras(b);
            break;
		}
		
		// Codes outside the switch reach only the base handler, which does nothing with them.
		super.handleMessage(msg);
	}

}
