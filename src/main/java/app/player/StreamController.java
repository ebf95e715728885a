/*
 * Builds one player per instance with a main-looper Handler, attaches PlayerListener and registers
 * NetworkListener for default-network changes. open() derives an ordered list of candidate
 * StreamFormats from the URL, resets retry state and calls load(). load() builds a media source
 * for sources[sourceIndex] through buildMediaSource and starts playback. PlayerListener advances
 * sourceIndex and calls load() again on early format errors, and it schedules retries on the same
 * handler. All output is maps with a "type" key passed to eventSink.a: "loading", "state",
 * "tracks", "reconnecting" and "error".
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.media3.exoplayer.dash.DashMediaSource$Factory;
import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;
import androidx.media3.exoplayer.rtsp.RtspMediaSource$Factory;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource$Factory;

import b0.l_2;

import h5.r1_2;
import h5.w1_2;

import h6.Logger2;

import i1.p;
import i1.x0_2;

import j0.a0_2;
import j0.c0;
import j0.c1_2;
import j0.f0_2;
import j0.f1_2;
import j0.s;
import j0.u_2;
import j0.v_2;
import j0.w_2;
import j0.x_2;
import j0.z_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import l8.NativeLibraryEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q1.n_2;

import q7.o_2;
import q7.r_2;

import s0.k_2;
import s0.y_2;

import t0.j_2;

import x0.q_2;

/**
 * مشغّل البث: يبني ExoPlayer، ويختار نوع المصدر من الرابط، ويرسل الحالة والأخطاء عبر eventSink.
 */
public final class StreamController {
    public final Context context;
    public final l_2 eventSink;
    /**
     * Main-looper Handler. Retry tasks from PlayerListener and NetworkListener are posted here,
     * and open() removes a pending retryTask from it.
     */
    public final Handler handler;
    public final y_2 player;
    public final PlayerListener playerListener;
    public final NetworkListener networkCallback;
    public final ConnectivityManager connectivityManager;

    /**
     * Null until open() sets it; load() does nothing while it is null.
     */
    public StreamSpec spec;
    public List sources;
    /**
     * Index into sources of the format being tried. open() resets it to 0 and only PlayerListener
     * increases it.
     */
    public int sourceIndex;
    public boolean ready;
    public int retryCount;
    /**
     * The single pending delayed retry, if any. Both open() and PlayerListener remove it from the
     * handler before replacing it.
     */
    public PlayerTask retryTask;
    public boolean released;

    /**
     * Matched with endsWith against the lowercased URL path in open(), so a query string does not
     * hide the extension.
     */
    public static final List progressiveExtensions = q7.h_2.v0(
            new String[]{".mp4", ".m4v", ".mkv", ".webm", ".mov", ".avi", ".flv", ".ts",
                    ".mts", ".mp3", ".aac", ".m4a", ".ogg", ".wav", ".3gp"});

    /**
     * Shared by every instance; buildMediaSource takes an r8.p client from it through a() on each
     * call.
     */
    public static final p7.f_2 clientPool;

    static {
        g7.c_2 initializer = new g7.c_2(5);
        clientPool = new p7.f_2(initializer);
    }

    /**
     * enableTranscodeFallback is stored in builder.l, and every builder field is set before
     * builder.a() creates the player.
     */
    public StreamController(Context context, boolean enableTranscodeFallback, l_2 eventSink) {
        this.context = context;
        this.eventSink = eventSink;
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);

        // بناء ExoPlayer يدويًا.
        s0.h_2 renderersFactory = new s0.h_2(context);
        renderersFactory.d = true; renderersFactory.c = 1;
        p rendererSupplier = new p(2, renderersFactory);
        k0.e_2 sourceSupplier = new k0.e_2(context, 2);
        k_2 builder = new k_2(context, rendererSupplier, sourceSupplier);

