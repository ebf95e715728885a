/*
 * Turns player callbacks into events for the owning StreamController. Video-size, playback-state,
 * loading and track changes each end in StreamController.emitState. Errors go through a fixed
 * chain: code 1002 first, then the next candidate format (only before the first ready state), then
 * a delayed network retry, and otherwise emitError. The owner's ready, retryCount, sourceIndex and
 * retryTask fields are shared with StreamController.open, which resets them for each new stream.
 */
package app.player;

import android.os.Handler;

import b0.l_2;

import j0.c1_2;
import j0.f1_2;
import j0.k0_2;
import j0.o0_2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import q7.r_2;

import s0.y_2;

/**
 * الأخطاء وإعادة المحاولة:
 *    أخطاء الشبكة (2xxx) تُعاد محاولتها بتأخير متزايد حتى 8ث، وأخطاء الصيغة (3001–3004) قبل أول
 *    تشغيل تجرّب النوع المرشّح التالي، وما عدا ذلك يُرسَل خطأً فوراً.
 */
public final class PlayerListener implements o0_2 {
    public final StreamController owner;

    public PlayerListener(StreamController owner) {
        this.owner = owner;
    }

    @Override
    public final void a(f1_2 videoSize) {
        videoSize.getClass();
        StreamController.emitState(owner);
    }

    @Override
    public final void y(int state) {
        // State 3 is the value emitState reports as "ready". Setting ready here ends format
        // fallback and raises the retry cap from 1 to 40, and clearing retryCount gives a later
        // outage a fresh backoff starting at 1 s.
        if (state == 3) {
            owner.ready = true;
            owner.retryCount = 0;
        }
        StreamController.emitState(owner);
    }

    @Override
    public final void L(boolean isLoading) {
        StreamController.emitState(owner);
    }

    @Override
    public final void I(c1_2 tracks) {
        tracks.getClass();
        StreamController owner = this.owner;
        l_2 eventSink = owner.eventSink;
        // A "tracks" event is sent before the state snapshot, whose audioOnly flag is read from
        // the player's current tracks.
        Map map = Collections.singletonMap("type", "tracks");
        eventSink.a(map);
        StreamController.emitState(owner);
    }

    @Override
    public final void n(k0_2 error) {
        error.getClass();
        StreamController owner = this.owner;
        Handler handler = owner.handler;
        y_2 player = owner.player;
        int code = error.m;
        // 1002: خلف نافذة البث المباشر — العودة إلى الموضع الافتراضي
        if (code == 1002) {
            player.C(-9223372036854775807L, player.g());
            player.z();
            // Returning here skips fallback, retry and emitError, so this code is never reported.
            return;
        }
        // Example: sources [HLS, PROGRESSIVE], index 0 and code 3002 move to index 1 and call
        // load(). At the last candidate the error falls through and, not being 2xxx, is reported
        // with the format message.
        if (!owner.ready && 3001 <= code && code < 3005) {
            int index = owner.sourceIndex;
            List sources = owner.sources;
            sources.getClass();
            if (index < sources.size() - 1) {
                owner.sourceIndex++;
                owner.load();
                return;
            }
        }
        if (2000 <= code && code < 3000) {
            boolean ready = owner.ready;
            // Before ready, only one retry is allowed and code 2004 gets none; after ready, up to
            // 40 are allowed.
            if ((ready || code != 2004) && owner.retryCount < (ready ? 40 : 1)) {
                PlayerTask pending = owner.retryTask;
                // Cancelling the pending task keeps at most one retry queued on the handler.
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                owner.retryTask = null;
                int attempt = ++owner.retryCount;
                owner.eventSink.a(r_2.L(
                        new p7.c_2("type", "reconnecting"),
                        new p7.c_2("attempt", Integer.valueOf(attempt))));
                // retryCount 1, 2, 3 and 4 or more give 1000, 2000, 4000 and 8000 ms. The shift is
                // capped at 3, so the delay never exceeds 8 s.
                long delay = Math.min(1000L << Math.min(owner.retryCount - 1, 3), 8000L);
                owner.retryTask = new PlayerTask(owner, 0);
                handler.postDelayed(owner.retryTask, delay);
                return;
            }
        }
        // Network codes reach here once retries run out. Codes outside the listed ranges get the
        // generic message, and the raw code is always forwarded.
        owner.emitError(2000 <= code && code < 3000 ? "تعذّر الاتصال بالسيرفر"
                : 3000 <= code && code < 4000 ? "صيغة البث غير مدعومة"
                : 4000 <= code && code < 5000 ? "الجهاز لا يدعم ترميز هذا البث"
                        : 6000 <= code && code < 7000 ? "تعذّر فك تشفير البث"
                                : "تعذّر تشغيل البث", code);
    }
}
