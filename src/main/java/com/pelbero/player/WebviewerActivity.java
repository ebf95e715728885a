package com.pelbero.player;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Opens a channel whose first link ("url1") is a web page, with that link's user agent
 * ("useragent1") and referer ("referer1"); extra "title" names the channel.
 */
public class WebviewerActivity extends AppCompatActivity {

	private TextView textview1;
	private WebView webview1;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.webviewer);
		textview1 = findViewById(R.id.textview1);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.setWebViewClient(new WebViewClient());
		textview1.setText(getIntent().getStringExtra("title"));
		String useragent = getIntent().getStringExtra("useragent1");
		if (useragent != null && !useragent.isEmpty()) {
			webview1.getSettings().setUserAgentString(useragent);
		}
		HashMap<String, String> headers = new HashMap<>();
		String referer = getIntent().getStringExtra("referer1");
		if (referer != null && !referer.isEmpty()) {
			headers.put("Referer", referer);
		}
		webview1.loadUrl(String.valueOf(getIntent().getStringExtra("url1")), headers);
	}
}
