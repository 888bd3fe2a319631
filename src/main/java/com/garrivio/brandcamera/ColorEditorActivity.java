package com.garrivio.brandcamera;

import android.app.Activity;

public class ColorEditorActivity extends Activity {
}
