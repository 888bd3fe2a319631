/*
 * Sends a form-encoded POST with 20-second connect and read timeouts and returns the whole
 * response body decoded as UTF-8, or an empty string when the URI is null.
 */
package com.garrivio.brandcamera;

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

	public static String doPost(String uriLink, Map<String, String> paramsMap) throws ClientProtocolException, IOException {

		String body = "";

		if (uriLink != null) {
			HttpParams httpParams = new BasicHttpParams();
			// Timeouts are in milliseconds, so 20*1000 allows 20 seconds for connecting and for
			// each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20*1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20*1000);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(uriLink);

			String query_string = "";

			// With a null or empty map the POST is sent with no entity.
			if (paramsMap != null && !paramsMap.isEmpty()) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(paramsMap.size());

				Iterator<String> itKeys = paramsMap.keySet().iterator();

				while (itKeys.hasNext()) {
					String k = itKeys.next();
					String v = paramsMap.get(k);

					nameValuePairs.add(new BasicNameValuePair(k, v));

					query_string = query_string + "&" + k + "=" + v;
				}

				// Keys and values are form-encoded as UTF-8, in the map's iteration order.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;
			try {
				// Reads one byte at a time until end of stream; the buffer grows past its initial
				// 20-byte capacity as needed.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				// Runs even if reading throws, closing the stream and shutting down the client
				// that this call created, so each call opens fresh connections.
				bis.close();
				httpclient.getConnectionManager().shutdown();
			}

			// Decoding waits until every byte is collected, so multi-byte UTF-8 characters are
			// never split.
			body = new String(baf.toByteArray(), HTTP.UTF_8);
		}
		return body;
	}

}
