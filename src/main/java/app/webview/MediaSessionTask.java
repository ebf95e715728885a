/*
 * A Runnable that carries one of two deferred jobs, chosen by the constructor and recorded in
 * type. Type 0 reports a visited-history update for a WebViewClientProxy over a Flutter pigeon
 * message channel, but only if the client is still registered. Type 1 creates a media metrics
 * playback session, may register it with the player's analytics, and stores its log session id
 * under playerId. The three Object fields hold the constructor arguments, and run casts them back
 * according to type.
 */
package app.webview;

public final class MediaSessionTask implements java.lang.Runnable {
    /**
     * 0 means the WebView history callback and 1 the metrics session; run treats any value other
     * than 0 as the metrics case.
     */
    public final int type;
    public final java.lang.Object first;
    public final boolean flag;
    public final java.lang.Object second;
    public final java.lang.Object third;

    public MediaSessionTask(app.webview.WebViewClientProxy client, android.webkit.WebView webView, java.lang.String url, boolean isReload) {
        type = 0;
        first = client;
        second = webView;
        third = url;
        flag = isReload;
    }

    public MediaSessionTask(android.content.Context context, boolean registerListener, s0.y_2 player, t0.j_2 playerId) {
        type = 1;
        first = context;
        flag = registerListener;
        second = player;
        third = playerId;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                app.webview.WebViewClientProxy client = (app.webview.WebViewClientProxy) first;
                android.webkit.WebView webView = (android.webkit.WebView) second;
                java.lang.String url = (java.lang.String) third;
                boolean isReload = flag;
                app.webview.InstanceManager instanceManager = client.manager;
                b0.n0_2 callback = new b0.n0_2(6);
                // These getClass calls work only as null checks, throwing NullPointerException
                // before any message is sent.
                instanceManager.getClass();
                webView.getClass();
                url.getClass();
                d4.d_2 registrar = instanceManager.registrar;
                registrar.getClass();
                InstanceStore instances = (InstanceStore) registrar.n;
                // A client missing from the instance store ends the task without sending a
                // message.
                if (!instances.containsInstance(client)) {
                    new PluginError("missing-instance-error", "Callback to `WebViewClient.doUpdateVisitedHistory` failed because native instance was not in the instance manager.", "");
                    break;
                } else {
                    b7.f_2 messenger = (b7.f_2) registrar.m;
                    b7.k_2 codec = registrar.d();
                    // Arguments go out as a list in the order client, webView, url, isReload, and
                    // the reply goes to a ReplyCallback wrapping the b0.n0_2 callback.
                    new a7.a_2(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory", codec, 3).I(q7.h_2.v0(client, webView, url, isReload), new ReplyCallback(23, callback));
                    break;
                }
            default:
                android.content.Context context = (android.content.Context) first;
                boolean registerListener = flag;
                s0.y_2 player = (s0.y_2) second;
                t0.j_2 playerId = (t0.j_2) third;
                t0.i_2 metricsListener = null;
                // getSystemService may return null when the media metrics service is absent; then
                // no listener is made and only a log line is written.
                android.media.metrics.MediaMetricsManager mediaMetricsManager = (android.media.metrics.MediaMetricsManager) context.getSystemService("media_metrics");
                if (mediaMetricsManager != null) {
                    metricsListener = new t0.i_2(context, mediaMetricsManager.createPlaybackSession());
                }
                if (metricsListener == null) {
                    m0.a_2.s("ExoPlayerImpl", "MediaMetricsService unavailable.");
                    break;
                } else {
                    // The listener joins the player's analytics only when the constructor flag
                    // asks for it, but the session id is stored either way.
                    if (registerListener) {
                        t0.d_2 analytics = player.t;
                        analytics.getClass();
                        analytics.f.a(metricsListener);
                    }
                    android.media.metrics.LogSessionId sessionId = metricsListener.d.getSessionId();
                    // The holder's id is replaced while holding playerId's monitor, so the swap
                    // does not interleave with other code synchronized on playerId.
                    synchronized (playerId) {
                        k2.d_2 holder = playerId.b;
                        holder.getClass();
                        android.media.metrics.LogSessionId current = (android.media.metrics.LogSessionId) holder.m;
                        android.media.metrics.LogSessionId none = android.media.metrics.LogSessionId.LOG_SESSION_ID_NONE;
                        a.a_2.w(t0.h_2.y(current));
                        holder.m = sessionId;
                    }
                    break;
                }
        }
    }
}
