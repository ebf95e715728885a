package app.player;

import load.LoadError;

import policy.DefaultRetryPolicy;

// retry count follows the controller's ready flag; the delay grows with the error count up to 5 s
public final class PlayerLoadControl extends DefaultRetryPolicy {
    public PlayerLoadControl(StreamController controller) {
        this.player = controller;
    }

    public final StreamController player;

    @Override
    public final int minRetryCount(int i) {
        boolean z = player.ready;
        // Six retries once the controller is ready, one before that.
        return z
                ? 6
                : 1;
    }

    @Override
    public final long retryDelayMs(LoadError ceilingTime) {
        long base = super.retryDelayMs(ceilingTime);
        // An unset base delay is passed through; otherwise it is 1 s per error, capped, so 3
        // errors wait 3000 ms and 8 wait 5000 ms.
        return base == -9223372036854775807L
                ? base
                : Math.min(ceilingTime.errorCount * 1000L, 5000L);
    }
}
