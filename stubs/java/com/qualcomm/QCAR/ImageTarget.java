/* Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. One target of a data set. */
package com.qualcomm.QCAR;

public class ImageTarget {
	private final String name;
	private final float[] size;

	ImageTarget(String name, float[] size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	/** Width and height in scene units, as the data set's XML gives them. */
	public float[] getSize() {
		return size.clone();
	}
}
