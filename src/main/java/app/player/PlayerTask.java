/*
 * Runnable with two behaviours picked by kind, both acting on the owning StreamController's retry
 * state and player.
 */
package app.player;

import engine.StreamPlayer;

// kind 0 restarts playback of the current stream, any other kind runs the pending retry task at once
public final class PlayerTask implements Runnable {
    public final int kind;
    public final StreamController owner;

    public PlayerTask(StreamController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        StreamController player = owner;
        switch (kind) {
            case 0:
                // Cleared first so the controller no longer holds this task once it has started.
                player.retryTask = null;
                StreamPlayer playerCapture = player.player;
                if (!player.released) {
                    boolean wasLive = playerCapture.isLive();
                    if (wasLive) {
                        // Live streams are repositioned within the current item before preparing
                        // again.
                        playerCapture.seekTo(-9223372036854775807L, playerCapture.currentIndex());
                    }
                    playerCapture.prepare();
                    playerCapture.setPlayWhenReady(true);
                }
                break;
            default:
                PlayerTask task = player.retryTask;
                if (task != null) {
                    // Removing it from the handler before running it keeps the same retry from
                    // also firing on its timer.
                    player.handler.removeCallbacks(task);
                }
                if (task != null) {
                    task.run();
                }
                break;
        }
    }
}
