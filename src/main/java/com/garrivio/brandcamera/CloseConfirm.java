package com.garrivio.brandcamera;

import android.content.Context;
import android.content.DialogInterface;

public class CloseConfirm {
	public static void CloseDialog(Context context, DialogInterface.OnClickListener listener) {
	}
}
