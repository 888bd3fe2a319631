/*
 * Shows one screen of a brand feed: onCreate reads the intent extras ("from", "gv", "update" and
 * the "bd" bundle), builds the layout, then loads an XML feed either by download or from the file
 * cache and parses it through XMLHelper. When parsing succeeds, set_data reads the first view-type
 * entry to pick a recommended-banner list, a gallery grid or a plain list, and binds AdapterData
 * to it. Tapping a gallery cell opens another ListsActivity for that item, and tapping a list row
 * opens DetailActivity. The adapter reads the activity's arr_view_type, screen_width, fonts and
 * caches directly. Exact screen widths choose fixed text and thumbnail sizes throughout.
 */
package com.garrivio.android.brandsmodulelist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrivio.android.brandsmodulelist.data.ListItem;
import com.garrivio.android.brandsmodulelist.data.Thai;
import com.garrivio.android.brandsmodulelist.data.XMLHelper;
import com.garrivio.android.brandsmodulelist.data.breakWord;
import com.fedorvlasov.lazylist.FileCache;
import com.fedorvlasov.lazylist.FileLoader;
import com.fedorvlasov.lazylist.ImageLoader;
import com.fedorvlasov.lazylist.UseImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fields are filled by onCreate and set_layout before any data arrives, and are then read later
 * from parser handlers and the adapter.
 */
public class ListsActivity extends Activity {
	
	public static final String PREF_NAME = "brands";
	public static final String PREF_SHARE_SC = "sharesc";
	public static final String SHARE_API_CONF = "6";
	public static final int ERROR_ID_CONN_TRY =2;
	Context context;
	final String url = "http://console.example/apis/list_data_brand/";
	
	LinearLayout layout_content;
	RelativeLayout layout_recc;
	RelativeLayout layout_recc_text;
	ListView list_news;
	GridView gv;
	TextView txt_title;
	TextView txt_by;
	TextView txt_error;
	TextView txt_header;
	TextView txt_catg;
	ImageView img_recc;
	ImageView img_back_list;
	
	/**
	 * Static, so all instances share one loader; each onCreate reassigns it from
	 * UseImageLoader.imageloader.
	 */
	public static ImageLoader img_loader;
	XMLHelper xmlhelper;
	LayoutInflater inflater;
	FileCache fileCache;
	FileLoader fileloader;
	/*client information*/
	int currentapiVersion;
	int screen_width;
	float scaledDensity;
	
