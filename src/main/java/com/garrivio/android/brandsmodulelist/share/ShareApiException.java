/*
 * Checked exception for share failures, carrying one of the numeric codes below and an optional
 * message, which stays null with the one-argument constructor.
 */
package com.garrivio.android.brandsmodulelist.share;

public class ShareApiException extends Exception{
	public static int ERROR_REGISTER_FAILED = 1;
	public static int ERROR_OAUTH_FAILED = 2;
	public static int ERROR_SERVER_ERROR = 3;
	
	public String error_message;
	public int error_code;
	
	public ShareApiException(int error_code)
	{
		this.error_code = error_code;
	}
	public ShareApiException(int error_code,String error_message)
	{
		this.error_code = error_code;
		this.error_message = error_message;
	}
}
