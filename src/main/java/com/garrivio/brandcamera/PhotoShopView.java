/*
 * StickerView subtype that adds nothing beyond the layout-inflation constructor.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoShopView extends StickerView {
	public PhotoShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
