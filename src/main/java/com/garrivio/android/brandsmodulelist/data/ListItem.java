/*
 * Holder for one list entry's strings, filled field by field or through the ten-argument
 * constructor, and packable into a Bundle.
 */
package com.garrivio.android.brandsmodulelist.data;

import android.os.Bundle;

public class ListItem {
	
	public String id;
	public String thumb;
	public String img_detail;
	public String title;
	public String shortdesc;
	public String detail;
	public String recc;
	public String show_img;
	public String link;
	
	public String activity;
	
	public String view_type;
	
	public ListItem() { } ;
	
	/**
	 * Sets only view_type; every other field stays null.
	 */
	public ListItem(String view_type) { 
		this.view_type = view_type;
	}
	
	public ListItem(String id, String thumb, String img_detail, String title, String shortdesc, String detail,
			String recc, String show_img, String link, String activity) {
		this.id = id;
		this.thumb = thumb;
		this.img_detail = img_detail;
		this.title = title;
		this.shortdesc = shortdesc;
		this.detail = detail;
		this.recc = recc;
		this.show_img = show_img;
		this.link = link;
		this.activity = activity;
	}

	/**
	 * Copies seven fields under keys equal to their names. recc, show_img, activity and view_type
	 * are not included.
	 */
	public Bundle toBundle() {
		Bundle bd = new Bundle();
		bd.putString("id", id);
		bd.putString("thumb", thumb);
		bd.putString("img_detail", img_detail);
		bd.putString("title", title);
		bd.putString("shortdesc", shortdesc);
		bd.putString("detail", detail);
		bd.putString("link", link);
		return bd;
	}
	
}
