/*
 * Reads every AppPreferenceManager setting on fresh preferences to check its default, then saves a
 * changed value for each one and reads them all back. Robolectric gives each test a new
 * application with empty shared preferences, so the defaults checked first are the ones a fresh
 * install sees. The settings cover a sound volume, a vibrate flag, a do-not-show value kept as a
 * long, the change-space and timeout flags, an agreement flag and a push token. The push token
 * defaults to NULL_STR_VALUE instead of null.
 */
package peltara.icraft.android.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceManagerTest {

	@Test
	public void eachSettingHasItsDefaultThenReadsBackWhatWasSaved() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(3, AppPreferenceManager.getSoundVolume(ctx));
		assertTrue(AppPreferenceManager.getCheckVibrate(ctx));
		assertEquals(0, AppPreferenceManager.getDoNotShowingToday(ctx));
		assertFalse(AppPreferenceManager.getReadResultChangeSpace(ctx));
		assertFalse(AppPreferenceManager.getTimeoutFlag(ctx));
		assertFalse(AppPreferenceManager.getAuthAgreementPass(ctx));
		assertEquals(AppPreferenceManager.NULL_STR_VALUE, AppPreferenceManager.getUniquePushtokenValue(ctx));

		// Each value differs from its default, so a setter that did not write would fail the
		// read-back below.
		AppPreferenceManager.setSoundPrefs(ctx, 7);
		AppPreferenceManager.setVibratePrefs(ctx, false);
		AppPreferenceManager.setDoNotShowingToday(ctx, 20261219L);
		AppPreferenceManager.setReadResultChangeSpace(ctx, true);
		AppPreferenceManager.setTimeoutFlag(ctx, true);
		AppPreferenceManager.setAuthAgreementPass(ctx, true);
		AppPreferenceManager.setUniquePushtokenValue(ctx, "token");

		assertEquals(7, AppPreferenceManager.getSoundVolume(ctx));
		assertFalse(AppPreferenceManager.getCheckVibrate(ctx));
		assertEquals(20261219L, AppPreferenceManager.getDoNotShowingToday(ctx));
		assertTrue(AppPreferenceManager.getReadResultChangeSpace(ctx));
		assertTrue(AppPreferenceManager.getTimeoutFlag(ctx));
		assertTrue(AppPreferenceManager.getAuthAgreementPass(ctx));
		assertEquals("token", AppPreferenceManager.getUniquePushtokenValue(ctx));
	}
}
