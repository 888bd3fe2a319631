package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Transparent surface that shows a StickerManagement's stickers, over the camera preview and
 * under the window's own views, and hands it the touches that move them.
 */
public class StickerView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
	/** Set while a draw asked for by run() is still to come. */
	public boolean isRunning;
	private StickerManagement stickerManagement;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderMediaOverlay(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		stickerManagement = new StickerManagement(getHolder(), context);
	}

	public StickerManagement getStickerManagement() {
		return stickerManagement;
	}

	public void setRunning(boolean running) {
		isRunning = running;
	}

	/**
	 * Draws the stickers; before the surface exists Render skips it and surfaceChanged draws
	 * them.
	 */
	public void run() {
		stickerManagement.Render();
		isRunning = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		stickerManagement.onTouch(event);
		return true;
	}

	public void onPause() {
		stickerManagement.onPause();
	}

	public void onResume() {
		stickerManagement.onResume();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		stickerManagement.Render();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
