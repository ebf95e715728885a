/*
 * Loads the league layout and sets its heading; the screen fetches no data and handles no input.
 */
package com.pelbero.player;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LeagueActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.league);
		((TextView) findViewById(R.id.textview1)).setText("الدوريات");
	}
}
