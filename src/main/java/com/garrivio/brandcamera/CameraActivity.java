/*
 * Shows a live camera preview under an editable sticker overlay and lets the user switch between
 * back and front cameras. On capture it saves the JPEG and hands its path and the sticker's
 * placement to ColorEditorActivity. onCreate opens camera 0, sets focus, JPEG quality and picture
 * size, and adds a CameraPreview sized to a 3:4 area. The static returnOnPause flag decides
 * whether onPause sends the user back to ChooseCeleb: the gallery and capture paths clear it
 * before finishing, and onPause resets it to true. The progress dialog is shown before slow steps
 * and hidden on resume, after a camera switch or after a failed save.
 */
package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements View.OnClickListener,
		Camera.PictureCallback {

	private StickerView stickerView;
	
	private StickerManagement stickerManagement;
	private Camera mCamera;
	private CameraPreview mPreview;
	ImageView button_capture;
	private ImageView button_frontcamera;
	private ImageView button_cancel;
	private ImageView button_gallery;
	Camera.Parameters params;
	private Context context;
	int size = 0;
	float[] initial;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	TouchExampleView exampleView;
	/**
	 * Static, so a value set just before finish() is still read by onPause; false suppresses the
	 * redirect to ChooseCeleb.
	 */
	private static boolean returnOnPause = true;
	/**
	 * Chosen sticker drawable id; static, so it carries over between instances; it is forwarded to
	 * the gallery and editor screens.
	 */
	private static int celeb = R.drawable.n1;
	GARRIVIO_Method garrivioMethod;
	/**
	 * True while the front camera is open; it selects the sticker variant, whether a picture size
	 * is set, and the value passed to the editor.
	 */
	boolean frontCamera = false;
	float sWidth, sHeight;
	FrameLayout preview;
	Progress progress;
    /**
     * Placement of the sticker, saved before a camera switch and applied to its replacement.
     */
    float[] avatar;
    int camera=0;
    File pictureFile;
    boolean capture = false;
    String		TAG = "CameraActivity";
	/**
	 * Runs on every exit, and the camera is released here. Unless a capture or gallery hand-off
	 * cleared returnOnPause, this screen closes and ChooseCeleb opens. That also covers the back
	 * and cancel buttons.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mCamera.release();
		if (returnOnPause) {
			this.finish();
			Intent intent = new Intent(this, ChooseCeleb.class);
			startActivity(intent);

		}
		returnOnPause = true;
	}

	@Override
	public void onBackPressed() {

		// Shown before the default back handling finishes; onPause then redirects to ChooseCeleb
		// because returnOnPause is still true.
		progress.show();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);

		progress = new Progress(this);
		garrivioMethod = new GARRIVIO_Method(this);

		
		sWidth = garrivioMethod.getScreenWidth();
		// 3:4 preview area
		sHeight = sWidth * 4 / 3;
		// Decodes a drawable into the shared static CameraApplication.bitmap, replacing whatever
		// it held.
		CameraApplication.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aff2);

		button_capture = (ImageView) findViewById(R.id.button_capture);
		button_frontcamera = (ImageView) findViewById(R.id.button_frontcamera);
		button_cancel = (ImageView) findViewById(R.id.button_cancel);
		button_gallery = (ImageView) findViewById(R.id.button_gallery);

		// Back camera id 0. It is null while the camera is in use or cannot be opened; the screen
		// then says so and returns to ChooseCeleb, as its other exits do.
		mCamera = getCameraInstance();
		if (mCamera == null) {
			Toast.makeText(this, "Camera is not available.", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, ChooseCeleb.class));
			finish();
			return;
		}

		// With only one camera the switch button is hidden, so the switch thread is not started on
		// such devices.
		if (Camera.getNumberOfCameras() <= 1)
			button_frontcamera.setVisibility(View.INVISIBLE);
		context = this;
		try {

			// Falls back to R.drawable.n1 when no extra is passed.
			celeb = getIntent().getIntExtra("celeb", R.drawable.n1);

		} catch (Exception e) {

		}
		
		stickerView = (StickerView) findViewById(R.id.stickerView1);
		stickerManagement = stickerView.getStickerManagement();
		// Only an exact 480x800 screen gets the camera background flag.
		if (garrivioMethod.getScreenWidth() == 480&&garrivioMethod.getScreenHeight() == 800)
			stickerManagement.setCamerabg(true);
		stickerManagement.setBg(false);
		// Adds the chosen sticker for the current facing, which starts as back; the sticker view
		// loop is started only if it is not already running.
		stickerManagement.AddStickerColorEditable(celeb, false, frontCamera);
		if (!stickerView.isRunning) {
			stickerView.setRunning(true);
			stickerView.run();
		}
		

		params = mCamera.getParameters();
		// Focus preference is continuous picture, then auto, then infinity; if none is supported,
		// the camera's default mode is kept.
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		}

		params.setPictureFormat(ImageFormat.JPEG);
		
		params.setJpegQuality(50);

		// Passed as raw key/value strings rather than typed setters; the preview itself is turned
		// by setDisplayOrientation(90) below.
		params.set("orientation", "landscape");
		params.set("rotation", 90);
		
		// The picture size must be taken from the supported list; setParameters then applies all
		// changes at once.
		int[] wh = getPictureWidthHeightSupported(params);
		params.setPictureSize(wh[0], wh[1]);
		mCamera.setDisplayOrientation(90);

		mCamera.setParameters(params);
		// Create our Preview view and set it as the content of our
		// activity.
		mPreview = new CameraPreview(this, mCamera);
		// The preview fills the screen width and the 3:4 height computed above, for example
		// 1080x1440.
		mPreview.setLayoutParams(new ViewGroup.LayoutParams((int) sWidth,
				(int) sHeight));

		preview = (FrameLayout) findViewById(R.id.camera_preview);

		preview.addView(mPreview);

		button_capture.setOnClickListener(this);
		button_frontcamera.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		button_gallery.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_capture:

			
				try {

					// The result arrives in onPictureTaken. If this throws, no progress is shown
					// and the user is told the picture was not saved.
					mCamera.takePicture(null, null, this);

					capture = true;
					
					progress.show();
				} catch (Exception e) {
					Toast.makeText(context, "Image not saved.", Toast.LENGTH_LONG).show();
				}
			
			
			break;
		case R.id.button_frontcamera:
			progress.show();
			// Camera switching runs off the UI thread; only the preview swap and the dialog hide
			// are posted back with runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (mCamera != null) {
						if (frontCamera) {
							try {
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							} catch (Exception E) {

							}
							// CAMERA_FACING_BACK and CAMERA_FACING_FRONT are passed to Camera.open
							// as camera ids here.
							mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
							// The overlay keeps its place across the switch. The first sticker's
							// placement is saved and that sticker is removed. The selection is
							// cleared with -1, and a sticker for the other facing is added. The
							// saved placement is then applied to it as the last list entry.
							avatar = stickerManagement
									.getStickerList().get(0)
									.getInitialValue(true);
							 stickerManagement.getStickerList().remove(0);
						     stickerManagement.setActive(-1);
							stickerManagement.AddStickerColorEditable(celeb,
									false, false);
							stickerManagement
									.getStickerList().get(
											stickerManagement
													.getStickerList().size() - 1)
									.initialPosition(avatar);
							if (!stickerView.isRunning) {
								stickerView.setRunning(true);
								stickerView.run();
							}
							frontCamera = false;
						} else {
							try {
								mCamera.stopPreview();
								mCamera.release();
								mCamera = null;
							} catch (Exception E) {

							}
							mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
							avatar = stickerManagement
									.getStickerList().get(0)
									.getInitialValue(true);
							 stickerManagement.getStickerList().remove(0);
						     stickerManagement.setActive(-1);
							stickerManagement.AddStickerColorEditable(celeb,
									false, true);
							stickerManagement
									.getStickerList().get(
											stickerManagement
													.getStickerList().size() - 1)
									.initialPosition(avatar);
							if (!stickerView.isRunning) {
								stickerView.setRunning(true);
								stickerView.run();
							}
							frontCamera = true;
						}

						// Parameters are rebuilt for the new camera; frontCamera already holds the
						// new facing at this point.
						params = mCamera.getParameters();
						
						params.setPictureFormat(ImageFormat.JPEG);
						params.setJpegQuality(50);

						params.set("orientation", "landscape");
						params.set("rotation", 90);
						
						if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					           params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					        }
						
						int[] wh = getPictureWidthHeightSupported(params);
						
						
						
						// Only the back camera gets the chosen picture size; the front camera
						// keeps its own default.
						if (!frontCamera){
							params.setPictureSize(wh[0], wh[1]);
						}

						mCamera.setDisplayOrientation(90);

						
						mCamera.setParameters(params);

						runOnUiThread(new Runnable() {

							public void run() {

								// A new CameraPreview is built for the newly opened camera and
								// replaces every child of the frame.
								mPreview = new CameraPreview(context, mCamera);
								mPreview.setLayoutParams(new ViewGroup.LayoutParams(
										(int) sWidth, (int) sHeight));

								preview.removeAllViews();
								preview.addView(mPreview);
								
								if (progress !=null){
									if (progress.isShowing){
										progress.hide();
									}
								}

							}
						});
					}

				}
			}).start();
			break;
		case R.id.button_cancel:
			// Shows progress and finishes; onPause then releases the camera and opens ChooseCeleb.
			progress.show();
			finish();
			break;
		case R.id.button_gallery:
			// Release the camera before leaving. returnOnPause = false stops onPause from redirecting
			// to ChooseCeleb.
			mCamera.release();
			returnOnPause = false;
			Intent i = new Intent(context, ChoosePictureFromGallery.class);
			i.putExtra("celeb", celeb);
			startActivity(i);
			this.finish();
			break;
		}

	}
	@Override
	protected void onResume() {
		// Hides a dialog left showing from a button or back press when this screen returns to the
		// front.
		if (progress !=null){
			if (progress.isShowing){
				progress.hide();
			}
		}
		super.onResume();
	}

	// Picks the smallest 4:3 picture size wider than 640 px (capped at 1600)
	private int[] getPictureWidthHeightSupported(Camera.Parameters params) {
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		int supportwidth = sizes.get(0).width;
		int supportHeight = sizes.get(0).height;
		int i = 0;
		int wid;

		// The list's orientation is judged from its first entry alone. Landscape lists compare
		// width times 3/4 with height; portrait lists use the swapped pair.
		if (supportwidth > supportHeight) {
			int wt = 1600;
			// Example: sizes 2048x1536, 1280x960, 800x600, 640x480. 2048 exceeds the starting
			// 1600, so wt stays 1600 and it is skipped. 1280 sets i=1 and 800 sets i=2. 640 fails
			// the > 640 test, so the result is 800x600. A later size with the same width takes the
			// index.
			for (int j = 0; j < sizes.size(); j++) {
				wid = sizes.get(j).width;
				if (wid > 640)
					if (wid * 3 / 4 == sizes.get(j).height) {
						wt = Math.min(wt, wid);
						if (wt == wid) {
							i = j;
						}
					}

			}
		} else {
			int ht = 1600;
			for (int j = 0; j < sizes.size(); j++) {
				int hid = sizes.get(j).height;
				if (hid > 640)
					if ((hid * 3 / 4 == sizes.get(j).width)) {
						ht = Math.min(ht, hid);
						if (ht == hid) {
							i = j;
						}
					}

			}
		}

		// If no size matched, i is still 0 and the first supported size is returned.
		int width = sizes.get(i).width;
		int height = sizes.get(i).height;
		return new int[] { width, height };
	}

	/**
	 * Tries every front-facing camera id in order and returns the last one that opened, or null
	 * when none opened.
	 */
	private Camera openFrontFacingCameraGingerbread() {
		int cameraCount = 0;
		Camera cam = null;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cam = Camera.open(camIdx);
				} catch (RuntimeException e) {

				}
			}
		}
		return cam;
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(0); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera/");

		Log.d("media", mediaStorageDir.toString());

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				try {
					mediaStorageDir.mkdir();
				} catch (Exception e) {
					Log.d("media", e.toString());
				}
				Log.d("MyCameraApp", "failed to create directory");
				return null;

			}
		}
		
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = null;
		// Images get the same fixed name each time, so each capture overwrites the previous file;
		// only videos get a timestamped name.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_brandraw");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			// Any type other than image or video yields null.
			return null;
		}

		return mediaFile;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		pictureFile = getOutputMediaFile(CameraActivity.MEDIA_TYPE_IMAGE);

		try {
			// A null file means the folder could not be made.
			if (pictureFile == null)
				throw new FileNotFoundException("failed to create directory");
			FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(data);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			pictureFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			pictureFile = null;
		}
		// Without a saved picture the camera stays, its preview running again for another try.
		if (pictureFile == null) {
			progress.hide();
			mCamera.startPreview();
			Toast.makeText(context, "Image not saved.", Toast.LENGTH_LONG).show();
			return;
		}

		// The newest sticker is the last list entry; its placement, read for the current facing,
		// goes to the editor as a float array.
		size = stickerManagement.getStickerList().size();
		initial = stickerManagement.getStickerList()
				.get(size - 1).getInitialValue(frontCamera);

		Intent i = new Intent(context, ColorEditorActivity.class);
		i.putExtra("frontCamera", frontCamera);
		i.putExtra("file", pictureFile.getAbsolutePath());
		i.putExtra("celeb", celeb);
		i.putExtra("initial", initial);

		
		startActivity(i);

		// The editor intent is also kept in the shared CameraApplication.editorIntent.
		// returnOnPause is cleared so that onPause does not redirect to ChooseCeleb.
		CameraApplication.editorIntent = i;
		returnOnPause = false;
		this.finish();
	}
}
