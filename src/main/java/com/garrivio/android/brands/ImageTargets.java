/*
 * Runs the AR engine's lifecycle. onCreate starts a background thread that initialises the engine
 * and loads the data set from external storage. The thread posts the outcome to the UI thread
 * through a Handler made there. onEngineLoaded adds the camera view or shows the error. The camera
 * starts once the view exists and the activity is resumed, whichever happens last, and mEngineDone
 * decides whether onDestroy or onEngineLoaded releases the engine.
 */
package com.garrivio.android.brands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.qualcomm.QCAR.CameraDevice;
import com.qualcomm.QCAR.DataSet;
import com.qualcomm.QCAR.ImageTarget;
import com.qualcomm.QCAR.ImageTracker;
import com.qualcomm.QCAR.QCAR;
import com.qualcomm.QCAR.TrackerManager;

import java.io.File;

/*
 * The AR screen: the camera view of the AR engine over the image targets of the downloaded
 * content. layout_camera_controller with its progress bar shows while the engine starts and loads
 * the data set in the background; Back returns to MainActivity.
 */
public class ImageTargets extends Activity {

	private static final String DATA_SET = "ar/BrandsEx.xml";

	private View mUILayout;
	private View mProgressBar;
	private SurfaceView mCameraView;
	private ImageTracker mTracker;
	/**
	 * mEngineDone is set on the UI thread once loading ends; mResumed and mCameraRunning let
	 * startCamera and stopCamera pair up across pause and resume.
	 */
	private boolean mEngineDone, mResumed, mCameraRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUILayout = getLayoutInflater().inflate(R.layout.layout_camera_controller, null);
		mUILayout.setBackgroundColor(Color.BLACK);
		setContentView(mUILayout);
		mProgressBar = findViewById(R.id.camera_controller_progress_bar);

		final File dataSet = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/android/data/com.garrivio.android.brands", DATA_SET);
		// Created on the UI thread, so the posted onEngineLoaded call runs there.
		final Handler handler = new Handler();
		// Set on the UI thread before the thread that calls QCAR.init is started.
		QCAR.setInitParameters(this, QCAR.GL_20);
		new Thread() {
			public void run() {
				final String error = loadEngine(dataSet);
				handler.post(new Runnable() {
					public void run() {
						onEngineLoaded(error);
					}
				});
			}
		}.start();
	}

	// Background: starts the engine and loads the data set; returns an error message or null
	private String loadEngine(File dataSet) {
		int progress;
		// Each init call returns progress from 0 to 100 or a negative error code; the loop ends at
		// 100 or on any negative value.
		do {
			progress = QCAR.init();
		} while (progress >= 0 && progress < 100);
		// Checked before the generic negative case so this code gets its own message.
		if (progress == QCAR.INIT_DEVICE_NOT_SUPPORTED)
			return "This device does not support BRANDS Experiences.";
		if (progress < 0)
			return "Failed to start BRANDS Experiences.";

		// Written on the background thread and read later on the UI thread, after the Handler
		// post, in startCamera and releaseEngine.
		mTracker = (ImageTracker) TrackerManager.getInstance().initTracker(ImageTracker.getClassType());
		DataSet targets = mTracker.createDataSet();
		// A failed load and a failed activation end with the same message to the user.
		if (!targets.load(dataSet.getAbsolutePath(), DataSet.STORAGE_TYPE.STORAGE_ABSOLUTE)
				|| !mTracker.activateDataSet(targets)) {
			DebugLog.LOGE("Failed to load data set " + dataSet);
			return "Failed to load the content. Please update an application.";
		}
		// Logs each target's name and size for diagnosis only; the result is unchanged.
		for (int i = 0; i < targets.getNumTrackables(); i++) {
			ImageTarget target = targets.getTrackable(i);
			float[] size = target.getSize();
			DebugLog.LOGI("Loaded image target " + target.getName() + " (" + size[0] + " x " + size[1] + ")");
		}
		return null;
	}

	private void onEngineLoaded(String error) {
		mEngineDone = true;
		// When the activity was destroyed during loading, onDestroy skipped the release because
		// mEngineDone was still false, so it is done here.
		if (isDestroyed()) {
			releaseEngine();
			return;
		}
		if (error != null) {
			DebugLog.LOGE(error);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("BRANDS Experiences");
			builder.setMessage(error);
			// Not cancelable: only OK, which finishes the activity, closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
			return;
		}
		// The camera view goes under the controller layout, which turns see-through
		mCameraView = new SurfaceView(this);
		addContentView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mUILayout.bringToFront();
		mUILayout.setBackgroundColor(Color.TRANSPARENT);
		mProgressBar.setVisibility(View.GONE);
		// If onResume ran before loading finished, the camera starts here; otherwise onResume
		// starts it.
		if (mResumed)
			startCamera();
	}

	private void startCamera() {
		CameraDevice camera = CameraDevice.getInstance();
		// On failure mCameraRunning stays false, so a later stopCamera does nothing.
		if (!camera.init(CameraDevice.CAMERA.CAMERA_DEFAULT)) {
			DebugLog.LOGE("Failed to open the camera");
			return;
		}
		if (!camera.setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO))
			DebugLog.LOGW("No continuous autofocus");
		camera.start();
		mTracker.start();
		mCameraRunning = true;
	}

	private void stopCamera() {
		// Covers onPause before the camera started or after a failed camera init.
		if (!mCameraRunning)
			return;
		mTracker.stop();
		CameraDevice.getInstance().stop();
		CameraDevice.getInstance().deinit();
		mCameraRunning = false;
	}

	private void releaseEngine() {
		// mTracker is null when engine init failed before the tracker was created.
		if (mTracker != null)
			TrackerManager.getInstance().deinitTracker(ImageTracker.getClassType());
		QCAR.deinit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// mCameraView exists only after a successful load.
		if (mCameraView != null)
			startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		stopCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// While the engine still loads, onEngineLoaded releases it
		if (mEngineDone)
			releaseEngine();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
