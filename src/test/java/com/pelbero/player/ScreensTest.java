package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** Each screen of the manifest opens with the intent its callers send and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = Host.prefs();

	@Before
	public void bindPlaybackService() {
		Host.bindPlaybackService();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent, int... views) {
		T activity = Host.open(screen, intent);
		for (int id : views) {
			assertNotNull(screen.getSimpleName() + " view " + context.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
		return activity;
	}

	@Test
	public void linkHomeSettingsAndServerScreensShowTheirViews() throws Exception {
		open(GetlinkActivity.class, new Intent().putExtra("op", "1"), R.id.edittext1, R.id.edittext8, R.id.edittext9,
				R.id.edittext10, R.id.edittext11, R.id.edittext12, R.id.switch1, R.id.button1, R.id.keyboard_layout, R.id.key_enter);
		open(HomeActivity.class, new Intent(), R.id.gridview1, R.id.button13, R.id.button17, R.id.cardview1, R.id.imageview12,
				R.id.vscroll1, R.id.bigads_container);
		open(SettingsActivity.class, new Intent(), R.id.ons, R.id.sw_bg_play, R.id.btn_try_external, R.id.button14, R.id.button4);
		ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
		try (LocalServer server = new LocalServer()) {
			rows.add(Host.channel(server, "beIN 1"));
		}
		ArrayList<String> keys = new ArrayList<>();
		keys.add("b1");
		sp.edit().putString("tcrd", "beIN").commit();
		ServerActivity servers = open(ServerActivity.class, new Intent().putStringArrayListExtra("filteredKeys", keys)
				.putExtra("filteredMap", rows), R.id.gridview2, R.id.linear17, R.id.textview3);
		assertEquals("beIN", ((TextView) servers.findViewById(R.id.textview3)).getText().toString());
	}

	@Test
	public void playerOpensWithAChannelsExtras() {
		sp.edit().putString("n", "1").putString("l1", "http://127.0.0.1:9/live.m3u8").putString("watera", "0.5")
				.putString("waterx", "1").putString("watery", "1").putString("waterg", "R").commit();
		Intent intent = new Intent().putExtra("url1", "http://127.0.0.1:9/live.m3u8").putExtra("t1", "S1")
				.putExtra("title", "Channel").putExtra("pt", "1").putExtra("scheme1", "").putExtra("key1", "");
		PlayerActivity player = open(PlayerActivity.class, intent, R.id.playerView, R.id.listview1, R.id.exo_progress,
				R.id.exo_play_pause, R.id.fss, R.id.quu, R.id.att, R.id.rv_channels, R.id.layout_categories, R.id.video_title);
		assertFalse(player.isFinishing());
	}

	@Test
	public void screensTheChecksAndLinksOpenShowTheirViews() {
		TextView reason = open(VpnActivity.class, new Intent().putExtra("t", "bad"), R.id.textview1, R.id.button1).findViewById(R.id.textview1);
		assertFalse(reason.getText().toString().isEmpty());
		open(UpdateActivity.class, new Intent().putExtra("msg", "new").putExtra("link", "http://127.0.0.1:9/app")
				.putExtra("ver new", "2.0"), R.id.textview1, R.id.textview2, R.id.button1);
		open(StopedActivity.class, new Intent().putExtra("msg", "stopped"), R.id.textview1);
		Intent web = new Intent().putExtra("url1", "http://127.0.0.1:9/page").putExtra("useragent1", "UA")
				.putExtra("referer1", "http://127.0.0.1:9/").putExtra("title", "Web").putExtra("pt", "2");
		open(WebplayerActivity.class, web, R.id.webview1, R.id.textview1);
		open(WebviewerActivity.class, web.putExtra("pt", "3"), R.id.webview1, R.id.textview1);
		open(AccountActivity.class, new Intent(), R.id.textview1, R.id.textview5);
		open(PremiumActivity.class, new Intent(), R.id.edittext1, R.id.button1);
		open(AboutActivity.class, new Intent(), R.id.textview1, R.id.textview2);
		open(LeagueActivity.class, new Intent(), R.id.textview1);
		assertFalse(open(com.pelbero.remo_phone.MainActivity.class, new Intent()).isFinishing());
	}
}
