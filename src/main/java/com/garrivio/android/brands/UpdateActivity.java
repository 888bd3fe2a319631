/*
 * Runs a one-screen update of downloadable resource packages. onCreate checks the network and
 * external storage, then readPLIST parses a remote plist on a background thread and turns the
 * links under its "updates" key into a list of FileHelper jobs, skipping names already recorded in
 * UpdatePreferences. Each stage hands over to the next from its Handler callback: download, then
 * unzip, then saveUpdates, which records the new names. The shared fileCOUNTER counts completions
 * within the current stage, and the three stage flags decide whether Back asks for confirmation.
 * Each failure dialog ends the activity when dismissed.
 */
package com.garrivio.android.brands;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.updater.DictEntry;
import com.garrivio.android.brands.updater.FileHelper;
import com.garrivio.android.brands.updater.ISaxParser;
import com.garrivio.android.brands.updater.PlistHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * The Handlers below are created with no looper argument on the thread running these methods,
 * which is the main thread, so their callbacks may touch the views directly.
 */
public class UpdateActivity extends Activity {
	
	private String resourcesURL;
	private ArrayList<DictEntry> plistDATA;
	private ProgressBar progressBar;
	private TextView statusText;
	
	private Thread checkingTHREAD;
	/**
	 * A flag is true while its stage runs; a download or unzip failure clears it, so only the
	 * first failing file of a stage shows a dialog.
	 */
	private boolean isChecking, isDownloading, isExtracting;
	
	private ArrayList<FileHelper> filesLIST;
	/**
	 * fileCOUNTER is reset to 0 at the start of each stage and raised once per finished file;
	 * subPercent holds the last percentage shown.
	 */
	private int fileCOUNTER, subPercent;
	
	/**
	 * Set by initializeSDCard; readPLIST uses it to build each target File, so it must be set
	 * before readPLIST runs.
	 */
	private File resourceDIRECTORY;
	
