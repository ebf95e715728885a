/*
 * Adds nothing to PlayerView; the three constructors only pass their arguments on, so a layout can
 * inflate the view with or without a default style attribute.
 */
package com.pelbero.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.ui.PlayerView;

/** The player screen's video view; Media3Helper drives it. */
public class remoPlayer extends PlayerView {

	public remoPlayer(Context context) {
		super(context);
	}

	public remoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public remoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
