package com.garrivio.brandcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class StickerView extends SurfaceView implements Runnable {
	public boolean isRunning;
	private StickerManagement stickerManagement;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stickerManagement = new StickerManagement(getHolder(), context);
	}

	public StickerManagement getStickerManagement() {
		return stickerManagement;
	}

	public void setRunning(boolean running) {
		isRunning = running;
	}

	public void run() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
