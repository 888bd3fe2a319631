/*
 * Wraps a ProgressDialog titled "Processing" and records in isShowing whether it was last shown or
 * hidden.
 */
package com.garrivio.brandcamera;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress {
	ProgressDialog progressDialog;
	boolean isShowing;

	public Progress(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Processing");
		progressDialog.setMessage("Please Wait...");
	}

	public boolean show() {
		if (progressDialog != null) {
			try {
				// Skipping show when the dialog is already visible makes repeat calls harmless,
				// and any exception is swallowed.
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
				
				isShowing = true;
			} catch (Exception e) {}
		}
		return true;
	}

	public boolean show(IFinishListener finishListener) {
		if (progressDialog != null) {
			progressDialog.show();
			// The listener runs right after show is requested, on the caller's thread, without
			// waiting.
			finishListener.finish();
			isShowing = true;
		}
		return true;
	}

	public boolean hide() {
		try {
			
			if(progressDialog.isShowing()){
				// hide keeps the dialog for reuse, so a later show can display it again.
				progressDialog.hide();
			}
			isShowing = false;
		}catch(Exception e){}
		return false;
	}
}
