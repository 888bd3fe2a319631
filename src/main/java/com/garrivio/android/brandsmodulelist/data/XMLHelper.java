/*
 * Parses an XML list off the caller's thread, from either an app asset or a file, into ListItem
 * records held in public fields, then reports the outcome to a Handler. Each parser call starts a
 * new thread running RunnableParser, which replaces arr_data and arr_view_type and sends a Message
 * whose what is EVT_PARSER_DONE or EVT_PARSER_ERROR and whose arg1 is the given type, or 0 when
 * none is given. The getters copy or filter those lists, so they belong after the done message;
 * before any run starts the lists are null.
 */
package com.garrivio.android.brandsmodulelist.data;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper {

	public static final int EVT_PARSER_DONE = 1;
	public static final int EVT_PARSER_ERROR = 2;

	static final String TYPE_APP = "applications";
	static final String TYPE_APP_LAST = "last";
	static final String TYPE_APP_TOPLOAD = "topload";
	static final String TYPE_CATG = "category";

	/**
	 * Written by the worker thread and read by the getters; each run assigns a new list, so a
	 * reference taken earlier keeps the old contents.
	 */
	public ArrayList<ListItem> arr_data;
	public ArrayList<ListItem> arr_view_type;
	/**
	 * Shared scratch field holding the item most recently built by a parse.
	 */
	public ListItem lt;

	public void parser(String fileName, AssetManager assetManager, Handler h) {
		Thread t = new Thread(new RunnableParser(fileName, assetManager, h));
		t.start();
	}
	
	public void parser(File f,Handler h){
		Thread t = new Thread(new RunnableParser(f,h));
		t.start();
	}
	public void parser(File f,int type,Handler h){
		Thread t = new Thread(new RunnableParser(f,type,h));
		t.start();
	}
	

	/**
	 * Picks its source by fileName: an empty string means read file f, anything else opens that
	 * asset.
	 */
	class RunnableParser implements Runnable {

		File f;
		Handler h;
		String fileName;
		AssetManager assetManager;
		int type;

		RunnableParser(String fileName, AssetManager am, Handler h) {
			this.fileName = fileName;
			this.assetManager = am;
			this.h = h;
		}

		RunnableParser(File f,Handler h){
			this.f = f;
			this.h = h;
			this.fileName = "";
		}
		
		RunnableParser(File f,int tp,Handler h){
			this.f = f;
			this.h = h;
			this.type = tp;
			this.fileName = "";
		}
		
		
		@Override
		public void run() {
			Message hMsg = new Message();
			arr_data = new ArrayList<ListItem>();
			arr_view_type = new ArrayList<ListItem>();
			if (!fileName.equals("")) {
				try {
					InputStream is = assetManager.open(fileName);
					DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder;
					Document doc;
					dBuilder = dbFact.newDocumentBuilder();
					doc = dBuilder.parse(is);
					is.close();
					try {
						NodeList nlData = doc.getDocumentElement().getChildNodes();
						for (int i = 0; i < nlData.getLength(); i++) {
							// Only element children of the root become items, so whitespace text
							// nodes are skipped; unlike the file branch, items are kept here even
							// when id is null.
							if (nlData.item(i).getNodeType() == Node.ELEMENT_NODE) {
								lt = new ListItem();
								Element el = (Element) nlData.item(i);
								lt.id = getNodeVal(el, "id");
								lt.thumb = getNodeVal(el, "thumb");
								lt.title = getNodeVal(el, "title");
								lt.activity = getNodeVal(el, "activity");
								arr_data.add(lt);
							}
						}
					} catch (Exception e) {
						throw new SAXException(e);
					}
					hMsg.what = EVT_PARSER_DONE;
					hMsg.arg1 = this.type;
					h.sendMessage(hMsg);
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			} else {
				try {
					InputStream is = new FileInputStream(f);
					DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder;
					Document doc;
					dBuilder = dbFact.newDocumentBuilder();
					doc = dBuilder.parse(is);
					is.close();
					try {
						NodeList nlData = doc.getDocumentElement().getChildNodes();
						// The view type comes from the first view_type element anywhere in the
						// document; if there is none, item(0) is null and the whole parse ends as
						// an error.
						NodeList nViewType = doc.getElementsByTagName("view_type");
						lt = new ListItem();
						lt.view_type = nViewType.item(0).getTextContent();
						arr_view_type.add(lt);
						for (int i = 0; i < nlData.getLength(); i++) {
							if (nlData.item(i).getNodeType() == Node.ELEMENT_NODE) {
								Element el = (Element) nlData.item(i);
								lt = new ListItem();
								lt.id = getNodeVal(el, "id");
								lt.thumb = getNodeVal(el, "thumb");
								lt.img_detail = getNodeVal(el, "img_detail");
								lt.title = getNodeVal(el, "title");
								lt.shortdesc = getNodeVal(el, "shortdesc");
								lt.detail = getNodeVal(el, "detail");
								lt.recc = getNodeVal(el, "recc");
								lt.show_img = getNodeVal(el, "show_img");
								lt.link = getNodeVal(el, "link");

								// Root children without id text are left out, such as a view_type
								// element that has no id inside it.
								if (lt.id != null) {
									arr_data.add(lt);
								}
							}
						}
					} catch (Exception e) {
						throw new SAXException(e);
					}
					hMsg.what = EVT_PARSER_DONE;
					hMsg.arg1 = this.type;
					h.sendMessage(hMsg);
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
			// Reached only after a caught exception, since both success paths return early.
			hMsg.what = EVT_PARSER_ERROR;
			hMsg.arg1 = this.type;
			h.sendMessage(hMsg);
		}
	}

	
	/**
	 * With removeRecommended, keeps only items whose recc is present and not "1", so recc values
	 * "1", "0" and null keep just the "0" item; without it, returns a shallow copy of every item.
	 */
	public ArrayList<ListItem> getData(boolean removeRecommended) {
		ArrayList<ListItem> tmpLt = new ArrayList<ListItem>();
		for (int i = 0; i < arr_data.size(); i++) {
			if (removeRecommended) {
				if (arr_data.get(i).recc != null) {
					if (!arr_data.get(i).recc.equals("1")) {
						tmpLt.add(arr_data.get(i));
					}
				}
			} else {
				tmpLt.add(arr_data.get(i));
			}
		}
		return tmpLt;
	}
	
	/**
	 * Selects items whose recc is exactly "1"; a null recc is skipped.
	 */
	public ArrayList<ListItem> getRecommended() {
		ArrayList<ListItem> tmpLt = new ArrayList<ListItem>();
		for (int i = 0; i < arr_data.size(); i++) {
			if (arr_data.get(i).recc != null) {
				if (arr_data.get(i).recc.equals("1")) {
					tmpLt.add(arr_data.get(i));
				}
			}
		}
		return tmpLt;
	}
	
	
	/**
	 * Same result as getData(false): a shallow copy of all items.
	 */
	public ArrayList<ListItem> getMenu() {
		ArrayList<ListItem> tmpLt = new ArrayList<ListItem>();
		for (int i = 0; i < arr_data.size(); i++) {
			tmpLt.add(arr_data.get(i));
		}
		return tmpLt;
	}
	
	/**
	 * Holds at most one entry, added only by the file branch, so it is empty after an asset parse.
	 */
	public ArrayList<ListItem> getViewType() {
		ArrayList<ListItem> tmpLt = new ArrayList<ListItem>();
		for (int i = 0; i < arr_view_type.size(); i++) {
			tmpLt.add(arr_view_type.get(i));
		}
		return tmpLt;
	}

	private String getNodeVal(Node node, String key) {
		return getNodeVal((Element) node, key);
	}

	/**
	 * Returns the node value of the first child of the first descendant named key, or null when
	 * anything is missing: <title>Shoes</title> gives "Shoes", while <title/> or an absent title
	 * gives null.
	 */
	private String getNodeVal(Element el, String key) {
		String text = null;
		try {
			text = el.getElementsByTagName(key).item(0).getChildNodes().item(0).getNodeValue();
		} catch (Exception e) {
			return null;
		}
		return text;
	}

}
