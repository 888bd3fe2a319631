/*
 * Shows a bitmap decoded from a file path on a transparent SurfaceView, tinted through a colour
 * matrix built from brightness, contrast, hue and saturation, and moved, pinch-scaled and rotated
 * with one or two fingers. Each colour setter and each touch event rebuilds the filter and redraws
 * on the calling thread through Render. A background thread waits for the surface to become valid,
 * draws once, then ends; onResume starts a new one. holder, paint and matrix are static, so all
 * instances share them.
 */
package com.garrivio.brandcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class presentCameraColorEditor extends SurfaceView implements
        Runnable {

    float myx, myy, pix, piy;
    static double angleLast;
    public static boolean move = true;
    GARRIVIO_Method garrivioMethod;
    Matrix m;
    float angleMem, anglelast;
    Context context;
    static SurfaceHolder holder;
    static Paint paint;
    static float colorDegreesRotate = 2f;
    static int present = 0;
    static int calibrate = 0;
    /**
     * Static; cleared by run() after its single draw.
     */
    public static boolean isRunning = true;
    public static boolean start = true;
    static Matrix matrix;
    RectF original_drawable, bitmapRect;
    Paint outlinePaint, iconPaint;
    static boolean touch = false;


    private float mLastTouchX;
    private float mLastTouchY;
    private float mPosX;
    private float mPosY;
    private ScaleGestureDetector mScaleDetector;


    float x = 0;
    int y = 0;
    boolean fin = true;




    private final int width = 0, height = 0;
    /**
     * Rebuilt from position, scale and angle on every draw.
     */
    private Matrix transform = new Matrix();
    /**
     * Set to the view centre on the first draw.
     */
    private Vector2D position = new Vector2D();
    private float scale = 1f;
    /**
     * Kept in radians; converted to degrees only in drawCanvas.
     */
    private float angle = 0f;
    /**
     * Supplies the current and previous pointer positions and deltas used in onTouchEvent.
     */
    private TouchManager touchManager = new TouchManager(2);
    private boolean isInitialized = false;
    private Vector2D vca = null, vcb = null;
    private Vector2D vpa = null, vpb = null;
    double deltaX;
    double deltaY;
    double angletouch;
    boolean test = true;


    boolean pivotFirst = true;


    private float pictureScale = 1f;

    Thread thread = null;


    private String file;
    private Bitmap bitmap;

    private Map<String, Float> params = new HashMap<String, Float>();

    boolean angleset = true;

    private static final int INVALID_POINTER_ID = -1;

    private int mActivePointerId = INVALID_POINTER_ID;

    private float mScaleFactor = 1.f;

    /**
     * Contrast and saturation are stored divided by 50 and their getters multiply back; brightness
     * is stored raw and centred on 50. For example, setContrast(50) stores 1, leaving colours
     * unscaled.
     */
    private float saturation = 1;
    private float hue = 50;
    private final int contrastConstant = 50;
    private float brightness = contrastConstant;
    private float contrast = 1;

    /**
     * Radians to degrees: π becomes 180.
     */
    private static float getDegreesFromRadians(float angle) {
        return (float) (angle * 180f / Math.PI);
    }

    public presentCameraColorEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector's factor goes into mScaleFactor, while the drawn size comes from scale.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix = new Matrix();
        garrivioMethod = new GARRIVIO_Method(context);

        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Started before setFile, so its first draw can happen with no bitmap.
        thread = new Thread(this);
        thread.start();
        setPaint();
        setEffect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        mScaleDetector.onTouchEvent(ev);

        try {
            touchManager.update(ev);

            // one finger dragging
            if (touchManager.getPressCount() == 1) {
                vca = touchManager.getPoint(0);
                vpa = touchManager.getPreviousPoint(0);
                position.add(touchManager.moveDelta(0));
            } // two finger scale and rotate
            else if (touchManager.getPressCount() == 2) {
                // With two fingers, pointer 0 still drags the image while the pair also scales and
                // rotates it.
                position.add(touchManager.moveDelta(0));

                vca = touchManager.getPoint(0);
                vpa = touchManager.getPreviousPoint(0);
                vcb = touchManager.getPoint(1);
                vpb = touchManager.getPreviousPoint(1);

                /** SCALING **/
                // get the previous vector off each finger
                // next, get the current vector off each finger
                // scaling is finger pinching and spreading
                Vector2D current = touchManager.getVector(0, 1);
                Vector2D previous = touchManager.getPreviousVector(0, 1);
                float currentDistance = current.getLength();
                float previousDistance = previous.getLength();
                // Skips the division when the previous finger distance was zero. A distance going
                // from 100 to 150 multiplies scale by 1.5.
                if (previousDistance != 0) {
                    scale *= (currentDistance / previousDistance);
                }

                /** ROTATING **/
                angle -= Vector2D.getSignedAngleBetween(current, previous);
            }

            Render();
            this.invalidate();


        } catch (Throwable ex) {

        }
        // Any Throwable in the gesture code is swallowed, and true keeps later events of the
        // gesture coming.
        return true;
    }

    private void setPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Spins until the surface is valid, draws once, then clears the flag to end the thread.
     */
    public void run() {

        while (isRunning) {
            if (holder.getSurface().isValid()) {
                drawCanvas();
                isRunning = false;
            }
        }
    }

    /**
     * Needed after run() has ended, since a thread cannot be restarted.
     */
    public void onResume() {
        isRunning = true;
        thread = new Thread(this);
        thread.start();
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
        this.bitmap = BitmapFactory.decodeFile(file);



        // Portrait bitmaps only scale the shared matrix; landscape ones also get a translation and
        // a 90-degree rotation about (pix, piy).
        if (bitmap.getHeight() > bitmap.getWidth()) {

            mScaleFactor = 0f / bitmap.getWidth();
            matrix.setScale(mScaleFactor, mScaleFactor, 0, 0);

        } else {

            mScaleFactor = 0f / bitmap.getHeight();
            angleMem = 90;
            mLastTouchX = 0;
            mPosX = 0;
            matrix.setTranslate(mPosX, mPosY);
            matrix.preRotate(angleMem + angle, pix, piy);
            matrix.preScale(mScaleFactor, mScaleFactor, pix, piy);
        }
        bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(20);

    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * Each colour setter redraws at once with the new filter.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        Render();
    }

    public float getContrast() {
        return contrast * contrastConstant;
    }

    /**
     * For example, setContrast(75) stores 1.5 and getContrast() returns 75 again.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast / contrastConstant;
        Render();
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
        Render();
    }

    public float getSaturation() {
        return saturation * contrastConstant;
    }

    /**
     * Stored divided by 50: 0 gives greyscale and 50 gives 1, unchanged saturation.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation / contrastConstant;
        Render();
    }

    private void Render() {

        // The filter must be rebuilt before drawing, or the canvas shows the old values.
        setEffect();
        drawCanvas();

    }


    private void drawCanvas() {
        // The first draw centres the image using the view size; before layout that size is 0.
        if (!isInitialized) {
            int w = getWidth();
            int h = getHeight();
            position.set(w / 2, h / 2);
            isInitialized = true;
        }
        // The bitmap is rotated about its top-left corner, scaled, then moved so that corner sits
        // at position.
        transform.reset();
        transform.postTranslate(0, 0);
        transform.postRotate(getDegreesFromRadians(angle));
        transform.postScale(scale, scale);
        transform.postTranslate(position.getX(), position.getY());

        Canvas canvas = holder.lockCanvas();

        // clear the screen
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (bitmap != null) {

            canvas.drawBitmap(bitmap, transform, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }



    /**
     * Builds one ColorMatrix from the four colour values and puts it on the shared paint used by
     * drawCanvas.
     */
    private void setEffect() {

        ColorMatrix cm = new ColorMatrix();
        ColorMatrix sat = new ColorMatrix();
        ColorMatrix hueColor = new ColorMatrix();
        ColorMatrix result = new ColorMatrix();
        ColorMatrix result2 = new ColorMatrix();

        //setbrightness
        float realbrightness = brightness - contrastConstant ;
        // Each RGB channel is multiplied by contrast and offset by brightness minus 50; brightness
        // 70 adds 20 to every channel.
        cm.set(new float[] { contrast, 0, 0, 0, realbrightness, 0, contrast, 0,
                0, realbrightness, 0, 0, contrast, 0, realbrightness, 0, 0, 0, 1,
                0 });

        //setHue
        float realhue = ( (hue - contrastConstant) /(2 * contrastConstant))*15;
        // Maps hue 0..100 to -7.5..7.5 degrees; the default 50 gives 0.
        hueColor.setRotate(0,realhue );
        hueColor.setRotate(1,realhue );
        hueColor.setRotate(2,realhue );

        //setSaturation
        sat.setSaturation(saturation);


        // setConcat(a, b) computes a times b, so on each pixel b acts first: hue, then saturation,
        // then brightness and contrast.
        result.setConcat(cm,sat);
        result2.setConcat(result,hueColor);

        paint.setColorFilter(new ColorMatrixColorFilter(result2));
    }

    /**
     * Later draws skip drawBitmap until setFile decodes a bitmap again.
     */
    public void onPause() {

        bitmap = null;

    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (move) {
                mScaleFactor *= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(0.1f,
                        Math.min(mScaleFactor, 5.0f));
            }
            invalidate();
            return true;
        }
    }




}
