package com.pelbero.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened, with the app's other screens closed, when a check refuses to go on: extra "t" is "p1" to
 * "p4" when a blocked app is installed and "bad" when the connection is not trusted.
 */
public class VpnActivity extends AppCompatActivity {

	private TextView textview1;
	private Button button1;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.vpn);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		textview1 = findViewById(R.id.textview1);
		button1 = findViewById(R.id.button1);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finishAffinity();
			}
		});
	}

	private void initializeLogic() {
		if ("bad".equals(getIntent().getStringExtra("t"))) {
			textview1.setText("الاتصال غير موثوق، أوقف الـ VPN أو البروكسي ثم أعد فتح التطبيق");
		} else {
			textview1.setText("يوجد على جهازك تطبيق محظور، احذفه ثم أعد فتح التطبيق");
		}
	}
}
