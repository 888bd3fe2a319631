/*
 * Holds one service entry from the getservices response. The JSON constructor copies sid, sname,
 * sc, saccount and icon into the fields when they are present and leaves missing ones null.
 */
package com.garrivio.android.brandsmodulelist.share;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareServiceData {
	public String id;
	public String name;
	public String sc;
	public String icon_url;
	public String account;
	public ShareServiceData()
	{
		
	}
	public ShareServiceData(JSONObject json)
	{
		try {
			if(json.has("sid"))
				this.id = json.getString("sid");
			if(json.has("sname"))
				this.name = json.getString("sname");
			// Stores this service's own sc value exactly as the response gives it.
			if(json.has("sc"))
				this.sc = json.getString("sc");
			if(json.has("saccount"))
				this.account = json.getString("saccount");
			if(json.has("icon"))
				this.icon_url = json.getString("icon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
