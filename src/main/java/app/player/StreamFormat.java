/*
 * Six stream format constants, with no fields or behaviour of their own.
 */
package app.player;

public enum StreamFormat {
    HLS,

    DASH,

    SS,

    PROGRESSIVE,

    RTSP,

    RTMP
}
