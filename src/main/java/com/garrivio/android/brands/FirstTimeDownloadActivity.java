/*
 * Decides at startup whether resources are already in place, starting UpdateService and opening
 * MainActivity if so. Otherwise it fetches the main plist, downloads the first archive listed
 * under the main key, unzips it into a folder on external storage, records the archive name and
 * relaunches itself. Each stage runs on its own thread and reports to a Handler made on the UI
 * thread, where what 0 means failure and what 1 success, and each success branch starts the next
 * stage: readPLIST, then downloadFile, then unzipFile, then saveSettings. The isChecking,
 * isDownloading and isExtracting flags are shared with onBackPressed to decide whether leaving
 * needs confirmation. Most retries go through restartActivity, which reruns the whole flow from
 * onCreate rather than resuming a stage.
 */
package com.garrivio.android.brands;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrivio.android.brands.preferences.RedeemCodePreferences;
import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.service.GenerateRedeemCodeService;
import com.garrivio.android.brands.service.UpdateService;
import com.garrivio.android.brands.updater.DictEntry;
import com.garrivio.android.brands.updater.Downloader;
import com.garrivio.android.brands.updater.ISaxParser;
import com.garrivio.android.brands.updater.PlistHandler;
import com.garrivio.android.brands.updater.Unzipper;

import java.io.File;
import java.util.ArrayList;

public class FirstTimeDownloadActivity extends Activity {
	
	private Context context;
	
	/**
	 * Filled by the plist parse on success; findDictByName searches it, so it must be set before
	 * that call.
	 */
	private ArrayList<DictEntry> plistDATA;
	private Thread checkingTHREAD;
	
	private Thread downloadTHREAD;
	private Downloader downloader;
	private Handler downloadHANDLER;
	
	private Thread unzipTHREAD;
	private Unzipper unzipper;
	private Handler unzipHANDLER;
	
	/**
	 * Uses the main plist address whose timestamp was fixed when ApplicationSettings was
	 * initialized, not when this activity is created.
	 */
	private String resourcesURL = ApplicationSettings.MAIN_RESOURCES_PLIST_URL;
	
	/**
	 * resourceDIRECTORY is assigned only inside initializeSDCard, so every later use depends on
	 * that call having run first.
	 */
	private File resourceFILE,
				 resourceDIRECTORY;
	
	private UpdatePreferences updatePREFERENCES;
	private RedeemCodePreferences redeemPREFERENCES;
	
	private TextView statusText;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Activity Content Variables
		 */
		System.gc();
		setContentView(R.layout.layout_first_time_download_activity);
		context = this;
		// Cleared on each creation so a relaunched instance starts with no stage marked as
		// running.
		isChecking = false;
		isDownloading = false;
		isExtracting = false;
        updatePREFERENCES = new UpdatePreferences(context);
        redeemPREFERENCES = new RedeemCodePreferences(context);
		statusText = (TextView) findViewById(R.id.first_text_status);
		progressBar = (ProgressBar) findViewById(R.id.first_progress_bar);
		// Keeps the display on while this window is shown, so the screen does not turn off during
		// a long download or extraction.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/*
		 * Start Process
		 */
		
