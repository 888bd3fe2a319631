/*
 * Lists the sharing services returned by ShareApis, lets the user set up or log out of each
 * account, and can post a message through a linked one. Each network step (refresh_services,
 * logout, sendMessage) shows the shared progress dialog, starts an asynchronous ShareApis call and
 * dismisses that dialog in a Handler callback. The adapter reads the arr field, which
 * refresh_services replaces on each successful load before calling notifyDataSetChanged. After
 * each load, every service's sc is also copied into SharedPreferences. Setup and logout outcomes
 * end in refresh_services, so the rows show the account state that getService reports next.
 */
package com.garrivio.android.brandsmodulelist;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivio.android.brandsmodulelist.data.BNUtils;
import com.garrivio.android.brandsmodulelist.data.MCXException;
import com.garrivio.android.brandsmodulelist.share.ShareApiException;
import com.garrivio.android.brandsmodulelist.share.ShareApis;
import com.garrivio.android.brandsmodulelist.share.ShareServiceData;
import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSettingActivity extends ListActivity {
	
	public static final String TAG = "ShareApisActivity";
	
	public static final String SK = "social.sh";
	
	/**
	 * Services from the last successful getService call. It starts empty, so the adapter shows no
	 * rows until the first load. List positions index straight into it, so it must match what the
	 * adapter last drew.
	 */
	ArrayList<ShareServiceData> arr = new ArrayList<ShareServiceData>();
	
	ImageLoader img_loader;
	
	AdapterService adapter;
	Resources res;
	Context context;
	SharedPreferences prefs;
	
	ShareApis share_apis;
	ProgressDialog progress;
	EditText edt_message;
	
	/**
	 * The list position captured in onCreateContextMenu and read again in onContextItemSelected;
	 * it stays -1 until the first long press.
	 */
	int long_press_pos = -1;
	
	Bundle extras;
	
	/**
	 * The index into arr of the service whose token expired. Bundle.getInt returns 0 when the
	 * pos_share extra is absent.
	 */
	int pos_share;
	
	/**
	 * Set from the launching intent. refresh_services clears it before logging out, so the refresh
	 * that logout triggers does not log out a second time.
	 */
	boolean access_token_expired = false;
	
	TextView txt_header;
	ImageView img_back;
	
	Typeface font_title;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        res = getResources();
        prefs = getSharedPreferences("brands", Context.MODE_PRIVATE);
        
        img_loader = new ImageLoader(this,R.drawable.loading_thumb);
        
        setContentView(R.layout.page_share_services);
        
        // ShareApis must exist before refresh_services runs, because that method calls it straight
        // away.
        share_apis = new ShareApis(this, SK, ListsActivity.SHARE_API_CONF);
        
        adapter = new AdapterService();
        setListAdapter(adapter);
        // Loads the services at once; the adapter reports zero rows until the handler swaps in the
        // result.
        refresh_services();
        
        registerForContextMenu(getListView());
        
        extras = getIntent().getExtras();
		if(extras != null) {
			this.pos_share = extras.getInt("pos_share");
			
			/*
			 *  When the access token has expired, refresh_services logs out automatically.
			 */
			if("Y".equals(extras.getString("access_token_expired"))) {
				this.access_token_expired = true;
			}
			
		}
        
        txt_header = (TextView)findViewById(R.id.txt_header);
    	
        img_back = (ImageView)findViewById(R.id.img_back);
        
        font_title = Typeface.createFromAsset(getAssets(), "fonts/JS-ThanapornBold.ttf");
        
        txt_header.setTypeface(font_title);
        
        img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// onContextItemSelected reads this field rather than the selected item's menu info, so it
		// must be stored here.
		long_press_pos = info.position;
		
		ShareServiceData sv = arr.get(long_press_pos);
		
		// A non-empty sc marks a linked account, so the menu offers logout; a null or empty sc
		// offers setup instead. Only one item is added per long press.
		if(sv.sc != null && !sv.sc.equals("")) {
			// The same constant serves as group id, item id and order.
			menu.add(CMENU_LOGOUT_ACCOUNT, CMENU_LOGOUT_ACCOUNT, CMENU_LOGOUT_ACCOUNT, "Logout.");
		}
		else {
			menu.add(CMENU_SETUP_ACCOUNT, CMENU_SETUP_ACCOUNT, CMENU_SETUP_ACCOUNT, "Setup account");
		}
		
	}
	
	static final int CMENU_SETUP_ACCOUNT = 1;
	static final int CMENU_POST = 2;
	static final int CMENU_LOGOUT_ACCOUNT = 3;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
			case CMENU_SETUP_ACCOUNT :
				openSetup(arr.get(long_press_pos).id);
				break;
				
			case CMENU_POST :
				openPost(long_press_pos);
				break;
			
			case CMENU_LOGOUT_ACCOUNT :
				logout(arr.get(long_press_pos).sc);
				break;
			
		}
		
		// Returns the superclass result even for items handled above.
		return super.onContextItemSelected(item);
		
	}
	
	private void openPost(int idx_service) {
		
		final ShareServiceData sv = arr.get(idx_service); 		
		
		// Kept in a field so the Send listener can read the typed text when the button is pressed.
		edt_message = new EditText(context);
		edt_message.setMaxLines(4);
		
		new AlertDialog.Builder(context)
		.setTitle("Message to "+sv.name)
		.setView(edt_message)
		.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The post carries the typed text plus a fixed link and picture, and a description
				// stamped with the current local time.
				Bundle bd = new Bundle();
				bd.putString("msg", edt_message.getText().toString());
				bd.putString("link", "http://www.sanook.com");
				bd.putString("picture", "http://game.sanook.com/story_picture/s/13753_002.jpg");
				bd.putString("description", "My Description "+new Date().toLocaleString());
				
				sendMessage(sv.sc, bd);
				
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
		
	}
	
	private void sendMessage(String sc , Bundle bd) {
		
		// Indeterminate and cancelable; the TextView behind android.R.id.message is then
		// recoloured white.
		progress = ProgressDialog.show(context, "", "Sending...", true,true);
		TextView txt = (TextView)progress.findViewById(android.R.id.message);
		txt.setTextColor(Color.WHITE);
		
		share_apis.sendMessage(sc,bd, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				progress.dismiss();
				
				// Only EVT_OK counts as success; any other what value reports failure.
				if(msg.what == ShareApis.EVT_OK) {
					Toast.makeText(context, "Message has been sent.", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(context, "Unable to send message.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	
	}
	
	private void logout(String sc) {
		
		progress = ProgressDialog.show(context, "", "Connecting...", true,true);
		TextView txt = (TextView)progress.findViewById(android.R.id.message);
		txt.setTextColor(Color.WHITE);
		
		share_apis.logOut(sc, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				progress.dismiss();
				
				// Both outcomes reload the list, so the rows show whatever account state
				// getService reports afterwards.
				if(msg.what == ShareApis.EVT_OK) {
					Toast.makeText(context, "Logged out.", Toast.LENGTH_SHORT).show();
					refresh_services();
				}
				else {
					Toast.makeText(context, "Unable to logout.", Toast.LENGTH_SHORT).show();
					refresh_services();
				}
				
			}
		});
	}
	
	public void openSetup(String service_id) {
		
		// onStart does nothing, while error, completion and cancel each reload the list so the row
		// shows its current link state.
		share_apis.openAuthenDialog(service_id, new ShareApis.DialogListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onError(ShareApiException e) {
				Toast.makeText(context, e.error_message, Toast.LENGTH_SHORT).show();
				refresh_services();
			}

			@Override
			public void onComplete() {
				Toast.makeText(context, "Set up successfully.", Toast.LENGTH_SHORT).show();
				refresh_services();
			}

			@Override
			public void onCancel() {
				refresh_services();
			}
			
		});
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// if not set up yet, open setup account
		ShareServiceData sv = arr.get(position);
		// Same test as the context menu: a null or empty sc means the service is not linked yet.
		if(sv.sc == null || sv.sc.equals("")) {
			openSetup(arr.get(position).id);
		}
		else {
			Toast.makeText(context, "Long press more action.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void refresh_services() {
		
		// Reassigns the shared progress field, so a caller must dismiss its own dialog before
		// calling in, as logout's handler does.
		progress = ProgressDialog.show(context, "", "Connecting...", true,true);
		TextView txt = (TextView)progress.findViewById(android.R.id.message);
		
		share_apis.getService(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				progress.dismiss();
				
				if(msg.what == ShareApis.EVT_OK) {
					// The result is cast unchecked to an ArrayList of ShareServiceData.
					arr = (ArrayList<ShareServiceData>)msg.obj;
					adapter.notifyDataSetChanged();
					
					if(extras != null) {
						if(access_token_expired) {
							// Log out automatically so the user only has to set up again once
							access_token_expired = false;
							// Example: launched with pos_share 1 and access_token_expired "Y", the
							// first load logs out the sc of arr[1]. logout then calls
							// refresh_services again, and with the flag now false the second load
							// only stores the list.
							logout(arr.get(pos_share).sc);
						}
					}
					
					//-- Store sc in SharedPreferences
					JSONObject json = new JSONObject();
					for(ShareServiceData sv : arr) {
						try {
							if(sv.id.equals("facebook")) {
								json.put("id0", sv.sc);
							}
							else if(sv.id.equals("twitter")) {
								json.put("id1", sv.sc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// commit writes synchronously and replaces the previous sharesc string.
					prefs.edit().putString("sharesc",json.toString()).commit();
					
				}
				else {
					// A failed load shows the connection error, and closing that dialog finishes
					// the activity.
					BNUtils.show_error(context, MCXException.ERROR_CONNECTION, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				
			}
		});
		
	}
	
	/**
	 * Draws rows straight from the outer arr field, so replacing arr and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	class AdapterService extends BaseAdapter {

		ShareServiceData sv_data;
		
		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// sv_data only holds the row being bound in this call.
			sv_data = arr.get(position);
			ViewHolder holder;
			
			// Child views are inflated and looked up only for new rows; recycled rows reuse the
			// ViewHolder stored as the view's tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_share_services, null);
				
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.account = (TextView)convertView.findViewById(R.id.account);
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Icon, title and account text are set on every call, recycled views included, so
			// nothing from a previous row remains.
			img_loader.DisplayImage(sv_data.icon_url, ShareSettingActivity.this, holder.img);
			holder.title.setText(sv_data.name);
			// A null or empty account falls back to the "Tap to setup" hint.
			holder.account.setText((sv_data.account != null && !sv_data.account.equals("")) ? sv_data.account : "Tap to setup");
			
			return convertView;
		}
		
		class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView account;
		}
		
	}
	
}
