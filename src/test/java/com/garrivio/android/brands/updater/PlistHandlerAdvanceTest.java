/*
 * Feeds a small plist to ISaxParser with a PlistHandlerAdvance and checks the list of KeyEntry
 * objects it reports. The parser runs on the test thread because run() is called directly, but it
 * hands its result to a Handler on the main looper, so the looper has to be idled before the
 * messages are read. Each key's values are split by element type into separate string, float and
 * integer lists.
 */
package com.garrivio.android.brands.updater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlistHandlerAdvanceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsEachKeyWithItsStringsRealsAndIntegers() throws Exception {
		File plist = tmp.newFile("settings.plist");
		Files.write(plist.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ "\t<key>names</key>\n\t<array>\n\t\t<string>Logo</string>\n\t\t<string></string>\n\t\t<string>Poster B</string>\n\t</array>\n"
				+ "\t<key>scales</key>\n\t<array>\n\t\t<real>1.5</real>\n\t\t<real>-0.25</real>\n\t</array>\n"
				+ "\t<key>target</key>\n\t<array>\n\t\t<string>stones</string>\n\t\t<real>247</real>\n\t\t<integer>42</integer>\n\t</array>\n"
				+ "</dict>\n</plist>\n").getBytes("UTF-8"));
		List<Message> got = new ArrayList<Message>();
		// The Handler is bound to the main looper, so handleMessage runs only when that looper is
		// idled below.
		new ISaxParser(plist.toURI().toString(), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copies each message because the looper recycles a message after handleMessage
				// returns, which clears its what and obj.
				got.add(Message.obtain(msg));
			}
		}, new PlistHandlerAdvance()).run();
		shadowOf(Looper.getMainLooper()).idle();

		// The first message has what 1 and carries every key, in document order, as obj.
		assertEquals(1, got.get(0).what);
		ArrayList<KeyEntry> keys = (ArrayList<KeyEntry>) got.get(0).obj;
		assertEquals(3, keys.size());
		assertEquals("names", keys.get(0).getName());
		// The empty string element is dropped, so "names" keeps two of its three entries.
		assertEquals(Arrays.asList("Logo", "Poster B"), keys.get(0).getStrings());
		assertEquals("scales", keys.get(1).getName());
		// Reals become floats, the negative one included, and "scales" has no strings or integers.
		assertEquals(Arrays.asList(1.5f, -0.25f), keys.get(1).getFloats());
		assertEquals(0, keys.get(1).getStrings().size() + keys.get(1).getInts().size());
		assertEquals("target", keys.get(2).getName());
		assertEquals(Arrays.asList("stones"), keys.get(2).getStrings());
		// In a mixed array each element goes to its type's list, so the real 247 becomes the float
		// 247.0 and the integer 42 stays an int.
		assertEquals(Arrays.asList(247f), keys.get(2).getFloats());
		assertEquals(Arrays.asList(42), keys.get(2).getInts());
	}
}
