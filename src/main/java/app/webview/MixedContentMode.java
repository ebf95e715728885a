package app.webview;

public enum MixedContentMode {
    ALWAYS_ALLOW(0),
    COMPATIBILITY_MODE(1),
    NEVER_ALLOW(2);

    /**
     * One shared helper, created when this enum class is initialized.
     */
    public static final ProtocolHelper HELPER = new ProtocolHelper();
    public final int value;

    MixedContentMode(int i) {
        this.value = i;
    }
}
