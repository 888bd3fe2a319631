/*
 * Shows one decoded image on a transparent SurfaceView and recolours it through a ColorMatrix
 * filter built from brightness, contrast, saturation and hue settings. Each setter stores its
 * value and calls Render, which rebuilds the paint's filter and redraws at once on the caller's
 * thread. A background thread started in the constructor and in onResume waits for the surface and
 * draws a single frame. The holder, bitmap, matrix and paint are static, so every instance shares
 * them, and the last one built owns the holder used for drawing.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class backupCameraColorEditor extends SurfaceView implements
		Runnable {
	

	static float colorDegreesRotate = 2.0f;
	static int present = 0;
	static int calibrate = 0;

	static SurfaceHolder holder;
	public static Bitmap bitmap;

	static Matrix matrix;
	static Paint paint;
	

	/**
	 * Shared by all instances; run clears it after its one frame, and onResume sets it again.
	 */
	public static boolean isRunning = true;
	public static boolean start = true;

	static float width = 0;
	static boolean touch = false;
	static double angleLast;
	double angle, deltaX, deltaY, angletouch;

	private float saturation = 1.0f;
	private float hue = 50.0f;
	/**
	 * Scale between the 0–100 UI values and the stored factors: a UI value of 50 stores 1.0, the
	 * identity for both contrast and saturation.
	 */
	private final int contrastConstant = 50;
	private float brightness = 50f;
	private float contrast = 1.0f;
	private float pictureScale = 1.0f;

	Thread thread = null;
	float x = 0;
	int y = 0;
	float height = 0;
	boolean fin = true;

	GARRIVIO_Method garrivioMethod;
	private String file;

	public backupCameraColorEditor(Context context, AttributeSet attrs) {
		super(context, attrs);

			matrix = new Matrix();

		garrivioMethod = new GARRIVIO_Method(context);
		width = garrivioMethod.getScreenWidth();
		height = garrivioMethod.getScreenHeight();

		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);

		thread = new Thread(this);
		thread.start();

		setPaint();
		setEffect();

	}

	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private void setPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

	}

	/**
	 * Spins until the surface exists, because lockCanvas returns null before then, then draws once
	 * and ends the loop.
	 */
	public void run() {
		while (isRunning) {
			if (holder.getSurface().isValid()) {
				drawCanvas();
				isRunning = false;
			}
		}
	}

	public void onResume() {
		isRunning = true;
		thread = new Thread(this);
		thread.start();

	}

	public String getFile() {
		return this.file;
	}

	public void setFile(String file) {
		this.file = file;
		bitmap = BitmapFactory.decodeFile(file);
		// A missing or undecodable file leaves no bitmap, which drawCanvas skips.
		if (bitmap == null)
			return;
		// Fits the image to the screen width with the same factor on both axes, e.g. a
		// 2160-pixel-wide image on a 1080-pixel screen gets 0.5.
		pictureScale = width / bitmap.getWidth();
		matrix.setScale(pictureScale, pictureScale, 0, 0);
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		Render();
	}

	public float getContrast() {
		return contrast * contrastConstant;

	}

	public void setContrast(float contrast) {
		// A UI value of 25 stores 0.5, which halves each of red, green and blue before the
		// brightness offset is added.
		this.contrast = contrast / contrastConstant;
		Render();
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
		Render();
	}

	public float getSaturation() {
		return this.saturation * contrastConstant;
	}

	public void setSaturation(float saturation) {
		// A UI value of 50 leaves colours unchanged, 0 gives grey and 100 doubles the saturation.
		this.saturation = saturation / contrastConstant;
		Render();
	}

	private void Render() {
		// Update the paint effect
		setEffect();

		// Redraw the canvas
		drawCanvas();
	}

	private void drawCanvas() {
		Canvas canvas = holder.lockCanvas();

		// Clears to transparent so earlier frames don't show through; with no bitmap the surface
		// ends fully clear.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG));

		if (bitmap != null)
			canvas.drawBitmap(bitmap, matrix, paint);

		holder.unlockCanvasAndPost(canvas);
	}

	private void setEffect() {

		ColorMatrix cm = new ColorMatrix();
		ColorMatrix sat = new ColorMatrix();
		ColorMatrix hueColor = new ColorMatrix();

		ColorMatrix result = new ColorMatrix();
		ColorMatrix result2 = new ColorMatrix();

		// Brightness is kept on a 0–100 scale; subtracting 50 gives an offset from -50 to +50
		// added to each colour channel, leaving alpha alone.
		float realbrightness = brightness - 50;
		cm.set(new float[] { contrast, 0, 0, 0, realbrightness, 0, contrast, 0,
				0, realbrightness, 0, 0, contrast, 0, realbrightness, 0, 0, 0,
				1, 0 });

		// Control hue
		float realhue = (hue - 50.0f) / 100.0f * 15.0f;
		// Hue 50 maps to 0 degrees. The 0–100 range spans -7.5 to +7.5 degrees, so 70 gives 3.
		// setRotate resets its matrix, so each axis turn is made on its own and concatenated.
		ColorMatrix axis = new ColorMatrix();
		hueColor.setRotate(0, realhue); // reds
		axis.setRotate(1, realhue); // greens
		hueColor.postConcat(axis);
		axis.setRotate(2, realhue); // blues
		hueColor.postConcat(axis);

		// Control saturation
		sat.setSaturation(saturation);

		// Control brightness and contrast and alpha
		result.setConcat(cm, sat);
		// Control hue
		result2.setConcat(result, hueColor);

		// setConcat(a, b) applies b first, so colours are hue-rotated, then saturated, then scaled
		// for contrast and offset for brightness.
		paint.setColorFilter(new ColorMatrixColorFilter(result2));
	}

	public void onPause() {

		// Releases the shared image; the next draw clears the surface and draws nothing.
		bitmap = null;
	}
}
