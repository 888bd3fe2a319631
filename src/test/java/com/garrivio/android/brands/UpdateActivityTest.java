package com.garrivio.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garrivio.android.brands.preferences.UpdatePreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	/**
	 * Runs once per class; startStubServer returns at once when something already listens on port
	 * 80, so a server started by an earlier test class is reused.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	/**
	 * Gives "" rather than null when no alert has been shown yet, so the idleUntil predicates can
	 * call equals on the result at any time.
	 */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Idles the main looper after the click so the button's work, such as finishing or starting
	 * the next activity, is done before the caller asserts; it throws a NullPointerException if no
	 * alert exists.
	 */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateTakesNewPackagesRecordsThemAndThenFindsNothingNew() throws Exception {
		UpdatePreferences prefs = new UpdatePreferences(RuntimeEnvironment.getApplication());
		// Only create() runs here, and the check is still going when the back press comes, so the
		// cancel prompt is the latest alert.
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).create().get();
		activity.onBackPressed(); // the check is under way
		assertEquals("Do you want to cancel?", dialogMessage());
		click(AlertDialog.BUTTON_POSITIVE); // "No": the update goes on
		assertFalse(activity.isFinishing());

		// Waits up to 30 s for the background check, download and unzip of every new package to
		// report completion.
		TestSupport.idleUntil(() -> dialogMessage().equals("Update is completed."), 30000);
		File content = new File(Environment.getExternalStorageDirectory(), "android/data/com.garrivio.android.brands");
		assertTrue(new File(content, "ecard/sticker/sticker_131.png").isFile());
		assertTrue(new File(content, "ecard/frame/frame_11.png").isFile());
		// Both packages are recorded as one comma-joined string in the order they were taken, and
		// the run counter goes from unset to 1.
		assertEquals("brands_update_151.zip,brands_update_152.zip", prefs.getUpdatedNames());
		assertEquals(1, prefs.getUpdatedTimes());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// The completion dialog's positive button both finishes this screen and starts
		// MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A second run with the same preferences finds both listed names already recorded, so it
		// reports nothing new and leaves the names and the counter as they were.
		UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		TestSupport.idleUntil(() -> dialogMessage().equals("No any new updates."), 30000);
		assertEquals("brands_update_151.zip,brands_update_152.zip", prefs.getUpdatedNames());
		assertEquals(1, prefs.getUpdatedTimes());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void cancellingTheUpdateDropsWhatItsWorkReportsLater() throws Exception {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).create().get();
		activity.onBackPressed(); // while the check is under way
		click(AlertDialog.BUTTON_NEGATIVE); // "Yes"
		assertTrue(activity.isFinishing());
		// idleFor keeps pumping the looper without a condition, so any report that the dropped
		// work posts would run and show its dialog in this time.
		TestSupport.idleFor(5000); // the check, download and unzip take well under this
		// The cancel prompt is still the latest alert, which shows that no later dialog was opened
		// by the work that went on after the cancel.
		assertEquals("Do you want to cancel?", dialogMessage());
		// Null means the names preference was never written by the cancelled run.
		assertEquals(null, new UpdatePreferences(RuntimeEnvironment.getApplication()).getUpdatedNames());
	}

	@Test
	public void noNetworkUnreadablePlistOrFailedDownloadShowsItsDialogAndCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the activity reports offline during setup, so the status text and
		// the dialog are checked without idling.
		shadowOf(cm).setActiveNetworkInfo(null);
		UpdateActivity offline = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		assertEquals("No working internet connection.", ((TextView) offline.findViewById(R.id.first_text_status)).getText().toString());
		assertEquals("Please check your internet connection", dialogMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(offline.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		String url = ApplicationSettings.UPDATE_RESOURCES_PLIST_URL;
		// The server has no file at this path, so reading the plist fails and the activity shows
		// its check-failed message.
		ApplicationSettings.UPDATE_RESOURCES_PLIST_URL = ApplicationSettings.SERVER_URL + "/missing.plist";
		try {
			UpdateActivity failed = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			TestSupport.idleUntil(() -> dialogMessage().equals("Unable to check updates. Try again later"), 30000);
			click(AlertDialog.BUTTON_POSITIVE);
			assertTrue(failed.isFinishing());
			// A plist read from a local file with one package under the "updates" key, so the
			// check succeeds and only the download of that package fails.
			File plist = File.createTempFile("update", ".plist");
			Files.write(plist.toPath(), ("<plist><dict><key>updates</key><array><string>"
					+ "http://www.brands-server.example/apps/brands/android/packages/updates/brands_update_999.zip"
					+ "</string></array></dict></plist>").getBytes());
			ApplicationSettings.UPDATE_RESOURCES_PLIST_URL = plist.toURI().toString();
			UpdateActivity missing = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			TestSupport.idleUntil(() -> dialogMessage().equals("Please check your internet connection."), 30000);
			// A failed download shows "Unable to download" as the status and reuses the connection
			// message in its dialog.
			assertEquals("Unable to download", ((TextView) missing.findViewById(R.id.first_text_status)).getText().toString());
			click(AlertDialog.BUTTON_POSITIVE);
			assertTrue(missing.isFinishing());
		} finally {
			ApplicationSettings.UPDATE_RESOURCES_PLIST_URL = url;
		}
		// None of the three failed runs writes the names preference.
		assertEquals(null, new UpdatePreferences(app).getUpdatedNames());
	}
}
