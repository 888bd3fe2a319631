package com.garrivio.android.brandsmodulelist.data;

public class Thai {
	public String target;

	public Thai(String source) {
		target = source;
	}
}
