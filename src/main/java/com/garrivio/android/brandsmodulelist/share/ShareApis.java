/*
 * Client for the share server: it lists available services, opens the register dialog, posts
 * messages and logs out. Each network call runs on a new background thread, posts form fields
 * through HTTPPoster, and reports back with one Message to the caller's Handler. In that Message,
 * what is EVT_OK or EVT_ERROR and obj holds a result list or an MCXException. The instance's
 * password, device id and config id are encrypted into the sc token for getService and the dialog,
 * while sendMessage and logOut take an sc value supplied by the caller.
 */
package com.garrivio.android.brandsmodulelist.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garrivio.android.brandsmodulelist.data.MCXException;
import com.garrivio.android.brandsmodulelist.net.HTTPPoster;
import com.garrivio.android.brandsmodulelist.utils.DeviceInfo;
import com.garrivio.android.brandsmodulelist.utils.Encrypt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareApis {
	/**
	 * Bundle keys that sendMessage reads, each reused as the form field name; only MESSAGE is
	 * always sent.
	 */
	public static class MessageFld
	{
		public static final String MESSAGE = "msg";
		public static final String FB_LINK = "link";
		public static final String FB_PICTURE = "picture";
		public static final String FB_DESC = "description";
	}
	
	/**
	 * Values for Message.what, except EVT_EXPIRED, which sendMessage puts in arg1.
	 */
	public final static int EVT_OK = 1;
	public final static int EVT_ERROR = 2;
	public final static int EVT_EXPIRED = 3;
	final Context context;
	/**
	 * Used as the encryption key bytes for the sc token, both here and in OAuthDialog.
	 */
	final String passwd;
	final String device_id;
	final String config_id;
	public final static String URL_BASE = "http://socialshare.example/";
	
	static final String URL_GET_SERVICES = URL_BASE+"services/v2/getservices/";
	static final String URL_SEND = URL_BASE+"services/v2/send/";
	static final String URL_LOGOUT = URL_BASE+"services/v2/logout/";
	
	/**
	 * OAuthDialog calls onComplete, onError and onCancel on this listener; nothing shown here
	 * calls onStart.
	 */
	public interface DialogListener {
		public void onStart();
		public void onComplete();
		public void onCancel();
		public void onError(ShareApiException e);
	}
	public ShareApis(Context context,String passwd,String config_id)
	{
		this.passwd = passwd;
		this.context = context;
		// Reads the device id from DeviceInfo; the other constructor takes it from the caller
		// instead.
		this.device_id = DeviceInfo.getIMEI(context);
		this.config_id = config_id;
	}
	public ShareApis(Context context,String passwd,String device_id,String config_id)
	{
		this.passwd = passwd;
		this.context = context;
		this.device_id = device_id;
		this.config_id = config_id;
	}
	
	public void getService(final Handler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				Message msg  = new Message();
				ArrayList<ShareServiceData> arr = new ArrayList<ShareServiceData>();
				JSONObject json = new JSONObject();
				try {
					// A JSON failure is only printed, so the token could be built from an
					// incomplete object.
					json.put("im", device_id);
					json.put("confid", config_id);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Map<String,String> map = new HashMap<String, String>();
				map.put("rttype", "json");
				map.put("sc", Encrypt.EncryptRC4(passwd.getBytes(),json));
				
				try {
					String content = HTTPPoster.doPost(URL_GET_SERVICES, map);
					// The response must be a JSON array of services; an empty array still yields
					// EVT_OK with an empty list.
					JSONArray json_arr = new JSONArray(content);
					for(int i=0;i<json_arr.length();i++)
					{
						arr.add(new ShareServiceData(json_arr.getJSONObject(i)));
					}
					msg.what = EVT_OK;
					msg.obj = arr;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				}
				handler.sendMessage(msg);
			}
		})
		.start();
	}
	public void openAuthenDialog(String service_id,DialogListener listener)
	{
		// Builds and shows the dialog on the calling thread; its outcome arrives through the
		// listener, not a Handler.
		OAuthDialog dlg = new OAuthDialog(context,this,service_id,listener);
		dlg.show();
	}
	public void sendMessage(final String sc,final Bundle bd,final Handler handler)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> map = new HashMap<String, String>();
				map.put("rttype","json");
				map.put("sc", sc);
				// The message field is put even when the Bundle lacks it, while the three optional
				// fields are added only when present.
				map.put(MessageFld.MESSAGE,bd.getString(MessageFld.MESSAGE));
				if(bd.containsKey(MessageFld.FB_LINK))
				{
					map.put(MessageFld.FB_LINK,bd.getString(MessageFld.FB_LINK));
				}
				if(bd.containsKey(MessageFld.FB_PICTURE))
				{
					map.put(MessageFld.FB_PICTURE,bd.getString(MessageFld.FB_PICTURE));
				}
				if(bd.containsKey(MessageFld.FB_DESC))
				{
					map.put(MessageFld.FB_DESC,bd.getString(MessageFld.FB_DESC));
				}
				try {
					String content = HTTPPoster.doPost(URL_SEND, map);
					JSONObject json = new JSONObject(content);
					// Success needs "success" to equal "Y". Any other reply still sets what to
					// EVT_OK, so callers must check obj for an MCXException.
					if(json.has("success") && json.getString("success").equals("Y"))
					{
						msg.what = EVT_OK;
					}
					else
					{
						msg.what = EVT_OK;
						msg.obj = new MCXException(MCXException.ERROR_SYSTEM,"Unable to signout.");
						// A reply without error_code throws here and lands in the JSONException
						// branch as EVT_ERROR; code "004" marks the session as expired through
						// arg1.
						if(json.getString("error_code").equals("004"))
							msg.arg1 = EVT_EXPIRED;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				}
				handler.sendMessage(msg);
			}
		}
		).start();
	}
	public void logOut(final String sc,final Handler handler)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> map = new HashMap<String, String>();
				map.put("rttype","json");
				map.put("sc", sc);
				
				try {
					String content = HTTPPoster.doPost(URL_LOGOUT, map);
					JSONObject json = new JSONObject(content);
					// The same success rule as sendMessage, but without the expiry check, so a
					// failed logout sets what to EVT_OK with an MCXException in obj.
					if(json.has("success") && json.getString("success").equals("Y"))
					{
						msg.what = EVT_OK;
					}
					else
					{
						msg.what = EVT_OK;
						msg.obj = new MCXException(MCXException.ERROR_SYSTEM,"Unable to signout.");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = EVT_ERROR;
					msg.obj = new MCXException(MCXException.ERROR_CONNECTION,e.getMessage());
				}
				handler.sendMessage(msg);
			}
		}
		).start();
	}

}
