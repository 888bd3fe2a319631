/*
 * Runs the e-card flow under Robolectric: menu, ChooseCeleb, CameraActivity or the gallery,
 * ColorEditorActivity, StickerActivity and ShareActivity, with screens passing the pose as "celeb"
 * and the picture path as "file". Several tests also check the sticker classes alone. The
 * EcardHost shadows give every SurfaceView a drawable surface and every Camera a sensor that
 * returns the JPEG held in Sensor.picture, or throws on open while heldElsewhere is set. Static
 * fields such as Sensor.picture, Sensor.heldElsewhere, ShareActivity.save and
 * backupCameraColorEditor.isRunning live outside any one test, so tests that change them set them
 * first or reset them in finally. Colours in saved images are compared per channel with a
 * tolerance.
 */
package com.garrivio.brandcamera;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.garrivio.android.brands.FirstTimeDownloadActivity;
import com.garrivio.android.brands.MainActivity;
import com.garrivio.android.brands.TestSupport;
import com.garrivio.android.lib.facebook.PostFacbookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The Config line swaps in EcardHost.Display and EcardHost.Sensor for every SurfaceView and Camera
 * the activities create.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { EcardHost.Display.class, EcardHost.Sensor.class })
public class ECardTest {
	// Solid colour of every test photo. Its channels 40, 90 and 200 are the inputs to the
	// brightness and grey values worked out below.
	static final int PHOTO = Color.rgb(40, 90, 200);
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void cameras() {
		// Registers camera 0 with facing 0 (back) and camera 1 with facing 1 (front) before each
		// test, so both ids can be opened.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	/** Opens the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity, or null when none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component at run time. If T at the call site differs,
		// the unchecked cast fails with ClassCastException at the assignment.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Sends a single-pointer event whose down time and event time are both now.
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void assertColor(int expected, int actual) {
		// Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared. Each channel may
		// differ by up to 12, which absorbs JPEG loss. For example, expected 0x46 against actual
		// 0x50 fails by 10 more than 0.
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
					Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 12);
	}

