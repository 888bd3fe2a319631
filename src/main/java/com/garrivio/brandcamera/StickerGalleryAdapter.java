package com.garrivio.brandcamera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

public class StickerGalleryAdapter extends BaseAdapter {
	private File[] files;

	public StickerGalleryAdapter(Context context, File[] files) {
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
		return convertView;
	}
}
