/*
 * Callback that Progress.show(IFinishListener) invokes right after showing its dialog.
 */
package com.garrivio.brandcamera;

public interface IFinishListener {
	void finish();
}
