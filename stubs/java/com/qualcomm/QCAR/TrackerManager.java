/* Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. */
package com.qualcomm.QCAR;

/**
 * Serves only the image tracker; other tracker types give null.
 */
public class TrackerManager {
	private static final TrackerManager INSTANCE = new TrackerManager();
	private ImageTracker imageTracker;

	public static TrackerManager getInstance() {
		return INSTANCE;
	}

	public synchronized Tracker initTracker(int type) {
		if (type != ImageTracker.getClassType())
			return null;
		if (imageTracker == null)
			imageTracker = new ImageTracker();
		return imageTracker;
	}

	public synchronized boolean deinitTracker(int type) {
		if (type != ImageTracker.getClassType() || imageTracker == null)
			return false;
		imageTracker.stop();
		imageTracker = null;
		return true;
	}
}
