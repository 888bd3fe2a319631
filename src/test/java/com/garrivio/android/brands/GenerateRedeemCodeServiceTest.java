/*
 * Tests of the redeem-code service against the stub server, with the phone's device ID and network
 * country set through the telephony shadow. The first test checks that MainActivity starts the
 * service while no code is stored, that the server's reply stores an eight-character uppercase hex
 * code, and that once a code is stored neither screen starts the service again. The second checks
 * that an empty country leaves no code stored.
 */
package com.garrivio.android.brands;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garrivio.android.brands.preferences.RedeemCodePreferences;
import com.garrivio.android.brands.service.GenerateRedeemCodeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenerateRedeemCodeServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startStubServer();
	}

	private static Intent redeemStarted(Activity activity) {
		// Pops started services until the redeem service turns up, discarding the others. Null
		// means it was not started.
		for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; )
			if (service.getComponent().getClassName().equals(GenerateRedeemCodeService.class.getName()))
				return service;
		return null;
	}

	private static void phone(String imei, String country) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setNetworkCountryIso(country);
	}

	@Test
	public void menuStartsServiceWhichStoresCodeFromServerThenNeverAgain() throws Exception {
		phone("356938035643809", "th");
		RedeemCodePreferences prefs = new RedeemCodePreferences(RuntimeEnvironment.getApplication());
		Intent started = redeemStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Robolectric only records started services, so the test builds the service from
		// MainActivity's intent and starts it itself.
		Robolectric.buildService(GenerateRedeemCodeService.class, started).create().startCommand(0, 1);
		TestSupport.idleUntil(() -> prefs.getRedeemCode() != null, 20000);
		assertTrue(prefs.getRedeemCode().matches("[0-9A-F]{8}"));

		// With a code stored, neither screen starts the service again.
		assertNull(redeemStarted(Robolectric.buildActivity(MainActivity.class).setup().get()));
		assertNull(redeemStarted(Robolectric.buildActivity(FirstTimeDownloadActivity.class).setup().get()));
	}

	@Test
	public void missingFieldGivesNoCode() throws Exception {
		phone("356938035643810", "");
		RedeemCodePreferences prefs = new RedeemCodePreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildService(GenerateRedeemCodeService.class).create().startCommand(0, 1);
		// the service's request thread ends after the answer is handed to the main looper
		TestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(GenerateRedeemCodeService.class.getName())), 20000);
		// An idle with an already-true condition and no wait is relied on to let the main looper
		// handle the posted reply before the assert.
		TestSupport.idleUntil(() -> true, 0);
		assertNull(prefs.getRedeemCode());
	}
}
