/*
 * Shows a preview of a picture whose path arrives in the "file" intent extra, and lets the user
 * copy it into the external DCIM/Camera folder or hand it to other apps. onCreate binds the views,
 * stores the activity in the static context and starts a background POST that fills str_link.
 * onResume then decodes a downscaled preview through getThumbnail, which reads that static
 * context, so onCreate must run first. One click listener sends each button to copy, to one of the
 * ACTION_SEND builders or to a separate posting activity, and slides a bottom panel in or out. Two
 * threads write shared state off the UI thread: the copy worker sets the static save flag, and the
 * URL worker sets str_link.
 */
package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivio.android.lib.facebook.PostFacbookActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class ShareActivity extends Activity {

	public static boolean save = true;
	/**
	 * Filled from the application-wide bitmap when the class loads, then replaced in each onResume
	 * by the decoded thumbnail.
	 */
	private static Bitmap bm = CameraApplication.bitmap;
	/**
	 * Static so that the static getThumbnail can reach a content resolver; it holds the most
	 * recently created instance.
	 */
	static Context context;

	TextView txt_header;
	ImageView img_back, img_share, img_save, btn_fb, btn_tw, btn_instagram,
			icon_instagram;
	Button btn_cancel;
	LinearLayout layout_instagram;
	Typeface font;
	boolean pause = false;
	Progress progress;
	/**
	 * Values of Message.what sent by RunnableGetURL to the handler built in get_link.
	 */
	final int EVT_GET_URL_OK = 0;
	final int EVT_GET_URL_ERROR_CONN = 1;

	String str_msg, path_img = "/Pictures/MyCameraApp/IMG_brandfinal";
	String str_link = "";
	String msg_tw = "Test Twitter Text";
	String msg_in = "Test Instagram Text";

	/**
	 * Any key pressed while the panel is showing slides the panel down instead of reaching the
	 * default handling. Because super is not called in that case, the key does not close the
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (layout_instagram.getVisibility() == View.GONE) {
			return super.onKeyDown(keyCode, event);
		} else {
			// Moves the panel from y offset 0 to 400 pixels over 500 ms, so it slides downward as
			// it is hidden.
			Animation anim = setAnimate(0, 0, 0, 400, 500);
			layout_instagram.setAnimation(anim);
			layout_instagram.setVisibility(View.GONE);
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_share_activity);
		// Must be set before onResume, because getThumbnail and the toasts read this static field.
		context = this;
		progress = new Progress(context);
		str_msg = getResources().getString(R.string.camera_facebook_msg);
		
		// Starts the URL request before the views exist; the handler is created here on the UI
		// thread, so its messages are handled there.
		get_link();

		txt_header = (TextView) findViewById(R.id.txt_header);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_save = (ImageView) findViewById(R.id.img_save);
		img_share = (ImageView) findViewById(R.id.img_share);
		btn_fb = (ImageView) findViewById(R.id.btn_fb);
		btn_tw = (ImageView) findViewById(R.id.btn_tw);
		btn_instagram = (ImageView) findViewById(R.id.btn_instagram);
		layout_instagram = (LinearLayout) findViewById(R.id.layout_instagram);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		icon_instagram = (ImageView) findViewById(R.id.icon_instagram);

		font = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-BdCn.ttf");
		txt_header.setTypeface(font);

		img_back.setOnClickListener(img_click);
		img_save.setOnClickListener(img_click);
		btn_fb.setOnClickListener(img_click);
		btn_tw.setOnClickListener(img_click);
		btn_instagram.setOnClickListener(img_click);
		layout_instagram.setOnClickListener(img_click);
		btn_cancel.setOnClickListener(img_click);
		icon_instagram.setOnClickListener(img_click);

		ImageView help = (ImageView) findViewById(R.id.help_start);
		HelpBrands.showHelp(help, this, true);
		AllScreen.setMatrix(this, help, 204, 720);
		
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(this);
		// Screens whose reported width is under 450 get fixed, smaller sizes for the share buttons
		// and the cancel button.
		if(garrivioMethod.getScreenWidth() < 450) {
			AllScreen.setMatrixFollowScreenFalse(this, btn_fb, 100, 100);
			AllScreen.setMatrixFollowScreenFalse(this, btn_tw, 100, 100);
			AllScreen.setMatrixFollowScreenFalse(this, btn_instagram, 100, 100);			
			AllScreen.setMatrixFollowScreen(this, icon_instagram, 150, 150);
			btn_cancel.setTextSize(18);
			AllScreen.setMatrixFollowScreenFalse(this, btn_cancel, 200, 720);
		}
	}

	@Override
	protected void onPause() {
		pause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Dismisses the progress dialog that a share or back click showed before another activity
		// came to the front.
		if (progress != null && progress.isShowing) {
			progress.hide();
		}

		// Drops the shared bitmaps before a new decode so the old pixels can be collected first.
		CameraApplication.bitmap = null;
		CameraApplication.SaveBitmap = null;
		System.gc();

		// If decoding fails, the exception is printed and bm keeps its previous value. A file
		// whose bounds cannot be read gives a null bm.
		try {
			bm = getThumbnail(Uri.fromFile(new File(getIntent()
					.getStringExtra("file"))), 600);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GARRIVIO_Method garrivioMethod = new GARRIVIO_Method(context);
		img_share.setImageBitmap(bm);
		img_share.setScaleType(ScaleType.CENTER_INSIDE);
		img_share.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		// Scale the preview height so the image fills the screen width
		try {
			// For a screen width of 720 and a 600x450 preview, the height is 720 / 600 * 450 =
			// 540. A null bm throws here and the empty catch leaves the height unchanged.
			img_share.getLayoutParams().height = (int) ((float) garrivioMethod.getScreenWidth() / bm.getWidth() * bm.getHeight());
		} catch (Exception e) {
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Re-arms the static flag so that the next preview can be saved again.
		save = true;
		super.onBackPressed();
	}

	/**
	 * Offsets are in pixels relative to the view's own position, and the duration is in
	 * milliseconds.
	 */
	private Animation setAnimate(float from_x, float to_x, float from_y,
			float to_y, long duration) {
		Animation anim = new TranslateAnimation(from_x, to_x, from_y, to_y);

		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Sends the JPEG at the sdcard path with msg_in and str_msg joined by " - ". The intent is
	 * pinned to the first resolved activity whose class name contains the checked package string;
	 * if none matches, the store page for that package opens instead.
	 */
	private void share_instagram() {
		Intent instagramIntent = new Intent(Intent.ACTION_SEND);
		instagramIntent.setType("image/jpeg");

		Uri uri = Uri.parse("file:///sdcard" + path_img);
		instagramIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		instagramIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg_in + " - "
				+ str_msg);

		boolean found = false;
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(
				instagramIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos) {
			// Matches on the activity class name, not on packageName.
			if (info.activityInfo.name.indexOf("com.instagram.android") != -1) {
				instagramIntent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				found = true;
				break;
			}
		}

		if (found) {
			if (!found)
				instagramIntent = Intent.createChooser(instagramIntent, "Send photo...");

			startActivity(instagramIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.instagram.android"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Same resolution steps as share_instagram, but the text is only str_msg and a different
	 * package string is matched.
	 */
	private void share_tw() {
		Intent twIntent = new Intent(Intent.ACTION_SEND);
		twIntent.setType("image/jpeg");

		Uri uri = Uri.parse("file:///sdcard" + path_img);
		twIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		twIntent.putExtra(android.content.Intent.EXTRA_TEXT, str_msg);

		boolean found = false;
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(
				twIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos) {
			if (info.activityInfo.name.indexOf("com.twitter.") != -1) {
				twIntent.setClassName(info.activityInfo.packageName,
						info.activityInfo.name);
				found = true;
				break;
			}
		}

		if (found) {
			if (!found)
				twIntent = Intent.createChooser(twIntent, "Send photo...");

			startActivity(twIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.twitter.android"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * str_link is written by the worker thread itself; the message only reports success or a
	 * connection error.
	 */
	private void get_link() {
		Runnable r = new RunnableGetURL(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EVT_GET_URL_OK:

					break;

				case EVT_GET_URL_ERROR_CONN:
					break;
				}
			}
		});
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * One listener serves every clickable view, telling them apart by id. Clicks on the panel
	 * background match no branch, so they do nothing.
	 */
	OnClickListener img_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.img_back) {
				// Back only finishes the screen when the panel is hidden; otherwise it slides the
				// panel down, as onKeyDown does.
				if (layout_instagram.getVisibility() == View.GONE) {
					progress.show();
					save = true;
					finish();
				} else {
					Animation anim = setAnimate(0, 0, 0, 400, 500);
					layout_instagram.setAnimation(anim);
					layout_instagram.setVisibility(View.GONE);
				}
			} else if (v.getId() == R.id.img_save) {
				try {
					// Errors that copy throws synchronously (missing source, folder not created)
					// are reported here. Failures during the background copy show their own toast.
					copy(new File(getIntent().getStringExtra("file")));
				} catch (IOException e) {
					e.printStackTrace();
					Toast toast = Toast.makeText(context, "Image not saved.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (v.getId() == R.id.btn_fb) {
				// The progress dialog stays up while the posting activity runs and is hidden in
				// onResume on return.
				progress.show();

				Intent intent = new Intent(ShareActivity.this,
						PostFacbookActivity.class);
				intent.putExtra("path_img", path_img);
				intent.putExtra("str_msg", str_msg);
				startActivity(intent);
			} else if (v.getId() == R.id.btn_tw) {
				progress.show();
				share_tw();
			} else if (v.getId() == R.id.btn_instagram) {
				// The reverse slide: from 400 pixels below up to its place, over 500 ms.
				Animation anim = setAnimate(0, 0, 400, 0, 500);
				layout_instagram.setAnimation(anim);
				layout_instagram.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.btn_cancel) {
				Animation anim = setAnimate(0, 0, 0, 400, 500);
				layout_instagram.setAnimation(anim);
				layout_instagram.setVisibility(View.GONE);
			} else if (v.getId() == R.id.icon_instagram) {
				Animation anim = setAnimate(0, 0, 0, 400, 500);
				layout_instagram.setAnimation(anim);
				layout_instagram.setVisibility(View.GONE);
				// The panel is hidden before the share intent starts.
				share_instagram();
			}
		}
	};

	/**
	 * Returns a timestamped file in DCIM/Camera under the external storage root, or null. If
	 * mkdirs fails, the method tries mkdir and then returns null whatever that call does.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/DCIM/Camera/");
		Log.d("media", "" + mediaStorageDir.toString());

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				try {
					mediaStorageDir.mkdir();
				} catch (Exception e) {
					Log.d("media", e.toString());
				}
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		// An image type gives a .jpg name and a video type an .mp4 name; any other type returns
		// null. Names use one-second resolution.
		if (type == CameraActivity.MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == CameraActivity.MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two sample size. A 3264x2448 image with thumbwidth 600 gives a ratio of 5.44, a
	 * sample size of 4, and an 816x612 bitmap. A bounds value of -1 means the stream could not be
	 * decoded, and null is returned.
	 */
	public static Bitmap getThumbnail(Uri uri, float thumbwidth)
			throws FileNotFoundException, IOException {

		InputStream input = context.getContentResolver().openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = CameraApplication.config;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// Images whose longest side is already at or under thumbwidth use ratio 1.0 and decode at
		// full size.
		double ratio = (originalSize > thumbwidth) ? (originalSize / thumbwidth)
				: 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;// optional
		bitmapOptions.inPreferredConfig = CameraApplication.config;// optional

		input = context.getContentResolver().openInputStream(uri);

		CameraApplication.bitmap = null;
		CameraApplication.SaveBitmap = null;
		System.gc();

		// The same bitmap is kept in the application field and returned, so the caller and
		// CameraApplication share one object.
		CameraApplication.bitmap = BitmapFactory.decodeStream(input, null,
				bitmapOptions);
		input.close();

		return CameraApplication.bitmap;
	}

	/**
	 * Rounds the ratio down to an integer, then to the highest power of two not above it (5.44 ->
	 * 5 -> 4). A ratio below 1 floors to 0, and the guard maps that to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * While save is true, opens both streams on the calling thread and copies the bytes on a
	 * worker thread. A later call while save is false only shows "Image already saved.".
	 */
	public void copy(final File src) throws IOException {
		if (save) {
			// A missing source throws FileNotFoundException to the caller before the flag changes.
			final InputStream in = new FileInputStream(src);
			final File file = getOutputMediaFile(CameraActivity.MEDIA_TYPE_IMAGE);
			// A null file means the camera folder could not be made.
			if (file == null) {
				in.close();
				throw new FileNotFoundException("failed to create directory");
			}
			final OutputStream out = new FileOutputStream(file);

			// Cleared before the copy starts, so a second tap reports "already saved". The flag is
			// static and is set back to true by the back button, onBackPressed and a failed copy.
			save = false;
			// Transfer bytes from in to out
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buf = new byte[1024];
					int len;
					boolean copied = false;
					try {
						// read returns -1 at the end of the stream, which ends the loop.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}

						in.close();
						out.close();
						copied = true;
					} catch (Exception e) {
						// Restoring the flag lets the user retry after a failed copy.
						save = true;
					}
					final boolean failed = !copied;
					buf = null;
					System.gc();

					try {
						// Registers the copied file with the media store only after a successful
						// copy, using the file name as both title and description.
						if (!failed)
							MediaStore.Images.Media.insertImage(
									getContentResolver(), file.getAbsolutePath(),
									file.getName(), file.getName());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// Toasts must be shown from the UI thread, so the result is posted back from
					// the worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(context,
									failed ? "Image not saved." : "Image saved.", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0,
									0);
							toast.show();
						}
					});
				}
			});
			t.start();

		} else {
			// When called from the click listener this already runs on the UI thread, so the toast
			// shows at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context,
							"Image already saved.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	/*************************************
	 * 
	 * Class RunnableGetURL
	 * 
	 ***************************************/
	class RunnableGetURL implements Runnable {
		/**
		 * Receives exactly one message per run, whatever the outcome.
		 */
		final Handler handler;

		RunnableGetURL(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Its what field ends up as either EVT_GET_URL_OK or EVT_GET_URL_ERROR_CONN, depending
			// on which path completes.
			Message msg = new Message();

			Map<String, String> mapParam = new HashMap<String, String>();

			try {
				// Posts with an empty parameter map.
				// Written from the worker thread. str_link stays empty until a request succeeds.
				str_link = HTTPPoster.doPost(
						"http://genurl.example/apis/genurl", mapParam);
				msg.what = EVT_GET_URL_OK;
			} catch (ClientProtocolException e) {
				msg.what = EVT_GET_URL_ERROR_CONN;
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = EVT_GET_URL_ERROR_CONN;
				e.printStackTrace();
			}
			// Sent after both the success path and the caught error paths.
			handler.sendMessage(msg);

		}
	}

}
