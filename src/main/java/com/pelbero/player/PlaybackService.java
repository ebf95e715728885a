package com.pelbero.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * The service Media3Helper binds while it has a player. It keeps that player, which plays on
 * behind the screen when "bg_play" is "1".
 */
public class PlaybackService extends Service {

	public class LocalBinder extends Binder {
		public PlaybackService getService() {
			return PlaybackService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private ExoPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setPlayer(ExoPlayer player) {
		this.player = player;
	}
}
