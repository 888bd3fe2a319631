/*
 * Starts AutoUpdateService under Robolectric with preferences saying package 151 was already taken
 * in one earlier run, and checks that its timer run takes only the package still missing. The test
 * waits for the run counter to reach 2, the last thing the run changes, then reads the names, the
 * unzipped files and the activities started. The service's private Timer is fetched by reflection
 * and cancelled in a finally block, so a failed wait still stops it.
 */
package com.garrivio.android.brands.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.brands.preferences.UpdatePreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	@Test
	public void timerRunTakesTheNewPackageAndRecordsItWithoutAScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UpdatePreferences prefs = new UpdatePreferences(app);
		// Seeds the state an earlier run that took package 151 would leave behind.
		prefs.setUpdatedNames("brands_update_151.zip");
		prefs.setUpdatedTimes(1);
		AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1).get();
		try {
			TestSupport.idleUntil(() -> prefs.getUpdatedTimes() == 2, 30000);
		} finally {
			((Timer) ReflectionHelpers.getField(service, "timer")).cancel(); // the service never stops it
		}
		assertEquals("brands_update_151.zip,brands_update_152.zip", prefs.getUpdatedNames());
		File content = new File(Environment.getExternalStorageDirectory(), "android/data/com.garrivio.android.brands");
		assertTrue(new File(content, "ecard/frame/frame_11.png").isFile());
		assertTrue(new File(content, "ecard/sticker/sticker_133.png").isFile());
		// The update test finds sticker_131 after both packages are taken; here it is absent, so
		// it comes only from package 151, which this run skipped.
		assertFalse(new File(content, "ecard/sticker/sticker_131.png").exists());
		// Null shows that the timer run started no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
