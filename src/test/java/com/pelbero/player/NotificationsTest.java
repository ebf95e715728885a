/*
 * Checks push handling. FcmService.onMessageReceived turns a message's data fields, or its
 * notification payload, into one posted notification. MainActivity creates the channel, subscribes
 * topics and handles the notification permission. Setup starts Firebase, grants POST_NOTIFICATIONS
 * and builds the service through Robolectric. Tests then feed it messages and read what the shadow
 * NotificationManager holds. postedFor checks that exactly one notification was posted and then
 * clears the manager, so one test can check several messages in a row.
 */
package com.pelbero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelbero.remo_phone.FcmService;
import com.pelbero.remo_phone.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Push notifications: FcmService posts them, MainActivity is where they lead and asks for the permission. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager is what posted() reads; cancelAll on it empties that list between
	 * messages.
	 */
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private FcmService service;

	@Before
	public void setUp() throws Exception {
		// Firebase is started before the service exists, because aNewTokenSubscribesTheTopics has
		// the service subscribe topics on a new token.
		Host.startFirebase();
		// Granted by default. aBlankMessageOrAMissingPermissionPostsNothing denies it partway
		// through.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		service = Robolectric.buildService(FcmService.class).create().get();
	}

	/**
	 * Builds a data-only message from alternating key and value arguments. An odd argument count
	 * reads past the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static RemoteMessage data(String... keysAndValues) {
		RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			message.addData(keysAndValues[i], keysAndValues[i + 1]);
		}
		return message.build();
	}

	private List<Notification> posted() {
		return shadowOf(manager).getAllNotifications();
	}

	/** The one notification a message posted; it is then cleared, so the next message's stands alone. */
	private Notification postedFor(RemoteMessage message) {
		service.onMessageReceived(message);
		assertEquals(1, posted().size());
		Notification notification = posted().get(0);
		manager.cancelAll();
		return notification;
	}

	/**
	 * The body appears as both the plain text and the big text. With a link, tapping the
	 * notification is ACTION_VIEW on that link. Without a link it opens MainActivity with
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when a service context starts an activity.
	 */
	@Test
	public void aDataMessagePostsOneNotificationThatOpensItsLinkOrTheApp() {
		Notification notification = postedFor(data("title", "Goal", "body", "1-0 in the 90th", "link", "http://127.0.0.1:9/match"));
		assertEquals("remo_news", notification.getChannelId());
		assertEquals("Goal", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("1-0 in the 90th", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("1-0 in the 90th", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
		assertEquals(app.getColor(R.color.notification_color), notification.color);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://127.0.0.1:9/match", tap.getDataString());

		Intent open = shadowOf(postedFor(data("title", "News", "body", "text")).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * gcm.n.e marks the bundle as a notification message, and there are no title or body data
	 * keys. The title comes from gcm.n.title. The text comes from message ahead of gcm.n.body, and
	 * url takes the place of link. Removing message then shows the text falling back to
	 * gcm.n.body.
	 */
	@Test
	public void blankDataFieldsFallBackToTheNextFieldAndToTheNotificationPayload() {
		Bundle payload = new Bundle();
		payload.putString("gcm.n.e", "1");
		payload.putString("gcm.n.title", "From payload");
		payload.putString("gcm.n.body", "payload body");
		payload.putString("message", "the message");
		payload.putString("url", "http://127.0.0.1:9/url");
		Notification notification = postedFor(new RemoteMessage(payload));
		assertEquals("From payload", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("the message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("http://127.0.0.1:9/url", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

		payload.remove("message");
		assertEquals("payload body", postedFor(new RemoteMessage(payload)).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anImageAddressShowsThePictureWithTheBodyAsSummaryAndAFailedOneLeavesItOut() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// Read through a path relative to the working directory, so the test expects to run
			// from the module directory.
			server.serve("/goal.png", Files.readAllBytes(Paths.get("src/main/res/drawable/crown.png")));
			// When the image loads, the picture style is used with the body as summary text. The
			// 404 for missing.png instead leaves no picture and keeps the big-text body.
			Notification picture = postedFor(data("title", "Goal", "body", "1-0", "image", server.url("/goal.png")));
			assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
			assertEquals("1-0", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
			assertFalse(server.requestsTo("/goal.png").isEmpty());

			Notification plain = postedFor(data("title", "Goal", "body", "2-0", "image", server.url("/missing.png")));
			assertNull(plain.extras.getParcelable(Notification.EXTRA_PICTURE));
			assertEquals("2-0", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		}
	}

	@Test
	public void aBlankMessageOrAMissingPermissionPostsNothing() {
		// A title of one space and no body counts as blank, so nothing is posted despite the link.
		// With the permission then denied, even a complete message posts nothing.
		service.onMessageReceived(data("title", " ", "link", "http://127.0.0.1:9/x"));
		assertTrue(posted().isEmpty());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
		service.onMessageReceived(data("title", "Goal", "body", "1-0"));
		assertTrue(posted().isEmpty());
	}

	private String queuedTopics() {
		// Firebase keeps pending topic operations as one string in this preference file. The tests
		// wait until it contains S!sport.
		return app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
	}

	@Test
	public void theAppsStartCreatesTheChannelAndSubscribesTheTopics() {
		// The remo_news channel exists as soon as the activity opens. The topic queue is filled
		// later, hence the waitFor.
		Host.open(MainActivity.class, new Intent());
		assertNotNull(manager.getNotificationChannel("remo_news"));
		assertTrue(Host.waitFor(() -> queuedTopics().contains("S!sport")));
	}

	@Test
	public void aNewTokenSubscribesTheTopics() {
		// onNewToken queues the same topics without any activity being opened.
		service.onNewToken("token");
		assertTrue(Host.waitFor(() -> queuedTopics().contains("S!sport")));
	}

	@Test
	public void thePermissionResultTellsThePendingCallbackOnceAndLeavesOtherRequestsToTheActivity() {
		MainActivity main = Host.open(MainActivity.class, new Intent());
		List<Boolean> told = new ArrayList<>();
		main.pendingCallback = told::add;
		String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
		// Request code 7 is not handled here, so the callback hears nothing.
		main.onRequestPermissionsResult(7, permission, new int[] {0});
		assertTrue(told.isEmpty());
		// The two calls with 4101 tell the callback true once for result 0, PERMISSION_GRANTED. It
		// then clears pendingCallback, so the repeat call tells nothing.
		main.onRequestPermissionsResult(4101, permission, new int[] {0});
		main.onRequestPermissionsResult(4101, permission, new int[] {0});
		assertEquals(List.of(true), told);
		assertNull(main.pendingCallback);
		main.pendingCallback = told::add;
		// An empty grant-result array reaches the callback as false.
		main.onRequestPermissionsResult(4101, permission, new int[] {});
		assertEquals(List.of(true, false), told);
	}

	@Test
	public void notificationsTurnedOffNeedThePermissionAndOpenTheAppsNotificationSettings() {
		MainActivity main = Host.open(MainActivity.class, new Intent());
		// False while notifications are enabled. True once they are off and notif_asked is unset.
		// False again after notif_asked is committed to the remo_native preferences. commit writes
		// synchronously, so the very next check reads it.
		assertFalse(main.needsNotificationPermission());
		shadowOf(manager).setNotificationsEnabled(false);
		assertTrue(main.needsNotificationPermission());
		main.getSharedPreferences("remo_native", 0).edit().putBoolean("notif_asked", true).commit();
		assertFalse(main.needsNotificationPermission());
		main.openNotificationSettings();
		Intent settings = Host.started(main);
		// The settings intent names this app's package through the standard APP_PACKAGE extra.
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
		assertEquals("com.pelbero.player", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
	}
}
