package app.player;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * مزامنة الشبكة: عند توفّر شبكة جديدة تُنشر مهمة على خيط المشغّل.
 */
public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final StreamController owner;

    public NetworkListener(StreamController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAvailable(Network network) {
        network.getClass();
        StreamController owner = this.owner;
        owner.handler.post(new PlayerTask(owner, 1));
    }
}
