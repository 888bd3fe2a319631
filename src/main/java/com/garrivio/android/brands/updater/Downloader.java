/*
 * Downloads one URL to a destination file, recording percent progress and whether the last attempt
 * failed. FileHelper calls doInBackground directly on its own thread rather than executing the
 * task.
 */
package com.garrivio.android.brands.updater;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader extends AsyncTask<String, Integer, Boolean>{

	private File 			destinationFile;
	private boolean 		isError;
	private int 			percent;
	
	public Downloader(File file) {
		destinationFile = file;
		percent 		= 0;
		isError			= false;
	}
	
    @Override
    protected Boolean doInBackground(String... fileURL) {
    	boolean success = false;
    	try {
    		// Only the first argument is used as the address.
    		URL url	 					= new URL(fileURL[0]);
    		URLConnection connection 	= url.openConnection();
    		connection.connect();
    		
    		int fileLength 				= connection.getContentLength();
    		
    		InputStream input 			= new BufferedInputStream(url.openStream());
    		OutputStream output 		= new FileOutputStream(destinationFile);
    		
    		byte data[] = new byte[1024];
    		long total 	= 0;
    		int count;
    		
    		while ((count = input.read(data)) != -1) {
    			total += count;
    			output.write(data, 0, count);
    			
    			// Percent of the reported content length; 512 of 2048 bytes gives 100 * 512 / 2048
    			// = 25.
    			publishProgress((int)(100 * total / fileLength));
    		}
    		
    		output.flush();
    		output.close();
    		input.close();
    		success = true;
    		Log.i("Downloader", "Downloaded " + destinationFile.getName());
    		
    		isError = false;
    	} catch (Exception e) {
    		isError = true;
    		Log.e("Downloader", "Error occured while download " + e.getMessage());
    	}
    	return success;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) { 
    	// Keeps the latest value so that getPercent can be polled.
    	percent = values[0];
    	super.onProgressUpdate(values);
    }
    
    public int getPercent() {
    	return percent;
    }
    
    public boolean isError() {
    	return isError;
    }
		
}
