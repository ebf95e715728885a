/*
 * Reads the five "cfp" keys of the "Sp" preferences once, in onCreate, and puts each into its own
 * text view: the name alone, and the other four after an Arabic label. A key that was never stored
 * gives the empty default, so only the label shows.
 */
package com.pelbero.player;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The subscription that SplahActivity stored when the activation code matched. */
public class AccountActivity extends AppCompatActivity {

	private SharedPreferences Sp;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.account);
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		((TextView) findViewById(R.id.textview1)).setText(Sp.getString("cfpname", ""));
		((TextView) findViewById(R.id.textview2)).setText("الحالة : ".concat(Sp.getString("cfpstate", "")));
		((TextView) findViewById(R.id.textview3)).setText("البداية : ".concat(Sp.getString("cfpstart", "")));
		((TextView) findViewById(R.id.textview4)).setText("النهاية : ".concat(Sp.getString("cfpend", "")));
		((TextView) findViewById(R.id.textview5)).setText("الكود : ".concat(Sp.getString("cfpacode", "")));
	}
}
