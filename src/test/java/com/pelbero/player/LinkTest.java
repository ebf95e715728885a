/*
 * Drives the link entry screen under Robolectric and checks what it starts and what it shows. Each
 * test binds the playback service, opens a fresh GetlinkActivity and ends players afterwards.
 * Playback tests serve a small HLS stream from LocalServer and type its address. They click play,
 * take the captured intent, open PlayerActivity with it by hand, and wait for the server to see
 * segment requests. The other tests click views found by id and check toasts, dialogs, visibility
 * and field text.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The link screen (GetlinkActivity): a link typed or pasted there plays in PlayerActivity. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	/**
	 * Recreated for each test by openLinkScreen. Every helper and test reaches the screen's views
	 * through it.
	 */
	private GetlinkActivity getlink;

	@Before
	public void openLinkScreen() {
		// The playback service is bound before any activity opens, in the same order PlayerTest's
		// setup uses.
		Host.bindPlaybackService();
		getlink = Host.open(GetlinkActivity.class, new Intent());
	}

	@After
	public void tearDown() {
		// Runs after every test, including the ones that opened PlayerActivity and left a Media3
		// player running.
		Host.endPlayers();
	}

	/**
	 * Sets a field's text directly and skips the on-screen keyboard. field is an R.id view id, and
	 * text replaces whatever the field held.
	 */
	private void type(int field, String text) {
		((EditText) getlink.findViewById(field)).setText(text);
	}

	/**
	 * The header fields are filled only after button2, the advanced toggle, is clicked, as
	 * theAdvancedButtonShowsAndHidesTheHeaderFields shows it revealing them. All four headers must
	 * reach the first playlist request.
	 */
	@Test
	public void aTypedLinkPlaysWithItsHeaders() throws Exception {
		try (LocalServer server = new LocalServer()) {
			type(R.id.edittext1, server.stream("/manual"));
			getlink.findViewById(R.id.button2).performClick();
			type(R.id.edittext12, "RemoAgent/1");
			type(R.id.edittext8, "http://ref.example/");
			type(R.id.edittext10, "http://origin.example");
			type(R.id.edittext11, "session=42");
			getlink.findViewById(R.id.button1).performClick();
			// The started intent is only recorded and not run. The test checks that it targets
			// PlayerActivity, then opens that activity itself with the same intent.
			Intent next = Host.started(getlink);
			assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());

			PlayerActivity player = Host.open(PlayerActivity.class, next);
			// A segment request can only follow a fetched playlist. Once one arrives, the index
			// request read at position 0 exists, and the headers can be checked on it.
			assertTrue(Host.waitFor(() -> !server.requestsTo("/manual/seg").isEmpty()));
			LocalServer.Request request = server.requestsTo("/manual/index.m3u8").get(0);
			assertEquals("RemoAgent/1", request.headers.getFirst("User-Agent"));
			assertEquals("http://ref.example/", request.headers.getFirst("Referer"));
			assertEquals("http://origin.example", request.headers.getFirst("Origin"));
			assertEquals("session=42", request.headers.getFirst("Cookie"));
			Player exo = ((PlayerView) player.findViewById(R.id.playerView)).getPlayer();
			// READY together with playWhenReady true means playback begins without any tap.
			assertTrue(Host.waitFor(() -> exo.getPlaybackState() == Player.STATE_READY));
			assertTrue(exo.getPlayWhenReady());
		}
	}

	/**
	 * A key pair in edittext9 with switch1 on makes the intent carry scheme clearkey.
	 * LocalServer's segments are plain, unencrypted TS, so a segment request shows only that the
	 * clear-key path still loads the stream.
	 */
	@Test
	public void aClearKeyLinkPlaysThroughTheClearKeyPath() throws Exception {
		try (LocalServer server = new LocalServer()) {
			type(R.id.edittext1, server.stream("/drm"));
			type(R.id.edittext9, "00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100");
			((Switch) getlink.findViewById(R.id.switch1)).setChecked(true);
			getlink.findViewById(R.id.button1).performClick();
			Intent next = Host.started(getlink);
			assertEquals("clearkey", next.getStringExtra("scheme"));
			Host.open(PlayerActivity.class, next);
			assertTrue(Host.waitFor(() -> !server.requestsTo("/drm/seg").isEmpty()));
		}
	}

	/**
	 * Three ways of submitting are checked: Done on the link field, Done on the agent field, and
	 * key_enter on the on-screen keyboard while the link field has focus. Each one must start the
	 * player again. Port 9 needs no server because only the intent is checked.
	 */
	@Test
	public void enterInTheLinkOrAgentFieldOrOnTheKeyboardPlaysTheLink() {
		type(R.id.edittext1, "http://127.0.0.1:9/live.m3u8");
		((EditText) getlink.findViewById(R.id.edittext1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(PlayerActivity.class.getName(), Host.started(getlink).getComponent().getClassName());
		((EditText) getlink.findViewById(R.id.edittext12)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(PlayerActivity.class.getName(), Host.started(getlink).getComponent().getClassName());
		getlink.findViewById(R.id.edittext1).requestFocus();
		getlink.findViewById(R.id.key_enter).performClick();
		assertEquals(PlayerActivity.class.getName(), Host.started(getlink).getComponent().getClassName());
	}

	/**
	 * Three rejections in turn. Text without http gives one toast. An empty field gives no toast
	 * at all, which is why the toasts are reset before it. A well-formed link with the active
	 * network set to null gives the no-connection toast. The final assertNull shows none of the
	 * three started an activity.
	 */
	@Test
	public void aLinkWithoutHttpAnEmptyFieldAndNoNetworkStartNothing() {
		type(R.id.edittext1, "not a link");
		getlink.findViewById(R.id.button1).performClick();
		assertEquals("الرابط غير صالح", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(R.id.edittext1, "");
		getlink.findViewById(R.id.button1).performClick();
		assertNull(ShadowToast.getLatestToast());
		ConnectivityManager connectivity = (ConnectivityManager) getlink.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(R.id.edittext1, "http://127.0.0.1:9/live.m3u8");
		getlink.findViewById(R.id.button1).performClick();
		assertEquals("لا يوجد إتصال بالإنترنت", ShadowToast.getTextOfLatestToast());
		assertNull(Host.started(getlink));
	}

	/**
	 * The wait dialog comes from opening the screen in setup, so the test clicks nothing. It only
	 * waits until the latest dialog stops showing and then checks the network-problem toast.
	 */
	@Test
	public void withNoAnswerFromTheTrustCheckTheWaitDialogGoesAndSaysSo() {
		// The check's fixed address does not resolve here, as with no network.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("حدثت مشكلة، يرجى التحقق من الشبكة.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheLinkScreenEndsItsTimer() {
		// Host opens and leaves its own GetlinkActivity here, so this test does not use getlink.
		assertTrue(Host.timersEndWhenLeaving(GetlinkActivity.class, new Intent()));
	}

	@Test
	public void pasteFillsTheLinkAndAnEmptyClipboardSaysSo() {
		// imageview5 is the paste button. With an empty clipboard it only toasts; with a
		// plain-text clip it copies the text unchanged into edittext1.
		getlink.findViewById(R.id.imageview5).performClick();
		assertEquals("الحافظة فارغة", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) getlink.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://127.0.0.1:9/pasted.m3u8"));
		getlink.findViewById(R.id.imageview5).performClick();
		assertEquals("http://127.0.0.1:9/pasted.m3u8", ((EditText) getlink.findViewById(R.id.edittext1)).getText().toString());
	}

	@Test
	public void theAdvancedButtonShowsAndHidesTheHeaderFields() {
		// Each click flips the adv section between VISIBLE and GONE and swaps the button's label,
		// so two clicks return it to where it started.
		Button advanced = getlink.findViewById(R.id.button2);
		advanced.performClick();
		assertEquals(View.VISIBLE, getlink.findViewById(R.id.adv).getVisibility());
		assertEquals("بسيط", advanced.getText().toString());
		advanced.performClick();
		assertEquals(View.GONE, getlink.findViewById(R.id.adv).getVisibility());
		assertEquals("متقدم", advanced.getText().toString());
	}

	/**
	 * Walks keyboard_layout two levels deep, as rows of Buttons, and returns the first key whose
	 * label matches without regard to case. That lets key("b") find the key whatever case it
	 * shows. A child that is not a ViewGroup or a Button throws ClassCastException, and a missing
	 * label fails the test with the label named.
	 */
	private Button key(String text) {
		ViewGroup keyboard = getlink.findViewById(R.id.keyboard_layout);
		for (int row = 0; row < keyboard.getChildCount(); row++) {
			ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
			for (int i = 0; i < keys.getChildCount(); i++) {
				Button key = (Button) keys.getChildAt(i);
				if (key.getText().toString().equalsIgnoreCase(text)) {
					return key;
				}
			}
		}
		throw new AssertionError("no key " + text);
	}

	/**
	 * Trace: a gives "a"; SHIFT then b gives "aB"; SPACE gives "aB "; c gives "aB c"; DEL removes
	 * the c; and "/" gives "aB /". All of it goes to edittext12, the field that has focus.
	 */
	@Test
	public void theOnScreenKeyboardTypesIntoTheFocusedField() {
		EditText agent = getlink.findViewById(R.id.edittext12);
		getlink.findViewById(R.id.button2).performClick();
		agent.requestFocus();
		// Giving a field focus is what makes the on-screen keyboard visible.
		assertEquals(View.VISIBLE, getlink.findViewById(R.id.keyboard_layout).getVisibility());
		key("a").performClick();
		key("SHIFT").performClick();
		key("b").performClick();
		key("SPACE").performClick();
		key("c").performClick();
		key("DEL").performClick();
		key("/").performClick();
		assertEquals("aB /", agent.getText().toString());
	}

	@Test
	public void theAboutDialogAndTheChannelButtonOpenTheirLinks() {
		// imageview7 opens the about dialog. Its neutral button's view intent is recorded only
		// after the main looper is idled. button4 then starts a view intent of its own with the
		// channel page address.
		getlink.findViewById(R.id.imageview7).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent privacy = Host.started(getlink);
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://policy.example/privacy", privacy.getDataString());
		getlink.findViewById(R.id.button4).performClick();
		assertEquals("https://channel.example/893", Host.started(getlink).getDataString());
	}
}
