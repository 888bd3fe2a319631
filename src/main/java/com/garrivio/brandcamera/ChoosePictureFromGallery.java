package com.garrivio.brandcamera;

import android.app.Activity;

public class ChoosePictureFromGallery extends Activity {
}
