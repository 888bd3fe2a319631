/*
 * Base for SAX handlers whose parsed result ISaxParser delivers through getData.
 */
package com.garrivio.android.brands.updater;

import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that ISaxParser runs: characters fill currentValue, getData() gives the result.
 */
public abstract class IXMLHandler extends DefaultHandler {

	protected String currentValue = "";

	public abstract ArrayList<?> getData();

	@Override
	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws SAXException {
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Keeps only the latest chunk; SAX may split one text node over several calls.
		currentValue = new String(ch, start, length);
	}
}
