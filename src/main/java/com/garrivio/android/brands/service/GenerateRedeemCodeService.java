/*
 * Obtains a redeem code from the server whenever none is stored yet, and keeps it in
 * RedeemCodePreferences. On start, if no code is stored, requestCode sends the device's IMEI,
 * model and network country on a background thread as RC4-encrypted JSON in the request path. It
 * then decrypts and parses the reply and posts it to a Handler on the main thread, which stores
 * the code only when the reply's R field is Y.
 */
package com.garrivio.android.brands.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.garrivio.android.brands.ApplicationSettings;
import com.garrivio.android.brands.preferences.RedeemCodePreferences;
import com.garrivio.android.brands.security.Encrypt;
import com.garrivio.android.brandsmodulelist.net.HTTPPoster;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateRedeemCodeService extends Service {
	
	private String LOG_TAG = "Redeem Code Service";

	/**
	 * Class for clients to access.
	 */
	public class RedeemCodeBinder extends Binder {
		GenerateRedeemCodeService getService() {
			return GenerateRedeemCodeService.this;
		}
	}

	private Context context;
	private RedeemCodePreferences redeemCodePreferences;
	
	/**
	 * Message codes sent from requestCode's thread; the onStart handler acts only on GET_CODE_OK,
	 * so an error leaves no code stored and the next start tries again.
	 */
	public static final int GET_CODE_OK = 1;
	public static final int GET_CODE_ERROR = 2;

	private final IBinder binder = new RedeemCodeBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		context = getApplicationContext();
		redeemCodePreferences = new RedeemCodePreferences(context);
		
		if (redeemCodePreferences.getRedeemCode() == null) {
			// Call to HTTP to get code
			requestCode(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case GET_CODE_OK:
						JSONObject received = (JSONObject) msg.obj;
						
						try {
							String result = received.getString("R");
							// CODE is read before R is checked, so a reply without CODE goes to
							// the catch and stores null.
							String code = received.getString("CODE");
							
							if (result.equalsIgnoreCase("Y")) {
								redeemCodePreferences.setRedeemCode(code);
							} else {
								// Storing null leaves getRedeemCode returning null, so a later
								// start requests a code again.
								redeemCodePreferences.setRedeemCode(null);
							}
						} catch (JSONException e) {
							redeemCodePreferences.setRedeemCode(null);
							e.printStackTrace();
						}
						
						break;
					}
				}
			});
		}
	}
	
	private void requestCode(final Handler handler) {
		final String IMEI = getIMEI();
		final String MODEL = getMODEL();
		final String COUNTRY = getCOUNTRY();
		
		// Network work runs off the main thread, and the finally always delivers one message to
		// handler.
		Thread thread = new Thread() {
			public void run() {
				Message message = new Message();
				JSONObject json = new JSONObject();
				try {
					json.put("imei", IMEI);
					json.put("model", MODEL);
					json.put("country", COUNTRY);
				
					// The encrypted hex string becomes a path segment after API_URL, followed by a
					// slash.
					String encrypted = Encrypt.EncryptRC4(ApplicationSettings.API_SECRET_CODE, json);
					String content = HTTPPoster.doPost(ApplicationSettings.API_URL + encrypted + "/", null);
					// The reply uses the same key and hex format, so DecryptRC4 turns it back into
					// JSON text for the parser.
					content = Encrypt.DecryptRC4(ApplicationSettings.API_SECRET_CODE, content);
					JSONObject jsonResult = new JSONObject(content);
		
					message.what = GET_CODE_OK;
					message.obj = jsonResult;
				} catch (ClientProtocolException e) {
					message.what = GET_CODE_ERROR;
					
					e.printStackTrace();
				} catch (IOException e) {
					message.what = GET_CODE_ERROR;
					
					e.printStackTrace();
				} catch (JSONException e) {
					message.what = GET_CODE_ERROR;
					
					e.printStackTrace();
				} finally {
					handler.sendMessage(message);
				}
			};
		};

		thread.start();
	}

	public String getMODEL() {
		return Build.MODEL;
	}

	public String getIMEI() {
		String IMEI = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a SecurityException when the phone permission is
			// missing, is printed and null is returned; org.json's put removes a key whose value
			// is null, so the request then carries no imei.
			IMEI = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return IMEI;
	}

	public String getCOUNTRY() {
		// Uses the context field set in onStart, which runs before requestCode calls this.
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkCountryIso();
	}
}
