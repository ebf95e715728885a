/*
 * Wraps one Media3 ExoPlayer bound to a PlayerView whose built-in controller is turned off and
 * replaced by app views found in the window: a custom time bar, position and duration text,
 * play/pause, resize, quality and audio buttons, and a loading spinner. The constructor builds the
 * player, binds PlaybackService and wires those views. A load method then builds a media source
 * through data source factories that carry the user agent and optional Cookie, Referer, Origin and
 * remo headers, with a shared static disk cache on non-HLS loads. There are three load paths:
 * plain, license-server DRM, and ClearKey with keys passed inline. The last stream's URL, scheme
 * and keys are kept so retryPlayback and restorePlayer can rebuild it, and the lifecycle methods
 * save position and play state, pausing unless the "bg_play" preference allows background
 * playback.
 */
package com.pelbero.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.FileTypes;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Needs a live context at construction, because the public load methods use exoPlayer without null
 * checks and so rely on initializePlayer having built one.
 */
public class Media3Helper {
    /**
     * Delay before retryPlayback reloads the stream; with 0 the reload is posted to run on the
     * next main-loop pass instead of inside the error callback.
     */
    private static final int RETRY_DELAY_MS = 0;
    /**
     * Upper bound on retryPlayback calls per helper; retryCount only rises, so after 25 errors
     * further failures are not retried.
     */
    private static final int MAX_RETRY_COUNT = 25;
    /**
     * Static so every helper in the process shares one SimpleCache; Media3 allows only one
     * SimpleCache per directory, and a second instance on exo_cache would fail.
     */
    private static SimpleCache downloadCache;
    private int selectedResolutionIndex = -1;
    private Context ctx;
    private PlayerView playerView;
    private ExoPlayer exoPlayer;
    private TextView titleView;
    private DefaultRenderersFactory renderersFactory;
    private PlaybackService playbackService;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private TrackSelectionParameters trackSelectionParameters;
    /**
     * playbackPosition and wasPlaying are saved on pause, stop, release and position jumps, and
     * are read back on resume or after a DRM load reaches READY.
     */
    private long playbackPosition;
    private String currentVideoUrl;
    private String full;
    private String currentDrmScheme;
    private String currentLicenseUrl;
    private String currentKeyks;
    private String currentTitle;
    /**
     * Main-thread handler used for retries, the one-second progress loop and posting listener
     * work; releasePlayer clears everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between releasePlayer and the next initializePlayer; initializePlayer, onResume and
     * restorePlayer test it to decide whether a new player must be built.
     */
    private boolean isPlayerReleased = false;
    private LinearLayout topLayout;
    /**
     * Header and agent fields are read each time getBaseDataSourceFactory builds an HTTP factory,
     * so they must be set before the load call they should affect; a change does not reach a
     * source that is already loading.
     */
    private String userAgent;
    private String cookie;
    private String referer;
    private String remo;
    private String origin;
    private boolean wasPlaying;
    /**
     * Player listeners that releasePlayer detaches; only the listener created in initializePlayer
     * is put here.
     */
    private List<Player.Listener> listeners = new ArrayList<>();
    /**
     * Most UI helpers read the context through this weak reference and do nothing once it has been
     * cleared, while ctx stays as a strong fallback.
     */
    private WeakReference<Context> contextRef;
    private ProgressBar loadingProgressBar;
    private CustomTimeBar customTimeBar;
    /**
     * Kept so setupUI can remove the previous scrub listener before adding a new one.
     */
    private TimeBar.OnScrubListener scrubListener;
    private TextView positionView;
    private TextView durationView;
    private ImageButton playPauseButton;
    /**
     * Counts retryPlayback attempts against MAX_RETRY_COUNT.
     */
    private int retryCount = 0;
    // Service connection
    private boolean isBound = false;
    /**
     * Binding is asynchronous, so the player usually exists by the time the service connects and
     * is handed to it at once.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a PlaybackService running in this process that returns its
            // LocalBinder.
            PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
            playbackService = binder.getService();
            isBound = true;
            if (exoPlayer != null) {
                playbackService.setPlayer(exoPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away; the reference is set again only by a
            // later connection.
            playbackService = null;
            isBound = false;
        }
    };

    /**
     * Builds the player immediately; headers set afterwards still apply, because they are read
     * only when a load method builds its data source.
     */
    public Media3Helper(Context context, PlayerView playerView) {
        this.ctx = context;
        this.contextRef = new WeakReference<>(context);
        this.playerView = playerView;
        // Default desktop-browser user agent; setUserAgent replaces it for later loads.
        setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36");
        initializePlayer();
    }

