/*
 * Checks the grid of servers that opens from a sport tile. The rows go in as the filteredMap
 * extra, and the title comes from the tcrd preference. A tap picks the next screen by each row's
 * pt value: the first row opens PlayerActivity with link2 and its agent, pt 2 opens
 * WebplayerActivity, and pt 3 opens WebviewerActivity with link1.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** ServerActivity: the servers of a sport-plus tile, each opening the screen its play type names. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	@Test
	public void theGridListsTheServersUnderTheTileAndATapOpensTheScreenOfItsPlayType() throws Exception {
		// Try-with-resources closes the local server even when an assertion fails.
		try (LocalServer server = new LocalServer()) {
			ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
			rows.add(Host.channel(server, "beIN 1"));
			rows.add(Host.channel(server, "beIN web"));
			rows.get(1).put("pt", "2");
			rows.add(Host.channel(server, "beIN page"));
			rows.get(2).put("pt", "3");
			// l8 starts out holding an old URL so the test can see the first tap reset it to an
			// empty string.
			Host.prefs().edit().putString("tcrd", "beIN").putString("l8", server.url("/old")).commit();
			ServerActivity servers = Host.open(ServerActivity.class, new Intent().putExtra("filteredMap", rows));
			assertEquals("beIN", ((TextView) servers.findViewById(R.id.textview3)).getText().toString());
			GridView grid = servers.findViewById(R.id.gridview2);
			assertEquals(3, grid.getAdapter().getCount());

			// The view is null and the id equals the position; the grid's listener must work from
			// the position alone.
			grid.performItemClick(null, 0, 0);
			Intent player = Host.started(servers);
			assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
			assertEquals(rows.get(0).get("link2"), player.getStringExtra("url2"));
			assertEquals("Agent2", player.getStringExtra("useragent2"));
			// The null default proves the key is still present, set to an empty string, rather
			// than removed.
			assertEquals("", Host.prefs().getString("l8", null));
			grid.performItemClick(null, 1, 1);
			assertEquals(WebplayerActivity.class.getName(), Host.started(servers).getComponent().getClassName());
			grid.performItemClick(null, 2, 2);
			Intent page = Host.started(servers);
			assertEquals(WebviewerActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(rows.get(2).get("link1"), page.getStringExtra("url1"));

			// This row acts as the back control and must finish the screen.
			servers.findViewById(R.id.linear17).performClick();
			assertTrue(servers.isFinishing());
		}
	}
}
