/*
 * Checks the settings screen. Two switches mirror the full and bg_play preferences as the strings
 * 1 and 0, and the rows and icons open either a URL read from preferences or another screen. The
 * update row appears and forwards the stored update message only when update is 1.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SettingsActivity: two switches kept in prefs, and the links and screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void theSwitchesAndTheirRowsWriteFullScreenAndBackgroundPlay() {
		// Both flags start at 1, so both switches open checked. The version label must show v
		// before the stored ver.
		Host.prefs().edit().putString("full", "1").putString("bg_play", "1").putString("ver", "3.1").commit();
		SettingsActivity settings = Host.open(SettingsActivity.class, new Intent());
		SwitchCompat full = settings.findViewById(R.id.ons);
		SwitchCompat background = settings.findViewById(R.id.sw_bg_play);
		assertTrue(full.isChecked());
		assertTrue(background.isChecked());
		assertEquals("v3.1", ((TextView) settings.findViewById(R.id.textview9)).getText().toString());
		// Clicking the whole row toggles full to 0, and clicking the switch itself writes 1 back.
		// Both paths must keep the preference in step with the switch.
		settings.findViewById(R.id.linear17).performClick();
		assertEquals("0", Host.prefs().getString("full", ""));
		full.performClick();
		assertEquals("1", Host.prefs().getString("full", ""));
		settings.findViewById(R.id.linear_bg_play).performClick();
		assertFalse(background.isChecked());
		assertEquals("0", Host.prefs().getString("bg_play", ""));
		background.performClick();
		assertEquals("1", Host.prefs().getString("bg_play", ""));
	}

	/**
	 * Clicks a view and names what it started: the class for an explicit intent, the data URL
	 * otherwise. One helper thus covers both screens and links. A click that starts nothing fails
	 * here with a NullPointerException.
	 */
	private static String opened(SettingsActivity settings, int view) {
		settings.findViewById(view).performClick();
		Intent next = Host.started(settings);
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void theRowsAndIconsOpenTheirLinksAndScreens() {
		// Each social URL is distinct so a swapped icon shows up as a mismatch. update set to 1
		// with msg, link and ver new feeds the update row checked at the end.
		Host.prefs().edit().putString("web", "http://127.0.0.1:9/web").putString("x", "http://127.0.0.1:9/x")
				.putString("tiktok", "http://127.0.0.1:9/tiktok").putString("ig", "http://127.0.0.1:9/ig")
				.putString("tele", "http://127.0.0.1:9/tele").putString("face", "http://127.0.0.1:9/face")
				.putString("youtube", "http://127.0.0.1:9/youtube").putString("update", "1").putString("msg", "new")
				.putString("link", "http://127.0.0.1:9/app").putString("ver new", "3.2").commit();
		SettingsActivity settings = Host.open(SettingsActivity.class, new Intent());
		assertEquals("http://127.0.0.1:9/web", opened(settings, R.id.linear27));
		assertEquals("http://127.0.0.1:9/x", opened(settings, R.id.imageview4));
		assertEquals("http://127.0.0.1:9/tiktok", opened(settings, R.id.imageview5));
		assertEquals("http://127.0.0.1:9/ig", opened(settings, R.id.imageview6));
		assertEquals("http://127.0.0.1:9/tele", opened(settings, R.id.imageview8));
		assertEquals("http://127.0.0.1:9/face", opened(settings, R.id.imageview7));
		assertEquals("http://127.0.0.1:9/youtube", opened(settings, R.id.imageview2));
		// The support button's URL is fixed in code, not read from preferences, and it also shows
		// a toast.
		assertEquals("https://t.me/example_helpdesk", opened(settings, R.id.button6));
		assertEquals("يتم توجيهك إلى بوت فريق الدعم", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.linear_external_play).performClick();
		Intent link = Host.started(settings);
		assertEquals(GetlinkActivity.class.getName(), link.getComponent().getClassName());
		// op is passed as the string 1, so reading it as an int extra would fail.
		assertEquals("1", link.getStringExtra("op"));
		assertEquals(AboutActivity.class.getName(), opened(settings, R.id.button4));

		// The row is visible only because update was committed as 1 before the screen opened.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.linear26).getVisibility());
		settings.findViewById(R.id.linear26).performClick();
		Intent update = Host.started(settings);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("new", update.getStringExtra("msg"));
		assertEquals("http://127.0.0.1:9/app", update.getStringExtra("link"));
		assertEquals("3.2", update.getStringExtra("ver new"));
	}
}