    /**
     * Removing the renderer's overrides hands track choice back to the selector's adaptive logic.
     */
    private void applyAutoAudioTrack(int rendererIndex) {
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .build());
    }


    /**
     * Same operation as applyAutoAudioTrack; the renderer index alone decides whether audio or
     * video is affected.
     */
    private void applyAutoQuality(int rendererIndex) {
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .build());
    }


    /**
     * Clearing first drops any earlier pick on this renderer, then a single-track override pins
     * the chosen track, so adaptation stops for that renderer until Auto is chosen.
     */
    private void applySelectedAudioTrack(int rendererIndex, TrackGroupArray trackGroups, int groupIndex, int trackIndex) {
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .setSelectionOverride(
                                rendererIndex,
                                trackGroups,
                                new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex))
                        .build());
    }

    /**
     * The index pair comes from TrackInfo, which keeps the unsorted group and track position, so
     * sorting the dialog rows does not change which track is pinned.
     */
    private void applySelectedQuality(int rendererIndex, TrackGroupArray trackGroups, int groupIndex, int trackIndex) {
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .setSelectionOverride(
                                rendererIndex,
                                trackGroups,
                                new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex))
                        .build());
    }

    /**
     * Builds a map with only the non-null values; a null field adds nothing, while an empty string
     * is still put in.
     */
    private Map<String, String> buildHttpHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (cookie != null) headers.put("Cookie", cookie);
        if (referer != null) headers.put("Referer", referer);
        if (origin != null) headers.put("Origin", origin);
        return headers;
    }

    /**
     * Detaches the view, forgets tracked listeners and cancels every queued handler task,
     * including the progress loop, without releasing the player.
     */
    private void cleanupResources() {
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Wraps the base factory in a cache; synchronized so two threads cannot both create the shared
     * cache.
     */
    private synchronized DataSource.Factory createDataSourceFactory() {
        DataSource.Factory baseDataSourceFactory = getBaseDataSourceFactory();

        if (downloadCache == null) {
            File cacheDir = new File(ctx.getCacheDir(), "exo_cache");
            // 100 * 1024 * 1024 = 104,857,600 bytes; once the cache passes that size, the least
            // recently used spans are evicted.
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024); // 100MB cache
            downloadCache = new SimpleCache(cacheDir, evictor, new StandaloneDatabaseProvider(ctx));
        }

        if (downloadCache == null) {
            return baseDataSourceFactory;
        }

        // FLAG_IGNORE_CACHE_ON_ERROR sends reads straight upstream after a cache read error, and a
        // null write sink makes the cache read-only: data is served from it when present, but this
        // factory does not add to it.
        return new CacheDataSource.Factory()
                .setCache(downloadCache)
                .setUpstreamDataSourceFactory(baseDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .setCacheWriteDataSinkFactory(null);
    }

    /**
     * HLS URLs get an HLS source on the uncached base factory; everything else goes through
     * DefaultMediaSourceFactory with the given factory, which infers DASH, HLS, SmoothStreaming or
     * progressive from the item.
     */
    private MediaSource createMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        // An item without a local configuration gives an empty string, which isHlsUrl rejects, so
        // such items take the default factory path.
        String uri = mediaItem.localConfiguration != null ?
                mediaItem.localConfiguration.uri.toString() : "";

        // Each failed load is retried at least 3 times, 1 s apart, before the error reaches the
        // player listeners. Returning 1000 for every error also makes errors that the default
        // policy treats as fatal, such as a missing file or a parse failure, retryable.
        DefaultLoadErrorHandlingPolicy errorHandlingPolicy = new DefaultLoadErrorHandlingPolicy(3) {
            @Override
            public int getMinimumLoadableRetryCount(int dataType) {
                return 3;
            }

            @Override
            public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                return 1000;
            }
        };

        if (isHlsUrl(uri)) {
            DataSource.Factory hlsDataSourceFactory = getBaseDataSourceFactory();
            // With chunkless preparation off, the HLS source downloads media chunks during
            // preparation to learn track formats, rather than relying on the playlist alone.
            return new HlsMediaSource.Factory(hlsDataSourceFactory)
                    .setAllowChunklessPreparation(false)
                    .setLoadErrorHandlingPolicy(errorHandlingPolicy)
                    .createMediaSource(mediaItem);
        }

        return new DefaultMediaSourceFactory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(errorHandlingPolicy)
                .createMediaSource(mediaItem);
    }

    private int detectContentType(Uri uri) {
        return C.CONTENT_TYPE_HLS;
    }

    /**
     * Converts dp to pixels through the display metrics; example: at density 2.0, dp(20) returns
     * 40. Without a context it returns the value unchanged.
     */
    private int dp(int value) {
        Context context = getContext();
        return context != null ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics()
        ) : value;
    }

    /**
     * Truncates instead of rounding; example: 15 dp at density 2.625 gives 39.375, returned as 39.
     */
    private int dpToPx(int dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Example: language "ar", no label, 2 channels, 48000 Hz and 128000 bps give "AR | 2 channels
     * | 48kHz | 128.0 kbps"; a missing language shows as UNKNOWN.
     */
    private String getAudioTrackString(Format format) {
        String language = format.language != null ? format.language : "unknown";
        String label = format.label != null ? format.label : "";

        List<String> parts = new ArrayList<>();
        parts.add(language.toUpperCase());
        if (!label.isEmpty()) parts.add(label);
        if (format.channelCount != Format.NO_VALUE) parts.add(format.channelCount + " channels");
        // Integer division drops the fraction, so 44100 Hz shows as 44kHz.
        if (format.sampleRate != Format.NO_VALUE) parts.add(format.sampleRate / 1000 + "kHz");
        // String.format uses the default locale, so some locales show a comma as the decimal mark.
        if (format.bitrate != Format.NO_VALUE) parts.add(String.format("%.1f kbps", format.bitrate / 1000.0));

        return TextUtils.join(" | ", parts);
    }

    /**
     * Built fresh on every call, so the current userAgent and header fields are copied into the
     * factory at that moment.
     */
    private synchronized DataSource.Factory getBaseDataSourceFactory() {
        Context context = getContext();

        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setConnectTimeoutMs(30000)
                .setReadTimeoutMs(30000)
                .setAllowCrossProtocolRedirects(true);

        Map<String, String> requestProperties = new HashMap<>();
        // Accept is added first and goes with every request through this factory, including
        // segment and key requests, not only playlists.
        requestProperties.put("Accept", "application/x-mpegURL");

        if (!TextUtils.isEmpty(cookie)) requestProperties.put("Cookie", cookie);
        if (!TextUtils.isEmpty(referer)) requestProperties.put("Referer", referer);
        if (!TextUtils.isEmpty(origin)) requestProperties.put("Origin", origin);
        // Empty strings are skipped here through TextUtils.isEmpty, unlike buildHttpHeaders, which
        // only skips null.
        if (!TextUtils.isEmpty(remo)) requestProperties.put("remo", remo);

        if (!requestProperties.isEmpty()) {
            httpFactory.setDefaultRequestProperties(requestProperties);
        }

        // DefaultDataSource serves file, asset and content URIs itself and passes http and https
        // to httpFactory; if the weak context is gone, ctx is used instead.
        return new DefaultDataSource.Factory(context != null ? context : ctx, httpFactory);
    }

    private Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Maps the scheme name case-insensitively, and any other name falls back to Widevine. A null
     * argument would throw, so callers check for null first.
     */
    private UUID getDrmSchemeUuid(String drmScheme) {
        switch (drmScheme.toLowerCase()) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                return C.WIDEVINE_UUID;
        }
    }

    /**
     * Example: height 720, bitrate 2,500,000 and frame rate 29.97 give "720p - 2.5 Mbps / 30 fps";
     * without bitrate and frame rate only "720p" remains, and with no height the label starts with
     * "Unknown".
     */
    private String getQualityStringWithBitrate(Format format) {
        String quality = format.height != Format.NO_VALUE ? format.height + "p" : "Unknown";

        List<String> details = new ArrayList<>();
        if (format.bitrate != Format.NO_VALUE) details.add(String.format("%.1f Mbps", format.bitrate / 1000000.0));
        if (format.frameRate != Format.NO_VALUE) details.add(String.format("%.0f fps", format.frameRate));

        return quality + (details.isEmpty() ? "" : " - " + TextUtils.join(" / ", details));
    }

    /**
     * Reads the system status_bar_height dimension; returns 0 when that resource is missing or the
     * context is gone.
     */
    private int getStatusBarHeight() {
        Context context = getContext();
        if (context == null) return 0;

        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Two hex digits per byte, high digit first; example: "0aFF" becomes {0x0A, 0xFF}. An
     * odd-length string throws StringIndexOutOfBoundsException when charAt(i + 1) runs past the
     * end.
     */
    private byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    private void hideLoading() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a player only when none exists or the last one was released; in every case it then
     * rebinds the view and reruns setupUI, so a call on a live player just refreshes the UI
     * wiring.
     */
    private void initializePlayer() {
        Context context = getContext();
        // Returning here leaves exoPlayer as it was, possibly null, and skips the view wiring
        // below.
        if (context == null) return;

        if (exoPlayer == null || isPlayerReleased) {
            // Extension renderers are used when present, decoder fallback tries another decoder if
            // the first one fails to initialise, and asynchronous codec queueing is forced on.
            renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                    .setEnableDecoderFallback(true)
                    .forceEnableMediaCodecAsynchronousQueueing();

            // AdaptiveTrackSelection.Factory arguments: switch up only with at least 1000 ms
            // buffered, switch down when less than 5000 ms is buffered, keep at least 2500 ms when
            // discarding buffer for a higher quality, and count on 80% of the estimated bandwidth.
            trackSelector = new DefaultTrackSelector(context,
                    new AdaptiveTrackSelection.Factory(1000, 5000, 2500, 0.8f));

            trackSelectionParameters = new TrackSelectionParameters.Builder(context)
                    .build();

            // Keeps between 50 s (minimum) and 50 s (maximum) buffered, starts playback once 2.5 s
            // is buffered and resumes after a stall once 5 s is buffered; prioritizing time keeps
            // the 50 s target even when the byte budget is reached first.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(50000, 50000, 2500, 5000)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();

            // Audio-becoming-noisy handling pauses when headphones are unplugged, and
            // WAKE_MODE_NETWORK holds wake and Wi-Fi locks during playback.
            exoPlayer = new ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setHandleAudioBecomingNoisy(true)
                    .setWakeMode(C.WAKE_MODE_NETWORK)
                    .build();

            // BIND_AUTO_CREATE starts the service if needed; the connection callback later hands
            // it this player.
            Intent intent = new Intent(context, PlaybackService.class);
            intent.setAction("ACTION_BIND");
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Apply full mode
            SharedPreferences prefs = context.getSharedPreferences("Sp", Context.MODE_PRIVATE);
            // A "full" preference equal to "1" chooses fill; any other value, including the
            // default "0", chooses fit. This local shadows the field full, which applyFullMode
            // reads instead.
            String full = prefs.getString("full", "0");
            if (full.equals("1")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build();
            // Passing true lets the player manage audio focus itself, pausing or ducking when
            // another app takes focus.
            exoPlayer.setAudioAttributes(audioAttributes, true);

            isPlayerReleased = false;

            // Tracked in listeners so that releasePlayer can detach it.
            Player.Listener listener = new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    // playWhenReady, not isPlaying, drives the icon, so a buffering player still
                    // shows pause.
                    updatePlayPauseButton(playWhenReady);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_BUFFERING) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Whichever branch matches, every error code ends in retryPlayback.
                    if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
                        retryPlayback();
                    } else if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                        retryPlayback();
                    } else {
                        retryPlayback();
                    }
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                    Player.PositionInfo newPosition, int reason) {
                    // Saves the position after seeks and automatic transitions so onResume or a
                    // reload can seek back to it.
                    playbackPosition = exoPlayer.getCurrentPosition();
                }
            };

            exoPlayer.addListener(listener);
            listeners.add(listener);
        }

        // The repeat toggle offers REPEAT_MODE_ALL, and setupUI later turns the built-in
        // controller off.
        playerView.setPlayer(exoPlayer);
        playerView.setRepeatToggleModes(Player.REPEAT_MODE_ALL);
        playerView.setShowSubtitleButton(true);
        setupUI();
    }

    /**
     * Case-insensitive substring test; example: a URL containing "Manifest" anywhere, including
     * its query string, counts as DASH.
     */
    private boolean isDashUrl(String url) {
        if (url == null) return false;
        String lowercaseUrl = url.toLowerCase();
        return lowercaseUrl.contains(".mpd") || lowercaseUrl.contains("manifest");
    }

    /**
     * This is a substring test on the whole URL, including host and query. ".mpd" anywhere wins.
     * Otherwise any listed fragment sends the URL down the HLS path with an M3U8 MIME type; the
     * broad words "playlist", "master" and "stream" only when the last path segment does not name a
     * media file such as ".mp4" or ".ts". ".m3u" also covers ".m3u8".
     */
    private boolean isHlsUrl(String url) {
        if (url == null) return false;
        String lowercaseUrl = url.toLowerCase();
        // استبعاد روابط DASH
        if (lowercaseUrl.contains(".mpd")) return false;

        // Example: a path ending in "/live/stream" has no known extension, so inferFileTypeFromUri
        // returns UNKNOWN and "stream" makes it HLS; "/stream/movie.mp4" infers MP4 and, with no
        // other fragment present, is not HLS. The "&ch=" test matches a query parameter, not the
        // path.
        return lowercaseUrl.contains(".m3u8") ||
                lowercaseUrl.contains(".m3u") ||
                lowercaseUrl.contains("chunklist") ||
                lowercaseUrl.contains(".zip") ||
                lowercaseUrl.contains(".bin") ||
                lowercaseUrl.contains(".css") ||
                lowercaseUrl.contains(".dat") ||
                lowercaseUrl.contains("&ch=") ||
                lowercaseUrl.contains("jbal.site") ||
                (FileTypes.inferFileTypeFromUri(Uri.parse(url)) == FileTypes.UNKNOWN &&
                (lowercaseUrl.contains("playlist") ||
                lowercaseUrl.contains("master") ||
                lowercaseUrl.contains("stream")));
    }

    private boolean isLikelyHlsContent(Uri uri) {
        return true;
    }

    /**
     * Resolves a path against the playlist URL; example: a base ending in "/hls/index.m3u8" with
     * "seg1.ts" gives a URL ending in "/hls/seg1.ts". A malformed base returns the relative string
     * unchanged.
     */
    private String resolveRelativeUrl(String baseUrl, String relativeUrl) {
        try {
            URL base = new URL(baseUrl);
            return new URL(base, relativeUrl).toString();
        } catch (Exception e) {
            return relativeUrl;
        }
    }

    /**
     * A DRM scheme of exactly "clearkey" reloads through initializePlayerWithClearKey, any other
     * non-null scheme through initializePlayerWithLicense, and a stored URL without a scheme
     * through initializePlayerWithoutDrm. Nothing in this class resets retryCount, so nothing is
     * posted once it reaches 25.
     */
    private void retryPlayback() {
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            handler.postDelayed(() -> {
                // The fields are read when the task runs, not when it is posted; the values are
                // passed as arguments before any release inside the called method clears the
                // fields.
                if (currentVideoUrl != null && currentDrmScheme != null) {
                    if (currentDrmScheme.equals("clearkey")) {
                        initializePlayerWithClearKey(currentVideoUrl, currentLicenseUrl, currentDrmScheme, currentKeyks, currentTitle);
                    } else {
                        initializePlayerWithLicense(currentVideoUrl, currentLicenseUrl, currentDrmScheme, currentKeyks, currentTitle);
                    }
                } else if (currentVideoUrl != null) {
                    // initializePlayerWithoutDrm does not store currentVideoUrl itself, so this
                    // branch is reached only after initializePlayerWithLicense stored a URL with a
                    // null scheme.
                    initializePlayerWithoutDrm(currentVideoUrl);
                }
            }, RETRY_DELAY_MS);
        }
    }

    /**
     * Views are looked up from the window's root view, so these controls may sit outside the
     * PlayerView; setOnClickListener replaces earlier handlers, so repeated setupUI calls do not
     * stack click handlers.
     */
    private void setupButtons() {
        View rootView = playerView.getRootView();

        ImageButton resizeButton = rootView.findViewById(R.id.fss);
        if (resizeButton != null) {
            resizeButton.setOnClickListener(v -> {
                // Cycles fit, fill, zoom, then back to fit; any other mode, such as fixed width,
                // jumps to fit.
                int currentMode = playerView.getResizeMode();
                int newMode;

                if (currentMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                    newMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                } else if (currentMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                    newMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
                } else {
                    newMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
                playerView.setResizeMode(newMode);
            });
        }

        View qualityButton = rootView.findViewById(R.id.quu);
        if (qualityButton != null) {
            qualityButton.setOnClickListener(v -> showQualityDialog());
        }

        View audioButton = rootView.findViewById(R.id.att);
        if (audioButton != null) {
            audioButton.setOnClickListener(v -> showAudioTracksDialog());
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(v -> {
                if (exoPlayer != null) {
                    // Toggles the requested state rather than calling play or pause, so a tap
                    // during buffering cancels the pending start.
                    exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                }
            });
        }
    }

    private void setupRetryHandler() {

    }

    /**
     * Any view id missing from the layout leaves its field null, and every later use of these
     * fields checks for null.
     */
    private void setupUI() {
        Context context = getContext();
        if (context == null) return;

        View rootView = playerView.getRootView();
        loadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        customTimeBar = rootView.findViewById(R.id.exo_progress);
        titleView = rootView.findViewById(R.id.video_title);
        positionView = rootView.findViewById(R.id.exo_position);
        durationView = rootView.findViewById(R.id.exo_duration);
        playPauseButton = rootView.findViewById(R.id.exo_play_pause);

        // إعدادات إضافية لإظهار السكربر
        if (customTimeBar != null) {
            try {
                // Calls these methods by reflection, so a time bar class without them only logs
                // the exception.
                customTimeBar.getClass().getMethod("setShowScrubber", boolean.class).invoke(customTimeBar, true);
                customTimeBar.getClass().getMethod("setScrubberEnabled", boolean.class).invoke(customTimeBar, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (customTimeBar != null) {
            customTimeBar.setPlayedColor(Color.parseColor("#1AB13F"));
            customTimeBar.setScrubberColor(Color.parseColor("#1AB13F"));
            customTimeBar.setBufferedColor(Color.parseColor("#ADADAD"));
            customTimeBar.setUnplayedColor(Color.parseColor("#444444"));
            
            try {
                // getDeclaredMethod finds only methods declared on DefaultTimeBar itself, and
                // invoke needs customTimeBar to be a DefaultTimeBar instance; either failure is
                // caught and logged. The sizes are 15 dp at rest and 18 dp while dragged.
                DefaultTimeBar.class.getDeclaredMethod("setScrubberEnabledSize", int.class)
                    .invoke(customTimeBar, dpToPx(15)); // حجم الدائرة
                DefaultTimeBar.class.getDeclaredMethod("setScrubberDraggedSize", int.class)
                    .invoke(customTimeBar, dpToPx(18)); // حجم عند السحب
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (customTimeBar != null && exoPlayer != null) {
            // Removing the old listener first keeps exactly one scrub listener on the bar across
            // repeated setupUI calls.
            if (scrubListener != null) customTimeBar.removeListener(scrubListener);
            customTimeBar.addListener(scrubListener = new TimeBar.OnScrubListener() {
                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                    // Seeks on every move so the picture follows the thumb while dragging.
                    exoPlayer.seekTo(position);
                }

                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    exoPlayer.pause();
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    // Playback resumes after any scrub, including a canceled one or one started
                    // while paused.
                    exoPlayer.seekTo(position);
                    exoPlayer.play();
                }
            });
        }

        setupButtons();

        if (exoPlayer != null) {
            // Not put in listeners, so releasePlayer's loop does not detach it; it goes away with
            // the released player.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    updatePlayPauseButton(playWhenReady);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_BUFFERING) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                    // Refreshes the bar right away on state changes instead of waiting up to a
                    // second for the timer.
                    updateProgress();
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                    Player.PositionInfo newPosition, int reason) {
                    updateProgress();
                }
            });

            updatePlayPauseButton(exoPlayer.getPlayWhenReady());
            startProgressTimer();
        }

        // The built-in controller is off, so the app's own views found above act as the controls.
        playerView.setUseController(false);
    }

    /**
     * Lists tracks of the first audio renderer only: the loop returns after showing one dialog,
     * and no dialog appears if there is no audio renderer.
     */
    private void showAudioTracksDialog() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Mapped track info stays null until the player has selected tracks for the current media,
        // so the user is asked to wait.
        if (mappedTrackInfo == null) {
            showToast("إنتظر قليلاً، يتم تهيئة البث");
            return;
        }

        Context context = getContext();
        if (context == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) continue;

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            final List<String> audioOptions = new ArrayList<>();
            final List<TrackInfo> tracks = new ArrayList<>();
            final List<Boolean> isSelectedList = new ArrayList<>();

            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            // The per-renderer override is looked up for this exact track group array; no override
            // means Auto is the active choice.
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, trackGroups);

            audioOptions.add("Auto | تلقائي");
            // isSelectedList runs parallel to the rows: index 0 is Auto, and index i is
            // tracks.get(i - 1).
            isSelectedList.add(override == null);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                    Format format = trackGroups.get(groupIndex).getFormat(trackIndex);
                    tracks.add(new TrackInfo(groupIndex, trackIndex, format));

                    // Example: groups of 1 and 2 tracks give rows Auto, (0,0), (1,0), (1,1); an
                    // override on group 1 containing track 1 checks only the last row.
                    boolean isSelected = override != null &&
                            override.groupIndex == groupIndex &&
                            override.containsTrack(trackIndex);
                    isSelectedList.add(isSelected);
                }
            }

            for (TrackInfo trackInfo : tracks) {
                audioOptions.add(getAudioTrackString(trackInfo.format));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BlackDialogTheme);

            TextView title = new TextView(context);
            title.setText("اختر مسار الصوت");
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf"));
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            title.setPadding(dp(20), dp(15), dp(20), dp(10));
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            builder.setCustomTitle(title);

            final int finalRendererIndex = rendererIndex;
            builder.setAdapter(new ArrayAdapter<String>(context, R.layout.quality_dialog_item,
                    R.id.quality_text, audioOptions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(R.id.quality_text);
                    ImageView checkMark = view.findViewById(R.id.quality_check);

                    textView.setTextColor(Color.WHITE);

                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf"));

                    // position is the row index, which matches isSelectedList one to one.
                    checkMark.setVisibility(isSelectedList.get(position) ? View.VISIBLE : View.INVISIBLE);

                    return view;
                }
            }, (dialog, which) -> {
                // Row 0 clears the override, and row n picks tracks.get(n - 1); in the example
                // above, row 3 picks (1,1).
                if (which == 0) {
                    applyAutoAudioTrack(finalRendererIndex);
                } else {
                    TrackInfo selectedTrack = tracks.get(which - 1);
                    applySelectedAudioTrack(finalRendererIndex, trackGroups, selectedTrack.groupIndex, selectedTrack.trackIndex);
                }
                dialog.dismiss();
            });

            AlertDialog dialog = builder.create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.black_dialog_bg);
                // Mirrors the dialog layout for right-to-left text.
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            dialog.show();
            return;
        }
    }

    private void showLoading() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgressBar.setAlpha(0f);
            loadingProgressBar.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Same row scheme as the audio dialog, but for the first video renderer and with tracks
     * ordered by height.
     */
    private void showQualityDialog() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            showToast("إنتظر قليلاً، يتم تهيئة البث");
            return;
        }

        Context context = getContext();
        if (context == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_VIDEO) continue;

            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            final List<String> qualityOptions = new ArrayList<>();
            final List<TrackInfo> tracks = new ArrayList<>();
            final List<Boolean> isSelectedList = new ArrayList<>();

            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(rendererIndex, trackGroups);

            qualityOptions.add("Auto | تلقائي");
            isSelectedList.add(override == null);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                for (int trackIndex = 0; trackIndex < trackGroups.get(groupIndex).length; trackIndex++) {
                    Format format = trackGroups.get(groupIndex).getFormat(trackIndex);
                    tracks.add(new TrackInfo(groupIndex, trackIndex, format));
                }
            }

            // Sorted before labels and flags are built, so rows, flags and tracks share one order.
            // Example: heights 480, 1080, 720 become 1080, 720, 480; an unknown height (-1) sorts
            // last, and equal heights keep group order because the sort is stable.
            Collections.sort(tracks, (t1, t2) -> Integer.compare(t2.format.height, t1.format.height));

            for (TrackInfo trackInfo : tracks) {
                qualityOptions.add(getQualityStringWithBitrate(trackInfo.format));
                // The check compares the original group and track indices stored in TrackInfo, not
                // the row position.
                boolean isSelected = override != null &&
                        override.groupIndex == trackInfo.groupIndex &&
                        override.containsTrack(trackInfo.trackIndex);
                isSelectedList.add(isSelected);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.BlackDialogTheme);

            TextView title = new TextView(context);
            title.setText("اختر الجودة");
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf"));
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            title.setPadding(dp(20), dp(15), dp(20), dp(10));
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            builder.setCustomTitle(title);

            final int finalRendererIndex = rendererIndex;
            builder.setAdapter(new ArrayAdapter<String>(context, R.layout.quality_dialog_item,
                    R.id.quality_text, qualityOptions) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(R.id.quality_text);
                    ImageView checkMark = view.findViewById(R.id.quality_check);

                    textView.setTextColor(Color.WHITE);

                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf"));

                    checkMark.setVisibility(isSelectedList.get(position) ? View.VISIBLE : View.INVISIBLE);

                    return view;
                }
            }, (dialog, which) -> {
                if (which == 0) {
                    applyAutoQuality(finalRendererIndex);
                } else {
                    // tracks is the sorted list, so which - 1 maps directly to the tapped row's
                    // track.
                    TrackInfo selectedTrack = tracks.get(which - 1);
                    applySelectedQuality(finalRendererIndex, trackGroups, selectedTrack.groupIndex, selectedTrack.trackIndex);
                }
                dialog.dismiss();
            });

            AlertDialog dialog = builder.create();

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.black_dialog_bg);
                dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            dialog.show();
            return;
        }
    }

    private void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Self-reposting task that updates and then schedules itself 1000 ms later; it stops only when
     * handler callbacks are removed.
     */
    private void startProgressTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress();
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void updatePlayPauseButton(boolean isPlaying) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(
                    isPlaying ? R.drawable.icon_pause_circle_filled_round : R.drawable.icon_play_circle_round
            );
        }
    }

    /**
     * Snapshot taken by onPause, onStop and releasePlayer before the player is paused or torn
     * down.
     */
    private void updatePlaybackState() {
        if (exoPlayer != null) {
            wasPlaying = exoPlayer.isPlaying();
            playbackPosition = exoPlayer.getCurrentPosition();
        }
    }

    /**
     * Before the duration is known, getDuration returns C.TIME_UNSET, which getStringForTime
     * prints as zero time.
     */
    private void updateProgress() {
        if (exoPlayer != null && customTimeBar != null) {
            long position = exoPlayer.getCurrentPosition();
            long duration = exoPlayer.getDuration();
            long buffered = exoPlayer.getBufferedPosition();

            customTimeBar.setPosition(position);
            customTimeBar.setDuration(duration);
            customTimeBar.setBufferedPosition(buffered);

            // getStringForTime clears the builder on each call, so one builder serves both text
            // views.
            StringBuilder formatBuilder = new StringBuilder();
            Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

            if (positionView != null) {
                positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
            }

            if (durationView != null) {
                durationView.setText(Util.getStringForTime(formatBuilder, formatter, duration));
            }
        }
    }

    /**
     * Reads the field set by setFull: "on" in any letter case gives fill, and anything else,
     * including null, gives fit.
     */
    public void applyFullMode() {
        if ("on".equalsIgnoreCase(full)) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    public void finish() {
        releasePlayer();
    }

    /**
     * Loads into the existing player without releasing it, so exoPlayer must already exist. HLS
     * URLs get a live configuration that aims to stay 30 s behind the live edge by changing speed
     * by up to 5%.
     */
    public void initializePlayerWithoutDrm(String url) {
        Uri videoUri = Uri.parse(url);

        DataSource.Factory dataSourceFactory = createDataSourceFactory();

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(videoUri);

        if (isHlsUrl(url)) {
            // Example: at 40 s behind the edge, playback may run at up to 1.05x until the offset
            // is back near 30 s.
            mediaItemBuilder
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                                    .setTargetOffsetMs(30000)
                                    .setMinPlaybackSpeed(0.95f)
                                    .setMaxPlaybackSpeed(1.05f)
                                    .build()
                    );
        }

        MediaSource mediaSource = createMediaSource(mediaItemBuilder.build(), dataSourceFactory);

        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        // play sets playWhenReady, so playback starts as soon as preparation finishes.
        exoPlayer.play();
    }

    /**
     * Plays ClearKey content with keys given inline in licenseUrl as "keyIdHex:keyHex". It
     * releases and rebuilds the player first, so the previous stream, listeners and pending
     * retries are gone before the new source is set.
     */
    public void initializePlayerWithClearKey(String videoUrl, String licenseUrl, String drmScheme,
                                             String keyId, String title) {
        releasePlayer();
        initializePlayer();

        // An http value is treated as a license server and handed to initializePlayerWithLicense;
        // it is tested before the colon split because such URLs also contain ":". A null value or
        // one without a colon leaves an empty, freshly built player.
        if (licenseUrl == null || !licenseUrl.contains(":") || licenseUrl.contains("http")) {
            if (licenseUrl != null && licenseUrl.contains("http")) {
                initializePlayerWithLicense(videoUrl, licenseUrl, drmScheme, keyId, title);
            }
            return;
        }

        showLoading();

        // Stored after releasePlayer has cleared these fields, so retryPlayback and restorePlayer
        // can rebuild the same stream.
        currentVideoUrl = videoUrl;
        currentLicenseUrl = licenseUrl;
        currentDrmScheme = drmScheme;
        currentKeyks = keyId;
        currentTitle = title;

        // Anything after a "|" is dropped; example: "video.mpd|ua=x" loads "video.mpd". Values
        // after the bar are not parsed here.
        String cleanUrl = videoUrl.contains("|") ? videoUrl.split("\\|")[0] : videoUrl;

        // licenseUrl holds "keyIdHex:keyHex"
        String[] keyParts = licenseUrl.split(":");
        // Example: "aabb:ccdd" gives key ID bytes {0xAA, 0xBB} and key bytes {0xCC, 0xDD}; extra
        // colon-separated parts are ignored, and trim tolerates spaces around each part.
        byte[] keyIdBytes = hexStringToByteArray(keyParts[0].trim());
        byte[] keyBytes = hexStringToByteArray(keyParts[1].trim());

        // ClearKey license in JSON Web Key form, with base64url values and no padding; example:
        // key ID bytes {0xAA, 0xBB} encode to "qrs". The type "temporary" asks for a
        // non-persistent session.
        String json = "{" +
                "\"keys\":[{" +
                "\"kty\":\"oct\"," +
                "\"k\":\"" + Base64.encodeToString(keyBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "\"," +
                "\"kid\":\"" + Base64.encodeToString(keyIdBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "\"" +
                "}]," +
                "\"type\":\"temporary\"" +
                "}";

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(cleanUrl);

        // LocalMediaDrmCallback answers every key request with this JSON, so no network license
        // request is made.
        LocalMediaDrmCallback drmCallback = new LocalMediaDrmCallback(json.getBytes());

        // Uses the ClearKey UUID on the framework MediaDrm; single-session mode uses one session
        // for all keys in the content.
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setMultiSession(false)
                .build(drmCallback);

        DataSource.Factory dataSourceFactory = createDataSourceFactory();

        BaseMediaSource mediaSource;
        // HLS uses the uncached base factory; anything else is loaded as DASH with the MPD MIME
        // type, whatever its extension.
        if (isHlsUrl(cleanUrl)) {
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
            mediaSource = new HlsMediaSource.Factory(getBaseDataSourceFactory())
                    .setDrmSessionManagerProvider(mediaItem -> drmSessionManager)
                    .createMediaSource(mediaItemBuilder.build());
        } else {
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManagerProvider(mediaItem -> drmSessionManager)
                    .createMediaSource(mediaItemBuilder.build());
        }

        exoPlayer.setMediaSource(mediaSource);

        Player.Listener playerListener = new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // Posted to the main handler so UI changes run in order after the callback
                // returns.
                handler.post(() -> {
                    if (isLoading) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    handler.post(() -> {
                        hideLoading();
                        exoPlayer.setPlayWhenReady(true);
                    });
                    // Removed after the first READY, so later rebuffering does not force
                    // playWhenReady back on.
                    exoPlayer.removeListener(this);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                handler.post(() -> {
                    hideLoading();
                    Log.e("ClearKeyError", "Player Error: " + error.getMessage() + " Code: " + error.errorCode, error);
                });
            }
        };

        exoPlayer.addListener(playerListener);

        exoPlayer.prepare();
        exoPlayer.play();

        wasPlaying = true;
        setupRetryHandler();
    }

    /**
     * Unlike the ClearKey path, this keeps the player and its listeners and only stops and clears
     * the previous media before setting the new source.
     */
    public void initializePlayerWithLicense(String videoUrl, String licenseUrl, String drmScheme,
                                            String keyId, String title) {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }

        showLoading();

        currentVideoUrl = videoUrl;
        currentLicenseUrl = licenseUrl;
        currentDrmScheme = drmScheme;
        currentKeyks = keyId;
        currentTitle = title;

        Context context = getContext();
        // The stream fields are already stored when this returns early, so a later retry or
        // restore still has them.
        if (context == null) return;

        Uri videoUri = Uri.parse(videoUrl);

        DataSource.Factory dataSourceFactory = createDataSourceFactory();

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(videoUri);

        if (isHlsUrl(videoUrl)) {
            mediaItemBuilder
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                                    .setTargetOffsetMs(30000)
                                    .setMinPlaybackSpeed(0.95f)
                                    .setMaxPlaybackSpeed(1.05f)
                                    .build()
                    );
        }

        // A null, empty or "none" scheme loads clear content; any other value maps through
        // getDrmSchemeUuid, so an unknown name is treated as Widevine.
        if (drmScheme != null && !drmScheme.isEmpty() && !drmScheme.equals("none")) {
            UUID drmSchemeUuid = getDrmSchemeUuid(drmScheme);
            // With force-default off, a license URI carried in the manifest takes precedence over
            // this one, and clear segments may play before a key arrives.
            mediaItemBuilder.setDrmConfiguration(
                    new MediaItem.DrmConfiguration.Builder(drmSchemeUuid)
                            .setLicenseUri(licenseUrl)
                            .setMultiSession(false)
                            .setPlayClearContentWithoutKey(true)
                            .setForceDefaultLicenseUri(false)
                            .build()
            );
        }

        MediaSource mediaSource = createMediaSource(mediaItemBuilder.build(), dataSourceFactory);

        Player.Listener playerListener = new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                handler.post(() -> {
                    if (isLoading) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // On first READY it starts playback and seeks back to the saved position;
                // resetPlaybackPosition sets that to zero so the seek is skipped.
                if (state == Player.STATE_READY) {
                    handler.post(() -> {
                        hideLoading();
                        exoPlayer.setPlayWhenReady(true);
                        if (playbackPosition > 0) {
                            exoPlayer.seekTo(playbackPosition);
                        }
                    });
                    // Removed after the first READY so later state changes do not seek back again.
                    exoPlayer.removeListener(this);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                handler.post(() -> {
                    hideLoading();
                    if (error.errorCode != PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR &&
                            error.errorCode != PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED &&
                            error.errorCode != PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND) {
                        int errorCode = error.errorCode;
                    }
                });
            }
        };

        // Playback is started by the READY callback above rather than by a play call here.
        exoPlayer.addListener(playerListener);
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();

        wasPlaying = true;
        setupRetryHandler();
    }

    public void mutePlayer(boolean mute) {
        if (exoPlayer != null) {
            // Volume 0 mutes and 1 is full player volume; playback continues either way.
            exoPlayer.setVolume(mute ? 0 : 1);
        }
    }

    public void onDestroy() {
        releasePlayer();
    }

    /**
     * Keeps playing in the background only when the "bg_play" preference is "1"; without a context
     * it pauses.
     */
    public void onPause() {
        if (exoPlayer != null) {
            updatePlaybackState();
            wasPlaying = exoPlayer.isPlaying();
            playbackPosition = exoPlayer.getCurrentPosition();

            Context context = getContext();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("Sp", Context.MODE_PRIVATE);
                String bgPlay = prefs.getString("bg_play", "0");

                if (!bgPlay.equals("1")) {
                    exoPlayer.pause();
                }
            } else {
                exoPlayer.pause();
            }
        }
    }

    /**
     * Restores the saved play intent and position; if the player was released, it rebuilds through
     * restorePlayer instead.
     */
    public void onResume() {
        if (exoPlayer != null && !isPlayerReleased) {
            exoPlayer.setPlayWhenReady(wasPlaying);
            if (playbackPosition > 0) {
                exoPlayer.seekTo(playbackPosition);
            }
        } else {
            restorePlayer();
        }
    }

    /**
     * Requests playback regardless of the state saved on pause; if the host calls onResume
     * afterwards, wasPlaying then decides.
     */
    public void onStart() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Same background rule as onPause, with state saved through updatePlaybackState.
     */
    public void onStop() {
        if (exoPlayer != null) {
            updatePlaybackState();

            Context context = getContext();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("Sp", Context.MODE_PRIVATE);
                String bgPlay = prefs.getString("bg_play", "0");

                if (!bgPlay.equals("1")) {
                    exoPlayer.pause();
                }
            } else {
                exoPlayer.pause();
            }
        }
    }

    /**
     * Repeated calls are allowed: the player part runs once per player because of
     * isPlayerReleased, while handler tasks are cleared on every call.
     */
    public void releasePlayer() {
        if (exoPlayer != null && !isPlayerReleased) {
            wasPlaying = exoPlayer.isPlaying();
            playbackPosition = exoPlayer.getCurrentPosition();

            if (isBound) {
                // isBound is reset so a second release does not unbind again.
                ctx.unbindService(serviceConnection);
                isBound = false;
            }

            for (Player.Listener listener : listeners) {
                exoPlayer.removeListener(listener);
            }
            listeners.clear();

            // State and position are read above, before release, because the player cannot be
            // queried afterwards.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            isPlayerReleased = true;

            // Clearing these stops retryPlayback and restorePlayer from reloading this stream
            // until a load method stores new values.
            currentVideoUrl = null;
            currentLicenseUrl = null;
            currentDrmScheme = null;
            currentKeyks = null;
            currentTitle = null;
        }

        if (handler != null) {
            // Cancels queued retries, posted READY follow-ups and the progress loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A zero position makes the READY listeners and onResume skip their seek, so the next load
     * starts from the beginning.
     */
    public void resetPlaybackPosition() {
        playbackPosition = 0;
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
    }

    /**
     * A live player just resumes at the saved position; otherwise a new player is built and, when
     * the stream and scheme fields are set, the stream is reloaded through the matching DRM load
     * method.
     */
    public void restorePlayer() {
        if (exoPlayer != null && !isPlayerReleased) {
            exoPlayer.setPlayWhenReady(true);
            if (playbackPosition > 0) {
                exoPlayer.seekTo(playbackPosition);
            }
        } else {
            initializePlayer();

            if (currentVideoUrl != null && currentDrmScheme != null) {
                // One-shot listener that resumes and seeks back once the reload reaches READY.
                exoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        if (state == Player.STATE_READY) {
                            handler.post(() -> {
                                exoPlayer.setPlayWhenReady(true);
                                if (playbackPosition > 0) {
                                    exoPlayer.seekTo(playbackPosition);
                                }
                            });
                            exoPlayer.removeListener(this);
                        }
                    }
                });

                // Exactly "clearkey", case-sensitive, chooses the inline-key path, matching the
                // test in retryPlayback.
                if (currentDrmScheme.equals("clearkey")) {
                    initializePlayerWithClearKey(currentVideoUrl, currentLicenseUrl, currentDrmScheme,
                            currentKeyks, currentTitle);
                } else {
                    initializePlayerWithLicense(currentVideoUrl, currentLicenseUrl, currentDrmScheme,
                            currentKeyks, currentTitle);
                }
            }
        }
        // Rebinds the view to whichever player now exists and rewires the custom controls.
        playerView.setPlayer(exoPlayer);
        setupUI();
    }

    /**
     * Also toggles the activity's list view so it follows the controller's visibility.
     */
    public void setControllerVisibility(boolean visible) {
        if (visible) {
            playerView.showController();
            setListViewVisibility(true);
        } else {
            playerView.hideController();
            setListViewVisibility(false);
        }
    }

    /**
     * Sent as the Cookie header on requests built by later load calls when non-empty.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setFull(String fullMode) {
        this.full = fullMode;
    }

    /**
     * Works only when the stored context is an Activity; the change runs on its UI thread, so
     * callers may be on any thread.
     */
    public void setListViewVisibility(boolean visible) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                ListView listView = ((Activity) context).findViewById(R.id.listview1);
                if (listView != null) {
                    listView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Sent as the Origin header on later loads when non-empty.
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Sent as the Referer header on later loads when non-empty.
     */
    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * A null or empty title hides the view; before setupUI has found titleView, this does nothing.
     */
    public void setTitle(String title) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the agent used by HTTP factories built after this call.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Sent as a "remo" request header on later loads when non-empty.
     */
    public void setremo(String remo) {
        this.remo = remo;
    }

    /**
     * groupIndex and trackIndex point into the renderer's TrackGroupArray as mapped, so they stay
     * valid after a list of TrackInfo is sorted; format supplies labels and the sort key.
     */
    private static class TrackInfo {
        int groupIndex;
        int trackIndex;
        Format format;

        TrackInfo(int groupIndex, int trackIndex, Format format) {
            this.groupIndex = groupIndex;
            this.trackIndex = trackIndex;
            this.format = format;
        }
    }
}
