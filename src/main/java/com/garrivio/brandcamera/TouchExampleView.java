/*
 * A bare View subclass that has only the context constructor.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.view.View;

public class TouchExampleView extends View {
	public TouchExampleView(Context context) {
		super(context);
	}
}
