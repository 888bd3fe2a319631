package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows the captured photo with the pose where the camera screen left it. The four buttons pick
 * brightness, contrast, saturation or hue for the seek bar (0 to 100, 50 leaves the photo as it
 * is); next saves photo and pose into one image and hands its file to StickerActivity.
 */
public class ColorEditorActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {

	StickerView stickerView;
	StickerManagement stickerManagement;
	StickerColorEditable photo;
	SeekBar seekBar;
	/** The button whose setting the seek bar shows. */
	int present = R.id.button1;
	Progress progress;
	boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_color_editor_main);
		progress = new Progress(this);

		stickerView = (StickerView) findViewById(R.id.cameraColorEditor1);
		stickerManagement = stickerView.getStickerManagement();
		Intent intent = getIntent();
		stickerManagement.AddStickerAutoscale(intent.getStringExtra("file"), false,
				intent.getBooleanExtra("frontCamera", false));
		// The picture is not mirrored as the front camera's preview is, so the pose is drawn
		// unmirrored at the mirrored place the camera screen worked out.
		stickerManagement.AddStickerColorEditable(intent.getIntExtra("celeb", R.drawable.n1), false, false);
		float[] initial = intent.getFloatArrayExtra("initial");
		if (initial != null)
			stickerManagement.getStickerList().get(1).initialPosition(initial);
		photo = stickerManagement.getStickerList().get(0);

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setMax(100);
		seekBar.setProgress(Math.round(photo.getBrightness()));
		seekBar.setOnSeekBarChangeListener(this);
		int[] ids = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.img_back, R.id.img_next };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_header)).setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-BdCn.ttf"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			CloseConfirm.CloseDialog(this, this);
		} else if (v.getId() == R.id.img_next) {
			progress.show();
			stickerManagement.clearActive();
			stickerManagement.setActive(-1);
			stickerManagement.SaveCanvas(1);
			Intent intent = new Intent(this, StickerActivity.class);
			intent.putExtra("file", stickerManagement.getFilePath(1));
			startActivity(intent);
			finish();
		} else {
			// Set first: setProgress below reports to onProgressChanged.
			present = v.getId();
			if (present == R.id.button1)
				seekBar.setProgress(Math.round(photo.getBrightness()));
			else if (present == R.id.button2)
				seekBar.setProgress(Math.round(photo.getContrast()));
			else if (present == R.id.button3)
				seekBar.setProgress(Math.round(photo.getSaturation()));
			else
				seekBar.setProgress(Math.round(photo.getHue()));
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (present == R.id.button1)
			photo.setBrightness(progress);
		else if (present == R.id.button2)
			photo.setContrast(progress);
		else if (present == R.id.button3)
			photo.setSaturation(progress);
		else
			photo.setHue(progress);
		stickerManagement.Render();
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	/** Yes on the leave dialog: back to the choice of pose. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		startActivity(new Intent(this, ChooseCeleb.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		CloseConfirm.CloseDialog(this, this);
	}

	@Override
	protected void onPause() {
		stickerView.onPause();
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (progress.isShowing)
			progress.hide();
		if (paused)
			stickerView.onResume();
		super.onResume();
	}
}
