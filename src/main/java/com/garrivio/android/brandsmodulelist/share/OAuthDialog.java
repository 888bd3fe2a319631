/*
 * Shows a dialog whose WebView loads the share server's register page for one service. The device
 * id, config id and service id are packed into a JSON object, encrypted with the ShareApis
 * password, and passed as the sc query parameter. The page reports its outcome by navigating to a
 * success or error callback URL. The web view client watches finished pages for those prefixes,
 * tears down the WebView, dismisses the dialog and calls onComplete or onError on the listener.
 * Cancelling the dialog calls onCancel instead.
 */
package com.garrivio.android.brandsmodulelist.share;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrivio.android.brandsmodulelist.utils.Encrypt;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthDialog extends Dialog{
	/**
	 * Both prefixes go to the server as url_success and url_error, and onPageFinished matches
	 * finished URLs against them with startsWith.
	 */
	static final String PREFIX_SUCCESS = "scallback://success/";
	static final String PREFIX_ERROR = "scallback://error/";
	static final String PREFIX_SERVER = "http://socialshare.example/";
	static final String URL_REGISTER = PREFIX_SERVER+"services/v2/register/";
	
    /**
     * The fraction of the display given to the content in each dimension, for example 480x800
     * pixels becomes 432x720.
     */
    public static final float SCALE_WINDOW_SIZE = 0.9f;
    static final String TAG = "OAuthDialog";
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private LinearLayout mContent;
    private TextView mTitle;
    /**
     * Receives onComplete, onError or onCancel from this dialog; onStart is not called here.
     */
    final ShareApis.DialogListener dlg_listener;

    ShareApis shareapis;
    String service_id;
    Context context;
    ProgressDialog dlg_progress;
    ScrollView pn_msg;
    
	public OAuthDialog(Context context,ShareApis shareapis,String service_id,ShareApis.DialogListener listener) {
		super(context);
		dlg_listener = listener;
		this.context = context;
		this.shareapis = shareapis;
		this.service_id = service_id;
        setCancelable(true);
        setOnCancelListener(new OnCancelListener() {
        	@Override
        	public void onCancel(DialogInterface dialog) {
        		dlg_listener.onCancel();
        	}
        });
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added, because Android rejects window feature requests
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        context.setTheme(android.R.style.Theme_Light_NoTitleBar);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        
        // Must come before the addView below, since mWebView is only created inside setupWebView.
        setupWebView();
        LinearLayout.LayoutParams w_lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);

        Display display = this.getWindow().getWindowManager()
                .getDefaultDisplay();
        int width = display.getWidth();
        int	height = display.getHeight();
        FrameLayout.LayoutParams  l_lp = new FrameLayout.LayoutParams(
                (int) (width * SCALE_WINDOW_SIZE),
                (int) (height * SCALE_WINDOW_SIZE));
        
        mContent.addView(mWebView,w_lp);
        
        addContentView(mContent, l_lp);
    }

	private void setupWebView(){
		// A JSONException is only printed, so the encrypted token could carry an incomplete
		// object.
		JSONObject json = new JSONObject();
		try {
			json.put("im", shareapis.device_id);
			json.put("confid", shareapis.config_id);
			json.put("service", this.service_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The callback URLs are URL-encoded so their colons and slashes survive as query values.
		String qs_callback = "&url_success="+URLEncoder.encode(PREFIX_SUCCESS)+"&url_error="+URLEncoder.encode(PREFIX_ERROR);
		// Encrypts the JSON with the password's bytes in the platform default charset; the server
		// reads it back from the sc parameter.
		String sc = Encrypt.EncryptRC4(shareapis.passwd.getBytes(),json);
		String mUrl = URL_REGISTER+"?rt=dialog&sc="+sc+qs_callback;
		Log.e("","URL_REGISTER= "+mUrl);
		mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new MyWebViewClient());
        // JavaScript is enabled for the register page this WebView loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);

    }
	
	// Watches for the success/error callback URLs the register page ends on.
	private class MyWebViewClient  extends WebViewClient  {

        @Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Uri uri = Uri.parse(url);
			
			// The WebView is stopped and destroyed and the dialog dismissed before the listener
			// runs, so the listener never sees the dialog still open.
			if(url.startsWith(PREFIX_SUCCESS))
			{
				mWebView.stopLoading();
				mWebView.destroy();
				OAuthDialog.this.dismiss();
				dlg_listener.onComplete();
			}
			else if(url.startsWith(PREFIX_ERROR))
			{
				ShareApiException e;
				try {
					// The error parameter holds JSON with error_code and error_msg; for example
					// code 12 and msg "Bad%20token" become "(#12) Bad token".
					String code = uri.getQueryParameter("error");
					JSONObject json = new JSONObject(code);
					e = new ShareApiException(ShareApiException.ERROR_REGISTER_FAILED,"(#"+json.getString("error_code")+") "+URLDecoder.decode(json.getString("error_msg")));
				} catch (JSONException e1) {
					e1.printStackTrace();
					e = new ShareApiException(ShareApiException.ERROR_REGISTER_FAILED,e1.getMessage());
				}
				mWebView.stopLoading();
				mWebView.destroy();
				OAuthDialog.this.dismiss();
				dlg_listener.onError(e);
			}
		}

		/**
		 * Only delegates to the default behaviour; no start or failure events are reported to the
		 * listener.
		 */
		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
        
    }

}
