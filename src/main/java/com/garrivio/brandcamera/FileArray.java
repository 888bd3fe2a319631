package com.garrivio.brandcamera;

import java.io.File;

public class FileArray {
	public File[] getFrame() {
		return new File[0];
	}

	public File[] getSticker() {
		return new File[0];
	}

	public File[] getText() {
		return new File[0];
	}
}
