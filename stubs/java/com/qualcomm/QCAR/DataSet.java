/*
 * Stand-in for the Vuforia (QCAR) AR engine: see QCAR.java. A data set is an XML file
 * (<QCARConfig><Tracking><ImageTarget name=".." size="w h"/>...) and beside it a .dat of the same
 * name: a zip holding, for each target, a non-empty entry <name>.tgt (the target's image; the
 * stand-in only checks it is there). A target listed in the XML without its entry fails the load.
 */
package com.qualcomm.QCAR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSet {
	public static final class STORAGE_TYPE {
		public static final int STORAGE_ABSOLUTE = 2;
	}

	private List<ImageTarget> targets = new ArrayList<ImageTarget>();

	public boolean load(String path, int storageType) {
		if (storageType != STORAGE_TYPE.STORAGE_ABSOLUTE || !path.endsWith(".xml"))
			return false;
		File xml = new File(path);
		File dat = new File(path.substring(0, path.length() - 4) + ".dat");
		List<ImageTarget> found = new ArrayList<ImageTarget>();
		try (ZipFile zip = new ZipFile(dat)) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
					.getElementsByTagName("ImageTarget");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				String name = e.getAttribute("name");
				String[] size = e.getAttribute("size").trim().split("\\s+");
				ZipEntry entry = zip.getEntry(name + ".tgt");
				if (name.isEmpty() || size.length != 2 || entry == null || entry.getSize() <= 0)
					return false;
				found.add(new ImageTarget(name, new float[] { Float.parseFloat(size[0]), Float.parseFloat(size[1]) }));
			}
		} catch (Exception e) {
			return false;
		}
		if (found.isEmpty())
			return false;
		targets = found;
		return true;
	}

	public int getNumTrackables() {
		return targets.size();
	}

	public ImageTarget getTrackable(int index) {
		return targets.get(index);
	}
}