		if(!initializeSDCard()) {
			// Reached when no storage root is returned or the folder cannot be created; the
			// dialog's only button ends the activity.
			statusText.setText("Unable to initialize External Storage.");
			AlertDialog.Builder sdBuilder = new AlertDialog.Builder(context);
			sdBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			sdBuilder.setTitle("Unable to initialize External Storage.");
			sdBuilder.setMessage("Make sure that your SD card was inserted.");
			sdBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			sdBuilder.setCancelable(false);
			AlertDialog sdAlert = sdBuilder.create();
			sdAlert.show();
		} else {
			
			/*
			 * Preferences Comparation
			 */
			if(updatePREFERENCES.getMainResourcesName() != null && getAmountOfFilesInFolder(resourceDIRECTORY)>=150) {
				// Resources count as installed only when a main resources name is stored and the
				// folder holds at least 150 files, counted recursively; a stored name with 149
				// files falls through to a fresh download.
				startService(new Intent(this, UpdateService.class));
				Intent intent = new Intent(this, MainActivity.class);
		        startActivity(intent);
		        finish();
			} else {
				
				// Clears the stored name so an earlier partial install is not treated as complete;
				// only saveSettings sets it again, after a successful unzip.
				updatePREFERENCES.setMainResourcesName(null);
				
				/*
				 * Connectivity Comparation
				 */
				if(!isConnectivity()) {
					statusText.setText("Please check your internet connection.");
					AlertDialog.Builder netBuilder = new AlertDialog.Builder(context);
					netBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
					netBuilder.setTitle("Unable to update application.");
					netBuilder.setMessage("Please check your internet connection.");
					netBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					netBuilder.setCancelable(false);
					AlertDialog netAlert = netBuilder.create();
					netAlert.show();
				} else {
					// The code generation service starts only when no redeem code is stored yet,
					// and runs alongside the plist fetch.
					if(redeemPREFERENCES.getRedeemCode()==null) {
						startService(new Intent(this, GenerateRedeemCodeService.class));
					}
					statusText.setText("Getting contents list.");
					readPLIST();
				}
				
			}
		}
		
		
	}
	
	
    private boolean isChecking,
					isDownloading,
					isExtracting;
    
	/**
	 * Runs ISaxParser with the URL, a result Handler and a PlistHandler on checkingTHREAD. The
	 * Handler is built here on the UI thread, so its messages are handled there; what 0 shows a
	 * retry dialog, and what 1 stores the parsed entries and downloads the first URL under the
	 * main key.
	 */
	public void readPLIST() {
		plistDATA = new ArrayList<DictEntry>();
		isChecking = true;
		checkingTHREAD = new Thread(new ISaxParser(resourcesURL, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops results that arrive after the activity has begun finishing, so no dialog
				// opens on a closing window.
				if(isFinishing()) return;
				switch (msg.what) {
				case 0: // Connectivity Error
					isChecking = false;
					AlertDialog.Builder plistBuilder = new AlertDialog.Builder(context);
					plistBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
					plistBuilder.setTitle("Unable to update application.");
					plistBuilder.setMessage("Please check your internet connection.");
					plistBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry schedules a relaunch one second later, which reruns the full
							// onCreate path including the storage and connectivity checks.
							restartActivity(1);
						}
					});
					plistBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					plistBuilder.setCancelable(false);
					AlertDialog plistAlert = plistBuilder.create();
					plistAlert.show();
					break;
					
				case 1: // Success
					isChecking = false;
					// The parser's result arrives in msg.obj and replaces the empty list made at
					// the start of readPLIST.
					plistDATA = (ArrayList<DictEntry>) msg.obj;
					DictEntry mainNode = findDictByName("main");
					// With an empty array nothing further happens, and the status text stays on
					// the contents list message.
					if(mainNode.getArrays().size()==0) {
						Log.i("Main Resources Checker", "No any resources.");
					} else {
						Log.i("Main Resources Checker", "Getting resources.");
						// The local name is the text after the last slash of the URL, so a link
						// ending a/b/pack.zip is saved as pack.zip inside resourceDIRECTORY.
						resourceFILE = new File(resourceDIRECTORY.getAbsolutePath(), getFilenameFromLink(mainNode.getArrays().get(0)));
						downloadFile(mainNode.getArrays().get(0), resourceFILE);
					}
					break;
				}
			}
		},new PlistHandler()));
		checkingTHREAD.start();
	}
	
	
	

	/**
	 * Downloads url into file on a background thread that polls the Downloader's percent, then
	 * posts what 1 or 0 to downloadHANDLER. Success passes the same url and file to unzipFile.
	 */
	public void downloadFile(final String url, final File file) {
		statusText.setText("Downloading, please wait ...");
		progressBar.setProgress(0);
		isDownloading = true;
		
		// Built here on the UI thread before the worker starts, so handleMessage runs on the UI
		// thread and can show dialogs.
		downloadHANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(isFinishing()) return;
				switch (msg.what) {
				case 0:
					try {
						// Both buttons end this activity; Retry also schedules a relaunch one
						// second later, which starts over from the plist fetch.
						AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(context);
						downloadBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
						downloadBuilder.setTitle("Unable to download");
						downloadBuilder.setMessage("Please check your internet connection.");
						downloadBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadTHREAD.isAlive()) {
									downloadTHREAD.start();
								}
								restartActivity(1);
							}
						});
						downloadBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadTHREAD.isAlive()) {
									downloadTHREAD.start();
								}
								finish();
							}
						});
						downloadBuilder.setCancelable(false);
						AlertDialog downloadAlert = downloadBuilder.create();
						downloadAlert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case 1:
					progressBar.setProgress(100);
					unzipFile(url, file);
					break;
				}
			}
		};

		// Both downloadHANDLER and downloader are assigned before the thread starts, because run
		// reads them through the fields.
		downloader = new Downloader(file);

		downloadTHREAD = new Thread() {
			public void run() {
				downloader.execute(url);
				// The loop ends only when getPercent returns exactly 100 or isError returns true;
				// the isError check after it chooses which message to send.
				while (downloader.getPercent() != 100 && !downloader.isError()) {
					progressBar.setProgress(downloader.getPercent());
				}
				if (downloader.isError()) {
					downloadHANDLER.sendEmptyMessage(0);
				} else {
					downloadHANDLER.sendEmptyMessage(1);
				}
			}
		};
		downloadTHREAD.start();
	}

	/**
	 * Extracts file into resourceDIRECTORY with the same thread-and-poll pattern as downloadFile.
	 * On success it deletes the archive and passes url on to saveSettings.
	 */
	public void unzipFile(final String url, final File file) {
		statusText.setText("Decompressing, please wait ...");
		progressBar.setProgress(0);
		isExtracting = true;

		unzipHANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(isFinishing()) return;
				switch (msg.what) {
					case 0:
						// If the archive is still on disk, Try again reruns only the extraction;
						// if it is gone, Try again relaunches the activity so it is downloaded
						// again.
						if (file.exists()) {
							AlertDialog.Builder unzipBuilder = new AlertDialog.Builder(context);
							unzipBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
							unzipBuilder.setTitle("Unable to decompress data");
							unzipBuilder.setMessage("Please check your free space.");
							unzipBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									unzipFile(url, file);
								}
							});
							unzipBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							unzipBuilder.setCancelable(false);
							AlertDialog unzipAlert = unzipBuilder.create();
							unzipAlert.show();
						} else {
							AlertDialog.Builder unzipBuilder = new AlertDialog.Builder(context);
							unzipBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
							unzipBuilder.setTitle("Unable to decompress file");
							unzipBuilder.setMessage("Please check your free space.");
							unzipBuilder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									restartActivity(1);
								}
							});
							unzipBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							unzipBuilder.setCancelable(false);
							AlertDialog unzipAlert = unzipBuilder.create();
							unzipAlert.show();
						}
						break;

					case 1:
						// Removing the archive after extraction keeps it out of the recursive file
						// count that onCreate checks.
						if (file.exists())

							try {
								file.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						progressBar.setProgress(100);
						saveSettings(url);
						break;
				}
			}
		};

		unzipper = new Unzipper(file, resourceDIRECTORY);

		unzipTHREAD = new Thread() {
			public void run() {
				unzipper.execute("unzip");
				while (unzipper.getPercent() != 100 && !unzipper.isError()) {
					progressBar.setProgress(unzipper.getPercent());
				}
				if (unzipper.isError()) {
					unzipHANDLER.sendEmptyMessage(0);
				} else {
					unzipHANDLER.sendEmptyMessage(1);
				}
			}
		};
		unzipTHREAD.start();
	}

	/**
	 * Stores the archive name taken from source as the main resources name, then relaunches. On
	 * the relaunch onCreate finds the stored name and, with at least 150 files present, goes to
	 * MainActivity.
	 */
	public void saveSettings(String source) {
		statusText.setText("Almost done");

		progressBar.setProgress(50);
		updatePREFERENCES.setMainResourcesName(getFilenameFromLink(source));
		progressBar.setProgress(100);
		
		restartActivity(1);
	}

	
	/*
	 * External Storage Initialization
	 */

	private boolean initializeSDCard() {
		// Returns true only if the resources folder under the external storage root already exists
		// or mkdirs creates it; resourceDIRECTORY is set whenever a root is returned, even if
		// creation fails.
		boolean result = false;
		File sdCard = Environment.getExternalStorageDirectory();

		if (sdCard != null) {
			resourceDIRECTORY = new File(sdCard.getAbsolutePath() + "/android/data", "com.garrivio.android.brands");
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
	 * True only when an active network exists and reports both connected and available; no active
	 * network gives false.
	 */
	public boolean isConnectivity() {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if (info == null)
			return false;
		if (!info.isConnected())
			return false;
		if (!info.isAvailable())
			return false;
		return true;
	}

	/**
	 * Returns the first entry whose key matches name ignoring case, or null when none does; a key
	 * of MAIN matches main.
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
	 * Scans backward from the end for the last slash and returns the trimmed text after it;
	 * a/b/pack.zip gives pack.zip, and a link ending in a slash gives an empty name.
	 */
	public String getFilenameFromLink(String link) {
		int size = link.length();
		int i = size - 1;
		int targetStarter = 0;
		while (i > 0) {
			if (link.charAt(i) == '/') {
				targetStarter = i;
				break;
			}
			--i;
		}
		String filename = "";
		for (i = targetStarter + 1; i < size; i++) {
			filename += link.charAt(i);
		}
		return filename.trim();
	}
	
	/**
	 * Counts files recursively: a non-directory counts as 1, a directory as the sum of its
	 * children, and a directory whose listFiles returns null as 0. A folder with 2 files and a
	 * subfolder of 3 gives 5.
	 */
	public int getAmountOfFilesInFolder(File file){
	    if(!file.isDirectory()){
	        return 1;
	    } else {
	    	int items = 0;
	    	File[] files = file.listFiles();
	    	if(files != null) {
	    		for(final File f : files){
	    			items += getAmountOfFilesInFolder(f);
	    		}
	    	}
	    	return items;
	    }
	}

	/*
	 * Utilities
	 */

	private void restartActivity(int delay) {
        // Schedules the launch intent that started this activity through AlarmManager to fire
        // delay seconds from now, then finishes; delay 1 fires 1000 ms later and gives a new
        // instance that reruns onCreate.
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0,
                new Intent(getIntent()), getIntent().getFlags());
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + (delay * 1000), intent);
        finish();
	}
	
	
	@Override
	public void onBackPressed() {
		// Asks for confirmation only while a stage flag is set; Yes clears the flags and finishes,
		// No just closes the dialog.
		if(isChecking || isDownloading || isExtracting) {
			AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(context);
			cancelBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			cancelBuilder.setTitle("Application is updating");
			cancelBuilder.setMessage("Do you want to cancel?");
			cancelBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			cancelBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isChecking = false;
					isDownloading = false;
					isExtracting = false;
					finish();
				}
			});
			cancelBuilder.setCancelable(false);
			AlertDialog cancelAlert = cancelBuilder.create();
			cancelAlert.show();
		} else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Requests a collection from the runtime; teardown goes on through super.onDestroy either
		// way.
		System.gc();
		super.onDestroy();
	}
}
