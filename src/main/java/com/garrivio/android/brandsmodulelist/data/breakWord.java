package com.garrivio.android.brandsmodulelist.data;

import android.content.Context;
import android.widget.TextView;

public class breakWord {
	private String breaked;

	public breakWord(TextView view, String text, Context context, int width) {
		breaked = text;
	}

	public String getBreakedWord() {
		return breaked;
	}
}
