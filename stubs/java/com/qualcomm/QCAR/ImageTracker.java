/* Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. Tracks nothing (no frames here). */
package com.qualcomm.QCAR;

public class ImageTracker extends Tracker {
	private DataSet active;
	private boolean started;

	public static int getClassType() {
		return 1;
	}

	public DataSet createDataSet() {
		return new DataSet();
	}

	/** Only a loaded data set with targets can be activated. */
	public boolean activateDataSet(DataSet dataSet) {
		if (dataSet == null || dataSet.getNumTrackables() == 0)
			return false;
		active = dataSet;
		return true;
	}

	public boolean start() {
		started = active != null;
		return started;
	}

	public void stop() {
		started = false;
	}
}
