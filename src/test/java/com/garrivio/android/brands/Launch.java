/*
 * Drives the app's screens in a loop. After each screen, it waits until that screen finishes or
 * shows a dialog, and stops if a dialog is showing, printing the dialog. Otherwise it builds the
 * next activity from the started intent or, when there is none, from the scheduled alarm's saved
 * intent. Text is gathered by walking the visible view tree, and the last screen's decor view is
 * drawn into a bitmap under Robolectric's native graphics mode.
 */
package com.garrivio.android.brands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start (README): launches FirstTimeDownloadActivity as the launcher would and does the host's
 * part only (runs the looper, fires the alarm by which the app relaunches itself, starts the
 * activity it asks for) until MainActivity shows. Prints each screen's visible text and saves a
 * PNG of the last screen to target/main-screen.png. Run: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		TestSupport.startStubServer();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(FirstTimeDownloadActivity.class, launch).setup().get();
		print(screen);
		while (!(screen instanceof MainActivity)) {
			final Activity current = screen;
			// The long limit leaves room for the first screen's download.
			TestSupport.idleUntil(() -> current.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 120000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A showing dialog ends the run, after its title and message are printed; a dismissed
			// one is ignored.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
				return;
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			// The alarm is read only when no activity was started, since a relaunch by alarm
			// starts nothing directly.
			if (next == null && alarms.peekNextScheduledAlarm() != null)
				next = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
			if (next == null)
				throw new AssertionError("the app opened nothing");
			// The class is loaded by the name in the intent, so any screen the app names can be
			// built.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			// Waits for any dialog the new screen shows while loading to close before printing
			// that screen.
			TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null
					|| !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);
			print(screen);
		}
		View root = screen.getWindow().getDecorView();
		// The decor view must be laid out, since createBitmap throws on a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/main-screen.png");
	}

	private static void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		collect(screen.getWindow().getDecorView(), text);
		System.out.println("[" + screen.getClass().getSimpleName() + "]" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// Skips hidden views and their children, so only text on screen is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty text views add nothing; each other text view adds " | " and its text, in tree
		// order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
