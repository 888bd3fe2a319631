package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery in place of a capture: the picture is copied to the file a
 * capture writes and handed to ColorEditorActivity as CameraActivity hands its photo. Without a
 * picture it returns to the camera.
 */
public class ChoosePictureFromGallery extends Activity {
	private static final int PICK_PICTURE = 1;
	int celeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		celeb = getIntent().getIntExtra("celeb", R.drawable.n1);
		if (savedInstanceState == null)
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent next = new Intent(this, CameraActivity.class);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
			File file = new File(dir, "IMG_brandraw");
			try {
				dir.mkdirs();
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				for (int len; (len = in.read(buf)) > 0;)
					out.write(buf, 0, len);
				in.close();
				out.close();
				next = new Intent(this, ColorEditorActivity.class);
				next.putExtra("frontCamera", false);
				next.putExtra("file", file.getAbsolutePath());
			} catch (IOException e) {
				Log.d("ChoosePictureFromGallery", "cannot copy the picture: " + e);
			}
		}
		next.putExtra("celeb", celeb);
		startActivity(next);
		finish();
	}
}