	Typeface font_header;
	Typeface font_catg;
	Typeface font_recc_bold;
	Typeface font_recc;
	Typeface font_title;
	Typeface font_shortdesc;
	/*from other page*/
	String from = "";
	String from_gv = "";
	/**
	 * Static, so each new instance overwrites it in onCreate; the gallery click passes the current
	 * value on so the child screen uses the same fetch mode.
	 */
	public static boolean update = false;
	/*values from the passed bundle*/
	String str_title;
	String str_id;
	String str_thumb;
	String str_shortdesc;
	String str_detail;
	String str_img_detail;
	String str_link;
	ProgressDialog progress_dialog;
	ArrayList<ListItem> arr_data = new ArrayList<ListItem>();
	ArrayList<ListItem> arr_recc = new ArrayList<ListItem>();
	/**
	 * Only element 0 is read, by set_data and getView, so the parsed feed must yield at least one
	 * view-type entry.
	 */
	ArrayList<ListItem> arr_view_type = new ArrayList<ListItem>();
     @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*set context*/
		context = ListsActivity.this;
		/*set xml helper*/
		xmlhelper = new XMLHelper();
		/*set layouf inflater*/
		inflater = LayoutInflater.from(context);
		/*set cache and donwload*/
		fileCache = new FileCache(context);
		img_loader = UseImageLoader.imageloader;
		/*set client information*/
	    currentapiVersion = Build.VERSION.SDK_INT;
	    // Raw pixel width; later code matches it against exact values, and any other width keeps
	    // the layout's default sizes.
	    screen_width = getWindowManager().getDefaultDisplay().getWidth();
	    scaledDensity = getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
	    /*set from*/
	    Intent myIntent = getIntent();
	    // Either extra may be null; only "menu" in from and "Y" in gv change behaviour later.
	    from = myIntent.getStringExtra("from");
	    from_gv = myIntent.getStringExtra("gv");
	    /*update data or not*/
	    update = getIntent().getBooleanExtra("update", false);
	    /*set bundle*/
	    Bundle bd = getIntent().getBundleExtra("bd");
	    // Without the bundle every str_ field stays null.
	    if(bd != null)
	    {
	    	 str_id = bd.getString("id");
	    	 str_thumb = bd.getString("thumb");
	    	 str_img_detail = bd.getString("img_detail");
	    	 str_title = bd.getString("title");
	    	 str_shortdesc = bd.getString("shortdesc");
	    	 str_detail = bd.getString("detail");
	    	 str_link = bd.getString("link");
	    	
	    }
	    /*set layout*/
	    set_layout();
	    /*get data from server*/
	    get_data_from_server();
	}
     /**
      * Shows a cancelable progress dialog, then parses either a fresh download or the cached feed.
      * On success it fills the lists through set_data(); on failure it hides layout_content and shows
      * txt_error.
      */
     private void get_data_from_server() 
     {
    	 // Indeterminate and cancelable; each parser callback and each error branch below
    	 // dismisses it.
    	 progress_dialog = ProgressDialog.show(context, "", "Loading...", true, true);
    	 String str_url = "";
    	 // Menu entries build a query from str_id, while every other caller supplies the full feed
    	 // URL as str_link.
    	 if(from != null && from.equals("menu") )
    		str_url = "http://console.example/apis/list_data_brand/?menu="+str_id;
    	else
    		str_url = str_link;
    	 // With update set, the feed is fetched over the network unless its cached copy is under an
    	 // hour old. Otherwise only the cached file is read, and an uncached URL goes straight to the error view.
    	 if(update)
    	 {
    		 /*check if file exist or not and download*/
    		 final String s = str_url;
    		 // The handler captures s, a final copy of str_url, so the ERROR branch can look up
    		 // the same URL in the cache.
    		 fileloader = new FileLoader(context,str_url, new android.os.Handler(){
    	 			@Override
    				public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				// For LOADING the result is ignored, so the dialog stays up until DONE or
    				// ERROR.
    				FileLoader.FileLoaderResult res = (FileLoader.FileLoaderResult)msg.obj;
    					switch(msg.what)
    					{
    					case FileLoader.LOADING:
    						break;
    					case FileLoader.DONE:
    						File f = (File)res.obj;
    						// Parsing reports back through a second handler; both outcomes dismiss
    						// the dialog first.
    						xmlhelper.parser(f,new Handler(){
    							@Override
    							public void handleMessage(Message msg) {
    								super.handleMessage(msg);
    								progress_dialog.dismiss();
    			    				switch(msg.what)
    			    				{
    			    				case XMLHelper.EVT_PARSER_DONE:
    			    					// On success the error text is hidden and set_data fills
    			    					// the views from the helper's parsed lists.
    			    					txt_error.setVisibility(View.GONE);
    			    					set_data();
    			    					break;
    			    				case XMLHelper.EVT_PARSER_ERROR:
    			    					layout_content.setVisibility(View.GONE);
    			    					txt_error.setVisibility(View.VISIBLE);
    			    						break;
    			    				}
    							}
    						});
    					
    						break;
    					case FileLoader.ERROR:
    						// On ERROR the result object carries the exception instead of a file.
    						Exception e = (Exception)res.obj;
    						e.printStackTrace();
    						/*used cache*/
    						File f_2 = fileCache.getFile(s);
    						if(f_2 != null)
    						{
    							xmlhelper.parser(f_2,new Handler(){
        							@Override
        							public void handleMessage(Message msg) {
        								super.handleMessage(msg);
        								progress_dialog.dismiss();
        			    				switch(msg.what)
        			    				{
        			    				case XMLHelper.EVT_PARSER_DONE:
        			    					txt_error.setVisibility(View.GONE);
        			    					set_data();
        			    					break;
        			    				case XMLHelper.EVT_PARSER_ERROR:
        			    					layout_content.setVisibility(View.GONE);
        			    					txt_error.setVisibility(View.VISIBLE);
        			    						break;
        			    				}
        							}
        						});
    						}
    						else{
    							progress_dialog.dismiss();
    							layout_content.setVisibility(View.GONE);
    							txt_error.setVisibility(View.VISIBLE);
    						}
    						break;
    					}
    				}
    	    		 
    	    	 },3600);
    	 }
    	 else
    	 {
    		 // Without update nothing is downloaded, and only a null result counts as uncached
    		 // here.
    		 File f = fileCache.getFile(str_url);
    		 if(f != null)//get cache
    		 {
    			 xmlhelper.parser(f,new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							progress_dialog.dismiss();
		    				switch(msg.what)
		    				{
		    				case XMLHelper.EVT_PARSER_DONE:
		    					txt_error.setVisibility(View.GONE);
		    					set_data();
		    					break;
		    				case XMLHelper.EVT_PARSER_ERROR:
		    					layout_content.setVisibility(View.GONE);
		    					txt_error.setVisibility(View.VISIBLE);
		    						break;
		    				}
						}
					});
    		 }
    		 else{
					progress_dialog.dismiss();
					layout_content.setVisibility(View.GONE);
					txt_error.setVisibility(View.VISIBLE);
				}
    	 }
	}

	/**
	 * Must run before get_data_from_server(), because its handlers use layout_content and txt_error.
	 */
	private void set_layout()
     {
    	setContentView(R.layout.page_lists);
        layout_content = (LinearLayout)findViewById(R.id.layout);
        layout_recc = (RelativeLayout) findViewById(R.id.layout_recc);
        layout_recc_text = (RelativeLayout)findViewById(R.id.layout_recc_text);
    	list_news = (ListView)findViewById(R.id.list_news);
    	gv = (GridView)findViewById(R.id.gv);
    	txt_title = (TextView)findViewById(R.id.txt_title);
    	txt_by = (TextView)findViewById(R.id.txt_by);
    	txt_error = (TextView)findViewById(R.id.txt_error);
    	txt_header = (TextView)findViewById(R.id.txt_header);
    	txt_catg = (TextView)findViewById(R.id.txt_catg);
    	img_recc = (ImageView)findViewById(R.id.img_recc);
    	img_back_list = (ImageView)findViewById(R.id.img_back_list);
    	

    	// font_title and font_shortdesc are not applied here; binding_data and the adapter use
    	// them for each row.
    	font_header = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTCom-BdCn.ttf");
    	font_catg = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTCom-Bd.ttf");
    	font_recc_bold = Typeface.createFromAsset(getAssets(),"fonts/JS-ThanapornBoldItalic.ttf");
    	font_recc = Typeface.createFromAsset(getAssets(),"fonts/JS-ThanapornItalic.ttf");
    	font_title = Typeface.createFromAsset(getAssets(),"fonts/JS-ThanapornBold.ttf");
    	font_shortdesc = Typeface.createFromAsset(getAssets(),"fonts/JS-Thanaporn.ttf");
  
    	txt_header.setTypeface(font_header);
    	txt_catg.setTypeface(font_catg);
    	txt_title.setTypeface(font_recc_bold);
    	txt_by.setTypeface(font_recc);
    	// Header size is chosen by exact pixel width; widths not listed keep the size from the
    	// layout.
    	if(screen_width == 320)
    		txt_header.setTextSize(24);
    	else if(screen_width == 480)
    		txt_header.setTextSize(22);
    	else if(screen_width == 720)
    	{
    		// Exact float comparison, so only a density of exactly 1.7 gets 28; every other
    		// density at width 720 gets 24.
    		if(scaledDensity ==1.7f)
    			txt_header.setTextSize(28);
    		else
    			txt_header.setTextSize(24);
    	}
    	else if(screen_width == 600)
    		txt_header.setTextSize(40);
    	else if(screen_width == 800)
    		txt_header.setTextSize(40);
    	// The leading space line and trailing newline pad the title, and the 0.5 spacing
    	// multiplier pulls those lines closer together.
    	txt_header.setText(" \n" + this.str_title + "\n");
    	txt_header.setLineSpacing(1f, 0.5f);
    	// The back image only closes this screen.
    	img_back_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
     }
   
     private void set_data() {
  		
  		/*Get View Type*/
  		arr_view_type = xmlhelper.getViewType();
  		// Only the first view-type entry decides: "list_recc" loads the recommended item and
  		// getData(true), and any other value calls getData(false).
  		if(arr_view_type.get(0).view_type.equals("list_recc"))
  		{
  			/*reccommended*/
      		arr_recc = xmlhelper.getRecommended();
      		/*List News*/
      		arr_data = xmlhelper.getData(true);
      		/*visibled*/
      		layout_content.setVisibility(View.VISIBLE);
      		/*get info reccommended*/
      		if(arr_recc.size() > 0)
      		{
      			// Only the first recommended item is shown. With show_img "1" its image replaces
      			// the text block; otherwise the title is wrapped in quotes and the short
      			// description is prefixed with "- ".
      			ListItem item_recc = arr_recc.get(0);
          		if(item_recc.show_img.equals("1"))
          		{
          			img_recc.setVisibility(View.VISIBLE);
          			layout_recc_text.setVisibility(View.GONE);
          			img_loader.DisplayImage(item_recc.img_detail, this, img_recc);
          		}
          		else
          		{
          			img_recc.setVisibility(View.GONE);
          			layout_recc_text.setVisibility(View.VISIBLE);
          			txt_title.setText("\"" + item_recc.title+ "\"");
          			txt_by.setText("- " + item_recc.shortdesc);
          		}
      		}
      		else
      		{
      			// With no recommended item, the text block is shown with whatever text the layout
      			// already holds.
      			img_recc.setVisibility(View.GONE);
      			layout_recc_text.setVisibility(View.VISIBLE);
      		}
      		
  		}
  		else
  			arr_data = xmlhelper.getData(false);
  		/*List News*/
  		if(arr_view_type.get(0).view_type.equals("gallery"))
  		{
  			gv.setAdapter(new AdapterData(arr_data));
  			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
  					// Reads the arr_data field at click time, which holds the list given to the
  					// adapter.
  					ListItem lt = arr_data.get(pos);
  					// The child screen gets no "from" extra, so it builds its URL from the
  					// bundle's link and its click handler marks it as opened from a gallery.
  					Intent intent = new Intent(context,ListsActivity.class) ;
  					intent.putExtra("bd", lt.toBundle());
  					intent.putExtra("gv", "Y");
  					intent.putExtra("update", update);
  					startActivity(intent); 
  				}
  			});
  		}
  		else
  		{
  			list_news.setAdapter(new AdapterData(arr_data));
  			list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
  					ListItem lt = arr_data.get(pos);
  					Intent intent = new Intent(context,DetailActivity.class) ;
  					intent.putExtra("header",str_title);
  					intent.putExtra("bd", lt.toBundle());
  					// "gv" is forwarded to the detail screen only when this screen was itself
  					// opened from a gallery cell.
  					if(from_gv != null && from_gv.equals("Y"))
  						intent.putExtra("gv", "Y");
  					startActivity(intent); 
  				}	
  			});
  		} 
  	}


   /**
    * Builds one list row: a title TextView and, only when the screen's own title contains "News",
    * a two-line short-description TextView. The width arguments are subtracted from screen_width
    * to give the pixel width breakWord wraps to; for example, width 720 with width_title 360
    * leaves 360 pixels.
    */
   private LinearLayout binding_data(String str_title,String str_shortdesc,int width_title,int width_shortdesc)
   {
    	LinearLayout layout_item = new LinearLayout(context);
    	layout_item.setOrientation(LinearLayout.VERTICAL);
    	
    	/*column 1*/
    	TextView col1 = new TextView(context);
    	col1.setTextColor(0xFFFFFFFF);
    	col1.setTypeface(font_title);
    	if(screen_width == 240)
    		col1.setTextSize(20);
    	else if(screen_width == 320)
    		col1.setTextSize(20);
    	else if(screen_width == 480)
    		col1.setTextSize(20);
    	else if(screen_width == 540)
    		col1.setTextSize(22);
    	else if(screen_width == 720)
    	{
    		if(scaledDensity ==1.7f)
    			col1.setTextSize(26);
    		else
    			col1.setTextSize(22);
    	}
    	else if(screen_width == 600)
    		col1.setTextSize(26);
    	else if(screen_width == 800)
    		col1.setTextSize(30);
    	// this.str_title is the screen's header title, not the str_title parameter, which holds
    	// the item's title.
    	if(this.str_title.indexOf("News") != -1)
    		col1.setMaxLines(2);
    	col1.setPadding(0, 5, 5, 0);
    	// On API levels above 8, the text is word-broken and then passed through Thai; any
    	// exception in either step falls back to the raw title.
    	if(currentapiVersion > 8)
    	{
    		try
    		{
    			int width_t = screen_width-width_title;
    			breakWord bw = new breakWord(col1,str_title,context,width_t);
    			String str_t = bw.getBreakedWord();
    			str_t = new Thai(str_t).target;
    			col1.setText(str_t);
    		}
    		catch(Exception e)
    		{
    			col1.setText(str_title);
    		}
    	}
    	else
    		col1.setText(str_title);
    	
    	/*col 2*/
    	TextView col2 = null;
    	// Because the same "News" check guards the add below, col2 is never null when it is added.
    	if(this.str_title.indexOf("News") != -1)
    	{
        	col2 = new TextView(context);
        	col2.setTextColor(0xFFE9E9E9);
        	col2.setTypeface(font_shortdesc);
        	if(screen_width == 240)
        		col2.setTextSize(19);
        	else if(screen_width == 480)
        		col2.setTextSize(19);
        	else if(screen_width == 800)
        		col2.setTextSize(28);
        	else
        		col2.setTextSize(22);
        	// Always two lines, so each row keeps the same height whatever the length of the
        	// description.
        	col2.setLines(2);
        	col2.setPadding(0, 0, 5, 5);
        	if(currentapiVersion > 8)
        	{
        		try
        		{
        			int width_s = screen_width-width_shortdesc;
        			breakWord bw = new breakWord(col2,str_shortdesc,context,width_s);
        			String str_s = bw.getBreakedWord();
        			str_s = new Thai(str_s).target;
        			col2.setText(str_s);
        		}
        		catch(Exception e)
        		{
        			col2.setText(str_shortdesc);
        		}
        	}
        	else
        		col2.setText(str_shortdesc);
    	}
    	layout_item.addView(col1);
    	if(this.str_title.indexOf("News") != -1)
    		layout_item.addView(col2);
    	
    	return layout_item;
    }

