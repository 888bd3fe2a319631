/*
 * Holds one update package's name, local file and link, and runs its download and its unzip each
 * on a new thread. Each reports to the given Handler with 1 for success and 0 for failure. The
 * file and link must be set before startDownload, and startUnzip expects the downloaded archive at
 * that same file.
 */
package com.garrivio.android.brands.updater;

import android.os.Handler;

import java.io.File;

public class FileHelper {
	private String 		name 			= null;
	private File 		file 			= null;
	private String 		link			= null;

    private Thread 		downloadThread 	= null;
    private Thread 		unzipThread		= null;
    
    private Downloader  downloader 		= null;
    private Unzipper    unzipper		= null;
    
	public FileHelper() {}
	
	public void startDownload(final Handler handler) {
		// A new Downloader is created on each call and writes to the file set on this helper.
		downloader = new Downloader(file);
		downloadThread = new Thread() {
			public void run() {
				if (downloader.doInBackground(link)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};
		downloadThread.start();
	}
	
	public void startUnzip(final Handler handler, final File destination) {
		unzipThread = new Thread() {
			public void run() {
			    unzipper = new Unzipper(file, destination);
			    if (unzipper.doInBackground("unzip")) {
			    	handler.sendEmptyMessage(1); //---success
			    	// The archive is removed only after a successful unzip, and only after the
			    	// success message is sent.
			    	deleteFile(file);
			    } else {
			    	handler.sendEmptyMessage(0); //---failed
			    }
			}
		};
		unzipThread.start();
	}
	
	/**
	 * Deletion errors are printed, not rethrown; a missing file is ignored.
	 */
	public void deleteFile(File file) {
		if(file.exists()) {
	        try {
	            file.delete();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public String getLink() {
		return link;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
}
