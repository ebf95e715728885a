/*
 * Binds one player to one texture. The constructor gets a surface producer from the texture
 * registry, names a method channel after its id, builds a StreamController and points the player
 * at the producer's surface. Channel calls such as open, play, track listing and track selection
 * are turned into player and track-parameter operations, while surface callbacks reattach or
 * detach the surface. dispose tears all of this down once and then hands this object to the
 * dispose listener; the released flag keeps surface callbacks and repeat disposes from touching
 * the player afterwards.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;

import bridge.CallResult;
import bridge.ChannelCall;

import callbacks.EventCallback;

import channels.Logger2;

import checks.Equality;

import collect.ReadOnlyList;
import collect.ReadOnlyListIterator;

import convert.MapConversions;

import engine.StreamPlayer;

import io.flutter.embedding.engine.renderer.k_2;
import io.flutter.view.TextureRegistry$SurfaceProducer;
import io.flutter.view.t_2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kcollections.CollectionErrors;
import kcollections.MapFactory;

import media.MediaTimeline;
import media.MediaTrackGroup;
import media.TimelineWindow;
import media.TrackFormat;
import media.TrackGroupInfo;
import media.TrackOverride;

import mediautil.TimeUtil;

import messaging.CallHandler;
import messaging.Messenger;

import pairs.KeyValue;

import selection.TrackParameters;
import selection.TrackParametersBuilder;

import shared.CollectionUtils;

// handles the calls of one per-player method channel and renders that player into a surface producer
public final class VideoPlayerHandler implements CallHandler, t_2 {
    public VideoPlayerHandler(Context context, Messenger messenger, k_2 textureRegistry, boolean option, EventCallback disposeListener) {
        this.disposeListener = disposeListener;
        // The producer's id is both the texture id and the suffix of this player's channel name,
        // e.g. texture 7 listens on remo/player_7.
        TextureRegistry$SurfaceProducer producer = textureRegistry.d(1);
        this.surfaceProducer = producer;
        long textureId = producer.id();
        this.textureId = textureId;
        this.channel = new Logger2(messenger, "remo/player_" + textureId);
        this.playerWrapper = new StreamController(context, option, new EventCallback(2, this));
        // Registered before the first setSurface so surface availability changes reach a() and
        // b().
        producer.setCallback(this);
        playerWrapper.player.setSurface(producer.getSurface());
        // The channel handler is installed last, so no call can arrive before the player and
        // surface are set up.
        channel.setHandler(this);
    }

    public final TextureRegistry$SurfaceProducer surfaceProducer;
    public final long textureId;
    public final StreamController playerWrapper;
    public final Logger2 channel;
    public final EventCallback disposeListener;
    /**
     * Set only by dispose and never cleared; guards the surface callbacks and repeat disposal.
     */
    public boolean released;

    // surface callbacks: attach the producer's surface to the player, or detach it
    @Override
    public final void a() {
        // After dispose the player is released, so a new surface is ignored.
        if (!released) {
            playerWrapper.player.setSurface(surfaceProducer.getSurface());
        }
    }

    @Override
    public final void b() {
        if (!released) {
            playerWrapper.player.setSurface(null);
        }
    }

    // releases the player, the surface and the channel handler once, then notifies the listener
    public final void dispose() {
        if (released) {
            return;
        }
        // Set before any teardown, so a second or re-entrant call returns at once.
        released = true;
        // Detaching the channel first stops further calls from reaching a player that is being
        // released.
        channel.setHandler(null);
        StreamController pw = playerWrapper;
        if (!pw.released) {
            pw.released = true;
            // A scheduled retry is cancelled so it cannot prepare the player after release.
            PlayerTask runnable = pw.retryTask;
            if (runnable != null) {
                pw.handler.removeCallbacks(runnable);
            }
            pw.retryTask = null;
            try {
                ConnectivityManager cm = pw.connectivityManager;
                if (cm != null) {
                    // Any failure here, such as a callback that was never registered, is ignored
                    // so that release still goes ahead.
                    cm.unregisterNetworkCallback(pw.networkCallback);
                }
            } catch (Exception ignored) {
            }
            // The listener is removed before release so no events arrive during shutdown.
            pw.player.removeListener(pw.playerListener);
            pw.player.release();
        }
        surfaceProducer.release();
        // The listener is told last, after the player and the surface are released.
        disposeListener.invoke(this);
    }

    @Override
    public final void handle(ChannelCall call, CallResult result) {
        Object arg = call.arguments;
        switch ((String) call.method) {
            case "open": {
                @SuppressWarnings("unchecked")
                Map<String, Object> open = (Map<String, Object>) arg;
                // String.valueOf turns a missing url into the text "null" rather than failing.
                String urlValue = String.valueOf(open.get("url"));
                Map headers = MapConversions.toMap(open.get("headers"));
                Object drmScheme = open.get("drmScheme");
                String drmSchemeValue = drmScheme instanceof String ? (String) drmScheme : null;
                // Lowercased with Locale.ROOT so the scheme name matches regardless of device
                // language, e.g. "Widevine" becomes "widevine".
                String dType = drmSchemeValue != null ? drmSchemeValue.toLowerCase(Locale.ROOT) : null;
                Object licUrl = open.get("licenseUrl");
                String licUrlValue = licUrl instanceof String ? (String) licUrl : null;
                Map clearKeys = MapConversions.toMap(open.get("clearKeys"));
                // Only an actual Boolean.TRUE enables data saver; a missing or non-boolean value
                // means off.
                boolean dataSaver = Equality.areEqual(open.get("dataSaver"), Boolean.TRUE);
                playerWrapper.open(new StreamSpec(urlValue, headers, dType, licUrlValue, clearKeys, dataSaver));
                result.success(null);
                break;
            }
            case "retry": {
                StreamSpec spec = playerWrapper.spec;
                // Without a previous open there is nothing to reopen, yet the call still succeeds.
                if (spec == null) {
                    result.success(null);
                } else {
                    // Reopens with the same spec object, so the url, headers, DRM and data-saver
                    // settings repeat unchanged.
                    playerWrapper.open(spec);
                    result.success(null);
                }
                break;
            }
            case "play": {
                StreamPlayer player = playerWrapper.player;
                // A player in state 1 is prepared before play is requested.
                if (player.playbackState() == 1) {
                    player.prepare();
                }
                if (player.isLive() && player.playbackState() != 1) {
                    MediaTimeline timeline = player.timeline();
                    TimelineWindow window = player.window;
                    long liveOffset = -9223372036854775807L;
                    // The offset keeps its initial sentinel, and no jump happens, when the
                    // timeline is empty or the window has no start time.
                    if (!timeline.isEmpty() && timeline.getWindow(player.currentIndex(), window, 0L).startTimeMs != -9223372036854775807L) {
                        long now = TimeUtil.nowUnixTimeMs(window.epochOffsetMs);
                        long start = window.startTimeMs;
                        long diff = now - start;
                        player.verifyThread();
                        // Wall-clock time elapsed since the window started, minus the playback
                        // position, gives how far behind live the player is; e.g. 100000 ms
                        // elapsed at position 60000 ms is 40000 ms behind.
                        liveOffset = diff - player.positionMs(player.playbackInfo);
                    }
                    // jump to the live edge once more than 30 s behind it
                    if (liveOffset > 30000) {
                        player.seekTo(-9223372036854775807L, player.currentIndex());
                    }
                }
                player.setPlayWhenReady(true);
                result.success(null);
                break;
            }
            case "pause": {
                playerWrapper.player.setPlayWhenReady(false);
                result.success(null);
                break;
            }
            case "volume": {
                // Any Number is accepted and clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2
                // becomes 0.0.
                float volume = ((Number) arg).floatValue();
                float value = 0.0f;
                StreamPlayer player = playerWrapper.player;
                if (volume < 0.0f) {
                    value = 0.0f;
                } else if (volume > 1.0f) {
                    value = 1.0f;
                } else {
                    value = volume;
                }
                player.setVolume(value);
                result.success(null);
                break;
            }
            case "dataSaver": {
                boolean dataSaver = Equality.areEqual(arg, Boolean.TRUE);
                playerWrapper.setDataSaver(dataSaver);
                result.success(null);
                break;
            }
            case "tracks": {
                StreamController pw = playerWrapper;
                ArrayList videoTracks = new ArrayList();
                ArrayList audioTracks = new ArrayList();
                StreamPlayer player = pw.player;
                ReadOnlyList trackGroups = player.currentTracks().groups;
                int size = trackGroups.size();
                // Counts groups alongside i; the check stops with an error if this counter ever
                // goes negative.
                int iTrackGroup = 0;
                for (int i = 0; i < size; i++) {
                    Object element = trackGroups.get(i);
                    if (iTrackGroup < 0) {
                        CollectionErrors.throwIndexOverflow();
                        throw null;
                    }
                    TrackGroupInfo trackGroup = (TrackGroupInfo) element;
                    int length = trackGroup.length;
                    MediaTrackGroup mediaGroup = trackGroup.mediaGroup;
                    for (int iFormat = 0; iFormat < length; iFormat++) {
                        // Tracks the player reports as unsupported are left out of both lists.
                        if (trackGroup.isTrackSupported(iFormat)) {
                            TrackFormat format = mediaGroup.formats[iFormat];
                            int type = mediaGroup.type;
                            // Type 1 is treated as audio and type 2 as video, matching the
                            // renderer numbers used by selectTrack.
                            if (type == 1) {
                                String label = format.label != null ? format.label : "";
                                String language = format.language != null ? format.language : "";
                                // Audio entries report the group-level selection flag, since
                                // selectTrack selects an audio group as a whole.
                                audioTracks.add(MapFactory.mapOf(new KeyValue[]{
                                        new KeyValue("group", iTrackGroup),
                                        new KeyValue("track", iFormat),
                                        new KeyValue("selected", trackGroup.isSelected()),
                                        new KeyValue("label", label),
                                        new KeyValue("language", language),
                                        new KeyValue("channels", format.channelCount)}));
                                // only the first supported audio track of a group is listed
                                break;
                            }
                            if (type == 2) {
                                // Video entries list every supported track with its own selection
                                // flag, so a single rendition can be chosen.
                                videoTracks.add(MapFactory.mapOf(new KeyValue[]{
                                        new KeyValue("group", iTrackGroup),
                                        new KeyValue("track", iFormat),
                                        new KeyValue("selected", trackGroup.selected[iFormat]),
                                        new KeyValue("height", format.height),
                                        new KeyValue("bitrate", format.bitrate)}));
                            }
                        }
                    }
                    iTrackGroup++;
                }
                AbstractCollection values = player.trackParameters().overrides.values();
                // a type is automatic while no override of that type is set
                boolean videoAuto = true;
                // Scans the current overrides for one whose group has the video type; any match
                // turns automatic mode off.
                if (!values.isEmpty()) {
                    ReadOnlyListIterator iterator = ((ReadOnlyList) values).listIterator(0);
                    while (iterator.hasNext()) {
                        if (((TrackOverride) iterator.next()).group.type == 2) {
                            videoAuto = false;
                            break;
                        }
                    }
                }
                boolean audioAuto = true;
                if (!values.isEmpty()) {
                    ReadOnlyListIterator iterator = ((ReadOnlyList) values).listIterator(0);
                    while (iterator.hasNext()) {
                        if (((TrackOverride) iterator.next()).group.type == 1) {
                            audioAuto = false;
                            break;
                        }
                    }
                }
                // The reply maps video and audio to lists of per-track maps, plus the two
                // automatic flags.
                result.success(MapFactory.mapOf(new KeyValue[]{
                        new KeyValue("video", videoTracks),
                        new KeyValue("audio", audioTracks),
                        new KeyValue("videoAuto", videoAuto),
                        new KeyValue("audioAuto", audioAuto)}));
                break;
            }
            case "selectTrack": {
                @SuppressWarnings("unchecked")
                Map<String, Object> selectTrack = (Map<String, Object>) arg;
                String type = String.valueOf(selectTrack.get("type"));
                Object group = selectTrack.get("group");
                int iTrackGroup = ((Number) group).intValue();
                Object track = selectTrack.get("track");
                int iTrackGroup2 = ((Number) track).intValue();
                StreamPlayer player = playerWrapper.player;
                // Any type other than "audio" is handled as video.
                int renderer = type.equals("audio") ? 1 : 2;
                TrackParameters trackParams = (TrackParameters) player.trackParameters();
                TrackParametersBuilder paramsBuilder = new TrackParametersBuilder(trackParams);
                ReadOnlyList trackGroups = player.currentTracks().groups;
                // An out-of-range group index, such as -1, clears that type's overrides, which
                // returns it to automatic selection.
                if (iTrackGroup >= 0 && iTrackGroup < trackGroups.size()) {
                    TrackGroupInfo trackGroup = (TrackGroupInfo) trackGroups.get(iTrackGroup);
                    List tracks;
                    if (renderer != 1) {
                        // Video pins exactly the requested track of the group.
                        tracks = CollectionUtils.listOf(iTrackGroup2);
                    } else {
                        // audio selects every supported track of the group
                        tracks = new ArrayList<>();
                        for (int i5 = 0; i5 < trackGroup.length; i5++) {
                            if (trackGroup.isTrackSupported(i5)) {
                                tracks.add(i5);
                            }
                        }
                        if (tracks.isEmpty()) {
                            // Falls back to the requested track when the group has no supported
                            // track.
                            tracks = CollectionUtils.listOf(iTrackGroup2);
                        }
                    }
                    // Re-enables the type in case it was disabled, so the override takes effect.
                    paramsBuilder.setTypeDisabled(renderer, false);
                    paramsBuilder.setOverride(new TrackOverride(trackGroup.mediaGroup, tracks));
                } else {
                    paramsBuilder.clearOverrides(renderer);
                }
                // Builder changes apply only once a new parameter set is handed to the player.
                player.setTrackParameters(new TrackParameters(paramsBuilder));
                result.success(null);
                break;
            }
            case "dispose": {
                // Disposal also removes this channel's handler, but the result is still answered
                // afterwards.
                dispose();
                result.success(null);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }
}
