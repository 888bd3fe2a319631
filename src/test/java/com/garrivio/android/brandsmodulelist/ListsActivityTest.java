/*
 * Runs the list module's screens under Robolectric against the local server: ListsActivity opened
 * from MainActivity's menu or from a built intent, DetailActivity pages, the share panel and the
 * breakWord line wrapper. A menu id appended to FEED gives the feed URL, and that same string is
 * the key FileCache files it under, so the cache test can plant copies where the activity looks.
 * open waits until the progress dialog closes, which happens once the feed has loaded or failed,
 * and the tests then read the activities' public view fields directly. rowText and tap turn an
 * adapter position into the row's text or into the intent the tap started.
 */
package com.garrivio.android.brandsmodulelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.FileCache;
import com.garrivio.android.brands.MainActivity;
import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.brandsmodulelist.data.ListItem;
import com.garrivio.android.brandsmodulelist.data.Thai;
import com.garrivio.android.brandsmodulelist.data.breakWord;
import com.garrivio.android.lib.facebook.PostFacbookActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsActivityTest {
	static final String FEED = "http://console.example/apis/list_data_brand/?menu=";
	/**
	 * An instance field, so each test gets the application of its own Robolectric environment.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	/** The list MainActivity opens for a menu item. */
	static ListsActivity fromMenu(String id, String title) throws Exception {
		// Only the id, the title and the target "ListsActivity" are set; the item travels as the
		// "bd" bundle next to the "from" and "update" extras.
		ListItem item = new ListItem(id, null, null, title, null, null, null, null, null, "ListsActivity");
		return open(new Intent().putExtra("from", "menu").putExtra("update", true).putExtra("bd", item.toBundle()));
	}

	static ListsActivity open(Intent intent) throws Exception {
		ListsActivity a = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();
		// The progress dialog closes after the feed has been handled, so a 20 s wait covers the
		// download and parse.
		TestSupport.idleUntil(() -> !a.progress_dialog.isShowing(), 20000);
		return a;
	}

	/**
	 * Returns at once after setup; a caller that needs the loaded image has to idle the looper
	 * itself.
	 */
	static DetailActivity detail(Intent intent) {
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/** The row's text: the title and, in News, the short description, each as wrapped. */
	static String rowText(AdapterView<?> list, int pos) {
		// Builds a fresh row from the adapter instead of reading the list's children, so it works
		// before any layout pass.
		View row = list.getAdapter().getView(pos, null, list);
		ViewGroup text = row.findViewById(R.id.layout_text);
		if (text == null)
			return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
		// The first child of layout_text holds one TextView per text part, which are joined with
		// "|", so a News row gives "title|description".
		ViewGroup item = (ViewGroup) text.getChildAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < item.getChildCount(); i++)
			s.append(i > 0 ? "|" : "").append(((TextView) item.getChildAt(i)).getText());
		return s.toString();
	}

	static Intent tap(ListsActivity a, AdapterView<?> list, int pos) {
		// Clicks by position with a null view and id 0, then takes the intent the click started,
		// or null when it started none.
		list.performItemClick(null, pos, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void newsListFromTheMenuShowsRowsAndTapOpensTheItem() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView menu = main.findViewById(R.id.gv);
		// MainActivity sets the grid's adapter after setup, so the click has to wait for it.
		TestSupport.idleUntil(() -> menu.getAdapter() != null, 10000);
		menu.performItemClick(null, 0, 0);
		ListsActivity a = open(shadowOf(main).getNextStartedActivity());
		// Menu position 0 is News, and the header keeps the leading space and the newlines around
		// the title.
		assertEquals(" \nNews\n", a.txt_header.getText().toString());
		assertEquals(View.GONE, a.txt_error.getVisibility());
		assertEquals(3, a.list_news.getAdapter().getCount());
		// Thai rows are wrapped without spaces, tone marks with no vowel above set low for the font
		assertEquals("งานวิ่งการกุศลประจำป\uf702|ร\uf70aวมวิ่งเพื่อสุขภาพและช\uf70aวยเหลือชุมชนใกล\uf70bบ\uf70bาน",
				rowText(a.list_news, 0).replace("\n", ""));
		// English rows wrap at spaces, so each newline is turned back into a space.
		assertEquals("Healthy breakfast workshop|Three quick recipes for busy mornings.",
				rowText(a.list_news, 2).replace('\n', ' '));

		Intent open = tap(a, a.list_news, 0);
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("News", open.getStringExtra("header"));
		assertEquals("101", open.getBundleExtra("bd").getString("id"));
		// A News item opens DetailActivity without the "gv" extra, unlike the gallery's sub-list,
		// which gets "Y".
		assertNull(open.getStringExtra("gv"));
	}

	@Test
	public void galleryOpensSubListWithRecommendedImageAndProductPage() throws Exception {
		ListsActivity gallery = fromMenu("2", "Products");
		// Menu "2" shows a grid of two groups in gv instead of a list.
		assertEquals(2, gallery.gv.getAdapter().getCount());
		assertEquals("Kids range", rowText(gallery.gv, 1));
		Intent sub = tap(gallery, gallery.gv, 0);
		assertEquals(ListsActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("Y", sub.getStringExtra("gv"));
		// The sub-list's link is the feed URL for the tapped group's id, 21.
		assertEquals(FEED + "21", sub.getBundleExtra("bd").getString("link"));

		ListsActivity list = open(sub);
		// In this sub-list the recommended block shows its image and hides the quote text.
		assertEquals(View.VISIBLE, list.layout_content.getVisibility());
		assertEquals(View.VISIBLE, list.img_recc.getVisibility());
		assertEquals(View.GONE, list.layout_recc_text.getVisibility());
		assertEquals(2, list.list_news.getAdapter().getCount());
		assertEquals("ขวดเล็ก 42 มล.", rowText(list.list_news, 0).replace('\n', ' '));

		DetailActivity product = detail(tap(list, list.list_news, 0));
		// The phone button starts a dial intent with the number as a tel: URI, and the web button
		// starts an intent for the shop's address.
		product.btn_tel.performClick();
		Intent dial = shadowOf(product).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:025550100", dial.getDataString());
		product.btn_web.performClick();
		assertEquals("http://www.shop-site.example", shadowOf(product).getNextStartedActivity().getDataString());
	}

	@Test
	public void recommendedWithoutImageShowsQuoteAndByLine() throws Exception {
		ListsActivity a = fromMenu("3", "Happiness");
		// With no recommended image, the quote is shown in double quotes and the by-line gets a "-
		// " prefix.
		assertEquals(View.GONE, a.img_recc.getVisibility());
		assertEquals("\"ความสุขเริ่มต้นที่ใจ\"", a.txt_title.getText().toString());
		assertEquals("- คุณสมใจ ใจดี", a.txt_by.getText().toString());
		assertEquals(2, a.list_news.getAdapter().getCount());
	}

	@Test
	public void recentCacheIsUsedAndFailedDownloadFallsBackToCacheElseError() throws Exception {
		// Feed 22 is read from the server's data folder and planted as cache content for other
		// menu ids.
		byte[] kids = Files.readAllBytes(new File("stubs/data/console/feeds/22.xml").toPath());
		FileCache cache = new FileCache(app);
		// a copy cached within the hour is shown without downloading
		File recent = cache.getFile(FEED + "1");
		Files.write(recent.toPath(), kids);
		// Ten minutes old is inside the hour, so the cached copy is shown and its first title
		// comes from feed 22, not from menu 1's feed.
		recent.setLastModified(System.currentTimeMillis() - 600 * 1000);
		// Takes the title part of the row, the text before the "|".
		assertEquals("Fruit drink for kids", rowText(fromMenu("1", "News").list_news, 0).replace('\n', ' ').split("\\|")[0]);
		// an old copy is shown when the download fails
		File old = cache.getFile(FEED + "404");
		Files.write(old.toPath(), kids);
		// Two hours old is past the hour, so the activity downloads menu 404, the download fails
		// and the old copy with its two rows is shown.
		old.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
		assertEquals(2, fromMenu("404", "Kids").list_news.getAdapter().getCount());
		// neither: the error text
		ListsActivity none = fromMenu("405", "Kids");
		assertEquals(View.VISIBLE, none.txt_error.getVisibility());
		assertNull(none.list_news.getAdapter());
	}

	@Test
	public void sharePanelSendsToFacebookTwitterOrItsStoreAndMailsTheImageThroughTheProvider() throws Exception {
		ListsActivity news = fromMenu("1", "News");
		DetailActivity d = detail(tap(news, news.list_news, 0));
		// Waits until the downloaded picture has been decoded into a BitmapDrawable 320 pixels
		// wide, so the share steps below have an image to send.
		TestSupport.idleUntil(() -> d.img_detail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) d.img_detail.getDrawable()).getBitmap().getWidth() == 320, 20000);
		assertTrue(d.txt_detail.getText().toString().replace("\n", "").startsWith("งานวิ่งการกุศลประจำป\uf702ขอเชิญ"));

		d.img_share.performClick();
		assertEquals(View.VISIBLE, d.layout_share.getVisibility());
		d.btn_fb.performClick();
		// Choosing a share target hides the panel again.
		assertEquals(View.GONE, d.layout_share.getVisibility());
		Intent fb = shadowOf(d).getNextStartedActivity();
		assertEquals(PostFacbookActivity.class.getName(), fb.getComponent().getClassName());
		assertEquals(d.str_title + "\n" + d.str_detail, fb.getStringExtra("str_msg"));
		// The bytes sent are the FileCache file for the item's image address, the copy the image
		// loader stored.
		assertArrayEquals(Files.readAllBytes(new FileCache(app).getFile(d.str_img_detail).toPath()), fb.getByteArrayExtra("byte_img_url"));

		// The content URI names the item id, 101, with a png extension.
		Uri png = Uri.parse("content://com.garrivio.android.brands.provider/101.png");
		// While no activity of that package accepts an image/png send, the button opens its store
		// page instead.
		d.btn_tw.performClick();
		assertEquals("market://details?id=com.twitter.android", shadowOf(d).getNextStartedActivity().getDataString());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
		// With a matching activity registered, the same button sends the image straight to that
		// component, with the provider URI as the stream.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), twitter);
		d.btn_tw.performClick();
		Intent tweet = shadowOf(d).getNextStartedActivity();
		assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
		assertEquals(png, tweet.getParcelableExtra(Intent.EXTRA_STREAM));

		d.btn_email.performClick();
		Intent mail = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm", mail.getPackage());
		assertEquals(png, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// Opening the URI through the content resolver decodes to the same 320-pixel-wide picture
		// that was displayed.
		try (InputStream in = app.getContentResolver().openInputStream(png)) {
			assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void breakWordWrapsAtTheWidthMeasuredWithTheViewsPaint() {
		TextView view = new TextView(app);
		// breakWord measures with the view's paint, so the font and the size are set before
		// wrapping.
		view.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/JS-Thanaporn.ttf"));
		view.setTextSize(20);
		String thai = "ชวนเพื่อนปั่นจักรยานรอบเมืองทุกเช้าวันอาทิตย์";
		String[] lines = new breakWord(view, thai, app, 120).getBreakedWord().split("\n");
		// At 120 pixels this sentence needs more than two lines.
		assertTrue(lines.length > 2);
		// Joining with no separator gives back the input, so Thai is split without adding or
		// dropping any character.
		assertEquals(thai, String.join("", lines));
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], view.getPaint().measureText(lines[i]) <= 120);
			// No line may start with one of the listed combining marks, nor end with one of the
			// vowels written before their consonant.
			assertFalse(lines[i], lines[i].matches("[\u0e31\u0e33-\u0e3a\u0e47-\u0e4e].*|.*[\u0e40-\u0e44]"));
			if (i + 1 < lines.length)
				assertTrue(lines[i], view.getPaint().measureText(lines[i] + lines[i + 1].substring(0, 2)) > 120);
		}
		String english = "Join our chef on Saturday morning for breakfast";
		lines = new breakWord(view, english, app, 120).getBreakedWord().split("\n");
		// English breaks only at spaces and drops the space at each break, so joining with single
		// spaces rebuilds the input.
		assertEquals(english, String.join(" ", lines));
		for (String line : lines)
			assertTrue(line, view.getPaint().measureText(line) <= 120);
		// the Thai font shipped has every glyph the Thai fix gives
		for (char c : new Thai("ปั่นจักรยาน ใกล้บ้าน ปี ญุ").target.toCharArray())
			assertTrue(view.getPaint().hasGlyph(String.valueOf(c)));
	}
}
