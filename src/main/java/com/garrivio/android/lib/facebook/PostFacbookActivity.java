package com.garrivio.android.lib.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivio.android.lib.facebook.stub.FacebookService;

/**
 * Posts a message and an image to Facebook. The message comes as "str_msg", the image either as
 * "byte_img_url" (its bytes) or as "path_img" (a path under the external storage). Signs in when
 * nobody is signed in, shows the signed-in name, the image and the editable message, posts them
 * and logs out.
 */
public class PostFacbookActivity extends Activity {
	
	Context context;
	
	TextView txt_header, txt_name_login;
	ImageView img_back, img_thumb;
	Button login, btn_post, btn_logout;
	LinearLayout layout_post, layout_thumb, layout_logout;
	EditText edt_msg;
	
	ProgressDialog progress;
	Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_fb_act);
		context = this;
		
		txt_header = (TextView)findViewById(R.id.txt_header);
		img_back = (ImageView)findViewById(R.id.img_back);
		login = (Button)findViewById(R.id.login);
		layout_post = (LinearLayout)findViewById(R.id.layout_post);
		layout_thumb = (LinearLayout)findViewById(R.id.layout_thumb);
		img_thumb = (ImageView)findViewById(R.id.imageView1);
		edt_msg = (EditText)findViewById(R.id.edt_msg);
		btn_post = (Button)findViewById(R.id.btn_post);
		layout_logout = (LinearLayout)findViewById(R.id.layout_logout);
		txt_name_login = (TextView)findViewById(R.id.txt_name_login);
		btn_logout = (Button)findViewById(R.id.btn_logout);
		
		Bundle extras = getIntent().getExtras();
		edt_msg.setText(extras.getString("str_msg"));
		
		// DetailActivity sends the image's bytes, the e-card a path under the external storage.
		byte[] img = extras.getByteArray("byte_img_url");
		if(img != null) {
			bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		else if(extras.getString("path_img") != null) {
			bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + extras.getString("path_img"));
		}
		
		if(bitmap != null) {
			img_thumb.setImageBitmap(bitmap);
			AllScreen.setMatrixFollowScreen(context, img_thumb, 600 * bitmap.getHeight() / bitmap.getWidth(), 600);
		}
		else {
			layout_thumb.setVisibility(View.GONE);
		}
		
		img_back.setOnClickListener(click);
		login.setOnClickListener(click);
		btn_post.setOnClickListener(click);
		btn_logout.setOnClickListener(click);
		
		show_state();
		if(FacebookService.getUserName(context) == null) {
			sign_in();
		}
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == img_back) {
				finish();
			}
			else if(v == login) {
				sign_in();
			}
			else if(v == btn_post) {
				post();
			}
			else if(v == btn_logout) {
				FacebookService.signOut(context);
				show_state();
			}
		}
	};
	
	/**
	 * Signed in: the name, the post form and logout. Signed out: only the login button.
	 */
	private void show_state() {
		String name = FacebookService.getUserName(context);
		login.setVisibility(name == null ? View.VISIBLE : View.GONE);
		layout_post.setVisibility(name == null ? View.GONE : View.VISIBLE);
		layout_logout.setVisibility(name == null ? View.GONE : View.VISIBLE);
		txt_name_login.setText(name == null ? "" : getString(R.string.name_login, name));
	}
	
	private void sign_in() {
		progress = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false);
		FacebookService.signIn(context, new FacebookService.Callback() {
			@Override
			public void onDone(String error) {
				progress.dismiss();
				show_state();
			}
		});
	}
	
	/**
	 * A photo may go without a message and a message without a photo; with neither there is
	 * nothing to post.
	 */
	private void post() {
		String msg = edt_msg.getText().toString();
		if(msg.trim().length() == 0 && bitmap == null) {
			Toast.makeText(context, "Please write a message.", Toast.LENGTH_SHORT).show();
			return;
		}
		progress = ProgressDialog.show(context, "", getString(R.string.please_wait), true, false);
		FacebookService.post(context, msg, bitmap, new FacebookService.Callback() {
			@Override
			public void onDone(String error) {
				progress.dismiss();
				if(error == null) {
					Toast.makeText(context, "Posted to Facebook.", Toast.LENGTH_SHORT).show();
					finish();
				}
				else {
					new AlertDialog.Builder(context)
					.setTitle(R.string.error)
					.setMessage(getString(R.string.facebook_error) + " " + error)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				}
			}
		});
	}
	
}
