/*
 * Drives the post screen, PostFacbookActivity, through Robolectric and checks what FacebookService
 * writes back as files. Each test opens the activity with an intent, either one that an earlier
 * screen started or one it builds itself. It then clicks post and drains the main looper, so that
 * the service's callback, posted to the main thread, runs before the checks. The posts folder
 * lives in the app's files folder, and the service numbers posts from 1 up to the first unused
 * number. So the first post a test makes is read back as post_1.txt and, only when there was an
 * image, post_1.png.
 */
package com.garrivio.android.lib.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.FileCache;
import com.garrivio.android.brands.R;
import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.brandsmodulelist.DetailActivity;
import com.garrivio.android.brandsmodulelist.ListsActivity;
import com.garrivio.android.brandsmodulelist.data.ListItem;
import com.garrivio.android.lib.facebook.stub.FacebookService;
import com.garrivio.brandcamera.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * NATIVE graphics lets bitmaps keep real pixels through compress and decode, which the width
 * checks on the posted PNG depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostFacbookActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a solid-colour bitmap of the given size; only its width is checked later, for example
	 * 64 after the round trip through JPEG and PNG.
	 */
	private static Bitmap image(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3B5998);
		return b;
	}

	/**
	 * setup() creates, starts and resumes the activity. Idling the main looper afterwards runs any
	 * work the activity posted while starting, before the caller asserts.
	 */
	private PostFacbookActivity open(Intent intent) {
		PostFacbookActivity act = Robolectric.buildActivity(PostFacbookActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * Points at the file the service writes for a post, such as post_1.txt for the message and
	 * post_1.png for the image.
	 */
	private File posted(String name) {
		return new File(FacebookService.postsDir(app), name);
	}

	@Test
	public void postsTheItemTextAndImageFromTheItemPageSharePanel() throws Exception {
		// The list and detail screens load their items and images from the stub server, so it must
		// run before ListsActivity is built.
		TestSupport.startStubServer();
		ListItem news = new ListItem("1", null, null, "News", null, null, null, null, null, "ListsActivity");
		ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, new Intent()
				.putExtra("from", "menu").putExtra("update", true).putExtra("bd", news.toBundle())).setup().get();
		ListView list = lists.findViewById(R.id.list_news);
		// Loading is asynchronous, so this polls for up to 20000 ms until the news list shows at
		// least one row.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
		list.performItemClick(null, 0, 0);
		// The row click only records the started intent; the test replays that same intent to
		// build DetailActivity by hand.
		Intent item = shadowOf(lists).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, item).setup().get();
		// FileCache maps the item's detail image URL to its cache file. The poll below waits until
		// that file decodes, meaning the image has fully arrived before sharing begins.
		File cached = new FileCache(app).getFile(item.getBundleExtra("bd").getString("img_detail"));
		TestSupport.idleUntil(() -> BitmapFactory.decodeFile(cached.getPath()) != null, 20000);
		detail.findViewById(R.id.img_share).performClick();
		detail.findViewById(R.id.btn_fb).performClick();

		PostFacbookActivity act = open(shadowOf(detail).getNextStartedActivity());
		// The expected caption is the item's title and detail joined by a newline.
		String msg = item.getBundleExtra("bd").getString("title") + "\n" + item.getBundleExtra("bd").getString("detail");
		assertEquals("Logged in as " + FacebookService.TEST_ACCOUNT, ((TextView) act.findViewById(R.id.txt_name_login)).getText().toString());
		assertEquals(msg, ((EditText) act.findViewById(R.id.edt_msg)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.layout_thumb).getVisibility());

		act.findViewById(R.id.btn_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertEquals(msg, new String(Files.readAllBytes(posted("post_1.txt").toPath()), "UTF-8"));
		// Equal widths show that the posted image is the cached item image, re-encoded as PNG.
		assertEquals(BitmapFactory.decodeFile(cached.getPath()).getWidth(), BitmapFactory.decodeFile(posted("post_1.png").getPath()).getWidth());
	}

	@Test
	public void postsTheECardFromTheShareScreenWithoutACaption() throws Exception {
		// The host as on a device: the public folders are in the external storage. The card is
		// where StickerActivity saves it; ShareActivity sends its path under the external storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// The card path is Pictures/MyCameraApp/IMG_brandfinal under the public pictures folder,
		// which the line above places inside external storage.
		File card = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp/IMG_brandfinal");
		card.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(card)) {
			image(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("file", card.getPath())).setup().get();
		share.findViewById(R.id.btn_fb).performClick();
		PostFacbookActivity act = open(shadowOf(share).getNextStartedActivity());
		((EditText) act.findViewById(R.id.edt_msg)).setText("");
		act.findViewById(R.id.btn_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With an image present, an empty caption is still posted, so the message file exists with
		// zero length.
		assertEquals(0, posted("post_1.txt").length());
		assertEquals(64, BitmapFactory.decodeFile(posted("post_1.png").getPath()).getWidth());
	}

	@Test
	public void withoutImageAnEmptyMessageIsNotPostedAndLogoutSignsOut() throws Exception {
		// What DetailActivity sends when no item image could be read yet: null bytes.
		Intent intent = new Intent(app, PostFacbookActivity.class)
				.putExtra("str_msg", " ").putExtra("byte_img_url", (byte[]) null);
		PostFacbookActivity act = open(intent);
		// With no image bytes the thumbnail is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.layout_thumb).getVisibility());
		// A blank message with no image is refused with a toast, and nothing is written.
		act.findViewById(R.id.btn_post).performClick();
		assertEquals("Please write a message.", ShadowToast.getTextOfLatestToast());
		assertFalse(posted("post_1.txt").exists());

		((EditText) act.findViewById(R.id.edt_msg)).setText("Only words");
		act.findViewById(R.id.btn_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Only words", new String(Files.readAllBytes(posted("post_1.txt").toPath()), "UTF-8"));
		// The service writes a PNG only for a non-null image, so a text-only post leaves none.
		assertFalse(posted("post_1.png").exists());

		// A second screen is opened on the same intent to exercise signing out.
		act = open(intent);
		act.findViewById(R.id.btn_logout).performClick();
		// signOut removes the stored name, so getUserName returns null, and the screen falls back
		// to its login view.
		assertNull(FacebookService.getUserName(app));
		assertEquals(View.VISIBLE, act.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.layout_post).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.layout_logout).getVisibility());
	}
}
