/*
 * Sets the app name and the version stored under "ver" in the "Sp" preferences; when no version
 * was stored, the line ends after the label.
 */
package com.pelbero.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.textview1)).setText("remo TV Player");
		((TextView) findViewById(R.id.textview2)).setText("version : ".concat(getSharedPreferences("Sp", Activity.MODE_PRIVATE).getString("ver", "")));
	}
}
