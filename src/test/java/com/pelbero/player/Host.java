package com.pelbero.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** What the tests ask of the Android host (Robolectric): prefs, screens, the bound service, time. */
final class Host {

	/** The players that open started in this test. */
	private static final List<PlayerActivity> players = new ArrayList<>();

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Sp", Context.MODE_PRIVATE);
	}

	/**
	 * Runs the content provider that Android starts with the app's process: Firebase's init. Each
	 * test is a new process, so Firebase's caches of the last test's app are dropped first.
	 */
	static void startFirebase() throws ReflectiveOperationException {
		FirebaseApp.clearInstancesForTest();
		Method clearCaches = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
		clearCaches.setAccessible(true);
		clearCaches.invoke(null);
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.pelbero.player.firebaseinitprovider");
	}

	/** The host binds the app's own PlaybackService, as Android does; returns it. */
	static PlaybackService bindPlaybackService() {
		PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class), service.onBind(new Intent()));
		return service;
	}

	/** Opens a screen with the intent its caller sends, as far as resumed, and runs what it posted. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		if (activity instanceof PlayerActivity) {
			players.add((PlayerActivity) activity);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Releases the players that open started, as leaving their screens does, so that no retry of a
	 * stream whose server is gone runs on into the next test.
	 */
	static void endPlayers() {
		for (PlayerActivity player : players) {
			player.helper.releasePlayer();
		}
		players.clear();
	}

	/** The screen that activity started last, or null. */
	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs the main looper until condition holds, for at most twenty seconds; the host's clock goes
	 * on meanwhile, so that delayed work (retries, timers) comes due.
	 */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/** The threads of the java.util.Timers alive now. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/**
	 * Opens the screen, leaves it (pause, stop, destroy) and tells whether the timers that it
	 * started have all ended; false when it started none.
	 */
	static <T extends Activity> boolean timersEndWhenLeaving(Class<T> screen, Intent intent) {
		Set<Thread> before = timers();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
		Set<Thread> started = timers();
		started.removeAll(before);
		controller.pause().stop().destroy();
		return !started.isEmpty() && waitFor(() -> started.stream().noneMatch(Thread::isAlive));
	}

	/** A feed row as HomeActivity and ServerActivity read it: two servers with their own headers. */
	static HashMap<String, Object> channel(LocalServer server, String name) {
		HashMap<String, Object> row = new HashMap<>();
		row.put("name ar", name);
		row.put("name en", name);
		row.put("logolink", "");
		row.put("pt", "1");
		row.put("q", "");
		for (int i = 1; i <= 5; i++) {
			for (String field : new String[] {"link", "key", "scheme", "cookie", "origin", "useragent", "keyks", "referer", "remo", "t"}) {
				row.put(field + i, "");
			}
		}
		for (int i = 1; i <= 2; i++) {
			row.put("link" + i, server.stream("/" + name + "/s" + i));
			row.put("t" + i, "S" + i);
			row.put("useragent" + i, "Agent" + i);
			row.put("referer" + i, "http://ref" + i + ".example/");
			row.put("origin" + i, "http://origin" + i + ".example");
			row.put("cookie" + i, "c=" + i);
			row.put("remo" + i, "r" + i);
		}
		return row;
	}
}
