/*
 * Three mixed-content modes, each carrying a fixed int code from 0 to 2.
 */
package app.webview;

public enum MixedContentMode {
    ALWAYS_ALLOW(0),
    COMPATIBILITY_MODE(1),
    NEVER_ALLOW(2);

    public final int value;

    MixedContentMode(int i) {
        this.value = i;
    }
}
