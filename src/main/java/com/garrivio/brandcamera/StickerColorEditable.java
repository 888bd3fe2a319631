/*
 * Sticker whose paint colour can be tuned: each setter for brightness, contrast, hue or saturation
 * stores its value and rebuilds a single ColorMatrixColorFilter from all four. Contrast and
 * saturation are kept divided by contrastConstant, so a slider value of 50 means factor 1 and the
 * getters return slider values.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;

public class StickerColorEditable extends Sticker {

	private boolean colorEdit = false;
	private float saturation = 1.f;
	private float hue = 50.f;
	private final int contrastConstant = 50;
	private float brightness = 50.f;
	private float contrast = 1.f;
	
	

	public StickerColorEditable(Matrix matrix,Bitmap bm) {
		super(matrix,bm);

	}

	public StickerColorEditable(Context context,
			ActiveClass activeClass) {
		super(context, activeClass);
		
	}

	public boolean isColorEdit() {
		return colorEdit;
	}

	public void setColorEdit(boolean colorEdit) {
		this.colorEdit = colorEdit;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		updateColorFilter();
	}

	public float getContrast() {
		return (contrast * contrastConstant);
	}

	public void setContrast(float contrast) {
		this.contrast = contrast / contrastConstant;
		updateColorFilter();
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
		updateColorFilter();
	}

	public float getSaturation() {
		return (saturation * (contrastConstant));
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation / contrastConstant;
		updateColorFilter();
	}

	/**
	 * Runs only from the setters, so a new sticker gets no filter from this class until one is
	 * called.
	 */
	private void updateColorFilter() {
		ColorMatrix cm = new ColorMatrix(); // identity by default
		ColorMatrix sat = new ColorMatrix();
		// Brightness 50 adds nothing; 80 adds 30 to each of red, green and blue after they are
		// multiplied by contrast.
		float realbrightness = (brightness - 50);
		cm.set(new float[] { contrast, 0, 0, 0, realbrightness, 0, contrast, 0,
				0, realbrightness, 0, 0, contrast, 0, realbrightness, 0, 0, 0,
				1, 0 });

		ColorMatrix hueColor = new ColorMatrix();
		// Adjust color rotation
		float realhue = (hue - 50) / 100 * 15;
		// setRotate resets its matrix, so each axis turn is made on its own and concatenated.
		ColorMatrix axis = new ColorMatrix();
		// Hue 50 gives 0 degrees and 100 gives (100 - 50) / 100 × 15 = 7.5 degrees about each of
		// the red, green and blue axes.
		hueColor.setRotate(0, realhue);
		axis.setRotate(1, realhue);
		hueColor.postConcat(axis);
		axis.setRotate(2, realhue);
		hueColor.postConcat(axis);

		sat.setSaturation(saturation);

		ColorMatrix src = new ColorMatrix(sat);
		ColorMatrix src2 = new ColorMatrix();
		// setConcat(a, b) applies b first, so colours pass through hue rotation, then saturation,
		// then contrast and brightness.
		src2.setConcat(cm, src);

		ColorMatrix src3 = new ColorMatrix();
		src3.setConcat(src2, hueColor);

		this.setColorFilter(new ColorMatrixColorFilter(src3));
	}

	

}
