/*
 * Draws a dial disc that the user drags around a pivot at the top centre of the screen, over a
 * full-screen background, and snaps it to one of five positions 72 degrees apart on release. Touch
 * moves redraw synchronously on the UI thread; a release starts a thread that steps the angle 15
 * degrees per frame to the nearest position and, once there, reports the position index to the
 * IDiscSwitch listener if it changed. The static done flag blocks touches while that thread runs,
 * and angleLast carries the resting angle between gestures. A one-shot thread from the constructor
 * and onResume draws the first frame.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class mySurfaceview extends SurfaceView implements Runnable {

	/**
	 * False only while a snap thread is animating; touches are ignored then.
	 */
	private static boolean done = true;
	/**
	 * Index 0–4 of the position last reported; shared by all instances and reset by onPause.
	 */
	static int present = 0;
	public static boolean isRunning = true;
	public static boolean start = true;

	static boolean touch = false;
	double angle, deltaX, deltaY, angletouch, angleLast;

	IDiscSwitch discSwitch;

	/**
	 * When set, onTouchEvent ignores every event.
	 */
	private boolean touchInterrupt = false;

	int wheelHeight = 640;

	float bgscale = 1.0f;

	/**
	 * Negative offset that moves the disc's pivot below the top edge: the disc centre is drawn at
	 * y = -calibrate.
	 */
	int calibrate = 0;

	Thread thread = null;
	float x = 0;
	int y = 0;
	float width = 0, height = 0;
	/**
	 * P1 is the pivot used for touch angles, the top centre of the screen (P1_y stays 0); P2 is
	 * the latest finger point.
	 */
	float P1_x = 0, P1_y = 0;
	float P2_x = 0, P2_y = 0;
	boolean fin = true;
	Bitmap bitmap, bg;
	SurfaceHolder holder;
	Paint paint;
	GARRIVIO_Method garrivioMethod;

	public mySurfaceview(Context context, AttributeSet attrs) {
		super(context, attrs);

		garrivioMethod = new GARRIVIO_Method(context);

		bitmap = CameraApplication.bitmap;
		bg = CameraApplication.SaveBitmap;
		bitmap = null;
		bg = null;
		System.gc();

		try {
			bg = BitmapManager.getThumbnail(R.drawable.ecard_bgj,
					garrivioMethod.getScreenWidth(), context);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		width = garrivioMethod.getScreenWidth();
		height = garrivioMethod.getScreenHeight();

		// Separate factors stretch the background to fill the screen, so its aspect ratio may
		// change.
		float scaleWidth = width / bg.getWidth();
		float scaleHeight = height / bg.getHeight();

		CameraApplication.bgMatrix = new Matrix();
		CameraApplication.bgMatrix.setScale(scaleWidth, scaleHeight);
		P1_x = width / 2;

		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);

		thread = new Thread(this);
		thread.start();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		try {
			bitmap = BitmapManager.getThumbnail(R.drawable.circle_2x,
					garrivioMethod.getScreenHeight(), context);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Every branch scales the disc to a square 90% of the screen width; only the pivot offset
		// differs, e.g. 0.05 × 640 gives -32 and 0.02 × 640 gives -12 after truncation.
		if (width > 700) {
			// large screen

			calibrate = -(int) (0.05f * wheelHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * 0.9f),
					(int) (width * 0.9f), true);

		} else if (width <= 700 && width > 400) {
			// medium screen
			calibrate = -(int) (0.02f * wheelHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * 0.9f),
					(int) (width * 0.9f), true);

		}

		else if (width < 400) {
			// small screen
			calibrate = -(int) (0.05f * wheelHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * 0.9f),
					(int) (width * 0.9f), true);

		}

	}

	public boolean isTouchInterrupt() {
		return touchInterrupt;
	}

	public void setTouchInterrupt(boolean touchInterrupt) {
		this.touchInterrupt = touchInterrupt;
	}

	public static int getPresent() {
		return present;
	}

	public static void setPresent(int present) {
		mySurfaceview.present = present;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (done && !touchInterrupt) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				// The disc is centred at (width/2, -calibrate), so only its lower half is on
				// screen. A press counts only within the disc's width and above that half's bottom
				// edge.
				if (event.getX() >= width / 2 - bitmap.getWidth() / 2
						&& event.getX() <= width / 2 + bitmap.getWidth() / 2
						&& event.getY() <= bitmap.getHeight() / 2 - calibrate) {

					touch = true;
					angle = Math.atan2(deltaY, deltaX) * 180
							/ Math.PI;
					angletouch = Math.atan2(deltaY, deltaX) * 180
							/ Math.PI;
				} else {
					touch = false;
				}

				break;
			case MotionEvent.ACTION_MOVE:

				if (touch) {

					P2_x = event.getX();
					P2_y = event.getY();
					deltaY = (P2_y - P1_y);
					deltaX = (P2_x - P1_x);

					// The first move of a gesture records the finger's starting angle, so the disc
					// turns by how far the finger has swept rather than jumping to the finger's
					// direction.
					if (start) {
						angletouch = Math.atan2(deltaY, deltaX) * 180
								/ Math.PI;
						start = false;
					}
					angle = Math.atan2(deltaY, deltaX) * 180
							/ Math.PI;

					x = event.getX();
					Canvas canvas = holder.lockCanvas();

					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
					canvas.drawBitmap(bg, CameraApplication.bgMatrix, paint);
					// The drawn angle is the resting angle plus the sweep since the gesture began,
					// rotated about the disc centre before the disc is drawn.
					canvas.rotate(
							(float) (angleLast + (angle - angletouch)),
							width / 2, 0 - calibrate);
					canvas.drawBitmap(bitmap,
							width / 2 - bitmap.getWidth() / 2,
							0 - bitmap.getHeight() / 2 - calibrate, paint);

					holder.unlockCanvasAndPost(canvas);
				}
				break;
			case MotionEvent.ACTION_UP:

				start = true;

				// Normalises into [0, 360): e.g. resting 30 with a sweep of -50 gives -20, which
				// Java's % keeps negative, so 360 is added to get 340.
				angleLast = (angleLast + (angle - angletouch)) % 360;
				if (angleLast < 0) {
					angleLast += 360;
				}

				// d is the distance past the last 72-degree position and a is that position's
				// index; with d of 0 the disc already rests on a position and nothing animates.
				double d = angleLast % 72;
				int a = (int) (angleLast / 72);

				if (d != 0) {
					// From the halfway mark of 36 degrees the disc snaps forward: from 340, a is 4
					// and d is 52, so the target is 360.
					if (d >= 36) {

						final double angleLastfin = (a + 1) * 72;

						Runnable snap = new Runnable() {

							public void run() {
								done = false;
								for (fin = true; fin == true;) {
									Canvas canvas = holder.lockCanvas();
									canvas.drawColor(0,
											PorterDuff.Mode.CLEAR);
									canvas.setDrawFilter(new PaintFlagsDrawFilter(
											0, Paint.FILTER_BITMAP_FLAG
													| Paint.DITHER_FLAG));
									canvas.drawBitmap(bg, CameraApplication.bgMatrix,
											paint);

									if (angleLast < angleLastfin) {
										 // Adds 15 per frame while below the target; from 340 the
										 // frames show 355 and 370, then the last frame sets
										 // exactly 360.
										 angleLast += 15;
										canvas.rotate((float) angleLast,
												width / 2, 0 - calibrate);
										fin = true;
									} else {
										angleLast = angleLastfin;
										canvas.rotate((float) angleLast,
												width / 2, 0 - calibrate);
										fin = false;

										// The target is a multiple of 72, so this gives 0–4, with
										// 360 mapping back to 0; switchTo runs on this snap
										// thread, not the UI thread.
										int indicator = (int) ((angleLast % 360) / 72);
										if (present != indicator) {
											discSwitch
													.switchTo(indicator);
											present = (int) ((angleLast % 360) / 72);

										}

									}

									canvas.drawBitmap(
											bitmap,
											width / 2 - bitmap.getWidth() / 2,
											0 - bitmap.getHeight() / 2
													- calibrate, paint);
									holder.unlockCanvasAndPost(canvas);
									
								}
								done = true;
							}
						};
						new Thread(snap).start();

					} else {

						// Short of 36 degrees the disc snaps back: from 100, a is 1 and d is 28,
						// so the target is 72, reached through frames 85 and 70 before settling on
						// 72.
						final double angleLastfin = a * 72;

						Runnable snap = new Runnable() {

							public void run() {
								done = false;
								for (fin = true; fin == true;) {
									Canvas canvas = holder.lockCanvas();
									canvas.drawColor(0,
											PorterDuff.Mode.CLEAR);
									canvas.setDrawFilter(new PaintFlagsDrawFilter(
											0, Paint.FILTER_BITMAP_FLAG
													| Paint.DITHER_FLAG));
									canvas.drawBitmap(bg, CameraApplication.bgMatrix,
											paint);

									if (angleLast > angleLastfin) {
										angleLast -= 15;
										canvas.rotate((float) angleLast,
												width / 2, 0 - calibrate);
										fin = true;
									} else {
										angleLast = angleLastfin;
										canvas.rotate((float) angleLast,
												width / 2, 0 - calibrate);
										fin = false;

										int indicator = (int) ((angleLast % 360) / 72);
										if (present != indicator) {
											
											discSwitch
											
													.switchTo(indicator);
											present = (int) ((angleLast % 360) / 72);

										}

									}
									canvas.drawBitmap(
											bitmap,
											width / 2 - bitmap.getWidth() / 2,
											0 - bitmap.getHeight() / 2
													- calibrate, paint);
									holder.unlockCanvasAndPost(canvas);
									
								}
								done = true;
							}
						};
						new Thread(snap).start();

					}

				}
				// Zeroing both angles makes the next gesture's sweep start from nothing; angleLast
				// alone keeps the resting position.
				angle = 0;
				angletouch = 0;
				touch = false;
				break;
			}
		}
		return true;
	}

	public void run() {
		// Waits for a valid surface, draws the disc once at its resting angle, then ends by
		// clearing the shared flag.
		while (isRunning) {
			if (holder.getSurface().isValid()) {
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
				canvas.drawBitmap(bg, CameraApplication.bgMatrix, paint);
				canvas.rotate((float) angleLast, width / 2, 0 - calibrate);
				canvas.drawBitmap(bitmap, width / 2 - bitmap.getWidth() / 2, 0
						- bitmap.getHeight() / 2 - calibrate, paint);
				holder.unlockCanvasAndPost(canvas);
				isRunning = false;
			}
		}
	}

	public void onResume() {
		isRunning = true;
		thread = new Thread(this);
		thread.start();

	}

	public void onPause() {
		// Only the reported index is reset; angleLast keeps the disc's drawn angle.
		present = 0;
	}

	/**
	 * The listener is called from the snap thread when the resting position changes.
	 */
	public void setDiscSwitch(IDiscSwitch discSwitch) {
		this.discSwitch = discSwitch;
	}

}
