/*
 * onCreate inflates the layout, then initialize binds the views and the button listener, then
 * initializeLogic fills the texts from the starting intent. The "link" extra is read again when
 * the button is clicked rather than stored.
 */
package com.pelbero.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Tells of a new version: extras "msg", "ver new" and "link", the address the button opens. */
public class UpdateActivity extends AppCompatActivity {

	private TextView textview1;
	private TextView textview2;
	private Button button1;
	private Intent link = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.update);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		button1 = findViewById(R.id.button1);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				link.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW on the parsed address lets the system choose the app that opens it.
				link.setData(Uri.parse(getIntent().getStringExtra("link")));
				startActivity(link);
			}
		});
	}

	private void initializeLogic() {
		textview1.setText(getIntent().getStringExtra("msg"));
		// String.valueOf turns a missing "ver new" extra into the text "null" instead of failing.
		textview2.setText("الإصدار الجديد : ".concat(String.valueOf(getIntent().getStringExtra("ver new"))));
	}
}
