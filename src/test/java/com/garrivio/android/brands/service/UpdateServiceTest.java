/*
 * Checks that UpdateService's timer posts the "update available" notification only when the
 * server's plist lists a package missing from the recorded names. check() starts the service,
 * waits until the service logs "Custom packages" under its tag, and then cancels the service's
 * private Timer through reflection. The test runs the check twice on the same application, first
 * with one package recorded and then with both, and clears the notifications in between.
 */
package com.garrivio.android.brands.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.brands.UpdateActivity;
import com.garrivio.android.brands.preferences.UpdatePreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	/** Runs the service's first timer check, then stops its timer (the service never does). */
	static void check() throws Exception {
		// Clears the log first so the wait below cannot match a line left by the previous check.
		ShadowLog.clear();
		// startCommand(0, 1) delivers a start with no flags and start id 1, which starts the
		// timer's first check.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		// the plist is read and the packages not yet recorded picked within one message
		TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("Update Service").stream().anyMatch(l -> l.msg.equals("Custom packages")), 30000);
		((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
	}

	@Test
	public void timerCheckNotifiesOnlyWhenAPackageIsNotRecorded() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		UpdatePreferences prefs = new UpdatePreferences(app);
		// Only package 151 is recorded, so 152 from the plist counts as new.
		prefs.setUpdatedNames("brands_update_151.zip");
		check();
		assertEquals(1, shadowOf(nm).size());
		// The notification is looked up by the service's public id constant.
		Notification n = shadowOf(nm).getNotification(UpdateService.NOTIFICATION_UPDATE_AVAILABLE);
		assertEquals("Update Available", n.tickerText.toString());
		assertEquals("BRANDS club", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification opens UpdateActivity, and the auto-cancel flag removes the
		// notification at that tap.
		assertEquals(UpdateActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Empties the shadow manager so the count after the second check starts from zero.
		nm.cancelAll();
		// With both listed packages recorded, the check finds nothing new and posts nothing.
		prefs.setUpdatedNames("brands_update_151.zip,brands_update_152.zip");
		check();
		assertEquals(0, shadowOf(nm).size());
	}
}
