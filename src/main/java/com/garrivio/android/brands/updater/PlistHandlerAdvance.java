/*
 * SAX handler that collects one KeyEntry per array in a plist. A closing key starts a new entry
 * named by its text, non-blank string, real and integer values are parsed into that entry, and the
 * entry is added when the array closes.
 */
package com.garrivio.android.brands.updater;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlistHandlerAdvance extends IXMLHandler {
	
	private ArrayList<KeyEntry> keys;
	private KeyEntry key;
	
	public PlistHandlerAdvance() {
		keys = new ArrayList<KeyEntry>();
	}
	
	@Override
	public ArrayList<KeyEntry> getData() {
		return keys;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// This entry is replaced when the key element closes, so the name set here does not reach
		// the result.
		if (localName.equalsIgnoreCase("key")) {
			key = new KeyEntry();
			key.setName("x"+currentValue);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Unlike the other tags, key is matched case-sensitively here.
		if (localName.equals("key")) {
			key = new KeyEntry();
			key.setName(currentValue);
		} else if (localName.equalsIgnoreCase("string")) {
			if (currentValue.trim().length()!=0)
				key.getStrings().add(currentValue);
		} else if (localName.equalsIgnoreCase("real")) {
			// A value that is not a valid number throws NumberFormatException out of the handler.
			if (currentValue.trim().length()!=0)
				key.getFloats().add(Float.parseFloat(currentValue));
		} else if (localName.equalsIgnoreCase("integer")) {
			if (currentValue.trim().length()!=0)
				key.getInts().add(Integer.parseInt(currentValue));
		} else if (localName.equalsIgnoreCase("array")) {
			keys.add(key);
		}
	}

}
