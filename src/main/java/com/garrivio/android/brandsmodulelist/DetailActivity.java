/*
 * Shows the detail page for one item whose id, image URL, title and text arrive in an Intent
 * bundle, and lets the user share it. onCreate reads the extras and picks one of two layouts;
 * set_layout then binds the views, sizes them from the exact screen width and fills in the text. A
 * single click listener routes every tap by view id: it toggles a sliding share panel, dials or
 * opens the web page, or runs one of the share methods. The share methods take the image that the
 * image loader cached under its URL; the Twitter and email paths first copy it as a PNG named
 * after the item id into the app cache directory.
 */
package com.garrivio.android.brandsmodulelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrivio.android.brandsmodulelist.data.Thai;
import com.garrivio.android.brandsmodulelist.data.breakWord;
import com.garrivio.android.lib.facebook.PostFacbookActivity;
import com.fedorvlasov.lazylist.FileCache;
import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.UseImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailActivity extends Activity{
	
	TextView txt_header, txt_title, txt_detail;
	EditText edt_message;
	String str_header, str_thumb, str_img_detail, str_title, str_shortdesc, str_id, str_detail;		
	ImageView img_back, img_share, img_detail;
	ScrollView scrollView1;
	Button btn_fb, btn_tw, btn_email, btn_cancel;
	LinearLayout layout_share;	
	
	Typeface font_header;
	Typeface font_title;
	Typeface font_detail;
	
	Context context;
	ImageLoader img_loader;
	FileCache fileCache;
	SharedPreferences prefs;
	JSONObject json_share;
	LayoutInflater inflater;
	
	/**
	 * screen_width is in raw pixels from the default display, and set_layout compares it against
	 * exact values such as 240 or 720.
	 */
	int screen_width, width_title, width_detail, currentapiVersion;
	String path_png;
	File  path_cache;
	float scaledDensity;
	
	
	ImageView btn_tel, btn_web;
	final String url = "http://www.shop-site.example";
	
	final String BRANDS_PHONE_NUMBER_SHOW = "02-555-0100";
	final String BRANDS_PHONE_NUMBER_CALL = "025550100";
	
	int pos_share = -1;
	int long_press_pos = -1;
	
	public void callTelephone(final String number) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}
	
	public void openWeb(final String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	//------separate prod------------//
	String from_gv = "";
	//--------------------------------//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		str_header = getIntent().getStringExtra("header");		
		from_gv = getIntent().getStringExtra("gv");
		Bundle bd = getIntent().getBundleExtra("bd");
		
		if (bd != null) {
			str_id = bd.getString("id");
        	str_thumb = bd.getString("thumb");
        	str_img_detail = bd.getString("img_detail");
        	str_title = bd.getString("title");
        	str_shortdesc = bd.getString("shortdesc");
        	str_detail = bd.getString("detail");
        } 	      
        context = this;
		path_cache = context.getCacheDir();
		// The cached PNG is named after the item id, so each item gets its own file, which
		// save_png writes and the share intents refer to.
		path_png = str_id+".png";
        inflater = LayoutInflater.from(context);
        fileCache = new FileCache(context); 
        
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = getWindowManager().getDefaultDisplay();
		screen_width = display.getWidth();		
		scaledDensity = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		prefs = this.getSharedPreferences("brands",MODE_PRIVATE);
		img_loader = UseImageLoader.imageloader;		

		// The "gv" extra picks the layout; only the page_detail_prod layout has the telephone and
		// web buttons, so they are bound and given listeners only on this branch.
		if (from_gv != null && from_gv.equals("Y")) {
			setContentView(R.layout.page_detail_prod);
			btn_tel = (ImageView) findViewById(R.id.btn_tel);
			btn_web = (ImageView) findViewById(R.id.btn_web);
			btn_tel.setOnClickListener(btn_click);
			btn_web.setOnClickListener(btn_click);
		} else {
			setContentView(R.layout.page_detail);
		}
		// set_layout must run before the listener calls below, because it is what looks up
		// img_share, img_back and the share buttons.
		set_layout();
		
		img_share.setOnClickListener(btn_click);
		img_back.setOnClickListener(btn_click);		
		
		btn_fb.setOnClickListener(btn_click);
		btn_tw.setOnClickListener(btn_click);
		btn_email.setOnClickListener(btn_click);
		btn_cancel.setOnClickListener(btn_click);

	}
	
	//click listener
	View.OnClickListener btn_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every button and dispatches on the view id, so a new button
			// needs both a setOnClickListener call and a branch here.
			if(v.getId()==R.id.btn_tel){
				
			    callTelephone(BRANDS_PHONE_NUMBER_CALL);
			    
			} else if(v.getId()==R.id.btn_web){
				openWeb(url);
			} else if(v.getId()==R.id.img_share){
				// The share icon toggles the panel: it slides the panel in when hidden and out
				// when shown.
				if (layout_share.getVisibility() == View.GONE) {
					set_visible();					
				} else {
					set_gone();
				}
			} else if(v.getId()==R.id.img_back){   	
				// While the share panel is open, back only closes the panel; the activity finishes
				// only when the panel is already gone.
				if (layout_share.getVisibility() == View.GONE) {
					finish();					
				} else {
					set_gone();
				}
			} else if(v.getId()==R.id.btn_fb){
				// Each share action also hides the panel, so the page is uncluttered when the user
				// returns from the share target.
				share_fb();
				set_gone();
			} else if(v.getId()==R.id.btn_tw){
				share_tw();
				set_gone();
			} else if(v.getId()==R.id.btn_email){	
				share_email();
				set_gone();
			} else if(v.getId()==R.id.btn_cancel){
				set_gone();
			}
		}
	};
	
