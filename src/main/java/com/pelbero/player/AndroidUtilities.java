package com.pelbero.player;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class AndroidUtilities {

	/** Set by PlayerApplication when the process starts. */
	public static Context applicationContext;

	private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

	/** The typeface of an asset font, loaded once and then taken from the cache. */
	public static Typeface getTypeface(String assetPath) {
		synchronized (typefaceCache) {
			Typeface typeface = typefaceCache.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(applicationContext.getAssets(), assetPath);
				typefaceCache.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
