/*
 * Robolectric tests of the first-run download screen, run against a stub server that is started
 * once for the class. The first test follows a full run: the run records the main package and
 * unpacks it, then schedules an alarm whose intent relaunches the screen. The second cancels a run
 * and checks that its background work leaves nothing behind. The third covers the dialogs for no
 * network and for an unreadable plist. Each test drives the main looper through TestSupport
 * helpers and reads results from shadows of the alarm manager, the activities and the dialogs.
 */
package com.garrivio.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brands.service.UpdateService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeDownloadActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	@Test
	public void firstLaunchDownloadsUnzipsAndOpensMainOnRelaunch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<FirstTimeDownloadActivity> first = Robolectric.buildActivity(FirstTimeDownloadActivity.class).setup();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		// Waiting until an alarm is scheduled stands for the run having ended; the checks below
		// assume the download and unzip are done by then.
		TestSupport.idleUntil(() -> shadowAlarms.peekNextScheduledAlarm() != null, 30000);

		UpdatePreferences prefs = new UpdatePreferences(app);
		assertEquals("brands_main_150.zip", prefs.getMainResourcesName());
		File content = new File(Environment.getExternalStorageDirectory(), "android/data/com.garrivio.android.brands");
		assertTrue(new File(content, "ecard/frame/frame_01.png").isFile());
		assertTrue(first.get().isFinishing());

		// The alarm's pending intent carries the relaunch. A second activity built from it, with
		// content now recorded, opens MainActivity.
		Intent relaunch = shadowOf(shadowAlarms.getNextScheduledAlarm().operation).getSavedIntent();
		FirstTimeDownloadActivity second = Robolectric.buildActivity(FirstTimeDownloadActivity.class, relaunch).setup().get();
		Intent next = shadowOf(second).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		boolean updateService = false;
		// Drains every started service, since others may be started before or after the update
		// service.
		for (Intent service; (service = shadowOf(second).getNextStartedService()) != null; )
			updateService |= service.getComponent().getClassName().equals(UpdateService.class.getName());
		assertTrue(updateService);
	}

	@Test
	public void cancellingTheFirstDownloadDropsWhatItsWorkReportsLater() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FirstTimeDownloadActivity activity = Robolectric.buildActivity(FirstTimeDownloadActivity.class).create().get();
		activity.onBackPressed(); // while the check is under way
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
		// Idling well past the background work checks that results arriving after the cancel
		// schedule no alarm and record no package name.
		TestSupport.idleFor(8000); // the check, download and unzip take well under this
		assertTrue(activity.isFinishing());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertNull(new UpdatePreferences(app).getMainResourcesName());
	}

		@Test
	public void noNetworkOrUnreadablePlistShowsItsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so the second half can restore it.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FirstTimeDownloadActivity offline = Robolectric.buildActivity(FirstTimeDownloadActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage().toString());
		// The positive button on the no-network dialog ends the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(offline::isFinishing, 5000);

		shadowOf(cm).setActiveNetworkInfo(online);
		String url = ApplicationSettings.MAIN_RESOURCES_PLIST_URL;
		// Pointing the plist URL at a path the stub server lacks makes the check fail. The finally
		// restores this shared static so later tests see the real URL.
		ApplicationSettings.MAIN_RESOURCES_PLIST_URL = ApplicationSettings.SERVER_URL + "/missing.plist";
		try {
			FirstTimeDownloadActivity failed = Robolectric.buildActivity(FirstTimeDownloadActivity.class).setup().get();
			// Waits for a dialog other than the no-network one, which is the failure dialog
			// offering Retry.
			TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 30000);
			AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			// The negative button, not Retry, closes the screen.
			retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			TestSupport.idleUntil(failed::isFinishing, 5000);
		} finally {
			ApplicationSettings.MAIN_RESOURCES_PLIST_URL = url;
		}
		// Neither failure records a package name.
		assertNull(new UpdatePreferences(RuntimeEnvironment.getApplication()).getMainResourcesName());
	}
}
