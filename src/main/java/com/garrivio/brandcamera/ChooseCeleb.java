package com.garrivio.brandcamera;

import android.app.Activity;

public class ChooseCeleb extends Activity {
}
