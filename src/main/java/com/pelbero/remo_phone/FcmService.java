/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. Title, body,
 * image and link come from the data payload first, then from alternate data keys, then from the
 * notification payload; a message with neither title nor body is dropped. After the permission
 * check it runs Bootstrap.setup, builds the tap intent, optionally downloads the picture and posts
 * on channel "remo_news". A new token only triggers Bootstrap.sync.
 */
package com.pelbero.remo_phone;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbero.player.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import v4.Bootstrap;

public final class FcmService extends FirebaseMessagingService {

    public static final List<String> topics = CollectionsKt.listOf("sport");

    @Override
    public final void onMessageReceived(RemoteMessage msg) {
        Map<String, String> data = msg.getData();
        RemoteMessage.Notification note = msg.getNotification();

        String title = data.get("title");
        if (title == null) {
            title = "";
        }
        // Blank counts as missing: a data title of only spaces falls back to the notification
        // payload title.
        if (StringsKt.isBlank(title)) {
            String it = note != null ? note.getTitle() : null;
            title = it == null ? "" : it;
        }

        String body = data.get("body");
        if (body == null) {
            body = "";
        }
        // Body order is "body", then "message", then the notification body, and the first
        // non-blank wins; data {body: " ", message: "Goal!"} gives "Goal!".
        if (StringsKt.isBlank(body)) {
            String b = data.get("message");
            if (b == null) {
                b = "";
            }
            body = b;
        }
        if (StringsKt.isBlank(body)) {
            String it = note != null ? note.getBody() : null;
            body = it == null ? "" : it;
        }

        // Dropped before the permission check and any network work.
        if (StringsKt.isBlank(title) && StringsKt.isBlank(body)) {
            return;
        }

        String imageUrl = data.get("image");
        if (imageUrl == null) {
            imageUrl = "";
        }
        if (StringsKt.isBlank(imageUrl)) {
            Uri it = note != null ? note.getImageUrl() : null;
            imageUrl = it != null ? it.toString() : "";
        }

        String link = data.get("link");
        if (link == null) {
            link = "";
        }
        // Link order is "link", then "url", then the notification payload link.
        if (StringsKt.isBlank(link)) {
            String b = data.get("url");
            if (b == null) {
                b = "";
            }
            link = b;
        }
        if (StringsKt.isBlank(link)) {
            Uri it = note != null ? note.getLink() : null;
            String s = it != null ? it.toString() : null;
            link = s != null ? s : "";
        }

        // From API 33 notifications need a runtime grant; without it the message is silently
        // dropped, while older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Bootstrap.setup(this);

        Intent tapIntent;
        // "http" also matches "https"; any other link, blank included, opens MainActivity instead.
        // NEW_TASK is needed to start an activity from a service context.
        if (link.startsWith("http")) {
            tapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            tapIntent = new Intent(this, MainActivity.class);
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The millisecond clock, truncated to its low 32 bits, serves as both request code and
        // notification id, so each message gets its own PendingIntent and notification instead of
        // replacing the last one.
        int id = (int) System.currentTimeMillis();
        // An explicit mutability flag is required from API 31.
        PendingIntent pending = PendingIntent.getActivity(
            this, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "remo_news");
        nb.setSmallIcon(R.drawable.ic_notification);
        nb.setColor(getColor(R.color.notification_color));
        nb.setContentTitle(title);
        nb.setContentText(body);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.bigText(body);
        nb.setStyle(textStyle);
        nb.setPriority(NotificationCompat.PRIORITY_HIGH);
        // DEFAULT_ALL also sets FLAG_SHOW_LIGHTS.
        nb.setDefaults(NotificationCompat.DEFAULT_ALL);
        nb.setAutoCancel(true);
        nb.setContentIntent(pending);

        // Optional picture; any failure while loading it leaves the notification without one
        Bitmap bmp = null;
        // The download runs on the calling thread, with connect and read timeouts of 8000 ms each.
        if (imageUrl.startsWith("http")) {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(imageUrl).openConnection();
                http.setConnectTimeout(8000);
                http.setReadTimeout(8000);
                Bitmap decoded;
                // The stream is closed before the picture is kept, also when decoding throws.
                try (InputStream in = http.getInputStream()) {
                    decoded = BitmapFactory.decodeStream(in);
                }
                bmp = decoded;
            } catch (Exception ignored) {
            }
        }
        if (bmp != null) {
            nb.setLargeIcon(bmp);
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.bigPicture(bmp);
            // Hides the large icon in the expanded view so the picture is not shown twice; the
            // summary keeps the body visible, since this style replaces the big-text style.
            pictureStyle.bigLargeIcon(null);
            pictureStyle.setSummaryText(body);
            nb.setStyle(pictureStyle);
        }

        // If the permission is gone by the time of posting, notify throws SecurityException; it is
        // ignored and nothing is shown.
        try {
            NotificationManagerCompat.from(this).notify(id, nb.build());
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        // The token argument is not used; only Bootstrap.sync runs.
        Bootstrap.sync();
    }
}
