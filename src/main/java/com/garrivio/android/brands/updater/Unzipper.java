/*
 * Extracts every entry of a zip archive into a destination folder, tracking percent progress by
 * entry count and whether the last run failed. The archive is opened twice: once as a ZipFile only
 * to count entries, then as a stream that is read entry by entry. The argument to doInBackground
 * is not used.
 */
package com.garrivio.android.brands.updater;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzipper extends AsyncTask<String, Integer, Boolean>{

	private File 			file;
	private File			destination;
	private boolean 		isError;
	private int 			percent;
	
	public Unzipper(File file, File destination) {
		this.file 		= file;
		this.destination= destination;
		this.percent 	= 0;
		this.isError	= false;
	}
	
    @Override
    protected Boolean doInBackground(String... params) {
    	boolean success = false;
    	try {
    		int countFile 			= 0;
    		
    		ZipInputStream zin 		= new ZipInputStream(new FileInputStream(file));
    		String workingDir 		= destination.getAbsolutePath() + "/";
    		ZipFile zip 			= new ZipFile(file);
    		// Entry count, used as the progress denominator.
    		int totalFile 			= zip.size();
    		zip.close();
    		
    		byte[] buffer 			= new byte[4096];
    		
    		int count;
    		ZipEntry ze;
    		
    		while ((ze = zin.getNextEntry()) != null) {
    			countFile++;
    			
    			//---refuse entries that would land outside the destination folder
    			String targetPath = new File(workingDir, ze.getName()).getCanonicalPath();
    			// Checked before anything is written for the entry, and one refused entry aborts
    			// the whole extraction; for example, "../x.txt" resolves to the parent of the
    			// destination and fails the prefix test.
    			if (!targetPath.startsWith(destination.getCanonicalPath() + File.separator)) {
    				throw new IOException("Bad zip entry " + ze.getName());
    			}
    			
    			if(ze.isDirectory()) {
    				File d = new File(workingDir, ze.getName());
    				if (!d.exists()) {
    					d.mkdir();
    				}
    	        } else {
    				FileOutputStream fos 	= new FileOutputStream(workingDir + ze.getName());
                	while ((count = zin.read(buffer)) != -1) {
                		fos.write(buffer, 0, count);
                	}
                	fos.close();
    	        }
    			
    			// Percent of entries done; the third of eight entries gives 300 / 8 = 37.
    			publishProgress(countFile*100 / totalFile);
        	}
    		
    		zin.close();
    		success = true;
    		isError = false;
    		Log.i("Unzipper", "Unzipped " + file.getName());
    	} catch (Exception e) {
    		isError = true;
    		Log.e("Unzipper", "Error occured while unzip " + file.getAbsolutePath() + ", " + e.getMessage());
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