        // التخزين المؤقت: 1.5ث للبدء، 3ث بعد التوقف، 20ث–60ث، و10ث للخلف.
        HashMap map = new HashMap<>();
        map.put(j_2.c.a, 144179200);
        s0.g_2.a(1500, 0, "bufferForPlaybackMs", "0");
        s0.g_2.a(3000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        s0.g_2.a(20000, 1500, "minBufferMs", "bufferForPlaybackMs");
        s0.g_2.a(20000, 3000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        s0.g_2.a(60000, 20000, "maxBufferMs", "minBufferMs");
        s0.g_2.a(10000, 0, "backBufferDurationMs", "0");
        m1.d_2 allocator = new m1.d_2();
        builder.b(new s0.g_2(allocator, 20000, 20000, 60000, 60000, 1500, 1500, 3000, 3000,
                true, 10000, true, map));

        j0.e_2 attributes = new j0.e_2(3);
        a.a_2.w(!builder.B);
        builder.k = attributes;
        builder.l = enableTranscodeFallback;
        a.a_2.w(!builder.B);
        builder.o = true;
        a.a_2.w(!builder.B);
        builder.m = 2;
        builder.n = true;
        this.player = builder.a();

        this.sources = o_2.m;
        this.playerListener = new PlayerListener(this);

        Object sys = context.getSystemService("connectivity");
        // getSystemService can return null. The cast is guarded, and without a manager no network
        // callback is registered.
        this.connectivityManager = sys instanceof ConnectivityManager ? (ConnectivityManager) sys : null;
        this.networkCallback = new NetworkListener(this);

        // The listener is attached before the network callback is registered.
        player.n.a(playerListener);
        if (connectivityManager != null) {
            // If registration fails the player is still usable; only the tasks NetworkListener
            // would post on a new network are lost.
            try {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } catch (Exception ignored) {
                // يُتجاهَل فشل التسجيل
            }
        }
    }

    /** يرسل حالة المشغّل إلى المستمع. */
    public static final void emitState(StreamController controller) {
        y_2 player = controller.player;
        int playbackState = player.p();
        // Player state 2 maps to "buffering", 3 to "ready" and 4 to "ended"; any other value maps
        // to "idle".
        String state = playbackState != 2 ? playbackState != 3 ? playbackState != 4 ? "idle" : "ended" : "ready" : "buffering";
        player.P();
        f1_2 videoSize = player.g0;
        videoSize.getClass();
        // Width is scaled by field c when c is positive, but height is not. Example: a=720, b=576,
        // c=1.5 gives width 1080 and height 576.
        float pixelRatio = videoSize.c > 0 ? videoSize.c : 1f;
        c1_2 tracks = player.l();
        tracks.getClass();
        // True only when track list a is non-empty, b(1) holds and b(2) does not.
        boolean audioOnly = !tracks.a.isEmpty() && tracks.b(1) && !tracks.b(2);
        controller.eventSink.a(r_2.L(
                new p7.c_2("type", "state"),
                new p7.c_2("state", state),
                new p7.c_2("playing", player.t()),
                new p7.c_2("live", player.s()),
                new p7.c_2("width", Integer.valueOf((int) (videoSize.a * pixelRatio))),
                new p7.c_2("height", videoSize.b),
                new p7.c_2("audioOnly", audioOnly)));
    }

    /**
     * Returns a new n_2 on each call, with m=true and n=9, each set while holding the object's
     * monitor. Cases 3 and 5 of buildMediaSource each use a fresh one.
     */
    public static n_2 createAllocator() {
        n_2 allocator = new n_2();
        synchronized (allocator) {
            allocator.m = true;
        }
        synchronized (allocator) {
            allocator.n = 9;
        }
        return allocator;
    }

    /** يبني المصدر الحالي ويبدأ التشغيل. */
    public final void load() {
        StreamSpec current = spec;
        if (current == null) return;
        // "loading" is sent before the build, so the listener sees it even when the build fails.
        Map map = Collections.singletonMap("type", "loading");
        eventSink.a(map);
        i1.a_2 source;
        try {
            source = buildMediaSource(current, (StreamFormat) sources.get(sourceIndex));
        } catch (Exception e) {
            emitError("رابط البث غير صالح", -1);
            return;
        }
        y_2 player = this.player;
        player.P();
        // The single-element list replaces the player's media, then z() and F(true) follow in that
        // order.
        List list = Collections.singletonList(source);
        player.P();
        player.E(list);
        player.z();
        player.F(true);
    }

    /** يبني MediaSource للنوع المعطى مع الرؤوس وإعدادات DRM. */
    public final i1.a_2 buildMediaSource(StreamSpec spec, StreamFormat format) throws JSONException {
        Map headers = (Map) spec.headers;
        Map clearKeys = (Map) spec.clearKeys;

        // The first header whose key matches "User-Agent" under h8.n_2.L supplies the agent. The
        // second loop copies every other header, in map order, as extra headers.
        Map.Entry uaEntry = null;
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            if (h8.n_2.L((String) entry.getKey(), "User-Agent")) {
                uaEntry = entry;
                break;
            }
        }
        String userAgent = uaEntry != null ? (String) uaEntry.getValue() : null;

        LinkedHashMap extraHeaders = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            if (!h8.n_2.L((String) entry.getKey(), "User-Agent")) {
                extraHeaders.put(entry.getKey(), entry.getValue());
            }
        }

