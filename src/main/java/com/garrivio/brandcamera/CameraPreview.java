/*
 * Surface view that binds an already opened Camera's preview to its surface when the surface is
 * created. It restarts the preview when the surface changes size or format. It never opens or
 * releases the camera and does nothing when the surface is destroyed.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview; the activity that opened the camera also releases it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
		// Older Android versions need the push-buffers type for a camera preview surface.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null)
			return;
		try {
			// The preview is stopped before the display is reset; an exception here only means it
			// was not running.
			mCamera.stopPreview();
		} catch (Exception e) {
			// not previewing yet
		}
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Errors are only logged, so a failed preview leaves the view blank rather than crashing the
	 * activity.
	 */
	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// the camera failed or was released
			Log.d("CameraPreview", "preview failed: " + e);
		}
	}
}
