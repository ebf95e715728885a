package com.pelbero.player;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shown when the service is stopped; extra "msg" is the reason. */
public class StopedActivity extends AppCompatActivity {

	private TextView textview1;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.stoped);
		textview1 = findViewById(R.id.textview1);
		textview1.setText(getIntent().getStringExtra("msg"));
	}
}
