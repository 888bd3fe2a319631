/*
 * Checks a remote plist for resource packages at a fixed interval and installs new ones into
 * external storage. A timer task fires every minute and, when no round is running, storage is
 * ready and a network is connected, posts to mHandler, which starts readPLIST. The parser result
 * decides which package links to fetch, then downloadFiles, unzipFiles and saveUpdates run as a
 * chain, each starting only after every file of the previous step reports success. Three flags
 * mark the running step and stop rounds from overlapping, and UpdatePreferences records installed
 * package names so later rounds skip them.
 */
package com.garrivio.android.brands.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.garrivio.android.brands.ApplicationSettings;
import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.updater.DictEntry;
import com.garrivio.android.brands.updater.FileHelper;
import com.garrivio.android.brands.updater.ISaxParser;
import com.garrivio.android.brands.updater.PlistHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoUpdateService extends Service {

	/**
	 * Lets a bound client in this package reach the running service instance.
	 */
	public class UpdateBinder extends Binder {
		AutoUpdateService getService() {
			return AutoUpdateService.this;
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only reads the flags and hands work to mHandler: 0
	 * when a round is still running, 1 to start one, 2 when storage or network is not ready.
	 */
	private class UpdateTask extends TimerTask {

		@Override
		public void run() {
			if (!isChecking && !isDownloading && !isExtracting) {
				// initializeSDCard runs first and sets resourceDIRECTORY, which the file list
				// built in readPLIST needs.
				if (initializeSDCard() && isConnectivity()) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	private Context context;
	private UpdatePreferences updatePREFERENCES;
	private Thread checkingTHREAD;
	private Timer timer;
	/**
	 * Step flags: each is set when its step starts and cleared when it ends or fails; all three
	 * false means idle.
	 */
	private boolean isChecking, isDownloading, isExtracting;
	private String resourcesURL = ApplicationSettings.UPDATE_RESOURCES_PLIST_URL;
	private ArrayList<DictEntry> plistDATA;
	private ArrayList<FileHelper> filesLIST;
	private File resourceDIRECTORY;
	/**
	 * Counts successful per-file callbacks of the current download or unzip step; reset to 0 when
	 * each step starts.
	 */
	private int fileCOUNTER;

	private final IBinder binder = new UpdateBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context = getApplicationContext();
		updatePREFERENCES = new UpdatePreferences(context);
		filesLIST = new ArrayList<FileHelper>();
		isChecking = false;
		isDownloading = false;
		isExtracting = false;

		timer = new Timer();
		// run every 60 seconds
		timer.scheduleAtFixedRate(new UpdateTask(), 0, 60000);
	}

	/**
	 * Created along with the service, so its messages are handled on the main thread rather than
	 * on the Timer thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("Update Service", "Skipped");
				break;
			case 1:
				Log.i("Update Service", "Performing Update operation.");
				readPLIST();
				break;
			case 2:
				Log.i("Update Service", "Not ready.");
				break;
			}
		}
	};

	/**
	 * Starts the plist download and parse on a new thread; the inner Handler, created here on the
	 * main thread, gets 0 on failure, which clears every flag so the next tick can retry, or 1
	 * with the parsed list of DictEntry nodes.
	 */
	public void readPLIST() {
		plistDATA = new ArrayList<DictEntry>();
		isChecking = true;

		checkingTHREAD = new Thread(
				new ISaxParser(resourcesURL, new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							isChecking = false;
							isDownloading = false;
							isExtracting = false;

							break;
						case 1:
							isChecking = false;
							plistDATA = (ArrayList<DictEntry>) msg.obj;
						
							// The arrays of the "updates" entry hold the package links; an empty
							// list ends the round here.
							DictEntry updatesNode = findDictByName("updates");
							if (updatesNode.getArrays().size() == 0) {
								Log.i("Update Service", "No any updates.");
								
								isDownloading = false;
								isExtracting = false;
							} else {
								Log.i("Update Service", "Getting resources.");
								
								// Drops entries left from the previous round so only this round's
								// files are downloaded, unzipped and saved.
								if (filesLIST.size() != 0) {
									filesLIST.clear();
								}
								
								String updated = updatePREFERENCES
										.getUpdatedNames();
								// Nothing installed yet, so every listed link is queued.
								if (updated == null) {
									Log.i("Update Service", "Full packages");
									
									// Full Packages
									String link;
									String filename;
									FileHelper fh;

									for (int i = 0; i < updatesNode.getArrays()
											.size(); i++) {
										link = updatesNode.getArrays()
												.get(i);
										filename = getFilenameFromLink(link);
	
										fh = new FileHelper();
										fh.setName(filename);
										fh.setFile(new File(resourceDIRECTORY
												.getAbsolutePath(), filename));
										fh.setLink(link);
	
										filesLIST.add(fh);
									}
								} else {
									Log.i("Update Service", "Custom packages");
									
									// Custom Packages
									String[] updatedList = updated.split(",");
									
									String link;
									String filename;
									
									boolean skip;
									
									FileHelper fh;
									
									for (int i = 0; i < updatesNode.getArrays()
											.size(); i++) {
										link = updatesNode.getArrays()
												.get(i);
										filename = getFilenameFromLink(link);
										
										skip = false;
										for (int j = 0; j < updatedList.length; j++) {
											// Matches stored names ignoring case, so with stored
											// "a.zip,b.zip" a link ending in /B.ZIP is skipped and
											// one ending in /c.zip is queued.
											if (filename.equalsIgnoreCase(updatedList[j])) {
												skip = true;
												break;
											}
										}
										if (!skip) {
											// Packages aren't updated yet.
											fh = new FileHelper();
											fh.setName(filename);
											fh.setFile(new File(
													resourceDIRECTORY
															.getAbsolutePath(),
													filename));
											fh.setLink(link);

											filesLIST.add(fh);
										}
									}	// end for loop
								}
								
								// If every link was already installed, filesLIST is empty and
								// downloadFiles only clears the flags.
								downloadFiles();
							}

							break;
						}
					};
				}, new PlistHandler()));
		checkingTHREAD.start();
	}

	public void downloadFiles() {
		isDownloading = true;

		// Final so the callbacks can read it; all downloads are started together and may finish in
		// any order.
		final int total = filesLIST.size();
		
		if (total != 0) {
			fileCOUNTER = 0;
			for (int i = 0; i < total; i++) {
				filesLIST.get(i).startDownload(new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// A failed file clears isDownloading, and fileCOUNTER can then no
							// longer reach total, so no unzip or save follows in this round.
							isDownloading = false;
							
							break;
						case 1:
							fileCOUNTER++;
							// Integer division makes this true only when fileCOUNTER equals total:
							// with 3 files, 2*100/3 = 66 and 3*100/3 = 100.
							if (((fileCOUNTER * 100) / total) == 100) {
								isDownloading = false;
								unzipFiles();
							}
							
							break;
						}
					};
				});
			}
		} else {
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}

	public void unzipFiles() {
		isExtracting = true;

		final int total = filesLIST.size();
		
		if (total != 0) {
			// Reset because the download step left fileCOUNTER at total.
			fileCOUNTER = 0;
			for (int i = 0; i < total; i++) {
				filesLIST.get(i).startUnzip(new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							isExtracting = false;
							
							break;
						case 1:
							fileCOUNTER++;
							// Same all-done test as in downloadFiles, so a round is recorded only
							// after every file reports a successful unzip.
							if (((fileCOUNTER * 100) / total) == 100) {
								isExtracting = false;
								
								saveUpdates();
							}
						
							break;
						}
					};
				}, resourceDIRECTORY);
			}
		} else {
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}

	/**
	 * Appends this round's names to the stored comma-separated list and adds one to the round
	 * counter, so a stored "a.zip" plus b.zip and c.zip becomes "a.zip,b.zip,c.zip".
	 */
	public void saveUpdates() {
		int total = filesLIST.size();
		
		if (total != 0) {
			String updated = updatePREFERENCES.getUpdatedNames();
			
			if (updated == null) {
				updated = "";
			} else {
				// The separating comma goes before the new names, and none follows the last one,
				// so the list never ends with a comma.
				updated = updated + ",";
			}
			
			for (int i = 0; i < total; i ++) {
				updated = updated + filesLIST.get(i).getName();
				if (i != total - 1) {
					updated = updated + ",";
				}
			}
			
			updatePREFERENCES.setUpdatedTimes(updatePREFERENCES.getUpdatedTimes() + 1);
			updatePREFERENCES.setUpdatedNames(updated.trim());
		} else {
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}

	/**
	 * Returns true when <external storage>/android/data/com.garrivio.android.brands exists or
	 * could be created, and sets resourceDIRECTORY whenever external storage is reported.
	 */
	private boolean initializeSDCard() {
		boolean result = false;

		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard != null) {
			resourceDIRECTORY = new File(sdCard.getAbsolutePath()
					+ "/android/data", "com.garrivio.android.brands");
			if (!resourceDIRECTORY.exists()) {
				if (resourceDIRECTORY.mkdirs()) {
					result = true;
				}
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * context is set in onStart before the timer is scheduled, so the timer's call always finds
	 * it; the result is true only for an active network that is both connected and available.
	 */
	public boolean isConnectivity() {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the first top-level entry whose key matches ignoring case, or null if none does.
	 */
	public DictEntry findDictByName(String name) {
		DictEntry node = null;

		for (int i = 0; i < plistDATA.size(); i++) {
			if (plistDATA.get(i).getKey().equalsIgnoreCase(name)) {
				node = plistDATA.get(i);
				break;
			}
		}

		return node;
	}

	/**
	 * Takes the text after the last '/' and trims it, so "a/b/pack.zip" gives "pack.zip".
	 */
	public String getFilenameFromLink(String link) {
		int targetStarter = 0;
		int size = link.length();
		for (int i = size - 1; i > 0; i--) {
			if (link.charAt(i) == '/') {
				targetStarter = i;
				break;
			}
		}
		String filename = "";
		for (int i = targetStarter + 1; i < size; i++) {
			filename = filename + link.charAt(i);
		}

		return filename.trim();
	}

	/**
	 * Counts plain files recursively: a non-directory counts as 1, and a directory that can't be
	 * listed counts as 0.
	 */
	public int getAmountOfFilesInFolder(File file) {
		int found = 0;

		if (file.isDirectory() == false) {
			found++;
		} else {
			File[] listOfFiles = file.listFiles();
			if (listOfFiles != null) {
				for (File f : listOfFiles) {
					found += getAmountOfFilesInFolder(f);
				}
			}
		}

		return found;
	}
}
