/*
 * Exposes postMessage to page JavaScript. Each message is wrapped with this channel into a task
 * and passed to the instance manager's registrar.
 */
package app.webview;

import android.webkit.JavascriptInterface;

public final class JavaScriptMessageChannel {
    public final String channelName;
    public final InstanceManager manager;

    public JavaScriptMessageChannel(String channelName, InstanceManager manager) {
        this.channelName = channelName;
        this.manager = manager;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        manager.registrar.l(new b1.d_2(22, this, message));
    }
}