/**
 * Binds ListItems to either gallery cells or list rows, choosing the layout from the activity's
 * first view-type entry and reusing views through ViewHolder tags.
 */
class AdapterData extends BaseAdapter
	{
		ArrayList<ListItem> arr;
		Bitmap bitmap = null;
		/**
		 * Overwritten on every getView call and read only within that call.
		 */
		ListItem item;
		AdapterData(ArrayList<ListItem> arr)
		{
			this.arr = arr;
		}

		public int getCount() {
			return arr.size();
		}

		public Object getItem(int position) {
			return arr.get(position);
		}

		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			item = arr.get(position);
			ViewHolder h;
			if(convertView == null)
			{
				// The cell layout is chosen only when a view is first inflated; recycled views
				// keep their holder, and one screen never mixes view types.
				if(arr_view_type.get(0).view_type.equals("gallery"))
				{
					convertView = (LinearLayout)inflater.inflate(R.layout.item_gallery, null);
					h = new ViewHolder();
					h.layout_gallery = (LinearLayout)convertView.findViewById(R.id.layout_gallery);
					h.thumb = (ImageView)convertView.findViewById(R.id.thumb);
					h.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
					
					/*custom tablet*/
					if(screen_width == 600)
					{
						// Fixed pixel sizes for tablet widths 600 and 800; other widths keep the
						// layout's thumbnail size.
						LinearLayout.LayoutParams layoutParams_img = new LinearLayout.LayoutParams(300,200);
						h.thumb.setLayoutParams(layoutParams_img);
						h.txt_title.setTextSize(30);
					}
					else if(screen_width == 800)
					{
						LinearLayout.LayoutParams layoutParams_img = new LinearLayout.LayoutParams(400,300);
						h.thumb.setLayoutParams(layoutParams_img);
						h.txt_title.setTextSize(36);
					}
				}
				else
				{
					convertView = (RelativeLayout)inflater.inflate(R.layout.item_lists, null);
					h = new ViewHolder();
					h.layout_text = (LinearLayout)convertView.findViewById(R.id.layout_text);
					h.thumb = (ImageView)convertView.findViewById(R.id.thumb);
					/*custom tablet*/
					if(screen_width == 800)
					{
						LinearLayout.LayoutParams layoutParams_img = new LinearLayout.LayoutParams(200, 171);
						layoutParams_img.setMargins(0, 0, 10, 0);
						h.thumb.setLayoutParams(layoutParams_img);
					}
				}
				// The tag keeps the holder so recycled views skip the findViewById calls.
				convertView.setTag(h);
			}
			else
				h = (ViewHolder)convertView.getTag();
			
			// Alternates gallery backgrounds by position parity, set on every bind so a recycled
			// cell takes its new position's background.
			if(h.layout_gallery != null)
			{
				if(position%2 == 0)
					h.layout_gallery.setBackgroundResource(R.drawable.bg_item_gall);
				else
					h.layout_gallery.setBackgroundResource(R.drawable.bg_item_gall_2);
			}
			/*title*/
			if(h.txt_title != null)
			{
				// Gallery titles go through Thai conversion only, without the word breaking used
				// in list rows.
				String str_t = new Thai(arr.get(position).title).target;
				h.txt_title.setText(str_t);
				h.txt_title.setTypeface(font_title);
			}
			/*layout text*/
			if(h.layout_text != null)
			{	
				// Cleared first, because a recycled row would otherwise stack a new text block
				// under the old one.
				h.layout_text.removeAllViews();
				// The subtracted widths depend on screen size; at 320 the offset is 170, leaving
				// 150 pixels for wrapping.
				if(screen_width == 720)
					h.layout_text.addView(binding_data(item.title,item.shortdesc,360,340));
				else if(screen_width == 320)
					h.layout_text.addView(binding_data(item.title,item.shortdesc,170,170));
				else if(screen_width == 240)
					h.layout_text.addView(binding_data(item.title,item.shortdesc,130,130));
				else if(screen_width == 600)
					h.layout_text.addView(binding_data(item.title,item.shortdesc,170,170));
				else
					h.layout_text.addView(binding_data(item.title,item.shortdesc,260,260));
			}
	
			/*thumbnail*/
			if(arr.get(position).thumb != null)
			{
				// When the thumbnail file is already cached, it is decoded here; otherwise the
				// loader fetches it.
				File f = fileCache.getFile(arr.get(position).thumb);
				if(f.exists())
				{
					try 
					{
						BitmapFactory.Options o = new BitmapFactory.Options();
						// The first pass only reads the dimensions; the second pass decodes with
						// inSampleSize 1, at full resolution.
						o.inJustDecodeBounds = true;
						FileInputStream in = new FileInputStream(f);
						BitmapFactory.decodeStream(in, null, o);
						in.close();
						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = 1;
						in = new FileInputStream(f);
						bitmap = BitmapFactory.decodeStream(in, null, o2);
						in.close();
					} 
					catch (IOException e) 
					{ e.printStackTrace(); }
					// If decoding throws, bitmap is still null from the last reset, so the view is
					// cleared rather than showing the previous row's image.
					h.thumb.setImageBitmap(bitmap);
					bitmap = null;
				}
				else
					img_loader.DisplayImage(arr.get(position).thumb, ListsActivity.this, h.thumb);
			}
			else
				h.thumb.setImageResource(R.drawable.loading_thumb);
			
			return convertView;
		}
		
		/**
		 * Gallery cells fill layout_gallery, thumb and txt_title, while list rows fill layout_text
		 * and thumb; getView uses the null fields to tell the two apart.
		 */
		class ViewHolder {
			LinearLayout layout_gallery;
			LinearLayout layout_text;
			ImageView thumb;
			TextView txt_title;
			TextView txt_shortdesc;
		}	
	}
}
