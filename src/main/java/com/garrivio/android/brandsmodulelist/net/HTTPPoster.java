/*
 * Sends one blocking HTTP POST, with an optional UTF-8 form-encoded body, and returns the whole
 * response body decoded as UTF-8 text. Each call builds its own client with 20-second connect and
 * read timeouts. It reads the response fully, then shuts the client down. Network and protocol
 * failures propagate to the caller as exceptions; a null URL returns an empty string without
 * touching the network.
 */
package com.garrivio.android.brandsmodulelist.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class HTTPPoster {
	public static String doPost(String url,Map<String,String> pairs) throws ClientProtocolException, IOException{
		// A null url skips the request entirely and yields "" rather than an exception.
		if(url!=null)
		{
	        HttpParams httpParameters = new BasicHttpParams();
	        // Set the timeout in milliseconds until a connection is established.
	        int timeoutConnection = 20000;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
	        int timeoutSocket = 20000;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        
			// A fresh client per call, released in the finally block below, so no connection is
			// ever reused between calls.
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
		    HttpPost httppost = new HttpPost(url);
		    //use the content-type form x-www-form-urlencoded
		    if(pairs!=null && !pairs.isEmpty())
		    {
			    // Each map entry becomes one form field, in the map's iteration order; with a null
			    // or empty map the POST goes out with no body at all.
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				        pairs.size());
			    Iterator<String> itr_keys = pairs.keySet().iterator();
			    while(itr_keys.hasNext())
			    {
			    	String key = itr_keys.next();
			    	String value = pairs.get(key);
				    nameValuePairs.add(new BasicNameValuePair(key,value));
			    }
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
		    }
		    HttpResponse response;
		    
		    response = httpclient.execute(httppost);

		    InputStream is = response.getEntity().getContent();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    // The buffer grows as bytes are appended, so 20 is only the starting capacity, not a
		    // limit on response size.
		    ByteArrayBuffer baf = new ByteArrayBuffer(20);
		    
		    int current = 0;
		    try {
			    while((current=bis.read())!=-1)
			    {
			    	baf.append((byte)current);
			    }
		    } finally {
			    // Runs even when a read throws, so the stream and client are released while the
			    // IOException still reaches the caller.
			    bis.close();
			    httpclient.getConnectionManager().shutdown();
		    }
		    // The body is decoded as UTF-8 whatever charset the server declares.
		    return new String(baf.toByteArray(),HTTP.UTF_8);
		}
		else
			return "";
	}
}
