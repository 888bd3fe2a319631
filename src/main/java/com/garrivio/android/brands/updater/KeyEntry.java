/*
 * Holds one parsed key's values, sorted by type into three lists.
 */
package com.garrivio.android.brands.updater;

import java.util.ArrayList;

/**
 * One plist key with its strings, reals and integers.
 */
public class KeyEntry {
	private String name;
	/**
	 * The lists are created with the object and returned directly, so callers fill them through
	 * the getters.
	 */
	private ArrayList<String> strings = new ArrayList<String>();
	private ArrayList<Float> floats = new ArrayList<Float>();
	private ArrayList<Integer> ints = new ArrayList<Integer>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getStrings() {
		return strings;
	}

	public ArrayList<Float> getFloats() {
		return floats;
	}

	public ArrayList<Integer> getInts() {
		return ints;
	}
}
