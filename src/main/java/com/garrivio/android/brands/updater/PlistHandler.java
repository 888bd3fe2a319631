/*
 * SAX handler that turns a plist into a flat list of DictEntry. Each closing key starts a new
 * entry, non-blank strings after it are added to that entry, and the entry is stored when a dict
 * closes. As a result, only the last key before each closing dict is kept.
 */
package com.garrivio.android.brands.updater;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlistHandler extends IXMLHandler {
	
	private ArrayList<DictEntry> data;
	private DictEntry dict;
	
	public PlistHandler() {
		data = new ArrayList<DictEntry>();
	}
	
	@Override
	public ArrayList<DictEntry> getData() {
		return data;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("dict")) {
			// Replaced as soon as a key closes, so this entry only collects strings that appear
			// before any key.
			dict = new DictEntry();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("key")) {
			dict = new DictEntry();
			dict.setKey(currentValue);
		} else if (localName.equalsIgnoreCase("string")) {
			if (currentValue.trim().length()!=0)
				dict.getArrays().add(currentValue);
		} else if (localName.equalsIgnoreCase("dict")) {
			data.add(dict);
		}
	}

}
