/*
 * Shows modal error dialogs with a common title and a close button that runs the caller's
 * listener. The message comes from an error code, an exception or a plain string.
 */
package com.garrivio.android.brandsmodulelist.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garrivio.android.brandsmodulelist.R;

public class BNUtils {

	/**
	 * Only ERROR_CONNECTION maps to a text. Any other code leaves the message empty, so the dialog
	 * shows just the title and button.
	 */
	public static void show_error(final Context context , int err_id , DialogInterface.OnClickListener click) {
		
		String message = "";
		
		switch(err_id) {
			
			case MCXException.ERROR_CONNECTION :
				
				message = context.getResources().getString(R.string.error_conn_try);
				break;
			
		}
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.error_title)
		.setMessage(message)
		.setPositiveButton(R.string.close, click)
		.show();
		
	}
	
	/**
	 * The exception's code and msg are not read; the dialog always says "Error".
	 */
	public static void show_error(final Context context , MCXException e , DialogInterface.OnClickListener click) {
		
		String message = "Error";
		new AlertDialog.Builder(context)
		.setTitle(R.string.error_title)
		.setMessage(message)
		.setPositiveButton(R.string.close, click)
		.show();
		
	}
	
	public static void show_error(final Context context , String err_msg , DialogInterface.OnClickListener click) {
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.error_title)
		.setMessage(err_msg)
		.setPositiveButton(R.string.close, click)
		.show();
		
	}
	
}
