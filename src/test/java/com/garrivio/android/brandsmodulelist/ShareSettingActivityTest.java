/*
 * Runs ShareSettingActivity under Robolectric against the local server: the two share accounts are
 * loaded, one is set up through a register page shown in a dialog's WebView and then logged out,
 * and a refused request ends in the connection error. The device id comes from the "ro.gsm.imei"
 * system property, which each test overrides; the first test uses a time-based value that differs
 * on each run. Robolectric renders no pages, so the test fetches the register page itself and
 * passes the address of its redirect to the dialog's WebViewClient. The account secrets are then
 * checked in the "brands" shared preferences.
 */
package com.garrivio.android.brandsmodulelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.brandsmodulelist.utils.Encrypt;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	/**
	 * Builds a fresh row for the position and reads one TextView of it by id.
	 */
	private static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first, the view itself included, and returns the first view of the type, or
	 * null when there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void setsUpAnAccountThroughTheDialogAndLogsOut() throws Exception {
		// A "35" prefix followed by the current milliseconds gives a different id on each run.
		String imei = "35" + System.currentTimeMillis();
		ShadowSystemProperties.override("ro.gsm.imei", imei);
		ShareSettingActivity act = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
		ListView list = act.getListView();
		// The adapter fills in after the server replies, with one row per account.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2, 20000);
		assertEquals("Facebook", row(list, 0, R.id.title));
		assertEquals("Twitter", row(list, 1, R.id.title));
		assertEquals("Tap to setup", row(list, 0, R.id.account));
		assertEquals("Tap to setup", row(list, 1, R.id.account));

		// Tap Facebook: the dialog opens the register page. The test is the browser: it loads the
		// page and hands the address it ends on to the dialog's WebViewClient.
		TestSupport.idleUntil(() -> list.getChildCount() == 2, 5000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// Redirects are turned off so the 302 and its Location header, the address a browser would
		// end on, can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().onPageFinished(web, page.getHeaderField("Location"));
		// Once that address reaches the WebViewClient, the first row shows the account's name
		// while the second stays unset.
		TestSupport.idleUntil(() -> "Brands Tester".equals(row(list, 0, R.id.account)), 20000);
		assertEquals("Tap to setup", row(list, 1, R.id.account));

		// The accounts' sc are kept in the "brands" preferences: facebook's names this device.
		Context app = RuntimeEnvironment.getApplication();
		JSONObject sc = new JSONObject(app.getSharedPreferences("brands", Context.MODE_PRIVATE).getString("sharesc", null));
		assertFalse(sc.has("id1"));
		// Each value is RC4-encrypted with SK; decrypting id0 gives JSON whose "im" is the id
		// overridden above.
		assertEquals(imei, new JSONObject(Encrypt.DecryptRC4(ShareSettingActivity.SK, sc.getString("id0"))).getString("im"));

		// Long press the account: the context menu offers "Logout.", which clears it.
		assertTrue(list.getChildAt(0).performLongClick());
		// The long press opens the context menu as an AlertDialog, and its first item is the
		// logout.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Logout.", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		TestSupport.idleUntil(() -> "Tap to setup".equals(row(list, 0, R.id.account)), 20000);
		// Logging out the only account leaves an empty JSON object in the preference.
		assertEquals("{}", app.getSharedPreferences("brands", Context.MODE_PRIVATE).getString("sharesc", null));
	}

	@Test
	public void serverRefusingShowsTheConnectionErrorWhichClosesTheScreen() throws Exception {
		// A device without an id: the server refuses the request; every failure shows the
		// connection error (the server cannot be stopped from here, its URLs are fixed).
		ShadowSystemProperties.override("ro.gsm.imei", "");
		ShareSettingActivity act = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
		// ProgressDialog is itself an AlertDialog, so the wait skips the loading dialog and stops
		// at the first other alert.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.error_conn_try), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The error dialog's positive button finishes the activity.
		TestSupport.idleUntil(act::isFinishing, 5000);
	}
}
