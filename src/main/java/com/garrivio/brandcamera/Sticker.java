/*
 * Keeps one bitmap placed on screen through an Android Matrix and turns touch events into
 * dragging, two-finger rotation and zoom of that placement. addMove updates the position, angle,
 * zoom and pivot fields, then rebuilds matrix from them and refreshes invertMatrix. containPoint
 * and isDeleteArea use invertMatrix to map touches back into bitmap space. Draw paints the bitmap
 * through matrix and, for an active sticker, a red outline and a close icon whose image, offset
 * and hit area are static and shared by all stickers. getInitialValue and initialPosition save and
 * restore the same six values.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class Sticker {
	/**
	 * Shared by every sticker; the context constructor takes it from CameraApplication or decodes
	 * it, and both Draw methods paint it for any active sticker.
	 */
	static public Bitmap close;
	boolean moveable=true;
	ActiveClass activeClass;
	Matrix scaleMatrix=new Matrix();
	Matrix identity=new Matrix();
	private boolean closeEnable=true;

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	

	/**
	 * Per-event zoom multiplier set from outside; every two-finger ACTION_MOVE multiplies
	 * mScaleFactor by it, so a value left other than 1 keeps compounding until it is set again.
	 */
	float scaleFactor = 1.f;
	float lastScaleFactor=1.f;

	/**
	 * Zoom actually applied to matrix, clamped to 0.1..5 in addMove; Draw and isDeleteArea divide
	 * by it to keep the close icon's screen size fixed.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * When true, the next active ACTION_MOVE reseeds the last touch point before taking a delta,
	 * so a new gesture or pointer change does not jump.
	 */
	private boolean move = false;


	public float getmPosX() {
		return mPosX;
	}

	public void setmPosX(float mPosX) {
		this.mPosX = mPosX;
	}

	private float mPosX, mPosY;
	private float mLastTouchX, mLastTouchY;
	/**
	 * Changed only by addPos; matrix is built from mPosX and mPosY, not from this array.
	 */
	private float[] mPos = new float[2];
	private float angle = 0.f;
	/**
	 * Angle committed at ACTION_UP; a two-finger move sets angle to this plus the turn since
	 * startAngle.
	 */
	private float lastangle=0.f;
	/**
	 * Changed by addScale and the float-array setMatrix; the zoom in matrix comes from
	 * mScaleFactor instead.
	 */
	private float scale = 1.f;
	public float getLastScaleFactor() {
		return lastScaleFactor;
	}

	public void setLastScaleFactor(float lastScaleFactor) {
		this.lastScaleFactor = lastScaleFactor;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public float getLastangle() {
		return lastangle;
	}

	public void setLastangle(float lastangle) {
		this.lastangle = lastangle;
	}
	private Bitmap bitmap;
	private Matrix matrix;
	/**
	 * Rebuilt as the inverse of matrix after every change to it; containPoint relies on it being
	 * current.
	 */
	private Matrix invertMatrix=new Matrix();
	/**
	 * Icon-sized rectangle centred on the origin, in the frame of matrix followed by the icon
	 * scale; isDeleteArea tests touches against it.
	 */
	static public RectF closeArea;
	static public float closeXposition;
	static public float closeYPosition;
	static public float[] closePoint;

	
	private int width;
	private int height;
	/**
	 * Bitmap bounds from (0,0) to (width,height) in bitmap space; set only by setBitmap with a
	 * non-null bitmap or by the bitmap constructor, so containPoint needs one of those first.
	 */
	private RectF rectf;
	public final static Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * The matrix is kept by reference; the next addMove or initialPosition resets it and rebuilds
	 * it from the stored fields, replacing whatever transform it held.
	 */
	public void setMatrix(Matrix matrix) {
		invertMatrix=new Matrix();
		this.matrix = matrix;
		matrix.invert(invertMatrix);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * A null bitmap leaves width, height and rectf at their old values.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap!=null) {
			this.setWidth(bitmap.getWidth());
			this.setHeight(bitmap.getHeight());
			this.setRectf(new RectF(0,0, this.width, this.height));
			
		}

	}

	private int resourceID;
	
	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public RectF getRectf() {
		return rectf;
	}

	public void setRectf(RectF rectf) {
		this.rectf = rectf;
	}
	
	static public float[] zeroPoint={0.0f,0.0f};
	
	/**
	 * Maps the touch back through invertMatrix into bitmap coordinates and tests the bitmap
	 * bounds, so hits follow rotation and zoom; a sticker that is not moveable never reports a
	 * hit.
	 */
	public boolean containPoint(float x,float y) {
		float[] dst=new float[2];
		float[] src={x,y};
		invertMatrix.mapPoints(dst,src);
		return rectf.contains(dst[0], dst[1])&&moveable;

	}

	

	private static final int INVALID_POINTER_ID = -1;
	

	/**
	 * Leaves the close icon statics, screenWidth and bitmapRatio (0.5) untouched; only the context
	 * constructor sets them.
	 */
	public Sticker(Matrix matrix,Bitmap bm) {
		
		this.matrix = matrix;
		this.bitmap = bm;
		
		this.setWidth(bm.getWidth());
		this.setHeight(bm.getHeight());
		this.setRectf(new RectF(0,0, this.width, this.height));
		matrix.invert(invertMatrix);
	}
	
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private ColorFilter colorFilter;
	/**
	 * Sets no bitmap, so setBitmap must run before hit testing. Each call overwrites the close
	 * icon statics and screenWidth shared by all stickers.
	 */
	public Sticker(Context context, ActiveClass activeClass) {
		
		close=CameraApplication.close;
		this.activeClass=activeClass;
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		float densityDpi=dm.densityDpi;
		GARRIVIO_Method garrivioMethod=new GARRIVIO_Method(context);
		screenWidth=garrivioMethod.getScreenWidth();
		if (close==null) {
			close=BitmapFactory.decodeResource(context.getResources(), R.drawable.delete);
			
		}
		
		// Icon scale relative to a 720-pixel-wide screen at 320 dpi: screenWidth 1080 with
		// densityDpi 480 gives 1.5 × 0.667 = 1.0.
		bitmapRatio=(1.f/720.f)*screenWidth*(320.f/densityDpi);
		
		// Negated half the icon size, so translating by it centres the icon on the bitmap origin,
		// the sticker's top-left corner.
		closeXposition=(-close.getWidth()/2.f);
		closeYPosition=(-close.getHeight()/2.f);
		
		closePoint=new float[2];
		closePoint[0]=-closeXposition;
		closePoint[1]=-closeYPosition;
		
		closeArea=new RectF(closeXposition,closeYPosition,-closeXposition,-closeYPosition);
		
		
		rectPaint.setColor(Color.RED);
		rectPaint.setStrokeWidth(5);
		rectPaint.setStyle(Style.STROKE);
		
		
		
		matrix=new Matrix();
		invertMatrix=new Matrix();
		matrix.reset();
		
		matrix.invert(invertMatrix);
		colorFilter=new ColorFilter();
		
	}
	public boolean isCloseEnable() {
		return closeEnable;
	}

	public void setCloseEnable(boolean closeEnable) {
		this.closeEnable = closeEnable;
	}
	private static float screenWidth;
	private float bitmapRatio=0.5f;
	/**
	 * Draws the bitmap with a fresh canvas matrix, then for an active sticker switches the canvas
	 * to matrix so the outline and icon are given in bitmap coordinates.
	 */
	public void Draw(Canvas canvas) {
		
		if (bitmap != null&&canvas!=null){ 
			
			canvas.setMatrix(new Matrix());
			
			canvas.drawBitmap(bitmap, matrix, paint);
			
		
			if (active) {
				canvas.setMatrix(matrix);
				canvas.drawRect(rectf, rectPaint);

				scaleMatrix.setTranslate(closeXposition, closeYPosition);
				// Dividing by mScaleFactor cancels the zoom in the canvas matrix: with bitmapRatio
				// 0.5 and mScaleFactor 2 the icon is scaled by 0.25 here and shows at 0.5 on
				// screen.
				scaleMatrix.postScale((bitmapRatio)/mScaleFactor,(bitmapRatio)/mScaleFactor);
				if(closeEnable)
				canvas.drawBitmap(close, scaleMatrix, normalPaint);

				
				
				canvas.setMatrix(identity);

			}
		}
	}
	
	/**
	 * Only the bitmap gets the extra scale; the setMatrix call before the outline replaces the
	 * canvas matrix, scale included.
	 */
	public void Draw(Canvas canvas,float scale) {
		if (bitmap != null){ 
			
			canvas.setMatrix(new Matrix());
			canvas.scale(scale, scale);
			
			canvas.drawBitmap(bitmap, matrix, paint);
			
			
			
			if (active) {
				canvas.setMatrix(matrix);
				canvas.drawRect(rectf, rectPaint);
				
				scaleMatrix.setTranslate(closeXposition, closeYPosition);
				scaleMatrix.postScale((bitmapRatio)/mScaleFactor,(bitmapRatio)/mScaleFactor);
				if(closeEnable)
					canvas.drawBitmap(close, scaleMatrix, normalPaint);
				
				
				
				canvas.setMatrix(identity);
				
			}
		}
	}

	private boolean active;
	private boolean pivset;
	
	

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	

	public float[] getmPos() {
		return mPos;
	}

	/**
	 * Like addAngle and addScale, this adds a delta rather than assigning.
	 */
	public void addPos(float[] dmPos) {
		this.mPos[0] += dmPos[0];
		this.mPos[1] += dmPos[1];
	}

	public float getAngle() {
		return angle;
	}

	public void addAngle(float dangle) {
		this.angle += dangle;
	}

	public float getScale() {
		return scale;
	}

	public void addScale(float dscale) {
		this.scale += dscale;
	}

	private int mActivePointerId;

	/**
	 * Pivot in bitmap coordinates for zoom and rotation, taken from the two-finger midpoint at the
	 * first two-finger move after ACTION_DOWN.
	 */
	private float pix = 0;
	private float piy = 0;
	
	/**
	 * Replaces the paint; a color filter set earlier is not applied to the new paint.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public Paint getPaint() {
		return paint;
	}

	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
		this.paint.setColorFilter(colorFilter);
	}

	private boolean angleset = true;
	boolean initialed;
	/**
	 * Handles one touch event and then, whatever the action, rebuilds matrix from mPosX, mPosY,
	 * mScaleFactor, angle and the pivot, so matrix always matches these fields after the call.
	 */
	public void addMove(MotionEvent ev) {

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

			// Start from the committed angle and zoom; pivset makes the next two-finger move
			// choose a new pivot.
			this.angle = 0 + lastangle;
			mScaleFactor=lastScaleFactor;
			pivset=true;

			// Save the ID of this pointer (in case of dragging)

			mActivePointerId = ev.getPointerId(0);

			break;

		}
		case MotionEvent.ACTION_UP:

		{

			mActivePointerId = INVALID_POINTER_ID;
			// Commit the gesture: angle and zoom become the new base, and the next gesture takes a
			// fresh start angle and reseeds its touch point.
			angleset = true;
			move = true;
			lastangle = angle;
			lastScaleFactor=mScaleFactor;
			
			break;

		}

		case MotionEvent.ACTION_CANCEL: {

			mActivePointerId = INVALID_POINTER_ID;

			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {

			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

			final int pointerId = ev.getPointerId(pointerIndex);

			if (pointerId == mActivePointerId) {

				// This was our active pointer going up. Choose a new

				// active pointer and adjust accordingly.

				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

				// Only the first two pointers are considered: index 0 is replaced by 1, any other
				// by 0; move makes the next ACTION_MOVE reseed from the new pointer.
				mActivePointerId = ev.getPointerId(newPointerIndex);

				move = true;

			}

			break;

		}

		case MotionEvent.ACTION_MOVE: {
			if(active){
			// Find the index of the active pointer and fetch its
			// position

			final int pointerIndex = ev.findPointerIndex(mActivePointerId);

			if (move) {
				// If getX throws for this index, for instance -1 from findPointerIndex when the
				// pointer is gone, the first pointer's coordinates are used.
				try {
					mLastTouchX = ev.getX(pointerIndex);
					mLastTouchY = ev.getY(pointerIndex);
				} catch (Exception e) {
					mLastTouchX = ev.getX();
					mLastTouchY = ev.getY();
				}
				move = false;
			}

			float x ;
			float y ;
			
			
			final float oldx=ev.getX();
			final float oldy=ev.getY();
			try {
			x = ev.getX(pointerIndex);
			y = ev.getY(pointerIndex);

			} catch (Exception e2) {
				x=ev.getX();
				y=ev.getY();
			}
			
			final float dx = x - mLastTouchX;
			final float dy = y - mLastTouchY;
 
			
			if (ev.getPointerCount() >= 2) {


				// Example: mScaleFactor 4 with scaleFactor 1.5 gives 6, which the next line clamps
				// to 5.
				mScaleFactor *= scaleFactor;

				mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.f));


				
				// get pivot point
				
				if (pivset) {
					float px =(ev.getX(0) + ev.getX(1)) / 2;
					float py =(ev.getY(0) + ev.getY(1)) / 2;

		
					
					float[] src=new float[2];
					float[] dst=new float[2];

					src[0]=px;src[1]=py;

					// Mapped through the current inverse, so the pivot is the bitmap point now
					// under the fingers' midpoint.
					invertMatrix.mapPoints(dst,src);
					pix=dst[0];
					piy=dst[1];
					// The new pivot keeps its screen point, so the sticker does not move when the
					// pivot changes.
					mPosX=px-pix;
					mPosY=py-piy;
					
					pivset=false;
				}




				
				double deltax =  (ev.getX(1) - ev.getX(0));
				double deltay = (ev.getY(1) - ev.getY(0));
				if (angleset) {
					// Finger-to-finger angle at the start of the two-finger phase; later moves
					// rotate by the difference from it.
					startAngle = (float) (Math.atan2(deltay, deltax) * 180.0 / Math.PI);
					angleset=false;
				}
				
				double degrees = (Math.atan2(deltay, deltax) * 180.0 / Math.PI);
				float deangle = (float) (degrees - startAngle);
				// Example: startAngle 30 and a current 75 degrees with lastangle 10 give angle 55.
				angle = lastangle + deangle;
				
				
				
			}

			
			// The first move of a new sticker only marks it initialised, since the last touch
			// point is still unseeded at zero and the delta would be a jump.
			if(initialed){
				mPosX += dx;
				mPosY += dy;
			}else {
				initialed=true;
			}

			
			

			mLastTouchX = x;
			mLastTouchY = y;
			}
			break;

		}
		

		}
		
		
		// A bitmap point is rotated and zoomed about pix, piy and then shifted by mPosX, mPosY.
		matrix.reset();
		matrix.setTranslate(mPosX, mPosY);
		
	
		matrix.preScale(mScaleFactor, mScaleFactor, pix, piy);
		matrix.preRotate(angle, pix, piy);
		
		
	
		
		
		matrix.invert(invertMatrix);
		

	}
	
	private float startAngle;

	
	
	
	/**
	 * Adds dscale to scale and resets matrix to a bare rotation by angle about the origin;
	 * position, zoom and pivot are not applied here.
	 */
	public void setMatrix(float[] dmPos, float[] piv, float dangle, float dscale) {
		this.scale += dscale;
		matrix.reset();
		matrix.preRotate(angle);

		matrix.invert(invertMatrix);
	}


	/**
	 * Inverts matrix followed by the same icon scale Draw uses, landing the touch in icon space
	 * where closeArea holds the icon centred on the origin; false whenever the close icon is
	 * disabled.
	 */
	public boolean isDeleteArea(float x, float y) {
		float[] dst=new float[2];
		float[] src={x,y};
		Matrix iconMatrix=new Matrix(matrix);
		Matrix iconScale=new Matrix();
		Matrix iconInvert=new Matrix();
		iconScale.setScale((bitmapRatio)/mScaleFactor,(bitmapRatio)/mScaleFactor);
		iconMatrix.preConcat(iconScale);
		iconMatrix.invert(iconInvert);
		iconInvert.mapPoints(dst,src);
		return (closeArea.contains(dst[0], dst[1])&&closeEnable);

	}

	public float[] getInitialValue() {
		float[] initial={mPosX,mPosY,angle,mScaleFactor,pix,piy};
		return initial;
	}

	/**
	 * Mirror mode negates the angle and rewrites x and pivot x against screenWidth: screenWidth
	 * 720, width 200, mPosX 100 and mScaleFactor 2 give (720 - 200 - 100) / 2 = 210.
	 */
	public float[] getInitialValue(boolean mirror) {
		float[] initial=null;
		if (mirror) {
			initial=new float[]{(screenWidth-width-mPosX)/mScaleFactor,mPosY,-angle,mScaleFactor,(screenWidth-width-pix)/mScaleFactor,piy};
		}else {
			initial=new float[]{mPosX,mPosY,angle,mScaleFactor,pix,piy};
		}
		return initial;
	}

	public void initialPosition(float[] mPos, float angle, float scale,
			float[] piv) {
		
		this.mPosX=mPos[0];
		this.mPosY=mPos[1];
		this.angle=angle;
		this.mScaleFactor=scale;
		this.pix=piv[0];
		this.piy=piv[1];
		// These flags make the next gesture pick a fresh pivot, start angle and touch point
		// instead of using stale ones; syncing the last values keeps ACTION_DOWN from reverting
		// the restored pose.
		pivset=true;
		this.initialed=true;
		this.move=true;
		angleset=true;
		lastangle=this.angle;
		lastScaleFactor=mScaleFactor;
		
		matrix.reset();
		matrix.setTranslate(mPosX, mPosY);
		
		
		matrix.preScale(mScaleFactor, mScaleFactor, pix, piy);
		matrix.preRotate(this.angle, pix, piy);
		
		
		
		
		matrix.invert(invertMatrix);
		
	}
	
	
	/**
	 * initial needs at least 6 entries, in the order of getInitialValue.
	 */
	public void initialPosition(float[] initial) {
		
		this.mPosX=initial[0];
		this.mPosY=initial[1];
		this.angle=initial[2];
		this.mScaleFactor=initial[3];
		this.pix=initial[4];
		this.piy=initial[5];
		
		pivset=true;
		this.initialed=true;
		this.move=true;
		angleset=true;
		lastangle=this.angle;
		lastScaleFactor=mScaleFactor;
		
		// Same composition as addMove, so values from getInitialValue restore the same matrix.
		matrix.reset();
		matrix.setTranslate(mPosX, mPosY);
		
		
		matrix.preScale(mScaleFactor, mScaleFactor, pix, piy);
		matrix.preRotate(this.angle, pix, piy);
		
		
		
		
		matrix.invert(invertMatrix);
		
	}

}
