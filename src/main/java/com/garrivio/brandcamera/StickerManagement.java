/*
 * Builds and edits a layered picture of stickers on a SurfaceHolder, then writes it out as an
 * image file. The constructor loads the background, and the Add*, ChangeFrame, AddFrame and
 * setFrame methods decode bitmaps into StickerColorEditable objects held in StickerList. Each
 * Render pass draws the background, the stickers in list order, a coloured band under the 3:4
 * picture area and the frame. onTouch picks the topmost sticker under a finger and passes later
 * events to it. The Save methods redraw the same layers into a fixed-size bitmap and compress it
 * to a fixed path, sharing the static bitmap slots in CameraApplication with the decoders.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class StickerManagement implements ActiveClass {
	/**
	 * Passed to the active sticker on every touch event through changeMatrix.
	 */
	float scaleFactor = 1f;
	/**
	 * Static so the static getThumbnail methods can reach a content resolver; it holds whatever
	 * context the most recent constructor call received, so those methods need an instance to have
	 * been built first.
	 */
	static Context context;
	StickerColorEditable sticker;
	RectF refGreen;
	SurfaceHolder holder;
	Canvas canvas;
	GARRIVIO_Method garrivioMethod;

	/**
	 * Overlay drawn last in Render and the Save methods, through frameMatrix; it stays null until
	 * setFrame decodes a file.
	 */
	Bitmap frame;
	/**
	 * When true, Render paints the background image and the green band; when false, the band is
	 * black or absent depending on camerabg.
	 */
	boolean bg = true;
	boolean camerabg = false;
	/**
	 * Replaced in the constructor by the real screen width; a value of 320 or less selects the
	 * thumbnail decode paths and the 600-pixel draw scale.
	 */
	float screenwidth = 480f;
	/**
	 * Shared by setFrame, ChangeFrame and AddFrame; each call overwrites it, and the last scale
	 * set is the one used for the frame bitmap.
	 */
	Matrix frameMatrix = new Matrix();

	public boolean isCamerabg() {
		return camerabg;
	}

	public void setCamerabg(boolean camerabg) {
		this.camerabg = camerabg;
	}

	public boolean isBg() {
		return bg;
	}

	public void setBg(boolean bg) {
		this.bg = bg;
	}

	/**
	 * Resets the shared bitmap slots before decoding the background, so no earlier screen's
	 * bitmaps stay referenced from CameraApplication.
	 */
	public StickerManagement(SurfaceHolder holder, Context context) {
		this.holder = holder;
		this.context = context;
		garrivioMethod = new GARRIVIO_Method(context);
		StickerList = new ArrayList<StickerColorEditable>();
		screenwidth = garrivioMethod.getScreenWidth();
		CameraApplication.bitmap = null;
		CameraApplication.bg = null;
		CameraApplication.SaveBitmap = null;

		System.gc();
		

		CameraApplication.bg = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.ecard_bgj);
		greenPaint.setARGB(255, 39, 162, 127);
		paintBlack.setARGB(255, 0, 0, 0);
		// Height of a 3:4 picture that fills the screen width, e.g. a 480-wide screen gives
		// 480/1200*1600 = 640, so the band runs from y=640 to the screen bottom.
		float dstH = (garrivioMethod.getScreenWidth() / 1200f) * 1600;

		// green band below the 3:4 picture area
		refGreen = new RectF(0, dstH, garrivioMethod.getScreenWidth(),
				garrivioMethod.getScreenHeight());

	}

	/**
	 * Small screens decode through getThumbnail, capped near THUMBNAIL_SIZE, while larger screens
	 * decode the file at full size.
	 */
	public void setFrame(String filePath) {
		
		if (screenwidth <= 320) {
			Uri imageUri = Uri.fromFile(new File(filePath));

			try {
				frame = getThumbnail(imageUri, THUMBNAIL_SIZE);
			} catch (FileNotFoundException e) {
				 
				e.printStackTrace();
			} catch (IOException e) {
				 
				e.printStackTrace();
			}
		} else {
			frame = BitmapFactory.decodeFile(filePath);
		}
		// A file that cannot be read or decoded leaves no frame to scale.
		if (frame == null)
			return;
		
		// Stretches the frame to the picture area, e.g. a 1200x1600 frame on a 480-wide screen
		// gives scaleW 0.4 and scaleH 640/1600 = 0.4.
		float scaleW = garrivioMethod.getScreenWidth()
				/ (float) frame.getWidth();
		float scaleH = (garrivioMethod.getScreenWidth() * 4) / 3f
				/ frame.getHeight();
		frameMatrix.setScale(scaleW, scaleH);
		Render();
	}

	private final Paint greenPaint = new Paint();
	private final Paint paintBlack = new Paint();
	boolean active = false;

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public ArrayList<StickerColorEditable> getStickerList() {
		return StickerList;
	}

	public void setStickerList(ArrayList<StickerColorEditable> stickerList) {
		StickerList = stickerList;
	}

	/**
	 * Does nothing while the surface is invalid, so calls made before the surface exists or after
	 * it is gone are dropped instead of locking a canvas.
	 */
	public void Render() {
		if (holder.getSurface().isValid()) {

			canvas = holder.lockCanvas();
			try {
				// Clears to transparent so stickers moved since the last pass leave no trail; a
				// failure here is ignored and drawing goes on.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			} catch (Exception ee) {

			}

			if (bg) {
				if (CameraApplication.bg != null && CameraApplication.bgMatrix != null)
					canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					else
					{
						// When bgMatrix is still null, this decodes the resource again and
						// stretches it to the whole screen, e.g. a 1200x1600 image on 480x800
						// gives 0.4 by 0.5; later passes reuse both.
						CameraApplication.bg = BitmapFactory.decodeResource(context
								.getResources(), R.drawable.ecard_bgj);
						float scaleW = garrivioMethod.getScreenWidth()
								/ (float)CameraApplication.bg.getWidth(); 
						float scaleH = garrivioMethod.getScreenHeight()
								/ (float)CameraApplication.bg.getHeight();
						CameraApplication.bgMatrix = new Matrix(); 
					    CameraApplication.bgMatrix.setScale(scaleW, scaleH);
						canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					}
			}
			// List order is drawing order, so later stickers cover earlier ones; checkActive
			// relies on this by searching from the end.
			for (int i = 0; i < StickerList.size(); i++) {
				StickerList.get(i).Draw(canvas);

			}

			// The band is drawn after the stickers, so it hides any part of them dragged below the
			// 3:4 picture area.
			if (bg)
				canvas.drawRect(refGreen, greenPaint);
			else if (!bg && camerabg)
				canvas.drawRect(refGreen, paintBlack);
			if (frame != null)
				canvas.drawBitmap(frame, frameMatrix, paint);
			// Posting the canvas also releases the lock taken by lockCanvas, so this must run on
			// every path that locked it.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Draws stickers and frame only, with no background, onto a 600x800 bitmap on the calling
	 * thread, and writes JPEG for type 2 or PNG otherwise.
	 */
	public void SaveCanvas(int filetype) {
		CameraApplication.bitmap = null;
		CameraApplication.SaveBitmap = null;
		System.gc();
		Bitmap SaveBitmap;
		Bitmap.Config FinalConfig = CameraApplication.config;

		if (screenwidth <= 320) {
			SaveBitmap = Bitmap.createBitmap(600, 800,
					FinalConfig);
		} else {
			SaveBitmap = Bitmap.createBitmap(600, 800,
					FinalConfig);
		}
		SaveBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(SaveBitmap);
		// Canvas units are doubled, so 300x400 logical units fill the 600x800 bitmap.
		canvas.scale(2f, 2f);
		// Deactivates every sticker before drawing, so none is in its active state in the saved
		// image; the on-screen selection is lost as well.
		clearActive();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Sticker scale relative to the screen, e.g. a widthPixel of 960 on a 480-wide screen
		// gives 2.0; on screens of 320 or less it is 600 divided by the width, e.g. 1.875 at 320.
		float drawScale = CameraApplication.widthPixel
				/ (float) garrivioMethod.getScreenWidth();

		if (screenwidth <= 320) {
			drawScale = 600f / garrivioMethod.getScreenWidth();
		}
		for (int i = 0; i < StickerList.size(); i++) {

			StickerList.get(i).Draw(canvas, drawScale);

		}

		if (frame != null)
			canvas.drawBitmap(frame, frameMatrix, paint);

		OutputStream fOut = null;
		File file = getOutputMediaFile(filetype);
		try {
			// A null file means the folder could not be made.
			if (file == null)
				throw new FileNotFoundException("failed to create directory");
			// Each call of one type writes to the same fixed path, so a later save replaces the
			// earlier file.
			fOut = new FileOutputStream(file);
			// Now compress the image.
			if (filetype == 2)
				SaveBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			else
				SaveBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e1) {
			 
			e1.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}

		// Recycling frees the pixel memory at once; the bitmap must not be used after this line.
		SaveBitmap.recycle();
		CameraApplication.bitmap = null;
		CameraApplication.SaveBitmap = null;

		// Only the type-2 JPEG is added to the media store, using the file name as both title and
		// description.
		if (filetype == 2 && file != null) {

			try {
				MediaStore.Images.Media.insertImage(context
						.getContentResolver(), file.getAbsolutePath(), file
						.getName(), file.getName());
			} catch (FileNotFoundException e) {
				 
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/**
	 * Same drawing as SaveCanvas but with the background first, run on a new thread;
	 * onFinish.finish() is called on that thread, so a listener that touches views must post back
	 * to the UI thread.
	 */
	public void SaveCanvasLast(int filetype, final IFinishListener onFinish) {

		new Thread(new Runnable() {

			public void run() {

				CameraApplication.bitmap = null;
				CameraApplication.SaveBitmap = null;
				System.gc();
				Bitmap SaveBitmap;
				Bitmap.Config FinalConfig = CameraApplication.config;

				if (screenwidth <= 320) {
					SaveBitmap = Bitmap.createBitmap(600, 800,
							FinalConfig);
				} else {
					SaveBitmap = Bitmap.createBitmap(600, 800,
							FinalConfig);
				}

				SaveBitmap.eraseColor(Color.TRANSPARENT);

				Canvas canvas = new Canvas(SaveBitmap);
				canvas.scale(2f, 2f);
				clearActive();
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				float drawScale = CameraApplication.widthPixel
						/ (float) garrivioMethod.getScreenWidth();

				if (screenwidth <= 320) {
					drawScale = 600f / garrivioMethod.getScreenWidth();
				}
				
				// Decodes and scales the background here when Render has not yet built bgMatrix,
				// so the saved image always has one.
				if (CameraApplication.bg != null && CameraApplication.bgMatrix != null)
					canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					else
					{
						CameraApplication.bg = BitmapFactory.decodeResource(context
								.getResources(), R.drawable.ecard_bgj);
						float scaleW = garrivioMethod.getScreenWidth()
								/ (float)CameraApplication.bg.getWidth(); 
						float scaleH = garrivioMethod.getScreenHeight()
								/ (float)CameraApplication.bg.getHeight();
						CameraApplication.bgMatrix = new Matrix(); 
					    CameraApplication.bgMatrix.setScale(scaleW, scaleH);
						canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					}
				
				for (int i = 0; i < StickerList.size(); i++) {
					
					StickerList.get(i).Draw(canvas, drawScale);

				}

				if (frame != null)
					canvas.drawBitmap(frame, frameMatrix, paint);

				OutputStream fOut = null;
				File file = getOutputMediaFile(filetype);
				try {
					// A null file means the folder could not be made.
					if (file == null)
						throw new FileNotFoundException("failed to create directory");
					fOut = new FileOutputStream(file);
					// Now compress the image.
					if (filetype == 2)
						SaveBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								fOut);
					else
						SaveBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e1) {
					 
					e1.printStackTrace();
				} catch (IOException e) {
					 
					e.printStackTrace();
				}

				SaveBitmap.recycle();
				CameraApplication.bitmap = null;
				CameraApplication.SaveBitmap = null;
				// Called after the file is written and the bitmap recycled, even if writing
				// failed, because the exceptions are only printed.
				onFinish.finish();
				System.gc();
			}

		}).start();

	}

	/**
	 * Full-size export: a 1200x1600 bitmap with the canvas doubled, so drawing works in 600x800
	 * logical units.
	 */
	public void SaveCanvasLastToFile(int filetype, final IFinishListener onFinish) {

		new Thread(new Runnable() {

			public void run() {

				CameraApplication.bitmap = null;
				CameraApplication.SaveBitmap = null;
				System.gc();
				Bitmap SaveBitmap;
				Bitmap.Config FinalConfig = CameraApplication.config;

					SaveBitmap = Bitmap.createBitmap(1200, 1600,
							FinalConfig);
				

				SaveBitmap.eraseColor(Color.TRANSPARENT);

				Canvas canvas = new Canvas(SaveBitmap);
				canvas.scale(2f, 2f);
				clearActive();
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				// e.g. a 480-wide screen gives 2.5.
				float drawScale = 1200f / garrivioMethod.getScreenWidth();

				if (CameraApplication.bg != null && CameraApplication.bgMatrix != null)
					canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					else
					{
						CameraApplication.bg = BitmapFactory.decodeResource(context
								.getResources(), R.drawable.ecard_bgj);
						float scaleW = garrivioMethod.getScreenWidth()
								/ (float)CameraApplication.bg.getWidth(); 
						float scaleH = garrivioMethod.getScreenHeight()
								/ (float)CameraApplication.bg.getHeight();
						CameraApplication.bgMatrix = new Matrix(); 
					    CameraApplication.bgMatrix.setScale(scaleW, scaleH);
						canvas.drawBitmap(CameraApplication.bg, CameraApplication.bgMatrix, paint);
					}
				
				for (int i = 0; i < StickerList.size(); i++) {
					
					StickerList.get(i).Draw(canvas, drawScale);

				}

				if (frame != null)
					canvas.drawBitmap(frame, frameMatrix, paint);

				OutputStream fOut = null;
				File file = getOutputMediaFile(filetype);
				try {
					// A null file means the folder could not be made.
					if (file == null)
						throw new FileNotFoundException("failed to create directory");
					fOut = new FileOutputStream(file);
					// Now compress the image.
					if (filetype == 2)
						SaveBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
								fOut);
					else
						SaveBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e1) {
					 
					e1.printStackTrace();
				} catch (IOException e) {
					 
					e.printStackTrace();
				}

				SaveBitmap.recycle();
				CameraApplication.bitmap = null;
				CameraApplication.SaveBitmap = null;
				onFinish.finish();
				System.gc();
			}

		}).start();

	}
	/**
	 * Decodes a drawable resource at its own density and appends it as the new top sticker; the
	 * sticker field keeps a reference to the most recently added one.
	 */
	public void AddSticker(int resourceID) {

		sticker = new StickerColorEditable(context, this);

		sticker.setBitmap(BitmapFactory.decodeResource(context.getResources(),
				resourceID));
		StickerList.add(sticker);

	}

	/**
	 * As the one-argument resource version, but also sets whether the sticker can be removed
	 * through its delete area.
	 */
	public void AddStickerColorEditable(int resourceID, boolean closeEnable) {

		sticker = new StickerColorEditable(context, this);

		sticker.setBitmap(BitmapFactory.decodeResource(context.getResources(),
				resourceID));
		sticker.setCloseEnable(closeEnable);
		StickerList.add(sticker);

	}
	public void AddStickerColorEditable(int resourceID, boolean closeEnable, boolean mirror) {

		sticker = new StickerColorEditable(context, this);
		
		Bitmap image  = BitmapFactory.decodeResource(context.getResources(),
				resourceID);
		if (mirror) {
			// vertical flip followed by a 180 degree turn mirrors horizontally
			Matrix flip = new Matrix();
			// Row-major 3x3 matrix that negates y, which is then combined with the 180 degree turn
			// below.
			float[] values = {1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
			flip.setValues(values);
			flip.preRotate(180.0f);
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), flip, true);
			
			sticker.setBitmap(image);
		} else {
			sticker.setBitmap(image);
		}
		sticker.setCloseEnable(closeEnable);
		StickerList.add(sticker);	
		// CameraApplication.bitmap holds whatever getThumbnail or AddStickerAutoscale last decoded;
		// it is recycled here, or only let go while a sticker still draws it.
		for (int i = 0; i < StickerList.size(); i++)
			if (StickerList.get(i).getBitmap() == CameraApplication.bitmap)
				CameraApplication.bitmap = null;
		if (CameraApplication.bitmap!=null)
		{
		CameraApplication.bitmap.recycle();
		CameraApplication.bitmap=null;
		}
		System.gc();
	}
	
	/**
	 * Decodes the file at full size with no cap on dimensions; a file that cannot be decoded gives
	 * the sticker a null bitmap.
	 */
	public void AddSticker(String filePath) {

		sticker = new StickerColorEditable(context, this);

		sticker.setBitmap(BitmapFactory.decodeFile(filePath));
		StickerList.add(sticker);

	}
	/**
	 * Treats list index 1 as the frame slot: with fewer than two stickers the new frame sticker is
	 * appended, otherwise only the bitmap at index 1 is replaced and the new sticker object is
	 * dropped.
	 */
	public void ChangeFrame(String filePath, boolean closeEnable) {

		sticker = new StickerColorEditable(context, this);

		Bitmap image = null;
		
		CameraApplication.SaveBitmap = null;
		System.gc();
		try {
			// Caps the decode at the screen width, e.g. a 3264-wide photo on a 480 screen is
			// sampled by 4 to 816 wide.
			image = getThumbnail(Uri.fromFile(new File(filePath)), screenwidth); 
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
		// A file that cannot be read or decoded leaves the frame as it is.
		if (image == null)
			return;
		
		// Same 3:4 fit as setFrame, written into the shared frameMatrix before it is handed to the
		// sticker.
		float scaleW = garrivioMethod.getScreenWidth()
				/ (float) image.getWidth();
		float scaleH = (garrivioMethod.getScreenWidth() * 4) / 3f
				/ image.getHeight();
		frameMatrix.setScale(scaleW, scaleH);
		sticker.setMatrix(frameMatrix);
		sticker.setBitmap(image);
		sticker.setMoveable(false);
		sticker.setCloseEnable(closeEnable);
		if (StickerList.size() < 2)
		StickerList.add(sticker);
		else
		{
			StickerList.get(1).setBitmap(image);
		}

		Render();

	}
	/**
	 * Loads the bundled frame resource as a fixed, non-removable sticker; with two or more
	 * stickers it is inserted at index 1, pushing the others one place up.
	 */
	public void AddFrame() {

		sticker = new StickerColorEditable(context, this);

		Bitmap image = CameraApplication.bitmap;
		
		CameraApplication.SaveBitmap = null;
		System.gc();
		
		try {
			// Any decode exception is swallowed and image keeps the value of
			// CameraApplication.bitmap read above.
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.f1);
		} catch (Exception e) {
		}
		
		float scaleW = garrivioMethod.getScreenWidth()
				/ (float) image.getWidth();
		float scaleH = (garrivioMethod.getScreenWidth() * 4) / 3f
				/ image.getHeight();
		frameMatrix.setScale(scaleW, scaleH);
		sticker.setMatrix(frameMatrix);
		sticker.setBitmap(image);
		sticker.setMoveable(false);
		sticker.setCloseEnable(false);
		if (StickerList.size() < 2)
		StickerList.add(sticker);
		else
			StickerList.add(1, sticker);

		Render();

	}
	/**
	 * Decodes through getThumbnail capped at the screen width and adds a movable sticker; an
	 * unreadable file adds nothing.
	 */
	public void AddSticker(String filePath, boolean closeEnable) {

		sticker = new StickerColorEditable(context, this);

		Bitmap image = null;
		
		CameraApplication.SaveBitmap = null;
		System.gc();
		try {
			image = getThumbnail(Uri.fromFile(new File(filePath)), screenwidth); 
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
		// A file that cannot be read or decoded adds no sticker.
		if (image == null)
			return;
		sticker.setBitmap(image);
		sticker.setCloseEnable(closeEnable);
		StickerList.add(sticker);

	}

	/**
	 * Fits a photo to the screen width: landscape images are turned 90 degrees to portrait first,
	 * and the scale makes the width the sticker reports equal the screen width.
	 */
	public void AddStickerAutoscale(String filePath, boolean closeEnable) {

		sticker = new StickerColorEditable(context, this);
		sticker.setCloseEnable(closeEnable);
		
		// Kept in the shared slot so AddStickerColorEditable can later tell whether this bitmap is
		// still in use before recycling it.
		CameraApplication.bitmap =BitmapFactory.decodeFile(filePath);
		sticker.setBitmap(CameraApplication.bitmap);
		if (sticker.getWidth() > sticker.getHeight()) {
			/* Rotate */
			Matrix rotate = new Matrix();
			rotate.setRotate(90.0f);

			sticker.setBitmap(Bitmap.createBitmap(sticker.getBitmap(), 0, 0,
					sticker.getWidth(), sticker.getHeight(), rotate, true));
			// Computed after the rotation, e.g. a 1600x1200 photo becomes 1200x1600 and on a
			// 480-wide screen gives 0.4.
			float scaleTemp = garrivioMethod.getScreenWidth()
					/ (float) sticker.getWidth();

			sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
					new float[] { 0, 0 });

		} else {
			float scaleTemp = garrivioMethod.getScreenWidth()
					/ (float) sticker.getWidth();
			sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
					new float[] { 0, 0 });

		}

		StickerList.add(sticker);
		
		System.gc();
	}
	/**
	 * Reads the image through a content URI at most about 600 pixels on its long side; landscape
	 * images turn 270 degrees for the front camera and 90 otherwise, and portrait front-camera
	 * images turn 180 degrees.
	 */
	public void AddStickerAutoscaleUri(String imageUri,boolean closeEnable, boolean frontcamera) {

		
		sticker = new StickerColorEditable(context, this);
		sticker.setCloseEnable(closeEnable);
		
		
		

		try {
			// An unreadable URI only prints the exception; the size checks below then work on
			// whatever bitmap the sticker holds.
			sticker.setBitmap(getThumbnail(Uri.parse(imageUri)));
		} catch (FileNotFoundException e) {
			 
			e.printStackTrace();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
		/* Rotate */
	if (sticker.getWidth() > sticker.getHeight()) {
			
			Matrix rotate = new Matrix();
		    if (frontcamera )
					rotate.setRotate(270.0f);
				else
					rotate.setRotate(90.0f);
			
			
	

			sticker.setBitmap(Bitmap.createBitmap(sticker.getBitmap(), 0, 0,
					sticker.getWidth(), sticker.getHeight(), rotate, true));
			float scaleTemp = garrivioMethod.getScreenWidth()
					/ (float) sticker.getWidth();

			sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
					new float[] { 0, 0 });
           
		} else {
			Matrix rotate = new Matrix();
			
			rotate.setRotate(180.0f);
			float scaleTemp = garrivioMethod.getScreenWidth()
					/ (float) sticker.getWidth();

			if (frontcamera )
			sticker.setBitmap(Bitmap.createBitmap(sticker.getBitmap(), 0, 0,
					sticker.getWidth(), sticker.getHeight(), rotate, true));
			sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
					new float[] { 0, 0 });

		}

		StickerList.add(sticker);

	}
	/**
	 * File-based version of the rotation rules in AddStickerAutoscaleUri, decoding at full size
	 * and writing the rotated landscape image out again.
	 */
	public void AddStickerAutoscale(String filePath,boolean closeEnable, boolean frontcamera) {

		sticker = new StickerColorEditable(context, this);
		sticker.setCloseEnable(closeEnable);
		
		
		
		CameraApplication.SaveBitmap = null;
		CameraApplication.bitmap = null;
		System.gc();

		Bitmap image = CameraApplication.bitmap;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = false;
		// inPurgeable lets the platform drop the decoded pixels under memory pressure on the
		// versions that honour it.
		opt.inPurgeable = true; 
		
		image  = BitmapFactory.decodeFile(filePath, opt);

sticker.setBitmap(image );
		/* Rotate */
if (sticker.getWidth() > sticker.getHeight()) {
			
			Matrix rotate = new Matrix();
		    if (frontcamera )
					rotate.setRotate(270.0f);
				else
					rotate.setRotate(90.0f);
			
			
	

			// The sticker is emptied before the rotated copy is made, so at most the source and
			// the rotated bitmap are referenced at once.
			sticker.setBitmap(null);
			System.gc();
			image =  Bitmap.createBitmap(image, 0, 0,
					sticker.getWidth(), sticker.getHeight(), rotate, true);
			// Writes the rotated image on its own thread while this method goes on to add the
			// sticker.
			saveBitmap(image, new File(filePath));
			sticker.setBitmap(image);
			


			float scaleTemp = garrivioMethod.getScreenWidth()
					/ (float) sticker.getWidth();

			sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
					new float[] { 0, 0 });

		} else {
			// Only front-camera portrait images are turned 180 degrees; others keep their pixels
			// and are only scaled to the screen width.
			if (frontcamera )
			{
				Matrix rotate = new Matrix();
				
				rotate.setRotate(180.0f);
				float scaleTemp = garrivioMethod.getScreenWidth()
						/ (float) sticker.getWidth();

				image = Bitmap.createBitmap(sticker.getBitmap(), 0, 0,
						sticker.getWidth(), sticker.getHeight(), rotate, true);
				
				if (frontcamera )
				sticker.setBitmap(image);
				
				sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
						new float[] { 0, 0 });
			}
			else
			{
				float scaleTemp = garrivioMethod.getScreenWidth()
						/ (float) sticker.getWidth();
				sticker.initialPosition(new float[] { 0, 0 }, 0.0f, scaleTemp,
						new float[] { 0, 0 });
			}

		}

		StickerList.add(sticker);

	}

	/**
	 * Drops every sticker's bitmap while keeping the stickers; CreateBitmap reloads them from
	 * their resource IDs.
	 */
	private void ClearBitmap() {
		for (int i = 0; i < StickerList.size(); i++) {
			StickerList.get(i).setBitmap(null);

		}
	}

	/**
	 * Works only for stickers built from resources, since it decodes by each sticker's resource
	 * ID.
	 */
	private void CreateBitmap() {
		for (int i = 0; i < StickerList.size(); i++) {
			int loopID = StickerList.get(i).getResourceID();
			StickerList.get(i).setBitmap(
					BitmapFactory.decodeResource(context.getResources(),
							loopID));
		}
	}

	/**
	 * Applies the event to the active sticker, if any, then redraws the whole surface.
	 */
	public void Draw(MotionEvent event) {
		if (activedSticker != -1) {

			changeMatrix(StickerList.get(activedSticker), event);

		}

		Render();
	}

	/**
	 * The event is applied to the current sticker and drawn before the switch below changes the
	 * selection, so a new selection takes effect from the next event.
	 */
	public void onTouch(MotionEvent event) {

		Draw(event);

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// With a sticker already selected, a tap on its delete area removes it if it is
			// close-enabled, a tap inside it searches again for the topmost sticker there, and a
			// tap elsewhere clears the selection.
			if (activedSticker != -1) {

				if (StickerList.get(activedSticker).isActive()) {
					if (StickerList.get(activedSticker).isDeleteArea(
							event.getX(), event.getY())) {
						// Whether or not the sticker was removed, the index is reset, so a
						// non-removable sticker is simply deselected.
						if (StickerList.get(activedSticker).isCloseEnable())
							StickerList.remove(activedSticker);

						activedSticker = -1;

					} else if (StickerList.get(activedSticker).containPoint(
							event.getX(), event.getY())) {
						checkActive(event.getX(), event.getY());
						
					} else {
						clearActive();

						activedSticker = -1;

					}

				}
			} else {
				// With nothing selected, the tap selects the topmost sticker under it, and active
				// records whether one was found.
				if (checkActive(event.getX(), event.getY())) {
					active = true;

				} else {
					active = false;
				}

			}

			move = true;
			final float x = event.getX();
			final float y = event.getY();

			mLastTouchX = x;
			mLastTouchY = y;
			// Tracks the first finger by ID, so later moves read it even after its index in the
			// event changes.
			mActivePointerId = event.getPointerId(0);
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			if (move) {
				// Find the index of the active pointer and fetch its position
				final int pointerIndex = event
						.findPointerIndex(mActivePointerId);

				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);

				// Calculate the distance moved
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;

				// With two fingers the angle is measured between pointers 0 and 1; angleset marks
				// the first such move of a gesture, whose angle becomes the zero point.
				if (event.getPointerCount() >= 2) {
					double deltax = (event.getX(1) - event.getX(0));
					double deltay = (event.getY(1) - event.getY(0));
					if (angleset) {
						anglelast = (float) (Math.atan2(deltay, deltax) * 180 / Math.PI);

						angleset = false;
					}
					double radians = Math.atan2(deltay, deltax);
					double angleDegrees = (radians * 180) / Math.PI;

					// Rotation since the two-finger move began, e.g. a start of 30 degrees and a
					// current 75 gives 45.
					angle = angleDegrees - anglelast;
				}

				mPosX = dx;
				mPosY = dy;

				// Remember this touch position for the next move event
				mLastTouchX = x;
				mLastTouchY = y;
			}

			break;
		}

		case MotionEvent.ACTION_UP: {

			// On release the gesture's rotation is added to angleMem and the start angle is
			// re-armed for the next gesture.
			mActivePointerId = INVALID_POINTER_ID;
			angleset = true;
			angleMem += angle;

			angle = 0;
			move = true;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// Reads the index of the finger that went up from the high bits of the action value.
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = event.getX(newPointerIndex);
				mLastTouchY = event.getY(newPointerIndex);
				mActivePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}
		}

	}

	/**
	 * Touch-tracking state kept between events; the mPos values are the last per-event movement,
	 * not absolute positions.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	private float mPosX;
	private float mPosY;

	private int mActivePointerId;
	private boolean move;
	/**
	 * Pointer angle in degrees at the start of the current two-finger gesture.
	 */
	private float anglelast;
	private double angle;
	/**
	 * Total rotation of all finished gestures in degrees.
	 */
	private float angleMem;
	private boolean angleset;

	public void onPause() {

	}

	/**
	 * Redraws on a new thread; Render skips drawing if the surface is not yet valid.
	 */
	public void onResume() {

		new Thread(new Runnable() {

			public void run() {
				Render();
			}

		}).start();

	}

	/**
	 * Bottom-to-top drawing order; index 1 is the frame slot that ChangeFrame replaces and
	 * AddFrame inserts into.
	 */
	private ArrayList<StickerColorEditable> StickerList;

	// Activates the topmost sticker under the point
	private boolean checkActive(float x, float y) {
		boolean result = false;

		boolean got = false;
		clearActive();
		// Searches from the last sticker down, so of overlapping stickers the one drawn on top
		// wins; the loop stops at the first hit, and a miss leaves activedSticker at -1.
		for (int i = StickerList.size() - 1; i > -1; i--) {

			if (!StickerList.get(i).containPoint(x, y)) {
				activedSticker = -1;
				result = false;

			} else {
				activedSticker = i;
				if (!got) {
					StickerList.get(i).setActive(true);

				}
				result = true;
				break;
			}

		}
		return result;
	}

	public void clearActive() {
		for (int i = 0; i < StickerList.size(); i++) {

			StickerList.get(i).setActive(false);

		}
	}

	/**
	 * Index into StickerList of the selected sticker, or -1 for none; removing a sticker resets it
	 * to -1 so it never points past the list.
	 */
	int activedSticker = -1;

	/** The ID for invalid pointer */

	private static final int INVALID_POINTER_ID = -1;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Passes the raw event and the current scale factor to the sticker, which updates its own
	 * placement.
	 */
	private void changeMatrix(Sticker sticker, MotionEvent ev) {

		sticker.addMove(ev);
		sticker.setScaleFactor(scaleFactor);

	}

	@Override
	public void setActive(int i) {
		activedSticker = i;
	}

	/**
	 * Returns the path the Save methods write for the same type.
	 */
	public String getFilePath(int filetype) {
		File file = getOutputMediaFile(filetype);
		return file.getAbsolutePath();

	}

	/**
	 * Returns a fixed file in a folder under the public Pictures directory: the brand name for
	 * type 1, the final name for type 2 and null for any other type.
	 */
	private static File getOutputMediaFile(int type){

		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(   Environment.DIRECTORY_PICTURES), "MyCameraApp"); 
		

		Log.d("media", ""+mediaStorageDir.toString());
		if (! mediaStorageDir.exists()) 
		{
			
			
			// If mkdirs fails, one plain mkdir is tried, but null is returned either way.
			if (! mediaStorageDir.mkdirs()){
				try {
					mediaStorageDir.mkdir(); 
				} catch (Exception e) {
					 
					Log.d("media", e.toString()); 
				}
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}


		if (type == 1){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ "brand");  
		}

		else if(type == 2)
		{
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ "brandfinal"); 
		}


		
		return mediaFile;
	}


	/**
	 * Two-pass decode: the first pass reads only the bounds, and the second decodes with a
	 * power-of-two sample size so the long side ends near THUMBNAIL_SIZE; the result is also kept
	 * in CameraApplication.bitmap.
	 */
	public static Bitmap getThumbnail(Uri uri) throws FileNotFoundException,
	IOException {

		InputStream input = context.getContentResolver()
		.openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;

		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = CameraApplication.config;

		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		// BitmapFactory reports -1 dimensions when the stream is not a decodable image, so null is
		// returned before the second pass.
		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		// Integer division, e.g. a 3264-pixel long side gives 3264/600 = 5, a sample size of 4 and
		// a 816x612 result; sides of 600 or less give 1.0.
		double ratio = (originalSize > StickerManagement.THUMBNAIL_SIZE) ? (originalSize / StickerManagement.THUMBNAIL_SIZE)
				: 1.0;

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
				bitmapOptions.inDither = true;// optional
				bitmapOptions.inPreferredConfig = CameraApplication.config;
				// The stream is opened again because the bounds pass has already read and closed
				// the first one.
				input = context.getContentResolver().openInputStream(uri);
				CameraApplication.bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);

				input.close(); 

				return CameraApplication.bitmap;

	}

	/**
	 * Like the one-argument version but capped at the given width, using float division, e.g.
	 * 3264/480 = 6.8, which samples by 4.
	 */
	public static Bitmap getThumbnail(Uri uri, float width)
	throws FileNotFoundException, IOException {

		InputStream input = context.getContentResolver()
		.openInputStream(uri);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;

		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = CameraApplication.config;

		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();

		if ((onlyBoundsOptions.outWidth == -1)
				|| (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
				: onlyBoundsOptions.outWidth;

		double ratio = (originalSize > width) ? (originalSize / width)
				: 1.0;

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
				bitmapOptions.inDither = true;// optional
				bitmapOptions.inPreferredConfig = CameraApplication.config;
				input = context.getContentResolver().openInputStream(uri);
				CameraApplication.bitmap = null;
				CameraApplication.SaveBitmap = null;
				System.gc();
				CameraApplication.bitmap = BitmapFactory.decodeStream(input, null,
						bitmapOptions);
				input.close();

				return CameraApplication.bitmap;

	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Rounds the ratio down to a power of two, e.g. 6.8 gives 6 and then 4; a ratio below 1
		// floors to 0 and returns 1, meaning no sampling.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Long-side limit in pixels for the one-argument getThumbnail and for setFrame on small
	 * screens.
	 */
	private static final int THUMBNAIL_SIZE = 600;
	/**
	 * Compresses bm as JPEG at quality 100 on a new thread into the type-1 output file; the caller
	 * does not wait for the write to finish.
	 */
	private void saveBitmap(final Bitmap bm, final File file)  {

		new Thread(new Runnable() {

			public void run() {
				OutputStream fOut = null;
				File file = getOutputMediaFile(1);
				try {
					// A null file means the folder could not be made.
					if (file == null)
						throw new FileNotFoundException("failed to create directory");
					fOut = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.JPEG, 100 , fOut);
					fOut.flush();
					fOut.close();
				} catch (FileNotFoundException e1) { 
					e1.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				
			}

		}).start();

	} 

}
