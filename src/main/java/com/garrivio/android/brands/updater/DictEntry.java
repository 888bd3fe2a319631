package com.garrivio.android.brands.updater;

import java.util.ArrayList;

/**
 * One plist key with the strings that follow it.
 */
public class DictEntry {
	private String key;
	private ArrayList<String> arrays = new ArrayList<String>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ArrayList<String> getArrays() {
		return arrays;
	}
}
