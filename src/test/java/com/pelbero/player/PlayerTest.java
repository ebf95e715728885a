/*
 * Exercises PlayerActivity's playback, controls and bottom sheet against LocalServer streams.
 * Setup binds PlaybackService and writes the watera, waterx, watery and waterg preferences. Most
 * tests build a channel row with Host.channel and tap it in ServerActivity's grid, so the player
 * gets the intent that screen really builds. They then open PlayerActivity and wait on server
 * requests or on the Media3 player's state. tearDown ends players after each test.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;

/** PlayerActivity with Media3Helper playing a channel's servers. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Kept so one test can compare the player held in PlaybackService's player field with the one
	 * the activity's PlayerView shows.
	 */
	private PlaybackService service;

	@Before
	public void setUp() {
		service = Host.bindPlaybackService();
		Host.prefs().edit().putString("watera", "0.5").putString("waterx", "1").putString("watery", "1")
				.putString("waterg", "R").commit();
	}

	@After
	public void tearDown() {
		Host.endPlayers();
	}

	/** The intent ServerActivity starts the player with for a tapped server row. */
	private static Intent fromServerScreen(HashMap<String, Object> row) {
		// ServerActivity receives its rows through the filteredMap extra. Clicking grid position 0
		// starts the player for the single row given.
		ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
		rows.add(row);
		ServerActivity servers = Host.open(ServerActivity.class, new Intent().putExtra("filteredMap", rows));
		GridView grid = servers.findViewById(R.id.gridview2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = Host.started(servers);
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		// Written after the server screen and before the player opens.
		// aChannelWithNoServerSaysSoAndCloses commits the same value before opening the player
		// directly.
		Host.prefs().edit().putString("n", "1").commit();
		return next;
	}

	private static PlayerActivity openFromServerScreen(HashMap<String, Object> row) {
		return Host.open(PlayerActivity.class, fromServerScreen(row));
	}

	private static Player exo(PlayerActivity player) {
		return ((PlayerView) player.findViewById(R.id.playerView)).getPlayer();
	}

	@Test
	public void theFirstServerPlaysAndATapSwitchesToAnotherWithItsHeaders() throws Exception {
		try (LocalServer server = new LocalServer()) {
			PlayerActivity player = openFromServerScreen(Host.channel(server, "ch"));
			assertTrue(Host.waitFor(() -> !server.requestsTo("/ch/s1/seg").isEmpty()));
			ListView list = player.findViewById(R.id.listview1);
			assertEquals(2, list.getAdapter().getCount());
			list.performItemClick(null, 1, 1);
			assertTrue(Host.waitFor(() -> !server.requestsTo("/ch/s2/seg").isEmpty()));
			LocalServer.Request request = server.requestsTo("/ch/s2/index.m3u8").get(0);
			assertEquals("Agent2", request.headers.getFirst("User-Agent"));
			assertEquals("http://ref2.example/", request.headers.getFirst("Referer"));
			assertEquals("http://origin2.example", request.headers.getFirst("Origin"));
			assertEquals("c=2", request.headers.getFirst("Cookie"));
			assertEquals("r2", request.headers.getFirst("remo"));
			assertEquals("ch", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
		}
	}

	@Test
	public void aMediaFileUnderAStreamPathPlaysAsAFile() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.stream("/live/stream");
			HashMap<String, Object> row = Host.channel(server, "file");
			row.put("link1", server.url("/live/stream/seg0.ts"));
			PlayerActivity player = openFromServerScreen(row);
			// link1 points at a single .ts segment. ENDED is accepted alongside READY because a
			// one-second file can finish before the check runs.
			assertTrue(Host.waitFor(() -> exo(player).getPlaybackState() == Player.STATE_READY
					|| exo(player).getPlaybackState() == Player.STATE_ENDED));
		}
	}

	@Test
	public void aServerOnAVideoSiteOpensItsPageInTheHelperWebView() throws Exception {
		try (LocalServer server = new LocalServer()) {
			HashMap<String, Object> row = Host.channel(server, "site");
			row.put("link1", server.url("/youtube.com/watch"));
			PlayerActivity player = openFromServerScreen(row);
			assertEquals(server.url("/youtube.com/watch"), shadowOf((WebView) player.findViewById(R.id.webview1)).getLastLoadedUrl());
		}
	}

	@Test
	public void leavingThePlayerEndsItsTimer() throws Exception {
		try (LocalServer server = new LocalServer()) {
			assertTrue(Host.timersEndWhenLeaving(PlayerActivity.class, fromServerScreen(Host.channel(server, "left"))));
		}
	}

	@Test
	public void aChannelWithNoServerSaysSoAndCloses() {
		Host.prefs().edit().putString("n", "1").commit();
		// A title and pt with no server fields produce the no-server toast, and the activity
		// finishes.
		PlayerActivity player = Host.open(PlayerActivity.class, new Intent().putExtra("title", "none").putExtra("pt", "1"));
		assertEquals("لايوجد سيرفر", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	/**
	 * Builds the row view straight from the latest dialog's list adapter, so its check mark
	 * reflects the adapter's current choice.
	 */
	private static View dialogRow(int position) {
		ListView rows = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void theQualityAndAudioDialogsListAutoAndTheTracksAndMarkTheChoice() throws Exception {
		try (LocalServer server = new LocalServer()) {
			PlayerActivity player = openFromServerScreen(Host.channel(server, "tracks"));
			assertTrue(Host.waitFor(() -> exo(player).getPlaybackState() == Player.STATE_READY));
			player.findViewById(R.id.quu).performClick();
			assertEquals("Auto | تلقائي", ((TextView) dialogRow(0).findViewById(R.id.quality_text)).getText().toString());
			ShadowDialog.getLatestDialog().dismiss();

			player.findViewById(R.id.att).performClick();
			androidx.appcompat.app.AlertDialog audio = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(2, audio.getListView().getAdapter().getCount());
			assertEquals(View.VISIBLE, dialogRow(0).findViewById(R.id.quality_check).getVisibility());
			audio.getListView().performItemClick(null, 1, 1);
			assertTrue(Host.waitFor(() -> {
				player.findViewById(R.id.att).performClick();
				return ShadowDialog.getLatestDialog() != audio;
			}));
			assertEquals(View.INVISIBLE, dialogRow(0).findViewById(R.id.quality_check).getVisibility());
			assertEquals(View.VISIBLE, dialogRow(1).findViewById(R.id.quality_check).getVisibility());
		}
	}

	@Test
	public void theResizePlayPauseAndSeekControlsDriveThePlayer() throws Exception {
		try (LocalServer server = new LocalServer()) {
			PlayerActivity player = openFromServerScreen(Host.channel(server, "controls"));
			assertTrue(Host.waitFor(() -> exo(player).getPlaybackState() == Player.STATE_READY));
			PlayerView view = player.findViewById(R.id.playerView);
			// fss cycles the resize mode FIT, FILL, ZOOM and back to FIT. play_pause flips
			// playWhenReady and shows the play icon while paused.
			assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
			player.findViewById(R.id.fss).performClick();
			assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
			player.findViewById(R.id.fss).performClick();
			assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
			player.findViewById(R.id.fss).performClick();
			assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());

			ImageButton playPause = player.findViewById(R.id.exo_play_pause);
			playPause.performClick();
			assertFalse(exo(player).getPlayWhenReady());
			assertEquals(R.drawable.icon_play_circle_round, shadowOf(playPause.getDrawable()).getCreatedFromResId());
			playPause.performClick();
			assertTrue(exo(player).getPlayWhenReady());

			// The seek bar scrubs on the remote's right key: playback pauses, then goes on once the key
			// has been let alone for a second.
			player.findViewById(R.id.exo_progress).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			assertFalse(exo(player).getPlayWhenReady());
			// 1100 ms is just past the one second of key idleness after which playback resumes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertTrue(exo(player).getPlayWhenReady());
		}
	}

	/**
	 * Sends one key-down through the activity and lets 500 ms of main-looper time pass so the
	 * sheet can settle. It returns the sheet's resulting state.
	 */
	private static int press(PlayerActivity player, int keyCode) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return BottomSheetBehavior.from(player.findViewById(R.id.persistent_bottom_sheet)).getState();
	}

	@Test
	public void theRemotesKeysAndBackShowExpandCollapseAndHideTheSheet() throws Exception {
		try (LocalServer server = new LocalServer()) {
			PlayerActivity player = openFromServerScreen(Host.channel(server, "keys"));
			assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(player.findViewById(R.id.persistent_bottom_sheet)).getState());
			assertEquals(BottomSheetBehavior.STATE_EXPANDED, press(player, KeyEvent.KEYCODE_DPAD_DOWN));
			assertEquals(BottomSheetBehavior.STATE_COLLAPSED, press(player, KeyEvent.KEYCODE_DPAD_UP));
			assertEquals(BottomSheetBehavior.STATE_HIDDEN, press(player, KeyEvent.KEYCODE_BACK));
			assertEquals(BottomSheetBehavior.STATE_COLLAPSED, press(player, KeyEvent.KEYCODE_DPAD_DOWN));
			assertEquals(BottomSheetBehavior.STATE_EXPANDED, press(player, KeyEvent.KEYCODE_DPAD_DOWN));
			assertEquals(BottomSheetBehavior.STATE_COLLAPSED, press(player, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(player.findViewById(R.id.persistent_bottom_sheet)).getState());
		}
	}

	private static RecyclerView channels(PlayerActivity player) {
		RecyclerView rv = player.findViewById(R.id.rv_channels);
		// Gives the adapter set by a chip click 100 ms to lay out before view holders are looked
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return rv;
	}

	@Test
	public void theChannelSheetListsHomesCategoriesPlaysATappedChannelAndOpensSportPlus() throws Exception {
		try (LocalServer server = new LocalServer()) {
			HomeActivity.newsmap = new ArrayList<>();
			HomeActivity.newsmap.add(Host.channel(server, "news1"));
			HashMap<String, Object> tile = Host.channel(server, "tile");
			tile.put("pt", "999");
			tile.put("name en", "bein");
			HomeActivity.sportmap = new ArrayList<>();
			HomeActivity.sportmap.add(tile);
			HomeActivity.sportplusmap = new ArrayList<>();
			HomeActivity.sportplusmap.add(Host.channel(server, "beIN-1"));
			HomeActivity.sportplusmap.add(Host.channel(server, "other"));
			PlayerActivity player = openFromServerScreen(Host.channel(server, "first"));
			ViewGroup chips = player.findViewById(R.id.layout_categories);
			assertEquals(5, chips.getChildCount());

			chips.findViewWithTag("news").performClick();
			assertTrue(chips.findViewWithTag("news").isSelected());
			RecyclerView rv = channels(player);
			assertEquals(1, rv.getAdapter().getItemCount());
			// Tapping a news row plays that channel: its s1 segments are fetched and the title
			// changes to its name.
			rv.findViewHolderForAdapterPosition(0).itemView.performClick();
			assertTrue(Host.waitFor(() -> !server.requestsTo("/news1/s1/seg").isEmpty()));
			assertEquals("news1", ((TextView) player.findViewById(R.id.video_title)).getText().toString());

			chips.findViewWithTag("sport").performClick();
			channels(player).findViewHolderForAdapterPosition(0).itemView.performClick();
			rv = channels(player);
			assertEquals(1, rv.getAdapter().getItemCount());
			assertEquals("beIN-1", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_channel_name)).getText().toString());
			View back = player.findViewById(R.id.btn_back_category);
			assertEquals(View.VISIBLE, back.getVisibility());
			back.performClick();
			assertEquals(View.GONE, back.getVisibility());
			assertEquals("tile", ((TextView) channels(player).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_channel_name)).getText().toString());
		}
	}

	@Test
	public void aStreamThatFailsIsPlayedAgainAfterThePlayersError() throws Exception {
		try (LocalServer server = new LocalServer()) {
			HashMap<String, Object> row = Host.channel(server, "late");
			row.put("link1", server.url("/late/later/index.m3u8"));
			PlayerActivity player = openFromServerScreen(row);
			// The loader tries the playlist four times; a fifth request comes only from the retry.
			assertTrue(Host.waitFor(() -> server.requestsTo("/late/later/index.m3u8").size() >= 5));
			// Served only after the fifth playlist request, so reaching READY shows the activity
			// played the stream again after the player's error.
			server.stream("/late/later");
			assertTrue(Host.waitFor(() -> exo(player).getPlaybackState() == Player.STATE_READY));
		}
	}

	@Test
	public void theBoundServiceHoldsThePlayerWhichPlaysOnBehindTheScreenOnlyWithBackgroundPlay() throws Exception {
		try (LocalServer server = new LocalServer()) {
			Host.prefs().edit().putString("bg_play", "1").commit();
			ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class,
					fromServerScreen(Host.channel(server, "bg"))).setup();
			PlayerActivity player = screen.get();
			assertTrue(Host.waitFor(() -> exo(player).getPlaybackState() == Player.STATE_READY));
			// Read by reflection with access forced, whatever the field's declared visibility.
			Field held = PlaybackService.class.getDeclaredField("player");
			held.setAccessible(true);
			assertSame(exo(player), held.get(service));
			screen.pause().stop();
			assertTrue(exo(player).getPlayWhenReady());
			screen.start().resume();
			// Changed while the screen is resumed, so the second stop reads the new value.
			Host.prefs().edit().putString("bg_play", "0").commit();
			screen.pause().stop();
			assertFalse(exo(player).getPlayWhenReady());
			// Destroyed explicitly, since this test built the activity through its own controller.
			screen.destroy();
		}
	}
}
