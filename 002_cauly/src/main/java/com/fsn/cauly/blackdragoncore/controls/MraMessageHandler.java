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
			view.setBitmap(b);
			break;
			
		case 101:
			view.showContent();
			break;
			
		case 102:
			view.hideContent();
			break;
		
		case 103:
			view.notifyReady();
			break;
			
		case 104:
			view.updateContent(true);
			break;
		
		case 105:
			
			view.grow(b);
			
			break;
			
		case 106:
			
			view.reset(b);
			break;
			
		case 107:
			view.doTitleChanged( b );
			break;
			
		case 108:
			view.fireEvent( b );
			break;
			

		case 109:
			view.fireViewEvent(b);
			break;
		case 110:
            view.startCountdown(b);
            break;
		}
		
		super.handleMessage(msg);
	}

}
