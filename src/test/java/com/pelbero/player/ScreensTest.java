/*
 * Drives the app's small screens under Robolectric, each opened with an intent or with values
 * committed to the shared preferences first. It then checks the texts those screens fill and the
 * intent that a button click starts. Texts are read through the text helper, and started intents
 * through Host.started, which the premium check expects to be null when a click starts nothing.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

/** The smaller screens that the checks, the settings, the crown and the channels open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Casts the found view to TextView and copies its text into a String. An id that is missing or
	 * not a TextView fails the test with an exception instead of an assertion.
	 */
	private static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	@Test
	public void theRefusalScreenTellsWhyAndItsButtonClosesTheApp() {
		// Only whether the messages differ is checked, never their wording: t set to p1 and to p4
		// must show one text and bad another, so both wordings can change while they stay
		// distinct.
		VpnActivity blocked = Host.open(VpnActivity.class, new Intent().putExtra("t", "p1"));
		VpnActivity untrusted = Host.open(VpnActivity.class, new Intent().putExtra("t", "bad"));
		assertNotEquals(text(blocked, R.id.textview1), text(untrusted, R.id.textview1));
		assertEquals(text(blocked, R.id.textview1), text(Host.open(VpnActivity.class, new Intent().putExtra("t", "p4")), R.id.textview1));
		// The button on the screen for the untrusted case must finish the activity itself.
		untrusted.findViewById(R.id.button1).performClick();
		assertTrue(untrusted.isFinishing());
	}

	@Test
	public void theUpdateAndStoppedScreensShowTheServersMessage() {
		// The key "ver new" holds a space and must match the screen's key exactly. The second text
		// is only checked to end with 3.2, so any label may come before it.
		UpdateActivity update = Host.open(UpdateActivity.class, new Intent().putExtra("msg", "a new version")
				.putExtra("link", "http://127.0.0.1:9/app").putExtra("ver new", "3.2"));
		assertEquals("a new version", text(update, R.id.textview1));
		assertTrue(text(update, R.id.textview2).endsWith("3.2"));
		// The download button must start an ACTION_VIEW intent whose data is exactly the link
		// extra, with no change.
		update.findViewById(R.id.button1).performClick();
		Intent download = Host.started(update);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:9/app", download.getDataString());
		assertEquals("paused", text(Host.open(StopedActivity.class, new Intent().putExtra("msg", "paused")), R.id.textview1));
	}

	@Test
	public void theAccountShowsTheStoredSubscriptionAndPremiumStoresACodeForTheStartToCheck() {
		// The account screen reads these values from preferences, not from its intent, so they are
		// committed synchronously before it opens. Each row past the first is checked only by its
		// ending, leaving room for a label.
		Host.prefs().edit().putString("cfpname", "Ali").putString("cfpstate", "on").putString("cfpstart", "2026-01-01")
				.putString("cfpend", "2027-01-01").putString("cfpacode", "A1").commit();
		AccountActivity account = Host.open(AccountActivity.class, new Intent());
		assertEquals("Ali", text(account, R.id.textview1));
		assertTrue(text(account, R.id.textview2).endsWith("on"));
		assertTrue(text(account, R.id.textview3).endsWith("2026-01-01"));
		assertTrue(text(account, R.id.textview4).endsWith("2027-01-01"));
		assertTrue(text(account, R.id.textview5).endsWith("A1"));

		PremiumActivity premium = Host.open(PremiumActivity.class, new Intent());
		// A first click with the field still empty must start nothing. The second click, after "
		// CODE-7 " is typed, must store CODE-7 trimmed under code, start SplahActivity and finish.
		premium.findViewById(R.id.button1).performClick();
		assertNull(Host.started(premium));
		((EditText) premium.findViewById(R.id.edittext1)).setText(" CODE-7 ");
		premium.findViewById(R.id.button1).performClick();
		assertEquals("CODE-7", Host.prefs().getString("code", ""));
		Intent start = Host.started(premium);
		assertEquals(SplahActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(premium.isFinishing());
		// Opening the start screen with that same intent finishes it at once here, as StartTest
		// also expects.
		assertTrue(Host.open(SplahActivity.class, start).isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndLeaguesItsTitle() {
		Host.prefs().edit().putString("ver", "3.1").commit();
		assertTrue(text(Host.open(AboutActivity.class, new Intent()), R.id.textview2).endsWith("3.1"));
		// The league screen's title is fixed text and needs no preferences or extras.
		assertEquals("الدوريات", text(Host.open(LeagueActivity.class, new Intent()), R.id.textview1));
	}

	@Test
	public void theWebScreensOpenTheChannelsFirstLinkWithItsAgentAndReferer() {
		Intent channel = new Intent().putExtra("url1", "http://127.0.0.1:9/page").putExtra("useragent1", "TVAgent")
				.putExtra("referer1", "http://ref.example/").putExtra("title", "Web channel");
		// The wildcard bound proves WebplayerActivity is a WebviewerActivity, so one loop checks
		// both classes against the same expectations.
		for (Class<? extends WebviewerActivity> screen : Arrays.asList(WebplayerActivity.class, WebviewerActivity.class)) {
			// The copy constructor gives each screen its own intent, so one screen's changes to
			// its extras cannot reach the next.
			WebviewerActivity web = Host.open(screen, new Intent(channel));
			WebView view = web.findViewById(R.id.webview1);
			ShadowWebView shadow = shadowOf(view);
			assertEquals("http://127.0.0.1:9/page", shadow.getLastLoadedUrl());
			// The referer goes out as an extra HTTP header on the load, while the agent is set on
			// the WebView settings instead.
			assertEquals("http://ref.example/", shadow.getLastAdditionalHttpHeaders().get("Referer"));
			assertEquals("TVAgent", view.getSettings().getUserAgentString());
			assertEquals("Web channel", text(web, R.id.textview1));
		}
	}
}
