/*
 * Serves an array of image files to a grid. Each cell is a square ImageView a quarter of the
 * screen width wide, and its bitmap is decoded straight from the file's path on every bind.
 * getFilePath and getItem index the same array that getCount sizes.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

/**
 * Grid cells of frame, sticker or text image files, four to a row.
 */
public class StickerGalleryAdapter extends BaseAdapter {
	private Context context;
	private File[] files;

	public StickerGalleryAdapter(Context context, File[] files) {
		this.context = context;
		this.files = files;
	}

	public String getFilePath(int position) {
		return files[position].getAbsolutePath();
	}

	public int getCount() {
		return files.length;
	}

	public Object getItem(int position) {
		return files[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// The size is worked out only when a cell is first built, and recycled cells keep it.
			// On a 1080-pixel-wide screen each cell is 270 by 270.
			int size = new GARRIVIO_Method(context).getScreenWidth() / 4;
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(8, 8, 8, 8);
		}
		// Decodes on every call, for new and recycled cells alike, so the bitmap always matches
		// the position.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getFilePath(position)));
		return imageView;
	}
}
