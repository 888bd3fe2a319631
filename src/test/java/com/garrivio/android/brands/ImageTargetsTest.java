/*
 * Tests of the AR screen as opened from the menu. Before each test, the main package from the stub
 * server is unpacked into external storage and its name is recorded. Each test then sets the
 * camera features, opens MainActivity, taps its AR item and runs the returned request in an
 * ImageTargets activity. The open, close and assertError helpers wait for the engine to load or
 * show an error dialog, then pass the screen's result back to the menu through receiveResult.
 * Checks cover the targets logged under the QCAR tag, the relaunch alarm after the third close,
 * and the error dialogs for a missing camera and a missing data file.
 */
package com.garrivio.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.garrivio.android.brands.preferences.UpdatePreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageTargetsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File content = new File(Environment.getExternalStorageDirectory(), "android/data/com.garrivio.android.brands");
	private MainActivity main;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	/** The main package from the stub server, unpacked and recorded as the first download does. */
	@Before
	public void content() throws Exception {
		// Unzips the package the first download fetches, so the menu and the AR screen find their
		// content without running the download.
		try (InputStream in = new URL("http://www.brands-server.example/apps/brands/android/packages/main/brands_main_150.zip").openStream();
				ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				File f = new File(content, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
				} else {
					// A file entry may arrive before or without its directory entry, so its
					// parents are made each time.
					f.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(f)) {
						zip.transferTo(out);
					}
				}
			}
		}
		// Without a recorded name, the menu asks for an update instead of opening its items.
		new UpdatePreferences(app).setMainResourcesName("brands_main_150.zip");
	}

	private void camera(boolean present) {
		// Both features follow the flag, so a present camera also has autofocus and the menu's
		// autofocus warning is not shown.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, present);
	}

	/** Opens the menu and waits for its grid. */
	private void menu() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu shows a progress dialog while it loads. Resetting afterwards keeps that dialog
		// from being taken for the AR screen's.
		TestSupport.idleUntil(() -> !main.progress_dialog.isShowing(), 10000);
		ShadowAlertDialog.reset();
	}

	/** Taps the menu's AR item; returns the request MainActivity made. */
	private ShadowActivity.IntentForResult tapAR() {
		GridView gv = (GridView) main.findViewById(R.id.gv);
		// Finds the AR item by its activity field rather than by a fixed position.
		for (int p = 0; p < main.arr_menu.size(); p++)
			if (main.arr_menu.get(p).activity.equals("AR"))
				gv.performItemClick(null, p, p);
		// Null when the tap raised a dialog instead of starting the screen.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Runs ImageTargets for the request until its engine has loaded or failed. */
	private ActivityController<ImageTargets> open(ShadowActivity.IntentForResult request) throws Exception {
		assertEquals(MainActivity.REQUEST_CODE_BRANDS_EX, request.requestCode);
		assertEquals(ImageTargets.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<ImageTargets> ar = Robolectric.buildActivity(ImageTargets.class, request.intent).setup();
		View progress = ar.get().findViewById(R.id.camera_controller_progress_bar);
		// The progress bar goes away once the engine has loaded, and a dialog means it failed;
		// either one ends the wait.
		TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		return ar;
	}

	/** Closes ImageTargets and hands its result to the menu. */
	private void close(ActivityController<ImageTargets> ar, ShadowActivity.IntentForResult request) {
		assertTrue(ar.get().isFinishing());
		ShadowActivity shadow = shadowOf(ar.get());
		// Winds the activity down before its result code and intent are handed to the menu.
		ar.pause().stop().destroy();
		shadowOf(main).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void arItemLoadsTheTargetsAndThreeClosesRelaunchTheMenu() throws Exception {
		camera(true);
		menu();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Three rounds of open and back; only the third leaves the menu finishing with an alarm
		// set.
		for (int close = 1; close <= 3; close++) {
			// Clearing the log each round makes the target checks apply to this opening only.
			ShadowLog.clear();
			ShadowActivity.IntentForResult request = tapAR();
			ActivityController<ImageTargets> ar = open(request);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			ViewGroup screen = (ViewGroup) ar.get().findViewById(android.R.id.content);
			assertTrue(screen.getChildAt(0) instanceof SurfaceView);
			String log = ShadowLog.getLogsForTag("QCAR").toString();
			assertTrue(log, log.contains("Loaded image target brands_bottle (60.0 x 120.0)"));
			assertTrue(log, log.contains("Loaded image target brands_gift_box") && log.contains("Loaded image target brands_poster"));

			ar.get().onBackPressed();
			// Back from a loaded screen reports RESULT_OK.
			assertEquals(Activity.RESULT_OK, shadowOf(ar.get()).getResultCode());
			close(ar, request);
			assertEquals(close == 3, main.isFinishing());
			// After the third close, the menu finishes and schedules an alarm whose saved intent
			// reopens MainActivity.
			assertEquals(close == 3, alarms.peekNextScheduledAlarm() != null);
		}
		Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void withoutCameraOrDataSetTheScreenSaysSoAndClosesToTheMenu() throws Exception {
		// No camera: the menu warns, OK still opens the screen, the engine refuses the device
		camera(false);
		menu();
		// Null because the tap only raises the warning; the request appears after the neutral
		// button and an idle.
		assertNull(tapAR());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Reset so that open's wait sees only the AR screen's dialog.
		ShadowAlertDialog.reset();
		assertError(request, "This device does not support BRANDS Experiences.");

		// Camera present but the data set's .dat gone: the load fails
		camera(true);
		Files.delete(new File(content, "ar/BrandsEx.dat").toPath());
		assertError(tapAR(), "Failed to load the content. Please update an application.");
		// A failed load leaves the menu running, unlike the third back.
		assertFalse(main.isFinishing());
	}

	private void assertError(ShadowActivity.IntentForResult request, String message) throws Exception {
		ActivityController<ImageTargets> ar = open(request);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// The progress bar stays visible on error, since loading never finished.
		assertEquals(View.VISIBLE, ar.get().findViewById(R.id.camera_controller_progress_bar).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button closes the screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ar.get()).getResultCode());
		close(ar, request);
		ShadowAlertDialog.reset();
	}
}
