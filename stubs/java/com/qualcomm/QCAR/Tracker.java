/* Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. */
package com.qualcomm.QCAR;

public abstract class Tracker {
	public abstract boolean start();

	public abstract void stop();
}
