/*
 * STAND-IN for the Vuforia (QCAR) AR engine, which is a native SDK and a device that can't be had
 * here. These classes keep the engine's own package and names, hold only what ImageTargets calls,
 * and do the part a host without the engine can do: they check the device (camera), load the
 * image-target data set's files (the .xml listing the targets and its .dat, see DataSet), report
 * the targets they hold, and run the host's camera. Tracking and the video background are not
 * done (no frames, no GL here).
 */
package com.qualcomm.QCAR;

import android.app.Activity;
import android.content.pm.PackageManager;

public class QCAR {
	public static final int GL_20 = 2;
	public static final int INIT_ERROR = -1;
	public static final int INIT_DEVICE_NOT_SUPPORTED = -2;

	private static Activity activity;

	public static void setInitParameters(Activity a, int flags) {
		activity = a;
	}

	/** Returns the init progress (100 when done) or one of the INIT_ codes. */
	public static int init() {
		if (activity == null)
			return INIT_ERROR;
		if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			return INIT_DEVICE_NOT_SUPPORTED;
		return 100;
	}

	public static void deinit() {
		activity = null;
	}
}
