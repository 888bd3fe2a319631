package com.garrivio.brandcamera;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The frames, stickers and text images of the downloaded content, from
 * <external storage>/android/data/com.garrivio.android.brands/ecard/{frame,sticker,text}, by name.
 */
public class FileArray {
	private File[] list(String folder) {
		File[] files = new File(Environment.getExternalStorageDirectory(),
				"android/data/com.garrivio.android.brands/ecard/" + folder).listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	public File[] getFrame() {
		return list("frame");
	}

	public File[] getSticker() {
		return list("sticker");
	}

	public File[] getText() {
		return list("text");
	}
}
