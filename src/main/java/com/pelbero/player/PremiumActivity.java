/*
 * A single button listener does the work. It trims the typed text and ignores an entry that is
 * empty or only spaces. Otherwise it stores the entry under "code" and restarts at SplahActivity.
 */
package com.pelbero.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes an activation code and stores it as "code", then starts the app again from SplahActivity,
 * which checks the code against the server's list.
 */
public class PremiumActivity extends AppCompatActivity {

	private SharedPreferences Sp;
	private EditText edittext1;
	private Button button1;
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.premium);
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		edittext1 = findViewById(R.id.edittext1);
		button1 = findViewById(R.id.button1);
		((TextView) findViewById(R.id.textview1)).setText("أدخل كود الاشتراك");

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (!edittext1.getText().toString().trim().equals("")) {
					// commit() writes synchronously, so the code is saved before SplahActivity
					// reads it on the new start.
					Sp.edit().putString("code", edittext1.getText().toString().trim()).commit();
					intent.setClass(getApplicationContext(), SplahActivity.class);
					startActivity(intent);
					// finishAffinity closes this screen and the ones beneath it in the task, so
					// the back button cannot return to the old screens.
					finishAffinity();
				}
			}
		});
	}
}
