package com.garrivio.brandcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

/**
 * Stand-ins for the parts of a phone Robolectric leaves out, used by the e-card tests: a display
 * behind every SurfaceView (a surface, valid while the view is attached to a window, whose canvas
 * draws into a screen-sized bitmap; the host's holder has no surface at all) and a camera sensor that hands takePicture a real JPEG
 * (the host's camera hands an empty one) and that another app can hold, so that it does not open.
 */
public final class EcardHost {
	private EcardHost() {
	}

	@Implements(SurfaceView.class)
	public static class Display extends ShadowSurfaceView {
		@RealObject
		private SurfaceView view;
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface() {
				@Override
				public boolean isValid() {
					return view.isAttachedToWindow();
				}
			};

			@Override
			public Surface getSurface() {
				return surface;
			}

			@Override
			public Canvas lockCanvas() {
				DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				return new Canvas(Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888));
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(Camera.class)
	public static class Sensor extends ShadowCamera {
		static byte[] picture;
		static boolean heldElsewhere;

		@Implementation
		protected static Camera open(int cameraId) {
			if (heldElsewhere)
				throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(picture, null);
		}
	}

	/** A JPEG of one colour, as a camera or the gallery would hand it. */
	static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}
}
