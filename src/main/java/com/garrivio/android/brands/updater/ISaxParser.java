/*
 * Runnable for a worker thread: it downloads the XML at url and streams it through the given
 * IXMLHandler. It reports to handler with what 1 and obj set to the handler's data. On any
 * exception it sends what 0 with no obj.
 */
package com.garrivio.android.brands.updater;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches url, parses it with handler and sends 1 with handler.getData() as obj, or 0 on failure.
 */
public class ISaxParser implements Runnable {

	private String url;
	private Handler handler;
	private IXMLHandler xmlHandler;

	public ISaxParser(String url, Handler handler, IXMLHandler xmlHandler) {
		this.url = url;
		this.handler = handler;
		this.xmlHandler = xmlHandler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			InputStream in = new URL(url).openStream();
			try {
				parser.parse(in, xmlHandler);
			} finally {
				// Closes the stream whether parsing succeeds or throws.
				in.close();
			}
			msg.what = 1;
			msg.obj = xmlHandler.getData();
		} catch (Exception e) {
			Log.e("ISaxParser", "Unable to read " + url + ", " + e.getMessage());
			msg.what = 0;
		}
		// Sent after both outcomes, so the receiver hears back either way.
		handler.sendMessage(msg);
	}
}
