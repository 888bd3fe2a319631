package com.garrivio.android.brands;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
