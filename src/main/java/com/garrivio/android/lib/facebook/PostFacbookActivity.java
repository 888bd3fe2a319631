package com.garrivio.android.lib.facebook;

import android.app.Activity;

public class PostFacbookActivity extends Activity {
}
