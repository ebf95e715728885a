/*
 * Robolectric tests that run HomeActivity against a LocalServer. setUp binds PlaybackService and
 * points each of the six feed preferences at a path on the server. Each test serves encrypted JSON
 * feeds, opens the home screen and presses refresh, then checks the static channel lists, the grid
 * and the intents that clicks start. The channel lists are static fields, so some tests empty one
 * first to be sure the current run filled it. tearDown releases any players that were opened and
 * then closes the server.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** HomeActivity: the six feeds, the category grid, the tiles and the watch card. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The preference keys that hold the feed addresses; refreshed() treats a parsed answer to the
	 * last one, "kidsd", as the sign that the refresh has finished.
	 */
	private static final String[] FEEDS = {"spd", "spprod", "entd", "newsd", "islamicd", "kidsd"};

	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		// Registers the service's binder with the host, so that a bindService call for
		// PlaybackService made during these tests gets an answer.
		Host.bindPlaybackService();
		server = new LocalServer();
		for (String feed : FEEDS) {
			// Each key points at its own path, for example "spd" becomes the server's URL followed
			// by "/spd".
			Host.prefs().edit().putString(feed, server.url("/" + feed)).commit();
		}
		Host.prefs().edit().putString("watera", "1").putString("waterx", "1").putString("watery", "1").commit();
	}

	@After
	public void tearDown() {
		Host.endPlayers();
		server.close();
	}

	/** Serves a feed as the app's server does: a JSON object of channels, encrypted with the app's AESCrypt. */
	private void feed(String name, Map<String, HashMap<String, Object>> channels) throws Exception {
		String password = HomeActivity.AESCrypt.decrypt(HomeActivity.AESCrypt.decrypt("", ""), "");
		JSONObject json = new JSONObject();
		// Each channel map becomes a nested object under its row key, so a feed reads as {rowKey:
		// {field: value}}.
		for (Map.Entry<String, HashMap<String, Object>> channel : channels.entrySet()) {
			json.put(channel.getKey(), new JSONObject(channel.getValue()));
		}
		// Serving the same name again replaces what that path returns; later tests rely on this to
		// swap one feed after serveFeeds.
		server.serve("/" + name, HomeActivity.AESCrypt.encrypt(password, json.toString()));
	}

	/**
	 * Starts from Host.channel's two-server row and sets "pt", the play type that the tests below
	 * map to the screen that opens the channel.
	 */
	private HashMap<String, Object> channel(String name, String pt) {
		HashMap<String, Object> row = Host.channel(server, name);
		row.put("pt", pt);
		return row;
	}

	/**
	 * Arguments must come in key, row pairs; an odd count fails on the last i + 1. The
	 * LinkedHashMap keeps the pairs in the order given.
	 */
	private static Map<String, HashMap<String, Object>> rows(Object... keysAndRows) {
		Map<String, HashMap<String, Object>> rows = new LinkedHashMap<>();
		for (int i = 0; i < keysAndRows.length; i += 2) {
			rows.put((String) keysAndRows[i], (HashMap<String, Object>) keysAndRows[i + 1]);
		}
		return rows;
	}

	/** The feeds of a plain day: a sport-plus tile, a sport channel and one channel in each other tab. */
	private void serveFeeds() throws Exception {
		// Play type "999" marks the sport-plus tile; a later test expects it to offer the two
		// spprod rows named after it, "bein 1" and "bein 2", but not "other".
		HashMap<String, Object> tile = channel("bein", "999");
		// A real logo path, so that the grid's image load shows up as a request to /logo.png.
		tile.put("logolink", server.url("/logo.png"));
		feed("spd", rows("bein", tile, "sport1", channel("sport1", "1")));
		feed("spprod", rows("bein1", channel("bein 1", "1"), "bein2", channel("bein 2", "1"), "other", channel("other", "1")));
		feed("entd", rows("ent1", channel("ent1", "3")));
		feed("newsd", rows("news1", channel("news1", "2")));
		feed("islamicd", rows("isl1", channel("isl1", "1")));
		feed("kidsd", rows("kid1", channel("kid1", "1")));
	}

	private HomeActivity refreshed() {
		HomeActivity home = Host.open(HomeActivity.class, new Intent());
		home.findViewById(R.id.imageview8).performClick();
		// Both conditions are needed: a request to /kidsd alone does not prove that its answer was
		// parsed into kidmap.
		assertTrue(Host.waitFor(() -> server.requestsTo("/kidsd").size() > 0 && HomeActivity.kidmap.size() > 0));
		// Each Host.started call removes one intent from the queue, so this empty loop drains it
		// and later calls see only what the test itself caused.
		while (Host.started(home) != null) {
			// the notification permission request of the start
		}
		return home;
	}

	private static GridView grid(HomeActivity home) {
		// Gives 100 ms of looper time to pending adapter updates before the grid is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return home.findViewById(R.id.gridview1);
	}

	@Test
	public void theRefreshLoadsTheSixFeedsInTurnAndTheGridShowsTheSportTiles() throws Exception {
		serveFeeds();
		HomeActivity home = refreshed();
		for (String feed : FEEDS) {
			LocalServer.Request request = server.requestsTo("/" + feed).get(0);
			// Every feed request carries the same fixed Referer and Origin, whatever the feed.
			assertEquals("player-tv.example/", request.headers.getFirst("Referer"));
			assertEquals("player-pro", request.headers.getFirst("Origin"));
		}
		// spd serves two rows (the tile and sport1) and spprod serves three.
		assertEquals(2, HomeActivity.sportmap.size());
		assertEquals(3, HomeActivity.sportplusmap.size());
		assertEquals("news1", HomeActivity.newsmap.get(0).get("name ar"));
		GridView grid = grid(home);
		// The grid starts on the sport tab, so it lists spd's two rows with the tile first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("bein", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textview2)).getText().toString());
		// The logo loads in the background, so the test waits for the request instead of checking
		// at once.
		assertTrue(Host.waitFor(() -> !server.requestsTo("/logo.png").isEmpty()));
		assertFalse(home.isFinishing());
	}

	@Test
	public void withNoAnswerFromTheTrustCheckTheWaitDialogGoesAndLeavingWhileTheFeedsLoadIsSafe() throws Exception {
		serveFeeds();
		// Emptied first, so the final wait proves that this run filled it again.
		HomeActivity.kidmap = new ArrayList<>();
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		// The check's fixed address does not resolve here, as with no network.
		assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		screen.get().findViewById(R.id.imageview8).performClick();
		// The screen is destroyed while the feeds are still loading; the chain must still run
		// through to kidmap, the last list.
		screen.pause().stop().destroy();
		assertTrue(Host.waitFor(() -> HomeActivity.kidmap.size() > 0));
	}

	@Test
	public void aFeedThatFailsLetsTheNextOneLoad() throws Exception {
		serveFeeds();
		// Nothing listens on port 1, so this one feed fails while the feeds before and after it
		// still answer.
		Host.prefs().edit().putString("entd", "http://127.0.0.1:1/entd").commit();
		// Reset so that an empty list after the refresh shows the failed feed added nothing.
		HomeActivity.entmap = new ArrayList<>();
		refreshed();
		assertTrue(HomeActivity.entmap.isEmpty());
		assertEquals("news1", HomeActivity.newsmap.get(0).get("name ar"));
		assertEquals("kid1", HomeActivity.kidmap.get(0).get("name ar"));
	}

	private static void fling(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// A down, a move and an up 20 ms apart at y 300; going from 100 to 600 is a 500-pixel
		// fling to the right.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void theTabsAndFlingsSwitchTheGridsList() throws Exception {
		serveFeeds();
		HomeActivity home = refreshed();
		// button15 is the news tab; the chosen tab is also marked as selected.
		home.findViewById(R.id.button15).performClick();
		assertEquals("news1", ((HashMap<?, ?>) grid(home).getAdapter().getItem(0)).get("name ar"));
		assertTrue(home.findViewById(R.id.button15).isSelected());
		home.findViewById(R.id.button7).performClick();
		assertEquals("kid1", ((HashMap<?, ?>) grid(home).getAdapter().getItem(0)).get("name ar"));
		// Tabs in order: sport, news, entertainment, islamic, kids; a fling to the right goes back one.
		fling(home.findViewById(R.id.vscroll1), 100, 600);
		// From kids, one fling to the right goes back to islamic, and the opposite fling returns
		// to kids.
		assertEquals("isl1", ((HashMap<?, ?>) grid(home).getAdapter().getItem(0)).get("name ar"));
		fling(home.findViewById(R.id.vscroll1), 600, 100);
		assertEquals("kid1", ((HashMap<?, ?>) grid(home).getAdapter().getItem(0)).get("name ar"));
	}

	@Test
	public void aSportPlusTileOpensItsServersAndAnyOtherTilePlaysItsLinks() throws Exception {
		serveFeeds();
		HomeActivity home = refreshed();
		GridView grid = grid(home);
		// Position 0 is the "999" tile: it opens ServerActivity with the matching spprod rows in
		// "filteredMap" and stores the tile's name under "tcrd".
		grid.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent servers = Host.started(home);
		assertEquals(ServerActivity.class.getName(), servers.getComponent().getClassName());
		ArrayList<?> filtered = (ArrayList<?>) servers.getSerializableExtra("filteredMap");
		assertEquals(2, filtered.size());
		assertEquals("bein 1", ((HashMap<?, ?>) filtered.get(0)).get("name en"));
		assertEquals("bein", Host.prefs().getString("tcrd", ""));

		// Position 1 is sport1, of play type "1", which goes straight to PlayerActivity with link1
		// in the intent, link2 in the "l2" preference and the first server's name "S1" as "t1".
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent play = Host.started(home);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(HomeActivity.sportmap.get(1).get("link1"), play.getStringExtra("url1"));
		assertEquals(HomeActivity.sportmap.get(1).get("link2"), Host.prefs().getString("l2", ""));
		assertEquals("S1", play.getStringExtra("t1"));
	}

	@Test
	public void theWatchCardPlaysTheTabsChosenChannelInThePlayerItsPlayTypeNames() throws Exception {
		serveFeeds();
		HomeActivity home = refreshed();
		// The watch card plays the channel that the current tab's "CH" preference names; "none"
		// matches no kids row, so that tab has nothing to play.
		Host.prefs().edit().putString("sportCH", "sport1").putString("newsCH", "news1").putString("entCH", "ent1")
				.putString("kidsCH", "none").commit();
		home.findViewById(R.id.cardview1).performClick();
		Intent sport = Host.started(home);
		assertEquals(PlayerActivity.class.getName(), sport.getComponent().getClassName());
		assertEquals(HomeActivity.sportmap.get(1).get("link1"), sport.getStringExtra("url1"));
		home.findViewById(R.id.button15).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		home.findViewById(R.id.cardview1).performClick();
		// news1 has play type "2", which opens WebplayerActivity.
		assertEquals(WebplayerActivity.class.getName(), Host.started(home).getComponent().getClassName());
		home.findViewById(R.id.button14).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		home.findViewById(R.id.cardview1).performClick();
		// button14 is the entertainment tab; ent1 has play type "3", which opens
		// WebviewerActivity.
		assertEquals(WebviewerActivity.class.getName(), Host.started(home).getComponent().getClassName());
		home.findViewById(R.id.button7).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		home.findViewById(R.id.cardview1).performClick();
		// When no channel matches, a toast appears and no screen starts.
		assertEquals("لم يتم اختيار قناة", ShadowToast.getTextOfLatestToast());
		assertNull(Host.started(home));
	}

	@Test
	public void aChannelOfPlayTypeFourOpensThePlayer() throws Exception {
		serveFeeds();
		// Replaces the sport feed so that its only row, yt, has play type "4"; it must still open
		// PlayerActivity and pass "pt" on.
		feed("spd", rows("yt", channel("yt", "4")));
		HomeActivity home = refreshed();
		Host.prefs().edit().putString("sportCH", "yt").commit();
		home.findViewById(R.id.cardview1).performClick();
		Intent next = Host.started(home);
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("pt"));
	}

	@Test
	public void afterARefreshTheWatchCardPlaysTheNewEntry() throws Exception {
		serveFeeds();
		HomeActivity home = refreshed();
		HashMap<String, Object> moved = channel("sport1", "1");
		moved.put("link1", server.url("/moved/index.m3u8"));
		// The new spd feed moves sport1's first link; the request count taken before the refresh
		// lets the wait tell a new load of the last feed from the earlier one.
		feed("spd", rows("sport1", moved));
		int loads = server.requestsTo("/kidsd").size();
		home.findViewById(R.id.imageview8).performClick();
		assertTrue(Host.waitFor(() -> server.requestsTo("/kidsd").size() > loads));
		Host.prefs().edit().putString("sportCH", "sport1").commit();
		home.findViewById(R.id.cardview1).performClick();
		// The card reads the refreshed list, not rows left over from the first load.
		assertEquals(server.url("/moved/index.m3u8"), Host.started(home).getStringExtra("url1"));
	}

	@Test
	public void aFiveServerChannelAfterATenServerOneListsOnlyItsOwnServers() throws Exception {
		HashMap<String, Object> ten = channel("ten", "1");
		// ten gets links 3 to 10, beyond the five slots that every Host.channel row has; sport1
		// fills only two of its five.
		for (int j = 3; j <= 10; j++) {
			ten.put("link" + j, server.stream("/ten/s" + j));
			ten.put("t" + j, "S" + j);
		}
		serveFeeds();
		feed("spd", rows("ten", ten, "sport1", channel("sport1", "1")));
		HomeActivity home = refreshed();
		Host.prefs().edit().putString("sportCH", "ten").commit();
		home.findViewById(R.id.cardview1).performClick();
		// Playing ten first builds its long server list; the test checks that sport1, opened
		// afterwards, lists only its own two links and none left over from ten.
		assertEquals("ten", Host.started(home).getStringExtra("title"));
		// Grid position 1 is sport1.
		grid(home).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PlayerActivity player = Host.open(PlayerActivity.class, Host.started(home));
		assertEquals(2, ((ListView) player.findViewById(R.id.listview1)).getAdapter().getCount());
	}

	@Test
	public void theCrownSettingsAdStripAndLongPressDoTheirJobs() throws Exception {
		serveFeeds();
		// The ad link points at a port with no server; only the address in the started intent is
		// checked.
		Host.prefs().edit().putString("adslink", "http://127.0.0.1:9/offer").putString("adsimage", "").commit();
		HomeActivity home = refreshed();
		// imageview12 is the crown: it opens PremiumActivity with no subscription, and
		// AccountActivity once "cfp" is "on".
		home.findViewById(R.id.imageview12).performClick();
		assertEquals(PremiumActivity.class.getName(), Host.started(home).getComponent().getClassName());
		Host.prefs().edit().putString("cfp", "on").commit();
		home.findViewById(R.id.imageview12).performClick();
		assertEquals(AccountActivity.class.getName(), Host.started(home).getComponent().getClassName());
		home.findViewById(R.id.imageview6).performClick();
		assertEquals(SettingsActivity.class.getName(), Host.started(home).getComponent().getClassName());
		// The ad strip starts a view intent that carries the "adslink" address.
		home.findViewById(R.id.ads).performClick();
		assertEquals("http://127.0.0.1:9/offer", Host.started(home).getDataString());

		ScrollView scroll = home.findViewById(R.id.vscroll1);
		scroll.scrollTo(0, 200);
		GridView grid = grid(home);
		// A long press on a grid item scrolls the page back to the top, here from 200 to 0.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(0, scroll.getScrollY());
	}
}
