package com.garrivio.brandcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CloseConfirm {
	/** Asks before leaving the e-card; Yes runs listener, No only closes the dialog. */
	public static void CloseDialog(Context context, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle("E-Card")
				.setMessage("Leave this e-card? It will not be kept.")
				.setPositiveButton("Yes", listener).setNegativeButton("No", null).show();
	}
}