	@Test
	public void menuCameraItemLeadsToASavedECardOfPhotoPoseFrameAndSticker() throws Exception {
		TestSupport.startStubServer();
		// The first-time download runs in the background; a scheduled alarm is taken as the sign
		// that it has finished.
		Robolectric.buildActivity(FirstTimeDownloadActivity.class).setup();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		TestSupport.idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 60000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView menu = main.findViewById(com.garrivio.android.brands.R.id.gv);
		TestSupport.idleUntil(() -> menu.getAdapter() != null, 10000);
		// Position 3 of the menu grid is the camera entry this flow starts from.
		menu.performItemClick(null, 3, 0);

		ChooseCeleb choose = open(main);
		choose.findViewById(R.id.imageView1).performClick();
		CameraActivity camera = open(choose);
		View overlay = camera.findViewById(R.id.stickerView1);
		// Drags the pose overlay from (50,50) to (110,90). The repeated point in the first move
		// opens the drag before the real movement.
		touch(overlay, MotionEvent.ACTION_DOWN, 50, 50);
		touch(overlay, MotionEvent.ACTION_MOVE, 50, 50);
		touch(overlay, MotionEvent.ACTION_MOVE, 110, 90);
		touch(overlay, MotionEvent.ACTION_UP, 110, 90);
		// Sensor.takePicture hands this 480x640 JPEG to the capture callback.
		EcardHost.Sensor.picture = EcardHost.jpeg(480, 640, PHOTO);
		camera.findViewById(R.id.button_capture).performClick();

		ColorEditorActivity editor = open(camera);
		editor.findViewById(R.id.button1).performClick();
		((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(80);
		editor.findViewById(R.id.img_next).performClick();

		StickerActivity stickers = open(editor);
		GridView grid = stickers.findViewById(R.id.gridView1);
		// The frame button fills the grid with frames and the sticker button with stickers; item 0
		// of each is frame_01 and sticker_001, the files whose pixels are compared below.
		stickers.findViewById(R.id.btn_frame).performClick();
		grid.performItemClick(null, 0, 0);
		stickers.findViewById(R.id.btn_sticker).performClick();
		grid.performItemClick(null, 0, 0);
		stickers.findViewById(R.id.img_next).performClick();
		// The card is composed asynchronously, so this waits for ShareActivity to be started.
		TestSupport.idleUntil(() -> shadowOf(stickers).peekNextStartedActivity() != null, 20000);

		ShareActivity share = open(stickers);
		share.findViewById(R.id.img_save).performClick();
		TestSupport.idleUntil(() -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
				.listFiles((dir, name) -> name.endsWith(".jpg"));
		// Exactly one JPEG must exist in DCIM/Camera after the first save.
		assertEquals(1, saved.length);
		Bitmap card = BitmapFactory.decodeFile(saved[0].getPath());
		File content = new File(Environment.getExternalStorageDirectory(), "android/data/com.garrivio.android.brands/ecard");
		assertColor(Color.rgb(70, 120, 230), card.getPixel(450, 650)); // the photo, 30 brighter
		assertColor(BitmapFactory.decodeResource(app.getResources(), R.drawable.n1).getPixel(80, 120),
				card.getPixel(380, 300)); // the pose where it was moved to (unmoved, it ends at x 300)
		// The frame and sticker checks compare card pixels with pixels of the downloaded source
		// files, not with fixed colours.
		assertColor(BitmapFactory.decodeFile(new File(content, "frame/frame_01.png").getPath()).getPixel(2, 120),
				card.getPixel(590, 400));
		assertColor(BitmapFactory.decodeFile(new File(content, "sticker/sticker_001.png").getPath()).getPixel(12, 12),
				card.getPixel(20, 20));
		// A second save of the same card only reports that it is already saved.
		share.findViewById(R.id.img_save).performClick();
		TestSupport.idleUntil(() -> "Image already saved.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The share link is filled in asynchronously from the stub server's URL generator.
		TestSupport.idleUntil(() -> share.str_link.startsWith("http://genurl.example/"), 10000);
	}

	@Test
	public void discAndPresenterButtonsChooseThePoseAndTheGalleryStandsInForTheCamera() throws Exception {
		ChooseCeleb choose = Robolectric.buildActivity(ChooseCeleb.class).setup().get();
		View disc = choose.findViewById(R.id.mySurfaceview1);
		// The touches below are measured from (cx, 0). (cx+100, 100) lies at 45 degrees; the next
		// point lies at 125 degrees and radius 120, turning the disc 80 degrees.
		float cx = new GARRIVIO_Method(app).getScreenWidth() / 2f;
		double turned = Math.toRadians(45 + 80); // 80 degrees on from the first move: rests on stop 1
		touch(disc, MotionEvent.ACTION_DOWN, cx + 100, 100);
		touch(disc, MotionEvent.ACTION_MOVE, cx + 100, 100);
		touch(disc, MotionEvent.ACTION_MOVE, cx + (float) (120 * Math.cos(turned)), (float) (120 * Math.sin(turned)));
		touch(disc, MotionEvent.ACTION_UP, 0, 0);
		TestSupport.idleUntil(() -> choose.family == 1, 10000);
		// Next, next, previous is a net single step forward among presenters, giving np2.
		for (int button : new int[] { R.id.btn_next_presenter, R.id.btn_next_presenter, R.id.btn_pre_presenter })
			choose.findViewById(button).performClick();
		choose.findViewById(R.id.imageView1).performClick();
		assertEquals(R.drawable.np2, shadowOf(choose).peekNextStartedActivity().getIntExtra("celeb", 0));

		CameraActivity camera = open(choose);
		camera.findViewById(R.id.button_gallery).performClick();
		ChoosePictureFromGallery gallery = open(camera);
		// The gallery screen asks for a picture with ACTION_PICK for a result.
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] picture = EcardHost.jpeg(640, 480, PHOTO);
		// Makes the picked content URI readable through the content resolver, returning these
		// exact bytes.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = shadowOf(gallery).peekNextStartedActivity();
		assertEquals(R.drawable.np2, edit.getIntExtra("celeb", 0));
		// The gallery screen copies the picked bytes unchanged into the file it hands on with the
		// same pose.
		assertArrayEquals(picture, Files.readAllBytes(new File(edit.getStringExtra("file")).toPath()));
		ColorEditorActivity editor = open(gallery);
		Sticker photo = editor.stickerManagement.getStickerList().get(0);
		// The 640x480 pick is turned upright, so height exceeds width.
		assertTrue(photo.getHeight() > photo.getWidth()); // turned upright as a capture is

		// A fresh gallery screen on the camera's intent, which carries the pose. A cancelled pick
		// goes back to CameraActivity with that pose.
		gallery = Robolectric.buildActivity(ChoosePictureFromGallery.class, camera.getIntent()).setup().get();
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
		Intent back = shadowOf(gallery).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(R.drawable.np2, back.getIntExtra("celeb", 0));
	}

	File picture(int color) throws Exception {
		// Each call overwrites the same photo.jpg with a 480x640 JPEG of the given colour.
		File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		Files.write(file.toPath(), EcardHost.jpeg(480, 640, color));
		return file;
	}

	@Test
	public void eachColourButtonWorksOnItsOwnSettingAndTheHandedOnImageCarriesThem() throws Exception {
		Intent intent = new Intent(app, ColorEditorActivity.class).putExtra("celeb", R.drawable.n1)
				.putExtra("file", picture(PHOTO).getPath());
		ColorEditorActivity editor = Robolectric.buildActivity(ColorEditorActivity.class, intent).setup().get();
		SeekBar bar = editor.findViewById(R.id.seekBar1);
		// Each button keeps its own bar value. Button 2 and button 4 show 50 when first chosen,
		// and going back to button 3 shows the 0 set earlier.
		editor.findViewById(R.id.button3).performClick();
		bar.setProgress(0); // no saturation: grey
		editor.findViewById(R.id.button2).performClick();
		assertEquals(50, bar.getProgress());
		bar.setProgress(100); // double contrast
		editor.findViewById(R.id.button4).performClick();
		assertEquals(50, bar.getProgress());
		editor.findViewById(R.id.button3).performClick();
		assertEquals(0, bar.getProgress());
		editor.findViewById(R.id.img_next).performClick();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), next.getComponent().getClassName());
		// Luminance of the photo: 0.213*40 + 0.715*90 + 0.072*200 = 87.27, truncated to 87, then
		// doubled by contrast 100 to 174.
		int grey = (int) (0.213 * 40 + 0.715 * 90 + 0.072 * 200) * 2;
		assertColor(Color.rgb(grey, grey, grey), BitmapFactory.decodeFile(next.getStringExtra("file")).getPixel(450, 650));
	}

	@Test
	public void backOnTheStickerScreenClosesTheGridFirstThenAsksBeforeLeaving() throws Exception {
		Intent intent = new Intent(app, StickerActivity.class).putExtra("file", picture(PHOTO).getPath());
		StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
		stickers.findViewById(R.id.btn_sticker).performClick();
		// With the sticker grid open, the first back closes only the grid and shows no dialog.
		assertEquals(View.VISIBLE, stickers.gridView.getVisibility());
		stickers.findViewById(R.id.img_back).performClick();
		assertEquals(View.GONE, stickers.gridView.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		stickers.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative answer keeps the screen open and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing() || stickers.isFinishing());
		assertNull(shadowOf(stickers).getNextStartedActivity());
		stickers.onBackPressed();
		// The positive answer returns to ChooseCeleb and finishes this screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChooseCeleb.class.getName(), shadowOf(stickers).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stickers.isFinishing());
	}

	@Test
	public void shareGoesToFacebookAndToTwitterOrInstagramElseToTheirStorePages() throws Exception {
		Intent intent = new Intent(app, ShareActivity.class).putExtra("file", picture(PHOTO).getPath());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.btn_fb).performClick();
		Intent fb = shadowOf(share).getNextStartedActivity();
		assertEquals(PostFacbookActivity.class.getName(), fb.getComponent().getClassName());
		// The path extra is the card's location relative to external storage, without the storage
		// root.
		assertEquals("/Pictures/MyCameraApp/IMG_brandfinal", fb.getStringExtra("path_img"));
		assertEquals(app.getString(R.string.camera_facebook_msg), fb.getStringExtra("str_msg"));

		share.findViewById(R.id.btn_tw).performClick();
		// With no app handling ACTION_SEND of image/jpeg, the button opens the app's market page.
		assertEquals("market://details?id=com.twitter.android", shadowOf(share).getNextStartedActivity().getDataString());
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
		// Once an activity resolves ACTION_SEND with image/jpeg, the share targets that component
		// directly and carries the card as a file URI in EXTRA_STREAM.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), twitter);
		share.findViewById(R.id.btn_tw).performClick();
		Intent tw = shadowOf(share).getNextStartedActivity();
		assertEquals(twitter.activityInfo.name, tw.getComponent().getClassName());
		assertEquals("file:///sdcard/Pictures/MyCameraApp/IMG_brandfinal", tw.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		share.findViewById(R.id.btn_instagram).performClick();
		assertEquals(View.VISIBLE, share.layout_instagram.getVisibility());
		// Choosing inside the panel hides it, and with no app installed it opens the market page.
		share.findViewById(R.id.icon_instagram).performClick();
		assertEquals(View.GONE, share.layout_instagram.getVisibility());
		assertEquals("market://details?id=com.instagram.android", shadowOf(share).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCameraHeldByAnotherAppIsToldAndTheScreenReturnsToThePoses() throws Exception {
		// Makes Camera.open throw; finally resets the flag, since it is static and would otherwise
		// break camera use in later tests.
		EcardHost.Sensor.heldElsewhere = true;
		try {
			CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
			assertTrue(camera.isFinishing());
			assertEquals("Camera is not available.", ShadowToast.getTextOfLatestToast());
			assertEquals(ChooseCeleb.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		} finally {
			EcardHost.Sensor.heldElsewhere = false;
		}
	}

	@Test
	public void aCaptureThatCannotBeWrittenStaysOnTheCameraAndSaysSo() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		// A plain file named Camera blocks creation of the capture folder, so writing the capture
		// fails.
		assertTrue(new File(dcim, "Camera").createNewFile()); // a file where the camera folder goes
		EcardHost.Sensor.picture = EcardHost.jpeg(480, 640, PHOTO);
		camera.findViewById(R.id.button_capture).performClick();
		// The failed capture starts no next screen.
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertEquals("Image not saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingWhereNoCameraFolderCanBeMadeSaysTheImageWasNotSaved() throws Exception {
		Intent intent = new Intent(app, ShareActivity.class).putExtra("file", picture(PHOTO).getPath());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// A plain file named DCIM blocks creation of the save folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile()); // a file where the folder goes
		// save is static and may hold false from an earlier save, which would only report "Image
		// already saved."; true forces a real save attempt.
		ShareActivity.save = true; // as a new e-card starts
		share.findViewById(R.id.img_save).performClick();
		assertEquals("Image not saved.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWithTheInstagramPanelOpenClosesItAndLeavesNoProgressShowing() throws Exception {
		Intent intent = new Intent(app, ShareActivity.class).putExtra("file", picture(PHOTO).getPath());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.btn_instagram).performClick();
		share.findViewById(R.id.img_back).performClick();
		assertEquals(View.GONE, share.layout_instagram.getVisibility());
		// Back with the panel open only closes the panel; the screen stays and no progress dialog
		// is left showing.
		assertFalse(share.isFinishing() || share.progress.progressDialog.isShowing());
	}

	@Test
	public void aSecondPinchOnAScaledStickerStartsWhereTheStickerIs() {
		StickerColorEditable sticker = new StickerColorEditable(app, active -> { });
		sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Places the sticker at the origin with no rotation and scale 2, so point (100,100) maps
		// to (200,200).
		sticker.initialPosition(new float[] { 0, 0 }, 0, 2, new float[] { 0, 0 }); // scaled 2x, as a photo is
		sticker.setActive(true);
		float[] before = { 100, 100 };
		sticker.getMatrix().mapPoints(before);
		long now = SystemClock.uptimeMillis();
		sticker.addMove(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 60, 0));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = at[0].y = 60;
		at[1].x = at[1].y = 140;
		// The first two-pointer move is a pinch from (60,60) to (140,140). Its scale must start
		// from the sticker's current scale of 2, so the mapped point stays put.
		sticker.addMove(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		float[] after = { 100, 100 };
		sticker.getMatrix().mapPoints(after);
		// Equal mappings within 0.01 show that the start of the pinch changed neither scale nor
		// position.
		assertArrayEquals(before, after, 0.01f);
	}

	@Test
	public void aMirroredPoseAddedAfterAPhotoLeavesThePhotoItsPicture() throws Exception {
		StickerManagement stickers = new StickerView(app, null).getStickerManagement();
		stickers.AddStickerAutoscale(picture(PHOTO).getPath(), false);
		// Adding the mirrored pose after the photo must not recycle the photo's bitmap, entry 0.
		stickers.AddStickerColorEditable(R.drawable.n1, false, true);
		assertFalse(stickers.getStickerList().get(0).getBitmap().isRecycled());
	}

	File landscape() throws Exception {
		// A 640x480 landscape JPEG, overwritten on each call.
		File file = new File(Environment.getExternalStorageDirectory(), "landscape.jpg");
		Files.write(file.toPath(), EcardHost.jpeg(640, 480, PHOTO));
		return file;
	}

	@Test
	public void aLandscapePhotoFileIsTurnedWhole() throws Exception {
		StickerManagement stickers = new StickerView(app, null).getStickerManagement();
		stickers.AddStickerAutoscale(landscape().getPath(), false);
		Sticker photo = stickers.getStickerList().get(0);
		// Turned whole: the 640x480 source becomes exactly 480 by 640, with nothing cropped.
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
	}

	@Test
	public void aLandscapePictureFromAUriIsTurnedWhole() throws Exception {
		StickerManagement stickers = new StickerView(app, null).getStickerManagement();
		stickers.AddStickerAutoscaleUri(Uri.fromFile(landscape()).toString(), false, false);
		Sticker photo = stickers.getStickerList().get(0);
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
	}

	@Test
	public void theBackupColourEditorTakesAMissingFileWithoutCrashing() {
		// isRunning is static; false keeps the view from starting its draw loop, since it is never
		// attached.
		backupCameraColorEditor.isRunning = false; // no draw loop: the view is never on screen
		backupCameraColorEditor editor = new backupCameraColorEditor(app, null);
		editor.setFile(new File(Environment.getExternalStorageDirectory(), "missing.jpg").getPath());
		// The bitmap is static and stays null when the file cannot be decoded.
		assertNull(backupCameraColorEditor.bitmap);
	}

	@Test
	public void aFrameThatCannotBeReadLeavesTheStickersAsTheyAre() throws Exception {
		StickerManagement stickers = new StickerView(app, null).getStickerManagement();
		stickers.AddStickerAutoscale(picture(PHOTO).getPath(), false);
		stickers.ChangeFrame(new File(Environment.getExternalStorageDirectory(), "missing.png").getPath(), false);
		// An unreadable frame adds nothing, so the photo stays the only sticker.
		assertEquals(1, stickers.getStickerList().size());
	}

	@Test
	public void setFrameWithAFileThatCannotBeReadLeavesNoFrame() {
		StickerManagement stickers = new StickerView(app, null).getStickerManagement();
		stickers.setFrame(new File(Environment.getExternalStorageDirectory(), "missing.png").getPath());
		// An unreadable file leaves the frame field null.
		assertNull(stickers.frame);
	}
}