        r8.p client = (r8.p) clientPool.a();
        a7.a_2 httpFactory = new a7.a_2(client);
        // User-Agent من الرؤوس، وإلا قيمة افتراضية
        httpFactory.p_2 = userAgent == null || userAgent.length() == 0
                ? "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36"
                : userAgent;
        ((NativeLibraryEntry) httpFactory.n_3).j(extraHeaders);

        NativeLibraryEntry dataSourceFactory = new NativeLibraryEntry(context, httpFactory);

        PlayerLoadControl loadErrorPolicy = new PlayerLoadControl(this);

        q_2 drmFactory;
        // Explicit clear keys take precedence: when any are present, the license URL below is
        // ignored.
        if (!clearKeys.isEmpty()) {
            // مفاتيح ClearKey بصيغة JWK: المعرّف والمفتاح base64url بلا حشو
            JSONArray keys = new JSONArray();
            for (Map.Entry entry : (Set<Map.Entry>) clearKeys.entrySet()) {
                String kidHex = (String) entry.getKey();
                String kHex = (String) entry.getValue();
                // Each map key is a hex key ID and each value its hex key. Base64 flag 11 is
                // URL_SAFE, NO_WRAP and NO_PADDING combined.
                keys.put(new JSONObject()
                        .put("kty", "oct")
                        .put("kid", Base64.encodeToString(hexToBytes(kidHex), 11))
                        .put("k", Base64.encodeToString(hexToBytes(kHex), 11)));
            }
            // The key set has the form {"keys":[...],"type":"temporary"}; it is encoded with the
            // h8.a_2.a charset and handed to a7.d_2.
            String keySet = new JSONObject()
                    .put("keys", keys).put("type", "temporary")
                    .toString();
            byte[] keyBytes = keySet.getBytes(h8.a_2.a);
            drmFactory = new a7.d_2(15, keyBytes);
        } else {
            // Without clear keys, Logger2(23) receives the same HTTP factory used for media
            // requests.
            Logger2 defaultFactory = new Logger2(23);
            drmFactory = defaultFactory;
            defaultFactory.q = httpFactory;
        }

        s clippingBuilder = new s();
        v_2 drmBuilder = new v_2();
        List streamKeys = Collections.EMPTY_LIST;
        r1_2 subtitles = r1_2.q;
        a0_2 requestMetadata = a0_2.a;

        Uri uri = Uri.parse(spec.url);

        x_2 liveBuilder = new x_2();
        liveBuilder.d = 0.97F;
        liveBuilder.e = 1.03F;
        x_2 liveSettings = new j0.y_2(liveBuilder).a();

        // Ordinals 0, 1 and 2 get the HLS, DASH and Smooth Streaming MIME types, and other
        // ordinals get null. The switch below relies on the same ordinal order of StreamFormat.
        String mime = format.ordinal() != 0 ? format.ordinal() != 1 ? format.ordinal() != 2 ? null : "application/vnd.ms-sstr+xml" : "application/dash+xml" : "application/x-mpegURL";