	private Context context;
	private UpdatePreferences updatePREFERENCES;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_first_time_download_activity);
        
        context = this;
        
        resourcesURL = ApplicationSettings.UPDATE_RESOURCES_PLIST_URL;
       
        filesLIST = new ArrayList<FileHelper>();
        plistDATA = new ArrayList<DictEntry>();
        updatePREFERENCES = new UpdatePreferences(context);
        subPercent = 0;
        
        statusText = (TextView) findViewById(R.id.first_text_status);
        progressBar = (ProgressBar) findViewById(R.id.first_progress_bar);
        
        isChecking = false;
        isDownloading = false;
        isExtracting = false;
        
        progressBar.setProgress(10);
		statusText.setText("Update is starting...");
        
        // Keeps the screen awake so a long download is not interrupted by the device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The network is checked before storage, and readPLIST starts only when both checks pass.
        if(!isConnectivity()) {
        	statusText.setText("No working internet connection.");
        	AlertDialog.Builder notReadyBuilder = new AlertDialog.Builder(context);
        	notReadyBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			notReadyBuilder.setTitle("Unable to update application");
			notReadyBuilder.setMessage("Please check your internet connection");
			notReadyBuilder.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateActivity.this.finish();
						}
			});
			// Not cancelable, so the only way out is OK, which finishes the activity.
			notReadyBuilder.setCancelable(false);
			AlertDialog notReadyAlert = notReadyBuilder.create();
			notReadyAlert.show();
        } else if(!initializeSDCard()) {
        	statusText.setText("No working external storage.");
        	AlertDialog.Builder sdBuilder = new AlertDialog.Builder(context);
        	sdBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
        	sdBuilder.setTitle("Unable to update application");
        	sdBuilder.setMessage("Make sure that SD card was inserted.");
        	sdBuilder.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateActivity.this.finish();
						}
			});
        	sdBuilder.setCancelable(false);
			AlertDialog sdAlert = sdBuilder.create();
			sdAlert.show();
        } else { 
			statusText.setText("Getting updates list.");
			progressBar.setProgress(50);
			readPLIST();
		}
	}	
	
	/**
	 * Starts the plist parse on a new thread and builds filesLIST when the result arrives; what 0
	 * reports failure and what 1 carries the parsed DictEntry list in obj.
	 */
	public void readPLIST() {
		plistDATA = new ArrayList<DictEntry>();
		
		isChecking = true;
		checkingTHREAD = new Thread(new ISaxParser(resourcesURL, new Handler() {
			public void handleMessage(Message status) {
				// Messages that arrive after the activity has started finishing are dropped, so no
				// dialog is shown on a closing screen.
				if(isFinishing()) return;
				switch(status.what) {
					case 0 :
						isChecking = false;
						isDownloading = false;
						isExtracting = false;
						statusText.setText("Unable to check updates.");
						AlertDialog.Builder fcBuilder = new AlertDialog.Builder(context);
						fcBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
						fcBuilder.setTitle("BRANCS club");
						fcBuilder.setMessage("Unable to check updates. Try again later");
						fcBuilder.setPositiveButton("OK", 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										UpdateActivity.this.finish();
									}
						});
						fcBuilder.setCancelable(false);
						AlertDialog fcAlert = fcBuilder.create();
						fcAlert.show();
						break;
					case 1 :
						isChecking = false;
						plistDATA = (ArrayList<DictEntry>) status.obj;
						DictEntry updatesNode = findDictByName("updates");
						// With no links, filesLIST stays empty and still reaches downloadFiles,
						// which then shows the no-updates dialog.
						if(updatesNode.getArrays().size() == 0) {
							Log.i("Update Service", "No any updates.");
							isDownloading = false;
							isExtracting = false;
						} else {
							Log.i("Update Service", "Getting resources.");
							// Cleared so a repeated check does not queue the same files twice.
							if(filesLIST.size() != 0) filesLIST.clear();
							
							// A comma-separated list written by saveUpdates; null means nothing
							// has been recorded yet, so every link is queued.
							String updated = updatePREFERENCES.getUpdatedNames();
							if(updated == null) {
								Log.i("Update Activity", "Full packages");
								for(int index = 0; index < updatesNode.getArrays().size(); index++) {
									String link = updatesNode.getArrays().get(index);
									String filename = getFilenameFromLink(link);
									FileHelper FH = new FileHelper();
									FH.setName(filename);
									FH.setFile(new File(resourceDIRECTORY.getAbsolutePath(), filename));
									FH.setLink(link);
									filesLIST.add(FH);
								}
							} else {
								/*Check exist name of files.*/
								Log.i("Update Activity", "Custom packages");
								// Example: stored "a.zip,b.zip" and links ending in a.zip and
								// c.zip queue only c.zip; names compare ignoring case.
								String[] updatedList = updated.split(",");
								for(int index = 0; index < updatesNode.getArrays().size(); index++) {
									String link = updatesNode.getArrays().get(index);
									String filename = getFilenameFromLink(link);
									
									boolean isExist = false;
									for(int j = 0; j < updatedList.length; j++) {
										if(filename.equalsIgnoreCase(updatedList[j])) {
											isExist = true;
											break;
										}
									}
									
									if(!isExist) {
										FileHelper FH = new FileHelper();
										FH.setName(filename);
										FH.setFile(new File(resourceDIRECTORY.getAbsolutePath(), filename));
										FH.setLink(link);
										filesLIST.add(FH);
									}
								}
							}
						}
						
						progressBar.setProgress(100);
						downloadFiles();
						break;
				}
			}
		}, new PlistHandler()));
		checkingTHREAD.start();
	}
	
	/**
	 * Starts every download at once; the files may finish in any order, and each success only
	 * raises the shared counter.
	 */
	public void downloadFiles() {
		isDownloading = true;
		
		// Final so the anonymous Handler can read it.
		final int total = filesLIST.size();
		if(total != 0) {
			fileCOUNTER = 0;
			progressBar.setProgress(0);
			statusText.setText("Downloading, please wait...");
			for(int index = 0; index < total; index++) {
				FileHelper FH = filesLIST.get(index);
				FH.startDownload(new Handler() {
					public void handleMessage(Message status) {
						if(isFinishing()) return;
						switch(status.what) {
							case 0 :
								if(isDownloading) showFailure("Unable to download", "Please check your internet connection.");
								isDownloading = false;
								break;
							case 1 :
								fileCOUNTER = fileCOUNTER + 1;
								// Integer division keeps the value below 100 until every file has
								// reported; with 3 files it goes 33, 66, 100.
								int percent = (fileCOUNTER * 100/ total);
								subPercent = (fileCOUNTER * 100/ total);
								Log.i("Update Activity", "Download Sub Percent = "+subPercent+"/100");
								progressBar.setProgress(subPercent);
								// Unzipping starts only after the last download succeeds; a failed
								// file never counts, so this is never reached after a failure.
								if(percent == 100) {
									isDownloading = false;
									unzipFiles();
								}
								break;
						}
					}
				});
			}
		} else {
			// Empty list: nothing to fetch, so the user is told and the activity ends on OK.
			statusText.setText("No any new updates.");
			AlertDialog.Builder nBuilder = new AlertDialog.Builder(context);
			nBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			nBuilder.setTitle("BRANDS club");
			nBuilder.setMessage("No any new updates.");
			nBuilder.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateActivity.this.finish();
						}
			});
			nBuilder.setCancelable(false);
			AlertDialog nAlert = nBuilder.create();
			nAlert.show();
			
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}
	
	/**
	 * Same counting scheme as downloadFiles, handing resourceDIRECTORY to every FileHelper;
	 * saveUpdates runs only when all files report success.
	 */
	public void unzipFiles() {
		isExtracting = true;
		
		final int total = filesLIST.size();
		if(total != 0) {
			fileCOUNTER = 0;
			progressBar.setProgress(0);
			statusText.setText("Decompressing, please wait...");
			for(int index = 0; index < total; index++) {
				FileHelper FH = filesLIST.get(index);
				FH.startUnzip(new Handler() {
					public void handleMessage(Message status) {
						if(isFinishing()) return;
						switch(status.what) {
							case 0 :
								if(isExtracting) showFailure("Unable to decompress data", "Please check your free space.");
								isExtracting = false;
							break;
							case 1 :
								fileCOUNTER = fileCOUNTER + 1;
								int percent = (fileCOUNTER * 100/ total);
								subPercent = (fileCOUNTER * 100/ total);
								Log.i("Update Activity", "Download Sub Percent = "+subPercent+"/100");
								progressBar.setProgress(subPercent);
								if(percent == 100) {
									isExtracting = false;
									saveUpdates();
								}
							break;
						}
					}
				},	resourceDIRECTORY);
			}
		} else {
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}
	
	/**
	 * Appends the names of this run's files to the stored list and increments the update count, so
	 * the next check skips these files.
	 */
	public void saveUpdates() {
		final int total = filesLIST.size();
		if(total != 0) {
			String update = "";
			String updated = updatePREFERENCES.getUpdatedNames();
			
			// Example: stored "a.zip" plus new b.zip and c.zip gives "a.zip,b.zip,c.zip"; with
			// nothing stored there is no leading comma.
			if(updated != null) update = updated + ",";
			for(int i = 0; i < total; i++) {
				update += filesLIST.get(i).getName();
				if(i != total - 1) {
					update += ",";
				}
			}
			
			updatePREFERENCES.setUpdatedTimes(updatePREFERENCES.getUpdatedTimes() + 1);
			updatePREFERENCES.setUpdatedNames(update.trim());
			
			/*Back to Main Activity*/
			statusText.setText("Update is completed.");
			progressBar.setProgress(100);
			AlertDialog.Builder restartBuilder = new AlertDialog.Builder(context);
			restartBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			restartBuilder.setTitle("BRANDS club");
			restartBuilder.setMessage("Update is completed.");
			restartBuilder.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateActivity.this.finish();
							// Returns to MainActivity; the activity has already been told to
							// finish, and the new screen is started from its context.
							startActivity(new Intent(UpdateActivity.this, MainActivity.class));
						}
			});
			restartBuilder.setCancelable(false);
			AlertDialog restartAlert = restartBuilder.create();
			restartAlert.show();
		} else {
			isChecking = false;
			isDownloading = false;
			isExtracting = false;
		}
	}
	
	/**
	 * Shows a non-cancelable dialog whose OK finishes the activity; the title also replaces the
	 * status text.
	 */
	private void showFailure(String title, String message) {
		statusText.setText(title);
		AlertDialog.Builder failBuilder = new AlertDialog.Builder(context);
		failBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		failBuilder.setTitle(title);
		failBuilder.setMessage(message);
		failBuilder.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UpdateActivity.this.finish();
					}
		});
		failBuilder.setCancelable(false);
		failBuilder.create().show();
	}
	
	/**
	 * Uses a folder under the external storage path named after the package. It returns true if
	 * that path already exists or mkdirs creates it; it returns false if there is no storage
	 * directory or creation fails.
	 */
	private boolean initializeSDCard() {
		boolean success = false;
		File sdCard = Environment.getExternalStorageDirectory();
		if(sdCard != null) {
			resourceDIRECTORY = new File(sdCard.getAbsolutePath()+"/android/data", "com.garrivio.android.brands");
			if(!resourceDIRECTORY.exists()) {
				if(resourceDIRECTORY.mkdirs()) success = true;
			} else {
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * Counts as online only when an active network exists and reports both connected and
	 * available.
	 */
	public boolean isConnectivity() {
    	ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        
        if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) return true;
        else return false;
    }
	
	
	/**
	 * Linear scan returning the first entry whose key matches ignoring case, or null when none
	 * does.
	 */
	public DictEntry findDictByName(String name) {
		DictEntry DE = null;
		for(int i = 0; i < plistDATA.size(); i++) {
			if(plistDATA.get(i).getKey().equalsIgnoreCase(name)) {
				DE = plistDATA.get(i);
				break;
			}
		}
		
		return DE;
	}
	
	
	public String getFilenameFromLink(String link) {
		int linkLength = link.length();
		int target = 0;
		for(int index = linkLength - 1; index > 0; index--) {
			if(link.charAt(index) == '/') {
				target = index;
				break;
			}
		}
		
		String filename = "";
		for(int index = target + 1; index < linkLength; index++) {
			filename += link.charAt(index);
		}
		
		return filename.trim();
	}
	
	/**
	 * Counts non-directory entries recursively; a non-directory argument counts as 1, and a
	 * directory whose listing is null adds 0.
	 */
	public int getAmountOfFilesInFolder(File targetDir) {
		int targets = 0;
		if(!targetDir.isDirectory()) {
			targets++;
		} else {
			File[] files = targetDir.listFiles();
			if(files != null) {
				for(File FD: files) {
					targets += getAmountOfFilesInFolder(FD);
				}
			}
		}
		
		return targets;
	}
	
	@Override
	public void onBackPressed() {
		// While any stage runs, Back asks first instead of leaving at once.
		if(isChecking || isDownloading || isExtracting) {
			AlertDialog.Builder cancelBuilder = new AlertDialog.Builder(context);
			cancelBuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			cancelBuilder.setTitle("Application is updating");
			cancelBuilder.setMessage("Do you want to cancel?");
			// "No" is the positive button and only closes the dialog; "Yes" is the negative button
			// and finishes the activity.
			cancelBuilder.setPositiveButton("No", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
			});
			cancelBuilder.setNegativeButton("Yes", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateActivity.this.finish();
						}
			});
			cancelBuilder.setCancelable(false);
			AlertDialog cancelAlert = cancelBuilder.create();
			cancelAlert.show();
		} else {
			super.onBackPressed();
		}
	}
}
