package v4;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbero.remo_phone.FcmService;

/** Start-up work of the notification part: its channel and its topic subscriptions. */
public final class Bootstrap {

    /** Creates the "remo_news" channel that FcmService posts to; a second call changes nothing. */
    public static void setup(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            new NotificationChannelCompat.Builder("remo_news", NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName("remo TV")
                .build());
    }

    /** Subscribes to each of FcmService.topics. */
    public static void sync() {
        for (String topic : FcmService.topics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
