package com.garrivio.brandcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * First e-card screen: the disc picks a family of poses (its five stops), the presenter buttons
 * step through the family's poses, and a tap on the pose opens the camera with it.
 */
public class ChooseCeleb extends Activity implements IDiscSwitch, View.OnClickListener {

	/** The poses of each family, in the order of the disc's stops. */
	static final int[][] CELEBS = {
			{ R.drawable.n1, R.drawable.n2, R.drawable.n3 },
			{ R.drawable.np1, R.drawable.np2 },
			{ R.drawable.aff1, R.drawable.aff2, R.drawable.aff3 },
			{ R.drawable.chom1, R.drawable.chom2, R.drawable.chom3 },
			{ R.drawable.peach1, R.drawable.peach2, R.drawable.peach3 } };

	int family = 0;
	int pose = 0;
	mySurfaceview disc;
	ImageView presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity_main);

		disc = (mySurfaceview) findViewById(R.id.mySurfaceview1);
		disc.setDiscSwitch(this);
		presenter = (ImageView) findViewById(R.id.imageView1);
		presenter.setImageResource(CELEBS[family][pose]);
		presenter.setOnClickListener(this);
		findViewById(R.id.btn_pre_presenter).setOnClickListener(this);
		findViewById(R.id.btn_next_presenter).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);

		((TextView) findViewById(R.id.txt_header)).setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-BdCn.ttf"));
		ImageView help = (ImageView) findViewById(R.id.help_start);
		HelpBrands.showHelp(help, this, true);
		AllScreen.setMatrix(this, help, 204, 720);
	}

	/** Called from the disc's own thread when it comes to rest on another stop. */
	@Override
	public void switchTo(final int index) {
		runOnUiThread(new Runnable() {
			public void run() {
				family = index;
				pose = 0;
				presenter.setImageResource(CELEBS[family][pose]);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int count = CELEBS[family].length;
		switch (v.getId()) {
		case R.id.btn_pre_presenter:
			pose = (pose + count - 1) % count;
			presenter.setImageResource(CELEBS[family][pose]);
			break;
		case R.id.btn_next_presenter:
			pose = (pose + 1) % count;
			presenter.setImageResource(CELEBS[family][pose]);
			break;
		case R.id.imageView1:
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("celeb", CELEBS[family][pose]);
			startActivity(intent);
			finish();
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		disc.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		disc.onResume();
		super.onResume();
	}
}
