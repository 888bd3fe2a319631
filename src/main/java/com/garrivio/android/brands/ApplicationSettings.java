/*
 * Holds static server and API settings. Both plist addresses end with the current time in
 * milliseconds, read once when the class is initialized, so each process gets its own query
 * string.
 */
package com.garrivio.android.brands;

public class ApplicationSettings {
	public static String SERVER_URL 		= "http://www.brands-server.example/apps/brands/android/plist";
	public static String MAIN_RESOURCES_PLIST_URL
											= SERVER_URL + "/main_150.plist?time=" + System.currentTimeMillis();
	public static String UPDATE_RESOURCES_PLIST_URL
											= SERVER_URL + "/update_150.plist?time=" + System.currentTimeMillis();
	
	public static String API_SECRET_CODE	= "YOUR_API_SECRET";
	public static String API_URL			= "http://api.service.example/apis/gancode/";
}
