/*
 * Shows the app's main menu as a grid of thumbnails read from the bundled menu.xml asset, plus a
 * two-page how-to overlay that the how-to button, the close button and Back can toggle. onCreate
 * installs the layout, starts the asynchronous XML parse and, when online with no stored redeem
 * code, starts GenerateRedeemCodeService. When parsing finishes, the Handler callback fills the
 * grid. Each tap picks a screen from the item's activity string. The AR and Camera entries are
 * gated on downloaded main resources. Returning from the AR screen bumps a counter that eventually
 * relaunches this activity through AlarmManager.
 */
package com.garrivio.android.brands;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrivio.android.brands.preferences.RedeemCodePreferences;
import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.service.GenerateRedeemCodeService;
import com.garrivio.android.brandsmodulelist.ListsActivity;
import com.garrivio.android.brandsmodulelist.data.ListItem;
import com.garrivio.android.brandsmodulelist.data.XMLHelper;
import com.garrivio.brandcamera.ChooseCeleb;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	 /**
	  * Request codes passed to startActivityForResult and matched again in onActivityResult. The
	  * AR screen uses 101 and the lists screen uses 104.
	  */
	 public static final int REQUEST_CODE_BRANDS_EX = 101;
	 public static final int REQUEST_CODE_ECARD = 102;
	 public static final int REQUEST_CODE_CATALOG = 103;
	 public static final int REQUEST_CODE_NEWS_ACTIVITY = 104;
	 
	 /**
	  * Counts returns from the AR screen for this instance only. restartActivity finishes the
	  * activity and relaunches it, so the new instance starts again at zero.
	  */
	 public int ACTIVITY_OPEN_COUNTER_BRANDS_EX = 0;
	 public final int MAXIMUM_ACTIVITY_OPEN_BRANDS_EX = 3;
	 
	 /**
	  * Tracks whether the how-to panel is shown. set_layout sets it to true and every
	  * howToController call flips it.
	  */
	 private boolean isVisible; 
	 public ImageView dot1, dot2;
	 
	 /**
	  * Static, so once any getView call sees a width of 800 or more it stays true for the rest of
	  * the process. It then selects the "800" drawable variants.
	  */
	 private static boolean screen800 = false;
	 GridView gv;
	 Context context;
	 ProgressDialog progress_dialog;
	 
	 ArrayList<ListItem> arr_menu = new ArrayList<ListItem>();
	 
	 XMLHelper xmlhelper;
	 LayoutInflater inflater;
	 
	 private ViewPager mViewPager;
	 private HowToPagerAdapter mHowToAdapter;
	 private LinearLayout mHowToLayout;
	 private ImageView brandsLogoImage;
	 private ImageView btnHowTo, btnCloseHowTo;
	 
	 private UpdatePreferences updatesPreferences;
	 private RedeemCodePreferences redeemCodePreferences;
	 
	 int screen_width;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);	
	  System.gc();

	  context = this;
	  xmlhelper = new XMLHelper();
	  inflater = LayoutInflater.from(context);
	  
	  updatesPreferences = new UpdatePreferences(context);
	  redeemCodePreferences = new RedeemCodePreferences(context);
	  
	  // Pixel width of the default display, which AdapterData.getView uses to size each thumbnail.
	  screen_width = getWindowManager().getDefaultDisplay().getWidth();
	  
	  // set_layout must run first. setContentView installs the views that the findViewById calls
	  // below and the parse callback in set_data look up.
	  set_layout();
	  read_xml_menu();
	  
	  // The redeem-code service is started only when a network is connected and
	  // RedeemCodePreferences holds no code yet. Offline launches skip it until a later onCreate.
	  if(isConnectivity()) {
		  if(redeemCodePreferences.getRedeemCode() == null) {
			  startService(new Intent(this, GenerateRedeemCodeService.class));
		  }
	  }
	  
	  mHowToLayout = (LinearLayout)findViewById(R.id.layout_main_how_to_panel);
	  mViewPager = (ViewPager)findViewById(R.id.main_how_to_view_pager);
	  brandsLogoImage = (ImageView)findViewById(R.id.img_logo); 
	  brandsLogoImage.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  startActivity(new Intent(MainActivity.this, UpdateActivity.class));
		  }
	  });
	  
	  int top = 0;
	  int bottom = 0;
	  int left = 10;
	  int right = 10;
	  
	  // Padding for the how-to panel is chosen by screen height in pixels. For example, a height
	  // of 600 falls in the <=720 band, giving top and bottom 120 with left and right 10. A height
	  // of 240 gives 10 and 5.
	  Point ScreenSize = getScreenSize();
	  if(ScreenSize.y <= 240) {
		  top = 10; left = 5; right = 5;
		  bottom = 10;
	  } else if(ScreenSize.y <= 320) {
		  top = 10; left = 5; right = 5;
		  bottom = 10;
	  } else if(ScreenSize.y <= 480) {
		  top = 50;
		  bottom = 50;
	  } else if(ScreenSize.y <= 540) {
		  top = 50; 
		  bottom = 50;
	  } else if(ScreenSize.y <= 720) {
		  top = 120;
		  bottom = 120;
	  } else if(ScreenSize.y <= 800) {
		  top = 120;
		  bottom = 120;
	  } else {
		  top = 120;
		  bottom = 120;
	  }
	  mHowToLayout.setPadding(left, top, right, bottom);
	  
	  mHowToAdapter = new HowToPagerAdapter();
	  mViewPager.setAdapter(mHowToAdapter);
	  mViewPager.setCurrentItem(0);
	  // Keeps the two indicator dots in step with the pager. Page 0 lights dot1 and page 1 lights
	  // dot2, matching the two pages HowToPagerAdapter supplies.
	  mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			switch (pos) {
				case 0 :
					dot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_dot));
					dot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_gray_dot));
					break;
				
				case 1 :
					dot1.setImageDrawable(getResources().getDrawable(R.drawable.ic_gray_dot));
					dot2.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_dot));
					break;
			}
		}
		public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
		}
		public void onPageScrollStateChanged(int state) {
		}
	  });
	  
	  // isVisible is true after set_layout, so this toggle hides the panel (GONE) at startup. It
	  // must come after mHowToLayout is assigned above.
	  howToController();
	  
	 }

	 private void read_xml_menu() {
	  
	  // Indeterminate, cancelable progress dialog that stays up until the parser posts a message
	  // to the Handler below.
	  progress_dialog = ProgressDialog.show(context, "", "Loading...", true, true);
	  AssetManager assetManager = getAssets();
	  
	  // The Handler is created here on the main thread, so handleMessage runs on the UI thread and
	  // may safely touch gv in set_data.
	  xmlhelper.parser("menu.xml", assetManager, new Handler(){
	   
	   @Override
	   public void handleMessage(Message msg) {
	    
	    super.handleMessage(msg);
	    // Dismissed for every message, so an error or unknown message still clears the dialog.
	    // Only EVT_PARSER_DONE fills the grid.
	    progress_dialog.dismiss();
	    switch (msg.what) {
	     case XMLHelper.EVT_PARSER_DONE:
	      set_data();
	      break;

	     case XMLHelper.EVT_PARSER_ERROR:
	      Log.e("", "Error");
	      break;

	     default:
	      break;
	    }
	   }
	  });
	  
	 }
	 
	/**
	 * Raw pixel width and height of the default display, read at call time.
	 */
	public Point getScreenSize() {
	   	 Point size = new Point();
	   	 Display display = getWindowManager().getDefaultDisplay();
		 
	   	 size.x = display.getWidth();
	   	 size.y = display.getHeight();
	   	 return size;
	}
	 
	 private void set_layout() {
	  setContentView(R.layout.main);
	  gv = (GridView)findViewById(R.id.gv);
	  btnHowTo= (ImageView)findViewById(R.id.btn_howto);
	  btnCloseHowTo = (ImageView)findViewById(R.id.main_how_to_close_image);
	  
	  dot1 = (ImageView)findViewById(R.id.main_how_to_dot_1);
	  dot2 = (ImageView)findViewById(R.id.main_how_to_dot_2);
	  
	  isVisible = true;
	  
	  btnHowTo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			howToController();
		}
	  });
	  
	  btnCloseHowTo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			howToController();
		}
		  
	  });
 }
	 
	/**
	 * Flips isVisible and shows or hides the panel to match, so the how-to and close buttons both
	 * act as toggles.
	 */
	private void howToController() {
		isVisible = !isVisible;
		if(isVisible) {
			mHowToLayout.setVisibility(View.VISIBLE);
		} else {
			mHowToLayout.setVisibility(View.GONE);
		}
	}
	 
	 /**
	  * Takes the parsed menu list from the helper and binds it to the grid. Click positions index
	  * straight into arr_menu, so this list and the adapter's list must stay the same object.
	  */
	 private void set_data() {
	  arr_menu = xmlhelper.getMenu();
	  gv.setAdapter(new AdapterData(arr_menu));
	  gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   
	   @Override
	   public void onItemClick(AdapterView<?> a, View v, int p, long id) {
		System.gc();
	    ListItem lt = arr_menu.get(p);
	    // Dispatch is by the item's activity string. "ListsActivity" opens the list screen with
	    // from=menu, update=true and the item as bundle "bd". "AR" and "Camera" need downloaded
	    // resources. Any other value does nothing.
	    if (lt.activity.equals("ListsActivity")) {
	     Intent intent = new Intent(context, ListsActivity.class);
	     intent.putExtra("from", "menu");
	     intent.putExtra("update", true);
	     intent.putExtra("bd",lt.toBundle());
		 startActivityForResult(intent, REQUEST_CODE_NEWS_ACTIVITY);   	
	    } else if (lt.activity.equals("AR")) {
	    	// A null main-resources name means the content has not been downloaded yet. "Update"
	    	// opens FirstTimeDownloadActivity and finishes this screen, while "Not now" only
	    	// closes the dialog.
	    	if(updatesPreferences.getMainResourcesName() == null) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	     	   	builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
	     	   	builder.setTitle("BRANDS Experiences");
	     	   	builder.setMessage("Please update an application.");
	     	   	builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
	     	   		public void onClick(DialogInterface dialog, int which) {
	     	   			Intent intent = new Intent(MainActivity.this, FirstTimeDownloadActivity.class);
	     	   			intent.putExtra("from", "MainActivity");
	     	   			MainActivity.this.startActivity(intent);
	     	   			MainActivity.this.finish();
	     	   		}
	     	   	});
	     	   	builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
	     	   		public void onClick(DialogInterface dialog, int which) {
	     	   		dialog.dismiss();
	     	   	}
	     	   	});
	     	   	
	     	   	AlertDialog alert = builder.create();
	     	   	alert.show();
	    	} else {
		    	// AR launches directly only when the device reports both a camera and autofocus.
		    	// Otherwise a warning is shown first.
		    	if(isSupportAutoFocus()) {
			    	Intent intent = new Intent(context, ImageTargets.class);
		    		startActivityForResult(intent, REQUEST_CODE_BRANDS_EX);  
			    } else {
			    	// The OK button still launches the AR screen after the warning. Cancelling the
			    	// dialog instead launches nothing.
			    	AlertDialog.Builder fBuilder = new AlertDialog.Builder(context);
			    	fBuilder.setTitle("BRAND'S Experience");
			    	fBuilder.setMessage(getResources().getString(R.string.label_warning_no_auto_focus));
			    	fBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, ImageTargets.class);
				    		startActivityForResult(intent, REQUEST_CODE_BRANDS_EX);  
						}
					});
					fBuilder.setCancelable(true);
					AlertDialog fAlert = fBuilder.create();
					fAlert.show();
			    }		    
	    	}
	    } else if (lt.activity.equals("Camera")) {
	    	// Same download gate as the AR branch. Once resources exist, ChooseCeleb is started
	    	// without a request code, so onActivityResult never sees it.
	    	if(updatesPreferences.getMainResourcesName() == null) {
	    		AlertDialog.Builder ibuilder = new AlertDialog.Builder(context);
	     	   	ibuilder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
	     	   	ibuilder.setTitle("E-Card");
	     	   	ibuilder.setMessage("Please update an application.");
	     	   	ibuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
	     	   		public void onClick(DialogInterface dialog, int which) {
	     	   			Intent intent = new Intent(MainActivity.this, FirstTimeDownloadActivity.class);
	     	   			intent.putExtra("from", "MainActivity");
	     	   			MainActivity.this.startActivity(intent);
	     	   			MainActivity.this.finish();
	     	   		}
	     	   	});
	     	   	ibuilder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
	     	   		public void onClick(DialogInterface dialog, int which) {
	     	   		dialog.dismiss();
	     	   	}
	     	   	});
	     	   	
	     	   	AlertDialog ialert = ibuilder.create();
	     	   	ialert.show();
	    	} else {
	    		Intent intent = new Intent(MainActivity.this, ChooseCeleb.class);
	    		startActivity(intent);
	    	}
	    }
	   	
	   }
	  });
	  
	  // Swallow move events so the grid does not scroll
	  gv.setOnTouchListener(new View.OnTouchListener() {
	   
	   // Only ACTION_MOVE is consumed. Down and up return false, so taps still reach the item
	   // click listener.
	   public boolean onTouch(View v, MotionEvent ev) {
	    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
	     return true;
	    } else {
	     return false;
	    }
	   }
	  });
	  
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every recognised request code runs a GC hint. Only the AR code has further logic, and
		// unknown codes go straight to super.
		switch(requestCode) {
		case (REQUEST_CODE_BRANDS_EX) : {
			System.gc();
			
			Log.e("Main Activity", "Closed AR (" + resultCode+ ")");
			// For example, the first and second AR returns only log "Not now 1" and "Not now 2".
			// The third reaches the limit of 3 and triggers a restart one second later.
			ACTIVITY_OPEN_COUNTER_BRANDS_EX++;
			if(ACTIVITY_OPEN_COUNTER_BRANDS_EX >= MAXIMUM_ACTIVITY_OPEN_BRANDS_EX) {
				Log.e("Main Activity", "Restarting Application");
				restartActivity(1);
			} else {
				Log.e("Main Activity", "Not now " + ACTIVITY_OPEN_COUNTER_BRANDS_EX);
			}
			break;
		}
		case (REQUEST_CODE_NEWS_ACTIVITY) : {
			System.gc();
			Log.i("Main Activity", "Closed NEWS (" + resultCode+ ")");
			break;
		}
		case (REQUEST_CODE_ECARD) : {
			System.gc();
			break;
		}
		}
		// Called after the switch for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	 }
	 
	 // Schedules a relaunch of this activity after the given seconds, then finishes it
	 private void restartActivity(int second) {
		// Wraps a copy of the launching intent, with its original flags, so the alarm reopens this
		// same entry point.
		PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), getIntent().getFlags());
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Wall-clock alarm at now plus second*1000 ms, so restartActivity(1) fires 1000 ms later.
		// finish() then ends this instance and the alarm creates a fresh one.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + second * 1000, intent);
		finish();
	 }	 
	 	    
	 /**
	  * Grid adapter for the menu items. Each cell is a LinearLayout holding one ImageView
	  * stretched with FIT_XY, and the image comes from a drawable looked up by the item's thumb
	  * name.
	  */
	 class AdapterData extends BaseAdapter {
	  ArrayList<ListItem> arr = new ArrayList<ListItem>();
	  
	  ListItem item;
	  
	  AdapterData(ArrayList<ListItem> arr) {
	   this.arr = arr;
	  }
	  
	  @Override
	  public int getCount() {
	   return arr.size();
	  }
	  
	  @Override
	  public Object getItem(int id) {
	   return arr.get(id);
	  }
	  
	  @Override
	  public long getItemId(int p) {
	   return 0;
	  }
	  
	  @Override
	  public View getView(int p, View view, ViewGroup group) {
	   ViewHolder h;
	   // A new cell and its holder are built only when the grid offers no recycled view. Recycled
	   // views return their holder through the tag.
	   if (view == null) {
	    h = new ViewHolder();
	    h.thumb = new ImageView(context);
	    h.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
	    h.layout = new LinearLayout(MainActivity.this);
	    h.layout.addView(h.thumb);
	    view = h.layout;
	    view.setTag(h);
	   } else {
	    h = (ViewHolder) view.getTag();
	   }
	   
	   LinearLayout.LayoutParams layoutParams_img;
	   
	   // Thumbnail size is picked from the screen width. For example, 540 gives 282x220, and 720
	   // or more gives 359x280. Only widths of 800 or more set screen800.
	   if (screen_width <= 240){
	    layoutParams_img = new LinearLayout.LayoutParams(130, 101);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }else if (screen_width >= 320 && screen_width < 480){
	    layoutParams_img = new LinearLayout.LayoutParams(150, 117);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }else if (screen_width >= 480 && screen_width < 540){
	    layoutParams_img = new LinearLayout.LayoutParams(250, 195);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }else if (screen_width >= 540 && screen_width < 720){
	    layoutParams_img = new LinearLayout.LayoutParams(282, 220);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }else if (screen_width >= 720 && screen_width < 800){
	    layoutParams_img = new LinearLayout.LayoutParams(359, 280);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }
	   else if(screen_width>=800){
	    screen800=true;
	    layoutParams_img = new LinearLayout.LayoutParams(359, 280);
	    h.thumb.setLayoutParams(layoutParams_img);
	   }
	   
	   item = arr.get(p);
	   // The drawable name gets an "800" suffix on wide screens. For a thumb of "news", the lookup
	   // uses "news800" in the drawable type of this package.
	   if(screen800){
	    h.thumb.setImageResource(getResources().getIdentifier((item.thumb+"800"), "drawable", getPackageName()));
	   } else {
	    h.thumb.setImageResource(getResources().getIdentifier(item.thumb, "drawable", getPackageName()));
	   }
	   
	   return view;
	  }
	  
	  class ViewHolder {
	   LinearLayout layout;
	   ImageView thumb;
	  }
	   
	 }
	 
	 /**
	  * Returns true only if an active network exists and is both connected and available. With no
	  * active network, getActiveNetworkInfo gives null and the result is false.
	  */
	 public boolean isConnectivity() {
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if ( info != null 
	       && info.isConnected() 
	       && info.isAvailable()) {
			return true;
		}
		return false;
	 }
	 
	 @Override
	 public void onBackPressed() {
		 // While the how-to panel is showing, Back only hides it. With the panel hidden, Back
		 // follows the default behaviour.
		 if(isVisible) {
			 howToController();
		 } else {
			super.onBackPressed();
		 }
	 }
	 
	 /**
	  * Requires both the camera feature and the autofocus feature. Lacking either returns false,
	  * which leads to the warning dialog path.
	  */
	 public boolean isSupportAutoFocus() {
		PackageManager pm = getPackageManager();
		boolean support = false;
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
		   pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			support = true;
		}
		return support;	
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.main_project_menu, menu);
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		// The update menu entry opens UpdateActivity, the same screen the logo tap opens. The
		// superclass result is returned for every item.
		switch (item.getItemId()) {
			case R.id.main_menu_update:
				startActivity(new Intent(this, UpdateActivity.class));
				break;
		} 
		return super.onOptionsItemSelected(item);
	 }
	 
	 /**
	  * Supplies the two fixed how-to pages. Pages are inflated on demand, added to the pager, and
	  * removed again when the pager discards them.
	  */
	 private class HowToPagerAdapter extends PagerAdapter {
			
		 //Number of Pages on Pager Adapter
		 public int getCount() {
				return 2;
		 }
		
		 /**
		  * Position 0 and position 1 each map to their own how-to layout. The view is added to the
		  * pager and also returned as the key object for isViewFromObject.
		  */
		 public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int resId = 0;
				switch (position) {
				case 0:
					resId = R.layout.layout_how_to_item_1;
					break;
				case 1:
					resId = R.layout.layout_how_to_item_2;
					break;
				}
				View view = inflater.inflate(resId, null);
				((ViewPager) collection).addView(view, 0);
				return view;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}
	
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == ((View) object);
			}
			
			@Override
			public Parcelable saveState() {
				// Returning null means the adapter keeps no state of its own across saves.
				return null;
			}
	 }

}
