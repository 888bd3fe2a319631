/*
 * Tests of the menu screen. open builds MainActivity, after optionally recording the main package
 * name and setting the autofocus feature, and waits until the grid has an adapter. Taps go through
 * the grid followed by an idle of the main looper, and checks read the next started activity or
 * the latest dialog. Covered are the four grid items and where they lead, the update prompt
 * without content, the autofocus warning, the how-to panel and back, and both ways to the update
 * screen.
 */
package com.garrivio.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.garrivio.android.brands.preferences.UpdatePreferences;
import com.garrivio.android.brandsmodulelist.ListsActivity;
import com.garrivio.brandcamera.ChooseCeleb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity open(boolean content, boolean autoFocus) throws Exception {
		// Only the name is recorded and no files are unpacked, so these tests check navigation,
		// not content.
		if (content)
			new UpdatePreferences(RuntimeEnvironment.getApplication()).setMainResourcesName("brands_main_150.zip");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The camera is always present; only autofocus varies.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, autoFocus);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView gv = main.findViewById(R.id.gv);
		// The grid's adapter appears after loading, so its presence marks the menu as ready.
		TestSupport.idleUntil(() -> gv.getAdapter() != null, 10000);
		return main;
	}

	private static void tap(MainActivity main, int position) {
		GridView gv = main.findViewById(R.id.gv);
		// The idle lets the dialogs and activity starts posted by the click run before the checks.
		gv.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static AlertDialog dialogSaying(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void gridFromMenuXmlOpensListsArAndECard() throws Exception {
		MainActivity main = open(true, true);
		GridView gv = main.findViewById(R.id.gv);
		// The four thumbnails are checked in order against the drawables they were created from.
		assertEquals(4, gv.getAdapter().getCount());
		int[] thumbs = { R.drawable.menu_news, R.drawable.menu_product, R.drawable.menu_happiness, R.drawable.menu_ecard };
		for (int p = 0; p < thumbs.length; p++) {
			// Each cell is a LinearLayout with the thumbnail as its first child.
			ImageView thumb = (ImageView) ((LinearLayout) gv.getAdapter().getView(p, null, gv)).getChildAt(0);
			assertEquals(thumbs[p], shadowOf(thumb.getDrawable()).getCreatedFromResId());
		}

		tap(main, 1);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ListsActivity.class.getName(), list.getComponent().getClassName());
		// The products item opens ListsActivity marked as coming from the menu with update set,
		// and passes id 2 and title Products in a bundle.
		assertEquals("menu", list.getStringExtra("from"));
		assertTrue(list.getBooleanExtra("update", false));
		Bundle bd = list.getBundleExtra("bd");
		assertEquals("2", bd.getString("id"));
		assertEquals("Products", bd.getString("title"));

		// Position 2 opens the AR screen and position 3 the e-card chooser.
		tap(main, 2);
		assertEquals(ImageTargets.class.getName(), next(main));
		tap(main, 3);
		assertEquals(ChooseCeleb.class.getName(), next(main));
	}

	@Test
	public void withoutContentAskForUpdateAndWithoutAutoFocusWarnFirst() throws Exception {
		MainActivity main = open(false, true);
		tap(main, 3);
		// Without content, both items ask for an update. The negative button only closes the
		// dialog, while the positive one opens the first download and finishes the menu.
		dialogSaying("Please update an application.").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		tap(main, 2);
		dialogSaying("Please update an application.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FirstTimeDownloadActivity.class.getName(), next(main));
		assertTrue(main.isFinishing());

		main = open(true, false);
		tap(main, 2);
		// Without autofocus, the AR tap warns first; the neutral button then starts the screen for
		// a result.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		dialogSaying(main.getString(R.string.label_warning_no_auto_focus)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.REQUEST_CODE_BRANDS_EX, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void howToPanelTogglesAndBackClosesItFirst() throws Exception {
		MainActivity main = open(true, true);
		View panel = main.findViewById(R.id.layout_main_how_to_panel);
		assertEquals(View.GONE, panel.getVisibility());
		main.findViewById(R.id.btn_howto).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		ViewPager pager = main.findViewById(R.id.main_how_to_view_pager);
		// There are two pages, and moving to the second turns the second dot white and the first
		// gray.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.ic_gray_dot, shadowOf(main.dot1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_white_dot, shadowOf(main.dot2.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.main_how_to_close_image).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		main.findViewById(R.id.btn_howto).performClick();
		// With the panel open, back only hides it; a second back finishes the activity.
		main.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void optionsMenuAndLogoOpenUpdate() throws Exception {
		MainActivity main = open(true, true);
		// A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.img_logo)).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_update));
		assertEquals(UpdateActivity.class.getName(), next(main));
		// The logo is a second way to the update screen.
		main.findViewById(R.id.img_logo).performClick();
		assertEquals(UpdateActivity.class.getName(), next(main));
	}
}