        // ترخيص DRM عبر الرابط عند غياب المفاتيح الصريحة
        String licenseUrl = spec.licenseUrl;
        if (clearKeys.isEmpty() && licenseUrl != null && licenseUrl.length() != 0) {
            String drmScheme = spec.drmScheme;
            // When c8.i_2.a matches drmScheme with "playready" the scheme is j0.g_2.e, and with
            // "clearkey" it is j0.g_2.c. Any other value, including null, gives j0.g_2.d.
            UUID scheme = c8.i_2.a(drmScheme, "playready") ? j0.g_2.e
                    : c8.i_2.a(drmScheme, "clearkey") ? j0.g_2.c : j0.g_2.d;
            v_2 licensed = new v_2();
            licensed.a = scheme;
            licensed.b = Uri.parse(licenseUrl);
            // The stream headers are also attached to the license configuration in field c.
            licensed.c = w1_2.a(headers);
            licensed.d = true;
            drmBuilder = new w_2(licensed).a();
        }

        UUID uuid = drmBuilder.a;
        // A license URI in field b is only allowed together with a scheme UUID, and the DRM
        // configuration is attached only when a UUID was set.
        a.a_2.w(drmBuilder.b == null || uuid != null);
        z_2 localConfiguration = uri != null
                ? new z_2(uri, mime, uuid != null ? new w_2(drmBuilder) : null, streamKeys, subtitles, -9223372036854775807L)
                : null;
        c0 mediaItem = new c0("", new u_2(clippingBuilder), localConfiguration, new j0.y_2(liveSettings), f0_2.B, requestMetadata);

