/*
 * Builds the settings screen: it binds layout views, reads string flags and links from the "Sp"
 * preferences file, and stores the two switch states back as "1" or "0". onCreate runs initialize,
 * which looks up views, opens the preferences and attaches listeners, before initializeLogic,
 * which needs those views and Sp to apply fonts, labels and restored state. Click handlers either
 * open a stored URL with an ACTION_VIEW intent or start GetlinkActivity, UpdateActivity or
 * AboutActivity. Several rows pass taps on to their button or switch, so both react the same way.
 */
package com.pelbero.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends AppCompatActivity {
	
	/**
	 * Created with the activity and cancelled in onDestroy, so tasks scheduled on it cannot run
	 * after the screen is gone.
	 */
	private Timer _timer = new Timer();
	
	private double waitTime = 0;
	private double darkValue = 0;
	private ArrayList<HashMap<String, Object>> mapList = new ArrayList<>();
	
	private ArrayList<String> stringList = new ArrayList<>();
	/**
	 * Intents are kept as fields and reused on every tap, so each handler sets the action or class
	 * again before starting, replacing what an earlier tap left.
	 */
	private Intent intent = new Intent();
	private Intent intentLink = new Intent();
	
	private LinearLayout linear2;
	private LinearLayout linear1;
	private LinearLayout linear16;
	private ImageView imageview1;
	private LinearLayout linear4;
	private LinearLayout linear3;
	private LinearLayout linear10;
	private TextView textview12;
	private LinearLayout linear11;
	private LinearLayout linear17;
	private TextView textview2;
	private SwitchCompat ons;
	private AlertDialog.Builder typeDialogBuilder;
	private ImageView imageview4;
	private ImageView imageview5;
	private ImageView imageview6;
	private ImageView imageview8;
	private ImageView imageview7;
	private ImageView imageview2;
	private Button button4;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog.Builder infoDialogBuilder;
	private AlertDialog.Builder gtDialogBuilder;
	private Button button6;
	private TextView textview7;
	private Intent intentIg = new Intent();
	private Intent intentSession = new Intent();
	private Intent intentSocial = new Intent();
	private Intent intentWeb = new Intent();
	private Intent intentFace = new Intent();
	private Intent intentBrowser = new Intent();
	private Intent intentSupport = new Intent();
	private LinearLayout linear25;
	private LinearLayout linear26;
	private TextView textview8;
	private Button button14;
	private TextView textview11;
	private TextView textview9;
	private LinearLayout linear27;
	private Button button15;
	private TextView tv_bg_play;
	private SwitchCompat sw_bg_play;
	private LinearLayout linear_bg_play;
	private LinearLayout linear_external_play;
	private TextView tv_external_play;
	private Button btn_try_external;
	private Intent intentUpdate = new Intent();
	/**
	 * Handle to the "Sp" preferences file, set in initialize; every read and write in this class
	 * goes through it.
	 */
	private SharedPreferences Sp;
	private TimerTask sc;
	private TimerTask t;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.settings);
		// Must run before initializeLogic, which reads Sp and the views that only initialize
		// assigns.
		initialize(_savedInstanceState);
		// Sets up the default Firebase app with this activity as context.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel also ends the timer's background thread.
		_timer.cancel();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		linear1 = findViewById(R.id.linear1);
		linear16 = findViewById(R.id.linear16);
		imageview1 = findViewById(R.id.imageview1);
		linear4 = findViewById(R.id.linear4);
		linear3 = findViewById(R.id.linear3);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		linear17 = findViewById(R.id.linear17);
		linear_bg_play = findViewById(R.id.linear_bg_play);
		linear_external_play = findViewById(R.id.linear_external_play);
		linear27 = findViewById(R.id.linear27);
		linear26 = findViewById(R.id.linear26);
		textview8 = findViewById(R.id.textview8);
		linear25 = findViewById(R.id.linear25);
		textview2 = findViewById(R.id.textview2);
		tv_bg_play = findViewById(R.id.tv_bg_play);
		textview12 = findViewById(R.id.textview12);
		ons = findViewById(R.id.ons);
		sw_bg_play = findViewById(R.id.sw_bg_play);
		button15 = findViewById(R.id.button15);
		btn_try_external = findViewById(R.id.btn_try_external);
		tv_external_play = findViewById(R.id.tv_external_play);
		textview11 = findViewById(R.id.textview11);
		button14 = findViewById(R.id.button14);
		imageview4 = findViewById(R.id.imageview4);
		imageview5 = findViewById(R.id.imageview5);
		imageview6 = findViewById(R.id.imageview6);
		imageview8 = findViewById(R.id.imageview8);
		imageview7 = findViewById(R.id.imageview7);
		imageview2 = findViewById(R.id.imageview2);
		button6 = findViewById(R.id.button6);
		textview7 = findViewById(R.id.textview7);
		textview9 = findViewById(R.id.textview9);
		button4 = findViewById(R.id.button4);
		
		// The whole row forwards its tap with performClick, so the row and the button run the same
		// handler.
		linear_external_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				btn_try_external.performClick();
			}
		});
		
		linear27.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				button15.performClick();
			}
		});
		
		linear26.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				button14.performClick();
			}
		});
		
		// MODE_PRIVATE limits the file to this app; keys such as "web", "x", "ver" and "update"
		// are only read in this class.
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		dialogBuilder = new AlertDialog.Builder(this);
		infoDialogBuilder = new AlertDialog.Builder(this);
		typeDialogBuilder = new AlertDialog.Builder(this);
		gtDialogBuilder = new AlertDialog.Builder(this);
		
		// toggle flips the switch, which fires the ons listener below and persists the new value.
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ons.toggle();
			}
		});
		
		linear_bg_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sw_bg_play.toggle();
			}
		});
		
		// Attached before initializeLogic restores the checked state, so that restore can fire
		// this listener and rewrite "full": a stored "1" calls setChecked(true) and writes "1"
		// again, while any other value calls setChecked(false) and stores "0" if the switch
		// changes.
		ons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
				boolean _isChecked = _param2;
				if (_isChecked) {
					// commit writes to disk synchronously on the main thread and returns once the
					// value is saved.
					Sp.edit().putString("full", "1").commit();
				}
				else {
					Sp.edit().putString("full", "0").commit();
				}
			}
		});
		
		// State is restored before the listener is set, so this setChecked writes nothing back;
		// only "1" counts as on, and a missing key reads "0".
		sw_bg_play.setChecked(Sp.getString("bg_play", "0").equals("1"));
		sw_bg_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Sp.edit().putString("bg_play", "1").commit();
				} else {
					Sp.edit().putString("bg_play", "0").commit();
				}
			}
		});
		
		button15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentWeb.setAction(Intent.ACTION_VIEW);
				// The URL comes from the "web" preference, with "" as the default when the key is
				// absent.
				intentWeb.setData(Uri.parse(Sp.getString("web", "")));
				startActivity(intentWeb);
			}
		});
		
		btn_try_external.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Starts GetlinkActivity with extra "op" set to "1"; the row linear_external_play
				// reaches this handler through performClick.
				intentLink.setClass(getApplicationContext(), GetlinkActivity.class);
				intentLink.putExtra("op", "1");
				startActivity(intentLink);
			}
		});
		
		button14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The update screen gets three stored strings as extras under the same key names,
				// including "ver new" with its space, and each defaults to "" when unset.
				intentUpdate.putExtra("msg", Sp.getString("msg", ""));
				intentUpdate.putExtra("link", Sp.getString("link", ""));
				intentUpdate.putExtra("ver new", Sp.getString("ver new", ""));
				intentUpdate.setClass(getApplicationContext(), UpdateActivity.class);
				startActivity(intentUpdate);
			}
		});
		
		// The social icons share one pattern: each reads its own preference key ("x", "tiktok",
		// "ig", "tele", "face", "youtube") and opens it with ACTION_VIEW. Some of them reuse
		// intentSocial or intentWeb, and each tap overwrites the data of that intent.
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentSocial.setAction(Intent.ACTION_VIEW);
				intentSocial.setData(Uri.parse(Sp.getString("x", "")));
				startActivity(intentSocial);
			}
		});
		
		imageview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentSocial.setAction(Intent.ACTION_VIEW);
				intentSocial.setData(Uri.parse(Sp.getString("tiktok", "")));
				startActivity(intentSocial);
			}
		});
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentIg.setAction(Intent.ACTION_VIEW);
				intentIg.setData(Uri.parse(Sp.getString("ig", "")));
				startActivity(intentIg);
			}
		});
		
		imageview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentSocial.setAction(Intent.ACTION_VIEW);
				intentSocial.setData(Uri.parse(Sp.getString("tele", "")));
				startActivity(intentSocial);
			}
		});
		
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentFace.setAction(Intent.ACTION_VIEW);
				intentFace.setData(Uri.parse(Sp.getString("face", "")));
				startActivity(intentFace);
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentWeb.setAction(Intent.ACTION_VIEW);
				intentWeb.setData(Uri.parse(Sp.getString("youtube", "")));
				startActivity(intentWeb);
			}
		});
		
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intentSupport.setAction(Intent.ACTION_VIEW);
				intentSupport.setData(Uri.parse("https://t.me/example_helpdesk"));
				// The toast is shown before startActivity so that it appears as the user leaves
				// this screen.
				Toast.makeText(getApplicationContext(), "يتم توجيهك إلى بوت فريق الدعم", Toast.LENGTH_SHORT).show();
				startActivity(intentSupport);
			}
		});
		
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Reuses intentLink with only the class replaced; extras from an earlier
				// GetlinkActivity launch stay on this Intent object.
				intentLink.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(intentLink);
			}
		});
	}
	
	private void initializeLogic() {
		// The update row starts hidden and is shown at the end of this method only when the
		// "update" flag is "1".
		linear26.setVisibility(View.GONE);
		// Each call loads fonts/medium.ttf from the assets again with createFromAsset, and NORMAL
		// keeps the font's own style.
		textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		textview2.setText("ملئ الشاشة عند البدء");
		tv_bg_play.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		tv_bg_play.setText("التشغيل في الخلفية");
		textview8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		btn_try_external.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		tv_external_play.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		textview12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		// Adds a "v" prefix to the stored version: a stored "2.1" shows "v2.1", and a missing key
		// shows just "v".
		textview9.setText("v".concat(Sp.getString("ver", "")));
		// Putting the literal first means a missing key, read as "", cleanly falls to the
		// unchecked branch.
		if ("1".equals(Sp.getString("full", ""))) {
			ons.setChecked(true);
		}
		else {
			ons.setChecked(false);
		}
		// Only the exact string "1" reveals linear26, whose tap leads through button14 to
		// UpdateActivity.
		if (Sp.getString("update", "").equals("1")) {
			linear26.setVisibility(View.VISIBLE);
		}
	}
}