private void set_layout() {
		
		font_header = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTCom-BdCn.ttf");
		font_title = Typeface.createFromAsset(getAssets(),"fonts/JS-ThanapornBold.ttf");
		font_detail = Typeface.createFromAsset(getAssets(),"fonts/JS-Thanaporn.ttf");
		
		img_detail = (ImageView) findViewById(R.id.img_detail);
		txt_detail = (TextView) findViewById(R.id.txt_detail);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_header = (TextView) findViewById(R.id.txt_header);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_share = (ImageView) findViewById(R.id.img_share);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		btn_fb = (Button) findViewById(R.id.btn_fb);
		btn_tw = (Button) findViewById(R.id.btn_tw);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
       
        
        // The title view is hidden because the title text is put at the top of the detail view at
        // the end of this method.
        txt_title.setVisibility(View.GONE);
        
        // Sizes are chosen per exact pixel width; a width not listed keeps the XML text sizes and
        // never calls set_param.
        if (screen_width == 240) {
        	txt_title.setTextSize(22);
			txt_detail.setTextSize(22);	
			
        	set_param(100,120, 86,145);
        }
        else if (screen_width == 320) {
        	txt_header.setTextSize(24);
        	
	    	set_param(140,190, 103,244);
		}
        else if (screen_width == 480) {
        	txt_header.setTextSize(22);
		    txt_title.setTextSize(22);
			txt_detail.setTextSize(22);

        	set_param(205,356, 160,-1);
        	
		}
		else if (screen_width == 540) {   
			set_param(235,400, 280,-1);
		}
		else if (screen_width == 720) {
			// At width 720 the scaled density picks larger text sizes when it equals 1.7 and
			// smaller ones for any other density.
			if (scaledDensity == 1.7f) {
				txt_header.setTextSize(28);
				txt_title.setTextSize(26);
				txt_detail.setTextSize(26);
			} else {
				txt_header.setTextSize(24);
				txt_title.setTextSize(22);
				txt_detail.setTextSize(22);
			}			
        	set_param(310,535, 375,-1);			
		}
		
		else if (screen_width == 600) {
					
			txt_header.setTextSize(40);	
			
		    txt_title.setTextSize(30);
			txt_detail.setTextSize(30);
			set_param(280,450, 350,-1);	  
		}
		
		else if (screen_width == 800) {
			
			txt_header.setTextSize(40);	
			
		    txt_title.setTextSize(30);
			txt_detail.setTextSize(30);
			set_param(320,610, 375,-1);	  
		}
			
		if (str_img_detail != null) {
			
			// If the image has no cache file yet, img_update is set so that save_png rewrites the
			// PNG instead of trusting an existing copy.
			File f = fileCache.getFile(str_img_detail);
			if(f == null){
				img_update = true;
			}
			img_loader.DisplayImage(str_img_detail, this, img_detail);
		}
		
		// The header is padded with a blank line above and below, and the 0.5 spacing multiplier
		// shrinks the extra gap those lines add.
		txt_header.setText("\n" + str_header + "\n");
		txt_header.setLineSpacing(1f, 0.5f);
		txt_header.setTypeface(font_header);
				
		txt_title.setTypeface(font_detail);
		txt_detail.setTypeface(font_detail);
		
		String str_t = str_title;
		// Line breaking is only done on API levels above 8; below that, the raw title goes
		// straight to the Thai conversion.
		if (currentapiVersion > 8) {
			if (screen_width == 720) {
				// The wrap width is the screen width minus a margin, e.g. 720 - 80 = 640 px;
				// widths not listed, such as 480, fall to the last branch and get 480 - 70 = 410
				// px.
				width_title = screen_width-80;
			} else if (screen_width == 320) {
				width_title = screen_width-40;
			} else if (screen_width == 240) {
				width_title = screen_width-40;
			} else if (screen_width == 600) {
				width_title = screen_width-40;
			} else {
				width_title = screen_width-70;
			}			
        	breakWord bw = new breakWord(txt_title,str_title,context,width_title);
        	str_t = bw.getBreakedWord();
		}	
		// The Thai conversion runs on every API level, whether or not the text was broken into
		// lines above.
		str_t = new Thai(str_t).target;
    	
		String str_d = str_detail;	
		if (currentapiVersion > 8) {
			if (screen_width == 720) {
				width_detail = screen_width-80;
			} else if (screen_width == 320) {
				width_detail = screen_width-40;
			} else if (screen_width == 240) {
				width_detail = screen_width-40;
			} else if (screen_width == 600) {
				width_detail = screen_width-40;
			} else {
				width_detail = screen_width-70;
			}
				
        	breakWord bw = new breakWord(txt_detail,str_detail,context,width_detail);
        	str_d = bw.getBreakedWord();
		}
		str_d = new Thai(str_d).target;
		
		//--------------------------
    	txt_detail.setText(str_t+"\n"+str_d);
	}
	
	/**
	 * h_1 is the image height for the plain layout; h_2 and w_2 size the image and h_3 the scroll
	 * view in the product layout, where a w_2 of -1 is the value of FILL_PARENT, so the image then
	 * spans the parent width.
	 */
	private void set_param(int h_1, int h_2, int h_3, int w_2) {
		// Only an absent "gv" extra takes the LinearLayout branch; any value present, even one
		// other than "Y", uses RelativeLayout parameters.
		if (from_gv == null) {
			LinearLayout.LayoutParams layoutParams_img_top = new LinearLayout.LayoutParams( 
					LinearLayout.LayoutParams.FILL_PARENT, h_1 );
			img_detail.setLayoutParams(layoutParams_img_top);
		} else {
			RelativeLayout.LayoutParams layoutParams_img_top = 
					new RelativeLayout.LayoutParams(w_2, h_2);
			layoutParams_img_top.addRule(RelativeLayout.CENTER_HORIZONTAL);   
			img_detail.setLayoutParams(layoutParams_img_top);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, h_3);
    	    // The scroll view is anchored below the image, so the image must keep its id for this
    	    // rule to take effect.
    	    lp.addRule(RelativeLayout.BELOW, img_detail.getId());
		    scrollView1.setLayoutParams(lp);
		}
		
	}
	
	private void set_gone() {
		// Slides the panel from y offset 0 down to 400 px over 500 ms while it is hidden.
		Animation animation = setAnimate(0, 0, 0, 400, 500);
	    layout_share.setAnimation(animation);
	    layout_share.setVisibility(View.GONE);
	}
	
	private void set_visible() {
		// Slides the panel up from 400 px below its place to 0 over 500 ms as it appears.
		Animation animation = setAnimate(0, 0, 400, 0, 500);
		layout_share.setAnimation(animation);
		layout_share.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_val;
		// When the share panel is showing, any key press only hides it and returns false without
		// calling the superclass, so back does not close the activity.
		if (layout_share.getVisibility() == View.GONE) {
			ret_val = super.onKeyDown(keyCode, event);
		} else {
			ret_val = false;
			set_gone();
		}
		
	    return ret_val;
	}

	Bitmap bitmap = null;
	
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 70 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
		return stream.toByteArray();
	}
	
	private static byte[] image;
	public static byte[] readFile(File file) throws IOException {
	    RandomAccessFile f = new RandomAccessFile(file, "r");
	    try {
	        long longlength = f.length();
	        // The cast keeps the low 32 bits; when the result differs from the long length, the
	        // file is too large for one byte array and the method throws instead of reading.
	        int length = (int) longlength;
	        if (length != longlength)
	            throw new IOException("File size >= 2 GB");
	        byte[] data = new byte[length];
	        f.readFully(data);
	        return data;
	    }
	    finally {
	        // The file is closed in finally, so a failed read does not leave it open.
	        f.close();
	    }
	}
	
	private void share_fb() {
		// The image is looked up by its URL in the file cache, the same key the image loader used
		// when it displayed it.
		File f = fileCache.getFile(str_img_detail);
		try {
			// If reading fails, no image is sent rather than an earlier item's.
			image = readFile(f);
		} catch (IOException e1) {
			image = null;
			e1.printStackTrace();
		}
		 
		 Intent intent = new Intent(this, PostFacbookActivity.class);				
		 // The post text is the title and the detail joined by a newline; the image goes along as
		 // raw bytes, or as null when the read failed.
		 intent.putExtra("str_msg", str_title+"\n"+str_detail);					
		 intent.putExtra("byte_img_url", image);				 
		 startActivity(intent);
	}
	
	boolean img_update = false;
	private void save_png() {
		
		File f = new File(path_cache, "/"+path_png);
		// The PNG is rebuilt only when it does not exist yet or when set_layout found no cached
		// image, otherwise the earlier copy is reused.
		if (!f.exists() || img_update == true) {
			
				File file = fileCache.getFile(str_img_detail);		
				try {
				    // Decode image size
				    BitmapFactory.Options o = new BitmapFactory.Options();
				    // The first pass reads only the image bounds into o and allocates no pixels.
				    o.inJustDecodeBounds = true;
				    FileInputStream in = new FileInputStream(file);
				    BitmapFactory.decodeStream(in, null, o);
				    in.close();
				 
				    // Decode with inSampleSize
				    BitmapFactory.Options o2 = new BitmapFactory.Options();
				    // A sample size of 1 decodes at full resolution, so the saved PNG keeps the
				    // cached image's dimensions.
				    o2.inSampleSize= 1;
				    in = new FileInputStream(file);
				    bitmap = BitmapFactory.decodeStream(in, null, o2);
				    in.close();
				    
				} catch (IOException e) {
				    e.printStackTrace();
				} 
				
			// If decoding failed, bitmap is still null and no file is written, leaving any earlier
			// PNG in place.
			if (bitmap != null) {
				try
				{
				   FileOutputStream out = new FileOutputStream(f);
				   bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				   out.close();				  			   
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The bitmap field is cleared so the decoded image is not kept after saving.
			bitmap = null;
		}
	}
	
	private void share_tw() {					
		// save_png must run before the intent is built, because the content URI below names the
		// PNG that it writes into the cache directory.
		fileCache.getFile(str_img_detail);
				
		save_png();
		Intent share_tw = new Intent(Intent.ACTION_SEND);
		share_tw.setType("image/png");
				
		share_tw.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garrivio.android.brands.provider/"+path_png));					
		// A header containing "News" gets a fixed news caption; any other header shares the item
		// title.
		if (str_header.indexOf("News") != -1) {
			share_tw.putExtra(Intent.EXTRA_TEXT, "News & Activity from Orchard\n>> Via Orchard Circle App (smarturl.it/OrchardCircleAndroid)");			
		} else {
			share_tw.putExtra(Intent.EXTRA_TEXT, str_title+"\n>> Via Orchard Circle App (smarturl.it/OrchardCircleAndroid)");
		}
		
		List<ResolveInfo> lract = getPackageManager().queryIntentActivities(share_tw, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolved = false;
        for(ResolveInfo ri : lract){
        	// The first matching activity whose class name contains com.twitter. becomes the
        	// explicit target of the share intent.
        	if(ri.activityInfo.name.indexOf("com.twitter.") != -1){
            	share_tw.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                resolved = true;
                break;
        	}
        }
        if (resolved) {
			if (!resolved) share_tw = Intent.createChooser(share_tw, "Send...");
			startActivity(share_tw);
		} else {
			// Twitter app not installed: open its store page
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		}
	}
	
	private void share_chooser() {
		// Builds one text share intent per app that handles text/plain; the first becomes the
		// chooser's main intent and the rest are offered as extra initial choices.
		final List<Intent> targetedShareIntents = new ArrayList<Intent>();
        
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        // With no matching apps the method does nothing, which also keeps remove(0) from running
        // on an empty list.
        if (!resInfo.isEmpty()){
            for (final ResolveInfo info : resInfo) {
            	String packageName = info.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "");
                targetedShareIntent.setPackage(packageName);
                
                targetedShareIntents.add(targetedShareIntent); 
                Log.e("", "packageName= "+packageName);
            } 
        	Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
        	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
        	
            startActivity(chooserIntent);
        }
	}
	
	private void share_email() {

		// The email body is the title and detail followed by an app signature; the saved PNG is
		// passed to the mail helper by file name.
		String share_msg = str_title+"\n"+str_detail;			  
		share_msg += "\n\nCreated with Orchard Circle : smarturl.it/OrchardCircleAndroid";
		
		save_png();
		
		try {			  
			startActivity(UtilsMail.getSendEmailIntent(this, "", "An Image via Orchard Circle", share_msg, path_png));
		} catch (Exception e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gm"));
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(browserIntent);
		}		  
	}
	
	private void share() {
	}
	
	//--------------------------------
	private Animation setAnimate(float x1, float x2, float y1, float y2, long speed) {		
		// The values are pixel offsets from the view's own position: x1 to x2 horizontally and y1
		// to y2 vertically.
		Animation a = new TranslateAnimation(x1, x2, y1, y2);
		a.setDuration(speed);
		return a;
	}
	
	//-----------------------------------------------
	
	 class MyProgressDialog extends ProgressDialog
	    {
	        /**
	        * Defining a constructor with a context and a theme
	        *
	        * @param context
	        * @param theme
	        */
	        public MyProgressDialog(Context context, int theme)
	        {
	            super(context, theme);
	            // Both constructors apply the black theme to the dialog's context right after the
	            // superclass sets it up.
	            getContext().setTheme(android.R.style.Theme_Black);
	        }

	        /**
	        * Defining a simple constructor with a context
	        * @param context
	        */
	        public MyProgressDialog(Context context)
	        {
	        super(context);        
	        getContext().setTheme(android.R.style.Theme_Black);
	        }
	    }

}
