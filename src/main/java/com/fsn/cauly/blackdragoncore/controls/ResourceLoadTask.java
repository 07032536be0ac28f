/*
 * Loads the reward dialog's button, pressed-button, frame and line images off the main thread,
 * reading them as zip entries straight out of the app's own package file. Each image is loaded
 * only while the dialog's field is still null, so a later run reuses what earlier runs set.
 */
package com.fsn.cauly.blackdragoncore.controls;

import com.fsn.cauly.closeview.BackgroundTask;
import com.fsn.cauly.offerwall.ApkLocator;

import java.io.IOException;
import java.util.zip.ZipFile;

class ResourceLoadTask extends BackgroundTask {

	final RewardDialog dialog;
	
	ResourceLoadTask(RewardDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {

		ZipFile file = null;
		
		// images are read straight from the installed package file
		String path  = ApkLocator.getApkPath(dialog.host.context);
		
		
		try {
			file = new ZipFile(path);
			
			if( dialog.buttonBackground == null) {
				dialog.buttonBackground = dialog.loadNinePatch(file, "assets/square2/p_btn.9.png");
			}
			
			if( dialog.buttonPressedBackground == null) {
				dialog.buttonPressedBackground = dialog.loadNinePatch(file,"assets/square2/pbtn_ed.9.png");
			}
			
			if(dialog.frameBackground == null) {
				dialog.frameBackground = dialog.loadNinePatch(file,"assets/square2/popover_fra.9.png");
			}
			
			if(dialog.lineBackground == null) {
				dialog.lineBackground = dialog.loadDrawable(file,"assets/square2/p_line.png");
			}

			file.close();
			
		}catch(Throwable e) {
			
			// Any Throwable, out-of-memory included, is only printed; images loaded before it stay
			// set.
			e.printStackTrace();
		}
		
		// Closes the file when an exception skipped the close inside the try.
		if(file != null )try{file.close();} catch(IOException e) {e.printStackTrace();}
		
	}
	
}
