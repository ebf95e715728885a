package com.pelbero.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.ui.DefaultTimeBar;

/** The player screen's seek bar; Media3Helper sets its colours, sizes and scrub listener. */
public class CustomTimeBar extends DefaultTimeBar {

	public CustomTimeBar(Context context) {
		super(context);
	}

	public CustomTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowScrubber(boolean show) {
		if (show) {
			showScrubber();
		} else {
			hideScrubber(true);
		}
	}

	/** A disabled bar takes no scrubbing. */
	public void setScrubberEnabled(boolean enabled) {
		setEnabled(enabled);
	}
}
