/*
 * Runs a background update check every ten minutes once started. A timer task decides on its own
 * thread whether a check can run and reports to a handler on the service's thread, which then
 * starts a plist download and parse on a separate thread. When the parsed plist has a non-empty
 * "updates" entry, each listed link becomes a FileHelper, except files already recorded in the
 * update preferences. If any remain, a notification that leads to the update screen is posted. The
 * isChecking flag, the resource directory set by the storage check and the file list are shared
 * across these steps, so onStart must run before the timer fires, and the storage check must run
 * before a parse result arrives.
 */
package com.garrivio.android.brands.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.garrivio.android.brands.ApplicationSettings;
import com.garrivio.android.brands.R;
import com.garrivio.android.brands.UpdateActivity;
import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.updater.DictEntry;
import com.garrivio.android.brands.updater.FileHelper;
import com.garrivio.android.brands.updater.ISaxParser;
import com.garrivio.android.brands.updater.PlistHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service {

	//---notification ids
	public static final int NOTIFICATION_UPDATE_AVAILABLE						= 1;
	public static final int NOTIFICATION_UPDATE_COMPLETED 						= 2;
	public static final int NOTIFICATION_UPDATE_FAILED							= 3;
	
	/**
	 * Address of the plist that lists update packages, passed to the parser on each check.
	 */
	private String resourcesURL = ApplicationSettings.UPDATE_RESOURCES_PLIST_URL;

	//---update settings
	private UpdatePreferences updatePREFERENCES;
    
	//---local update
	private File resourceDIRECTORY;
	/**
	 * Files to fetch from the latest check; this list is cleared and rebuilt whenever the plist
	 * lists updates, and downloadFiles reads it.
	 */
	private ArrayList<FileHelper> filesLIST;
	
	//---resources
	private ArrayList<DictEntry> plistDATA;
	
	private Context context;
	
	//---checking state
	private boolean isChecking;
	/**
	 * Thread running the current plist parse; isChecking above stays true until that parse reports
	 * back, so timer ticks that arrive meanwhile are skipped instead of starting a second parse.
	 */
	private Thread checkingTHREAD;
	
    private NotificationManager notificationManager;
    private Notification notification;
    
    private Timer timer;
    
    /**
     * Lets a bound client reach this service instance directly; every bind returns the same binder
     * object.
     */
    public class UpdateBinder extends Binder {
    	UpdateService getService() {
            return UpdateService.this;
        }
    }
    
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // The application context is kept because isConnectivity and the notification code need it
        // after onStart returns.
        context				= getApplicationContext();
        updatePREFERENCES	= new UpdatePreferences(context);
        
        filesLIST			= new ArrayList<FileHelper>();
        
        isChecking			= false;
		
        notificationManager	= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE); 
		
        timer 				= new Timer();
        // The first tick runs at once, then every 600000 ms (ten minutes); each onStart call makes
        // a new Timer.
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 600000);
    
    }
    
    /**
     * Runs on the Timer thread, so it only decides and posts a message code. initializeSDCard runs
     * before the connectivity check and must succeed first, and it sets resourceDIRECTORY, which
     * is later used to build file paths.
     */
    private class UpdateTask extends TimerTask {
        public void run() {
        	if (isChecking) {
        		mHandler.sendEmptyMessage(0);
        	} else if (initializeSDCard() && isConnectivity()) { 
        		mHandler.sendEmptyMessage(1);
        	} else {
        		mHandler.sendEmptyMessage(2);
        	}
            
        }
    };

    private final IBinder binder = new UpdateBinder();
    
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the service. Code 0 means a check is still running, 1 means storage and
     * network are ready, and 2 means either one is missing.
     */
    private final Handler mHandler = new Handler() {
        @Override
       public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0: {
	            	Log.i("Update Service", "Checking = " + isChecking);
	            	Log.i("Update Service", "Skipped");
	            	break;
	            }
	            case 1: //---doing update operation here
	            	Log.i("Update Service", "Performing Update operation.");
	            	readPLIST();
	            	break;
	            case 2: //---not doing update operation, due to some issues
	            	Log.i("Update Service", "Not ready.");
	            	break;
            	
            }
        }
    };
    
    
    /**
     * Sets isChecking before the thread starts, so the next tick is skipped. Both result codes
     * clear it: 0 for an acquisition error, and 1 with the parsed list of DictEntry in msg.obj.
     */
    public void readPLIST() {
        //---tell the loader task to parse
    	plistDATA	= new ArrayList<DictEntry>();
    	
    	isChecking 	= true;
    	checkingTHREAD = new Thread(new ISaxParser(resourcesURL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                case 0: //---error on acquisition
                	isChecking		= false;
                    break;

                case 1: // plist data is ready 
                	isChecking 		= false;

                    plistDATA = (ArrayList<DictEntry>) msg.obj;
                    DictEntry newUpdatesDict = findDictByName("updates"); 
                    
                    if (newUpdatesDict.getArrays().size() == 0) { //---no new updates
                    	Log.i("Update Service", "No any updates.");
                    } else { //---got some updates, now update them depend on settings
                    	Log.i("Update Service", "Getting resources.");

                    	// The list is rebuilt from scratch each time, so files from an earlier
                    	// check are not queued twice.
                    	if (filesLIST.size()!=0)
                    		filesLIST.clear();
                    	
                    	// Comma-separated filenames already taken; null means none are recorded,
                    	// so every link is queued.
                    	String updatedNames = updatePREFERENCES.getUpdatedNames();
                    	
                    	if (updatedNames == null) { //---nothing saved yet, take full packages
                    		Log.i("Update Service", "Full packages");
                    		for (int x=0; x<newUpdatesDict.getArrays().size(); x++) {
                    			String link 			= newUpdatesDict.getArrays().get(x);
                    			String filenameFromLink = getFilenameFromLink(link);

                    			FileHelper fHelper 		= new FileHelper();
                    			fHelper.setName(filenameFromLink);
                    			fHelper.setFile(new File(resourceDIRECTORY.getAbsolutePath(), filenameFromLink));
                    			fHelper.setLink(link);
                    			
                    			filesLIST.add(fHelper);
                    		}
                    		
                    	} else {
                    		Log.i("Update Service", "Custom packages");
                    		
                    		// Matching is by exact, case-insensitive filename, and names are not
                    		// trimmed, so a space after a comma prevents a match. Example: saved
                    		// "a.zip,b.zip" with links ending /A.zip and /c.zip queues only c.zip.
                    		String[] explodeUpdateNames = updatedNames.split(",");
                    		
                    		for (int x=0; x<newUpdatesDict.getArrays().size(); x++) {
                    			String link 			= newUpdatesDict.getArrays().get(x);
                    			String filenameFromLink = getFilenameFromLink(link);
                    			
                    			boolean isValid = true;
                    			
                    			for (int y=0; y<explodeUpdateNames.length; y++) {
                    				if (filenameFromLink.equalsIgnoreCase(explodeUpdateNames[y])) {
                    					isValid = false;
                    					break;
                    				}
                    			}
                    			
                    			if (isValid) {
                        			FileHelper fHelper 		= new FileHelper();
                        			fHelper.setName(filenameFromLink);
                        			fHelper.setFile(new File(resourceDIRECTORY.getAbsolutePath(), filenameFromLink));
                        			fHelper.setLink(link);
                        			
                        			filesLIST.add(fHelper);
                        		}
                    		}
                    	}
                    	
                    	// Reached only when the plist listed at least one link, though filtering
                    	// can still leave the list empty.
                    	downloadFiles();
                    }
                }
            }
        }, new PlistHandler()));
    	checkingTHREAD.start();
    }
    
    /**
     * Fetches nothing itself. When the list is non-empty it posts the Update Available
     * notification, whose tap opens UpdateActivity; otherwise it only logs.
     */
    public void downloadFiles() {
    	final int amountFileToDownload = filesLIST.size();
    	
    	if (amountFileToDownload!=0) { //---has new update, showing notification.
    		
            notification 		= new Notification(R.drawable.ic_launcher, "Update Available", System.currentTimeMillis());
	        
	        //---go to update page when click on notification
	        Intent notificationIntent 	= new Intent(this, UpdateActivity.class);
	        
	        PendingIntent contentIntent =
	          PendingIntent.getActivity(context, NOTIFICATION_UPDATE_AVAILABLE, notificationIntent, 0);
	        notification.setLatestEventInfo(context, "BRANDS club", "Update Available", contentIntent);
	        
	        //---remove the notification once the user taps it
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        // Default notification sound, plus a vibration pattern of 200 ms wait, 300 ms on, 200
	        // ms off and 300 ms on.
	        notification.sound	= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        notification.vibrate = new long[] {200, 300, 200, 300 };
	        
	        notificationManager.notify(NOTIFICATION_UPDATE_AVAILABLE, notification);
	        
    	} else { //---no any new update
    		
    		Log.i("Updater Service", "No any new updates.");
    		
    	}
    }
    
	/**
	 * Returns true only when external storage gives a base path and the app folder under
	 * android/data either exists or was created. resourceDIRECTORY is set whenever a base path
	 * exists, even if mkdirs fails.
	 */
	private boolean initializeSDCard() {
		boolean result		= false;
		File baseSDCard    	= Environment.getExternalStorageDirectory();
    	
    	if (baseSDCard != null) {
        	resourceDIRECTORY 	= new File(baseSDCard.getAbsolutePath() + "/android/data", "com.garrivio.android.brands");
            
            if (!resourceDIRECTORY.exists()) {
                if (resourceDIRECTORY.mkdirs()) result=true;
            } else {
            	result=true;
            }
    	}
    	
		return result;
	}
	
	/**
	 * True only for an active network that reports itself both connected and available; no active
	 * network gives false.
	 */
	public boolean isConnectivity() {
		ConnectivityManager conMgr	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info			= conMgr.getActiveNetworkInfo();	
		
		if (info == null) return false;
		if (!info.isConnected()) return false;
		if (!info.isAvailable()) return false; 
		return true;
	}
	
	/**
	 * Case-insensitive lookup by key that returns the first match, or null when plistDATA has
	 * none.
	 */
	public DictEntry findDictByName(String dictName) {
		DictEntry dict = null;
		
		for (int x=0;x<plistDATA.size();x++) {
			if (plistDATA.get(x).getKey().equalsIgnoreCase(dictName)) {
				dict = plistDATA.get(x);
				break;
			}
		}
		
		return dict;
	}
	
	public String getFilenameFromLink(String link) {
		int totalCharacters	= link.length();
		int targetStarter 	= 0;
        
		for (int x=totalCharacters-1;x>0;x--) {
			if (link.charAt(x)=='/') {
				targetStarter = x;
				break;
			}
		}
		
		String filename = "";
		
		for (int x=targetStarter+1;x<totalCharacters;x++) {
			filename += link.charAt(x); 
		}
		
		return filename.trim();
	}
	
	/**
	 * Recursively counts non-directory entries. A path that is not a directory counts as one, and
	 * a directory whose listing is null adds nothing.
	 */
	public int getAmountOfFilesInFolder(File parent) {
		int amount=0;
		if (!parent.isDirectory()) {
			amount++;
		}
		else {
			File[] children = parent.listFiles();
			if (children != null) {
				for (File child : children)
			        amount += getAmountOfFilesInFolder(child);
			}
		}
	    return amount;
	}
}
