package com.garrivio.android.brands;

import android.app.Activity;

public class ImageTargets extends Activity {
}