        // Any other ordinal throws a5.b_2, which load() turns into an error event.
        switch (format.ordinal()) {
            case 0: {
                HlsMediaSource$Factory factory = new HlsMediaSource$Factory(dataSourceFactory);
                factory.b = new y0.c_2(1);
                factory.j = true;
                factory.i = loadErrorPolicy;
                factory.h = drmFactory;
                return factory.d(mediaItem);
            }
            case 1: {
                DashMediaSource$Factory factory = new DashMediaSource$Factory(dataSourceFactory);
                factory.e = loadErrorPolicy;
                factory.c = drmFactory;
                return factory.d(mediaItem);
            }
            case 2: {
                SsMediaSource$Factory factory = new SsMediaSource$Factory(dataSourceFactory);
                factory.e = loadErrorPolicy;
                factory.d = drmFactory;
                return factory.d(mediaItem);
            }
            case 3: {
                // Case 3 uses the shared dataSourceFactory and drmFactory, so the headers,
                // User-Agent and DRM settings apply here.
                n_2 extractors = createAllocator();
                a7.d_2 extractorsFactory = new a7.d_2(10, extractors);
                mediaItem.b.getClass();
                x0.p drmSessionManager = drmFactory.a(mediaItem);
                return new x0_2(mediaItem, dataSourceFactory, extractorsFactory, drmSessionManager, loadErrorPolicy, 1048576, null);
            }
            case 4:
                // RTSP gets neither the load error policy nor any DRM factory or custom headers.
                return new RtspMediaSource$Factory().d(mediaItem);
            case 5: {
                // Case 5 reads through n7.s instead of the HTTP data source and uses a fresh
                // Logger2(23) without the HTTP factory. Clear keys, license URL and headers
                // therefore have no effect here.
                n7.s rtmpFactory = new n7.s();
                n_2 extractors = createAllocator();
                a7.d_2 extractorsFactory = new a7.d_2(10, extractors);
                Logger2 rtmpDrmFactory = new Logger2(23);
                mediaItem.b.getClass();
                x0.p drmSessionManager = rtmpDrmFactory.a(mediaItem);
                return new x0_2(mediaItem, rtmpFactory, extractorsFactory, drmSessionManager, loadErrorPolicy, 1048576, null);
            }
            default:
                throw new a5.b_2();
        }
    }

    /** يفك سلسلة hex إلى بايتات. */
    public static byte[] hexToBytes(String hex) {
        // Two characters make one byte, high nibble first: "0aff" gives 0x0a, then 0xff stored as
        // byte -1. An odd trailing character is ignored.
        int length = hex.length() / 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            out[i] = (byte) ((hi << 4) + lo);
        }
        return out;
    }

    /** يحدّ الدقة إلى 1024×576 في وضع توفير البيانات. */
    public final void applyDataSaver(boolean dataSaver) {
        y_2 player2 = player;
        l1.j_2 fromPlayer = (l1.j_2) player2.r();
        // The builder starts from the player's current parameters, so only the size limit changes;
        // G applies the result.
        l1.i_2 builder = new l1.i_2(fromPlayer);
        if (dataSaver) {
            builder.a = 1024; builder.b = 576;
        } else {
            builder.d(Integer.MAX_VALUE, Integer.MAX_VALUE); // أعلى جودة
        }
        player2.G(new l1.j_2(builder));
    }

    /** يفتح بثًّا جديدًا ويرتّب أنواع المصدر المرشّحة حسب الرابط. */
    public final void open(StreamSpec spec) {
        spec.getClass();
        // A pending retry for the previous stream is cancelled so it cannot fire after the new
        // spec is set.
        PlayerTask task = this.retryTask;
        if (task != null) handler.removeCallbacks(task);
        retryTask = null;

        this.spec = spec;
        String url = spec.url;
        // Scheme and keyword tests run on the whole lowercased URL, and extension tests on the
        // lowercased path only, with a missing path treated as "".
        String lower = url.toLowerCase(Locale.ROOT);
        String rawPath = Uri.parse(url).getPath();
        String path = (rawPath == null ? "" : rawPath).toLowerCase(Locale.ROOT);

        List list;
        // The first matching test decides the list. As a prefix test, "rtmp" also covers longer
        // schemes that start with it, such as rtmps.
        if (lower.startsWith("rtsp://")) {
            list = a.a_2.V(StreamFormat.RTSP);
        } else if (lower.startsWith("rtmp")) {
            list = a.a_2.V(StreamFormat.RTMP);
        } else if (h8.f_2.Q(lower, ".mpd") || h8.f_2.Q(lower, "format=mpd")) {
            list = q7.h_2.v0(new StreamFormat[]{StreamFormat.DASH, StreamFormat.HLS});
        } else if (h8.f_2.Q(lower, ".m3u8") || h8.f_2.Q(lower, ".m3u")) {
            list = q7.h_2.v0(new StreamFormat[]{StreamFormat.HLS, StreamFormat.PROGRESSIVE});
        } else if (h8.f_2.Q(lower, ".ism") || h8.f_2.Q(lower, ".isml")) {
            list = q7.h_2.v0(new StreamFormat[]{StreamFormat.SS, StreamFormat.DASH, StreamFormat.HLS});
        } else {
            boolean progressive = false;
            for (Object extension : progressiveExtensions) {
                if (path.endsWith((String) extension)) {
                    progressive = true;
                    break;
                }
            }
            if (progressive) {
                list = q7.h_2.v0(new StreamFormat[]{StreamFormat.PROGRESSIVE, StreamFormat.HLS});
            } else if (h8.f_2.Q(lower, "manifest") && h8.f_2.Q(lower, "dash")) {
                list = q7.h_2.v0(new StreamFormat[]{StreamFormat.DASH, StreamFormat.HLS, StreamFormat.PROGRESSIVE});
            } else {
                // Unrecognised URLs try HLS first, then PROGRESSIVE, then DASH.
                list = q7.h_2.v0(new StreamFormat[]{StreamFormat.HLS, StreamFormat.PROGRESSIVE, StreamFormat.DASH});
            }
        }

        // State is reset before load(), so the new stream starts at the first candidate with ready
        // false and a fresh retry budget. The data-saver limits are applied before the source is
        // set.
        sources = list;
        sourceIndex = 0;
        ready = false;
        retryCount = 0;
        applyDataSaver(spec.dataSaver);
        load();
    }

    /**
     * load() passes -1 for sources that could not be built, and PlayerListener passes the player's
     * error code.
     */
    public final void emitError(String message, int code) {
        eventSink.a(r_2.L(
                new p7.c_2("type", "error"),
                new p7.c_2("message", message),
                new p7.c_2("code", Integer.valueOf(code))));
    }
}
