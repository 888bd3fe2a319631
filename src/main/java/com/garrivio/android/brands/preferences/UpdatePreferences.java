/*
 * Keeps update bookkeeping in the private "updates" preferences file: a main resource name, a
 * comma-separated list of package file names already installed, and a count of completed update
 * rounds. Each setter writes through the single editor made in the constructor and commits at
 * once, so the value is written before the setter returns.
 */
package com.garrivio.android.brands.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public UpdatePreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("updates", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	/*
	 * Main Resources
	 */

	public String getMainResourcesName() {
		return sharedPreferences.getString("main", null);
	}

	public void setMainResourcesName(String name) {
		editor.putString("main", name);
		editor.commit();
	}
	
	/*
	 * Updated Files
	 */

	public String getUpdatedNames() {
		// Null until the first round is saved; AutoUpdateService reads null as "queue every listed
		// package".
		return sharedPreferences.getString("updated", null);
	}

	public void setUpdatedNames(String names) {
		editor.putString("updated", names);
		editor.commit();
	}
	
	/*
	 * Updated Times
	 */
	public int getUpdatedTimes() {
		// Defaults to 0 before any round has completed.
		return sharedPreferences.getInt("times", 0);
	}

	public void setUpdatedTimes(int times) {
		editor.putInt("times", times);
		editor.commit();
	}
}
