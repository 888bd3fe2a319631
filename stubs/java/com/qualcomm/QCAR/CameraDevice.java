/* Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. Runs the host's camera. */
package com.qualcomm.QCAR;

import android.hardware.Camera;

import java.util.List;

/**
 * Drives one Android camera; setFocusMode accepts only continuous autofocus, set as
 * continuous-video focus, whereas the real engine also accepts other focus modes.
 */
public class CameraDevice {
	public static final class CAMERA {
		public static final int CAMERA_DEFAULT = 0;
	}

	public static final class FOCUS_MODE {
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice INSTANCE = new CameraDevice();
	private Camera camera;

	public static CameraDevice getInstance() {
		return INSTANCE;
	}

	public boolean init(int which) {
		if (camera != null)
			return false;
		try {
			camera = Camera.open(which);
		} catch (RuntimeException e) {
			camera = null;
		}
		return camera != null;
	}

	public boolean setFocusMode(int mode) {
		if (camera == null || mode != FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)
			return false;
		Camera.Parameters p = camera.getParameters();
		List<String> modes = p.getSupportedFocusModes();
		if (modes == null || !modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			return false;
		p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		camera.setParameters(p);
		return true;
	}

	public boolean start() {
		if (camera == null)
			return false;
		camera.startPreview();
		return true;
	}

	public boolean stop() {
		if (camera == null)
			return false;
		camera.stopPreview();
		return true;
	}

	public boolean deinit() {
		if (camera == null)
			return false;
		camera.release();
		camera = null;
		return true;
	}
}
