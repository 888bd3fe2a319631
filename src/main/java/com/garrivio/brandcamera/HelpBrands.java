package com.garrivio.brandcamera;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class HelpBrands {
	/**
	 * When isOn, shows v, then hides it after about 3 seconds. Otherwise hides it at once. Always
	 * returns false.
	 */
	public static boolean showHelp(final View v, final Activity activity,
			final boolean isOn) {
		if (isOn) {
			v.setVisibility(View.VISIBLE);

			Animation anim = new AlphaAnimation(1.0f, 0.0f);// to change
																	// visibility
																	// from
																	// visible

			anim.setInterpolator(new AccelerateInterpolator()); // to
																			// make
																			// gradual
																			// acceleration
			anim.setStartOffset(1000); // start time
			anim.setDuration(1000); // duration - one second

			// false means each child animation keeps its own interpolator.
			final AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(anim);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Sleeps off the UI thread; view changes are posted back with
						// runOnUiThread.
						Thread.sleep(3000);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								v.setAnimation(animation);
								v.setVisibility(View.GONE);
							}
						});
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			});
			thread.start();
		} else {
			v.setVisibility(View.GONE);
		}
		return false;
	}
}
