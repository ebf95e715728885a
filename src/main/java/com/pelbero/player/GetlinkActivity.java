/*
 * Takes a stream link with optional headers and a DRM key and opens PlayerActivity with them. The
 * same input field also accepts an unlock code, which stores values in preferences and moves to
 * SplahActivity. onCreate binds views and listeners through initialize, then posts
 * initializeLogic. That method shows a wait dialog, checks for four installed packages and an
 * HTTPS handshake, and on a trusted handshake signs in anonymously; the sign-in listener fetches
 * an encrypted JSON reply whose "events" entry supplies the code. The package and handshake check
 * repeats from onResume and every 10 seconds through _timer, sending the user to VpnActivity
 * unless a preference flag is "1". The nested AESCrypt does the password-based AES that every
 * decrypt call here uses.
 */
package com.pelbero.player;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetlinkActivity extends AppCompatActivity {
	
	/**
	 * One Timer per activity instance drives runCheckTask; it is cancelled in onDestroy, and a
	 * cancelled Timer cannot take new tasks, so it is never reused across instances.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private LinearLayout linear3;
	private LinearLayout linear7;
	private LinearLayout linear5;
	private ImageView imageview7;
	private LinearLayout linear15;
	private LinearLayout linear26;
	private Button button3;
	private ImageView imageview1;
	private LinearLayout linear25;
	private Button login;
	private Button run;
	private CardView cardview7;
	private Button button4;
	private LinearLayout linear12;
	private LinearLayout adv;
	private TextView textview3;
	private CardView cardview1;
	private ImageView imageview5;
	private EditText edittext1;
	private LinearLayout linear19;
	private LinearLayout linear20;
	private LinearLayout linear21;
	private LinearLayout linear18;
	private LinearLayout linear17;
	private LinearLayout linear24;
	private TextView textview6;
	private CardView cardview3;
	private EditText edittext8;
	private TextView textview8;
	private CardView cardview2;
	private EditText edittext10;
	private TextView textview5;
	private CardView cardview4;
	private EditText edittext11;
	private TextView textview7;
	private CardView cardview5;
	private EditText edittext9;
	private TextView textview4;
	private CardView cardview6;
	private EditText edittext12;
	private TextView textview9;
	private Switch switch1;
	private TextView textview10;
	private Button button2;
	private CardView cardview8;
	private Button button1;
	
	/**
	 * rs has a listener that ignores every reply, while log carries the configuration GET started
	 * from the sign-in listener.
	 */
	private RequestNetwork rs;
	private AlertDialog.Builder Dia;
	/**
	 * Preference file "Sp" holds the "onpc" and "rcap" flags that suppress the VpnActivity
	 * redirect, plus "n", "login", "bg_play" and the seven values written after a correct code.
	 */
	private SharedPreferences sph;
	private AlertDialog.Builder Titleon;
	private FirebaseAuth auth;
	private AlertDialog.Builder sped;
	private RequestNetwork log;
	
	/**
	 * Repeats run's click handler every 10 seconds once initializeLogic schedules it.
	 */
	private TimerTask runCheckTask;
	private TimerTask Compt;
	private TimerTask dddd;
	private TimerTask time;
	/**
	 * Of the listeners declared here, only _auth_sign_in_listener and _log_request_listener do
	 * work beyond reading the task outcome.
	 */
	private OnCompleteListener<Void> auth_updateEmailListener;
	private OnCompleteListener<Void> auth_updatePasswordListener;
	private OnCompleteListener<Void> auth_emailVerificationSentListener;
	private OnCompleteListener<Void> auth_deleteUserListener;
	private OnCompleteListener<AuthResult> auth_phoneAuthListener;
	private OnCompleteListener<Void> auth_updateProfileListener;
	private OnCompleteListener<AuthResult> auth_googleSignInListener;
	private OnCompleteListener<AuthResult> _auth_create_user_listener;
	private OnCompleteListener<AuthResult> _auth_sign_in_listener;
	private OnCompleteListener<Void> _auth_reset_password_listener;
	private RequestNetwork.RequestListener _rs_request_listener;
	private OnCompleteListener cloudMesseging_Bokku_onCompleteListener;
	private RequestNetwork.RequestListener _log_request_listener;
	/**
	 * Written by encryptText and decryptCode; on a failed call the field keeps its previous value.
	 */
	private String cryptedOutput;
	private String decryptedOutput;
	
	/**
	 * Root of the on-screen keyboard; both setup methods and the focus listener check it for null
	 * before use.
	 */
	private View keyboardLayout; // الكيبورد العام
	/**
	 * Last field that gained focus; it stays set after focus moves away, so keys keep typing into
	 * it, and keys do nothing while it is null.
	 */
	private EditText currentFocusedEditText = null;
	/**
	 * Shift state shared by the key click handler, which picks the case of typed letters, and
	 * updateKeyboardText, which relabels the keys.
	 */
	private boolean isShifted = false;
	/**
	 * Top-level JSON keys of the last reply, in the same order as mapList so one index addresses a
	 * key and its entry.
	 */
	private ArrayList<String> keysList = new ArrayList<>();
	
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// setContentView must come before initialize, because every findViewById there searches
		// this layout.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.getlink);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// Posting defers initializeLogic to a later main-thread message, so it runs after onCreate
		// has returned and the views are bound.
		new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { initializeLogic(); } });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Repeats the package and handshake check each time the activity returns to the
		// foreground, so a package installed while away is caught on return.
		run.callOnClick();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating task; without this the timer thread would keep posting clicks for a
		// destroyed activity.
		_timer.cancel();
	}
	
	/**
	 * Binds every view, builds helpers, wires listeners and creates the network and auth
	 * callbacks; it starts no requests itself.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		linear1 = findViewById(R.id.linear1);
		linear3 = findViewById(R.id.linear3);
		linear7 = findViewById(R.id.linear7);
		linear5 = findViewById(R.id.linear5);
		imageview7 = findViewById(R.id.imageview7);
		linear15 = findViewById(R.id.linear15);
		linear26 = findViewById(R.id.linear26);
		button3 = findViewById(R.id.button3);
		imageview1 = findViewById(R.id.imageview1);
		linear25 = findViewById(R.id.linear25);
		login = findViewById(R.id.login);
		run = findViewById(R.id.run);
		cardview7 = findViewById(R.id.cardview7);
		button4 = findViewById(R.id.button4);
		linear12 = findViewById(R.id.linear12);
		adv = findViewById(R.id.adv);
		textview3 = findViewById(R.id.textview3);
		cardview1 = findViewById(R.id.cardview1);
		imageview5 = findViewById(R.id.imageview5);
		edittext1 = findViewById(R.id.edittext1);
		linear19 = findViewById(R.id.linear19);
		linear20 = findViewById(R.id.linear20);
		linear21 = findViewById(R.id.linear21);
		linear18 = findViewById(R.id.linear18);
		linear17 = findViewById(R.id.linear17);
		linear24 = findViewById(R.id.linear24);
		textview6 = findViewById(R.id.textview6);
		cardview3 = findViewById(R.id.cardview3);
		edittext8 = findViewById(R.id.edittext8);
		textview8 = findViewById(R.id.textview8);
		cardview2 = findViewById(R.id.cardview2);
		edittext10 = findViewById(R.id.edittext10);
		textview5 = findViewById(R.id.textview5);
		cardview4 = findViewById(R.id.cardview4);
		edittext11 = findViewById(R.id.edittext11);
		textview7 = findViewById(R.id.textview7);
		cardview5 = findViewById(R.id.cardview5);
		edittext9 = findViewById(R.id.edittext9);
		textview4 = findViewById(R.id.textview4);
		cardview6 = findViewById(R.id.cardview6);
		edittext12 = findViewById(R.id.edittext12);
		textview9 = findViewById(R.id.textview9);
		switch1 = findViewById(R.id.switch1);
		textview10 = findViewById(R.id.textview10);
		button2 = findViewById(R.id.button2);
		cardview8 = findViewById(R.id.cardview8);
		button1 = findViewById(R.id.button1);
		keyboardLayout = findViewById(R.id.keyboard_layout);
		rs = new RequestNetwork(this);
		Dia = new AlertDialog.Builder(this);
		sph = getSharedPreferences("Sp", MODE_PRIVATE);
		Titleon = new AlertDialog.Builder(this);
		auth = FirebaseAuth.getInstance();
		sped = new AlertDialog.Builder(this);
		log = new RequestNetwork(this);
		
		// Runs after the EditText lookups because the focus helper captures those fields in an
		// array, and the keyboard setup needs keyboardLayout from the lookup above.
		setupEditTextFocusListeners();
		setupCustomKeyboard();
		
		imageview7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The same builder is reused on every tap; the setters overwrite identical values,
				// so each tap shows the same dialog.
				Titleon.setTitle("remo TV Player");
				Titleon.setMessage("remo TV Player allows you to play M3U8, TS and other types of streaming and video links. Enjoy 💚");
				Titleon.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						
					}
				});
				// Opens the policy page in a browser through the shared browserIntent field.
				Titleon.setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						browserIntent.setAction(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("https://policy.example/privacy"));
						startActivity(browserIntent);
					}
				});
				Titleon.create().show();
			}
		});
		
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The Activity-scoped listener is detached when the activity stops; it fires on
				// success and on failure, and starts the configuration request in both cases.
				auth.signInAnonymously().addOnCompleteListener(GetlinkActivity.this, _auth_sign_in_listener);
			}
		});
		
		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Password for the four package-name decrypts below.
				screen = "jaiq8q8qjaja#@£kwak9xkqakskqkodw991kd82ks";
				try {
					// If one decrypt throws, it and the ones after it keep their previous values,
					// and the message is shown.
					player1 = AESCrypt.decrypt(screen,"");
					player2 = AESCrypt.decrypt(screen,"");
					player3 = AESCrypt.decrypt(screen,"");
					player4 = AESCrypt.decrypt(screen,"");
				} catch (GeneralSecurityException GSE) {
					showMessage("password incorrect !\n" +GSE.toString());
				}
				// Only the first installed package in the order player2, player4, player1, player3
				// is considered. For example, with player2 installed and "onpc" set to "1",
				// nothing happens even when player4 is installed and "rcap" is not "1".
				PackageManager pm = getPackageManager();
				
				if (AppUtils.isPackageInstalled(player2, pm)) {
					if (!sph.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p2");
						startActivity(intent);
						// Closes this activity and those below it in the task that share its
						// affinity, so Back does not lead here again.
						finishAffinity();
					}
				} else if (AppUtils.isPackageInstalled(player4, pm)) {
					// This branch alone is gated by the "rcap" flag; the other three use "onpc".
					if (!sph.getString("rcap", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p4");
						startActivity(intent);
						finishAffinity();
					}
				} else if (AppUtils.isPackageInstalled(player1, pm)) {
					if (!sph.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p1");
						startActivity(intent);
						finishAffinity();
					}
				} else if (AppUtils.isPackageInstalled(player3, pm)) {
					if (!sph.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p3");
						startActivity(intent);
						finishAffinity();
					}
				} else {
					// فحص الشهادة عبر اتصال HTTPS
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... voids) {
							try {
								// محاولة الاتصال بسيرفر جوجل
								URL url = new URL("https://www.google.com");
								HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
								// connect performs the TLS handshake, which throws
								// SSLHandshakeException when the device does not accept the
								// certificate chain; no network or a timeout falls to the general
								// catch.
								urlConnection.connect();
								return "trusted"; // الشهادة موثوقة
							} catch (SSLHandshakeException e) {
								return "untrusted"; // الشهادة غير موثوقة
							} catch (Exception e) {
								return "exception"; // حدث خطأ أثناء الاتصال
							}
						}
						
						@Override
						protected void onPostExecute(String result) {
							// Only "untrusted" acts here; unlike the copy in initializeLogic,
							// "trusted" does not sign in, so the repeated checks never restart the
							// login.
							if ("untrusted".equals(result)) {
								if (!sph.getString("onpc", "").equals("1")) {
									Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
									intent.putExtra("t", "bad");
									startActivity(intent);
									finishAffinity();
								}
							}
						}
					}.execute();
				}
			}
		});
		
		button4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Reuses the telegramIntent field; the action and data are set again on every tap.
				telegramIntent.setAction(Intent.ACTION_VIEW);
				telegramIntent.setData(Uri.parse("https://channel.example/893"));
				startActivity(telegramIntent);
			}
		});
		
		imageview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = clipboard.getPrimaryClip();
				// Only the first clip item is read; a clip whose first item has no text is treated
				// like an empty clipboard.
				if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
					String text = clip.getItemAt(0).getText().toString();
					edittext1.setText(text);
				} else {
					showMessage("الحافظة فارغة");
				}
			}
		});
		
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
				final boolean _isChecked = _param2;
				if (_isChecked) {
					// drmMode is read by button1 to pick the "scheme" extra.
					drmMode = 1;
				}
				else {
					drmMode = 0;
				}
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// advancedVisible is reset to 0 in initializeLogic, so the first tap shows the
				// panel.
				if (0 == advancedVisible) {
					advancedVisible = 1;
					adv.setVisibility(View.VISIBLE);
					button2.setText("بسيط");
				}
				else {
					advancedVisible = 0;
					adv.setVisibility(View.GONE);
					button2.setText("متقدم");
				}
			}
		});
		
		// An http link opens the player, an exact match with code unlocks and moves on, anything
		// else is rejected; an empty field does nothing.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The empty test uses the untrimmed text, so a field of spaces passes here and
				// ends at the "invalid link" message.
				if (!edittext1.getText().toString().equals("")) {
					// Connectivity is checked before the link test, so an offline user sees the
					// no-internet message even when typing the code.
					if (SketchwareUtil.isConnected(getApplicationContext())) {
						// Matches "http" anywhere in the trimmed text, not only as a prefix; for
						// example, "abchttpx" is accepted as a link.
						if (edittext1.getText().toString().trim().contains("http")) {
							playerIntent.setClass(getApplicationContext(), PlayerActivity.class);
							playerIntent.putExtra("url", edittext1.getText().toString().trim());
							// Resets "n" to "0" before every launch of the player.
							sph.edit().putString("n", "0").commit();
							playerIntent.putExtra("key", edittext9.getText().toString());
							playerIntent.putExtra("cookie", edittext11.getText().toString());
							playerIntent.putExtra("origin", edittext10.getText().toString());
							playerIntent.putExtra("useragent", edittext12.getText().toString());
							playerIntent.putExtra("title", "مشغل ريمو تيفي");
							playerIntent.putExtra("des", "remo TV");
							playerIntent.putExtra("referer", edittext8.getText().toString());
							playerIntent.putExtra("bg_play", sph.getString("bg_play", "0"));
							// Switch on gives "clearkey", off gives "playready"; the "keyks" label
							// changes with it.
							if (drmMode == 1) {
								playerIntent.putExtra("scheme", "clearkey");
								playerIntent.putExtra("keyks", "رابط DRM (MPD)");
								
							} else {
								playerIntent.putExtra("scheme", "playready");
								playerIntent.putExtra("keyks", "رابط M3U8");
							}
							// playerIntent is a shared field, but every launch sets the same keys,
							// so earlier values are overwritten each time.
							startActivity(playerIntent);
						} else if (edittext1.getText().toString().trim().equals(code)) {
							sph.edit().putString("login", edittext1.getText().toString().trim()).commit();
							intent.setClass(getApplicationContext(), SplahActivity.class);
							try {
								// فك تشفير القيم وحفظها
								String keyStr1 = "9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5";
								
								// Each value is committed on its own. If one decrypt throws, the
								// keys before it stay saved, those after it are not written, and
								// the message shows.
								sph.edit().putString("remod", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("spd", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("spprod", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("entd", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("newsd", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("islamicd", AESCrypt.decrypt(keyStr1, "")).commit();
								sph.edit().putString("kidsd", AESCrypt.decrypt(keyStr1, "")).commit();
							} catch (GeneralSecurityException GSE) {
								showMessage("خطأ 405");
							}
							// SplahActivity is started even when the decrypts above failed.
							startActivity(intent);
							loginDone = 1;
							finish();
						} else {
							SketchwareUtil.showMessage(getApplicationContext(), "الرابط غير صالح");
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "لا يوجد إتصال بالإنترنت");
					}
				}
			}
		});
		
		_rs_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		cloudMesseging_Bokku_onCompleteListener = new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> _param1) {
				final boolean _success = _param1.isSuccessful();
				final String _result = _param1.getResult();
				final String _errorMessage = _param1.getException() != null ? _param1.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		_log_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// The reply body arrives as the second argument.
				final String _response = _param2;
				try {
					// فك تشفير مفتاح الاستجابة على مرحلتين ثم فك تشفير الاستجابة
					sport = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("",
							""),
							""),
							_response);
				} catch (GeneralSecurityException GSE) {
					showMessage("خطأ 405");
				}
				// Fresh lists on every reply, so entries do not pile up when sign-in runs more
				// than once.
				mapList = new ArrayList<>();
				keysList = new ArrayList<>();
				try {
					// Expects an object whose every value is itself an object. For example,
					// {"events":{"code":"X"},"b":{}} gives keysList ["events","b"] and mapList
					// [{code=X},{}].
					JSONObject jsonObject = new JSONObject(sport);

					// Retrieve keys from the JSON
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// The key is added before getJSONObject; a non-object value throws after
						// that, leaving keysList one longer than mapList.
						keysList.add(key);
						JSONObject entryObject = jsonObject.getJSONObject(key);
						HashMap<String, Object> entryMap = new HashMap<>();
						Iterator<String> entryKeys = entryObject.keys();
						while (entryKeys.hasNext()) {
							String entryKey = entryKeys.next();
							Object entryValue = entryObject.get(entryKey);
							entryMap.put(entryKey, entryValue);

						}
						mapList.add(entryMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int eventsIndex = keysList.indexOf("events");
				// The size bound guards against that extra key; when "events" has no non-null
				// "code", the previous code is kept.
				if (eventsIndex >= 0 && eventsIndex < mapList.size() && mapList.get(eventsIndex).get("code") != null) {
					code = mapList.get(eventsIndex).get("code").toString();
				}
				// The dialog is dismissed only while the activity is alive, so its window is not
				// touched after the activity is finishing or destroyed.
				if (dialog != null && dialog.isShowing()) {
					if (!isFinishing() && !isDestroyed()) {
						dialog.dismiss();
					}
				}
				// Clears the ddef flag that initializeLogic raises just before showing the dialog.
				ddef = 0;
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// On failure, code and the lists keep their earlier values and ddef stays as it
				// was.
				SketchwareUtil.showMessage(getApplicationContext(), "حدثت مشكلة، يرجى التحقق من الشبكة.");
				if (dialog != null && dialog.isShowing() && !isFinishing() && !isDestroyed()) {
					dialog.dismiss();
				}
			}
		};
		
		auth_updateEmailListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_updatePasswordListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_emailVerificationSentListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_deleteUserListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_phoneAuthListener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_updateProfileListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		auth_googleSignInListener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		_auth_create_user_listener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				
			}
		};
		
		_auth_sign_in_listener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				// Neither value is checked, so the configuration request is sent whether or not
				// sign-in succeeded.
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "Unknown Error";
				// A new header map replaces the old one on each sign-in before being handed to
				// log.
				map = new HashMap<>();
				map.put("Referer", "player.example/");
				map.put("Origin", "remo-pro");
				log.setHeaders(map);
				try {
					// The request URL is itself decrypted; "A" is the tag passed with the request.
					log.startRequestNetwork("GET", AESCrypt.decrypt("",""), "A", _log_request_listener);
				}catch (GeneralSecurityException E){
					showMessage("خطأ 405");
				}
			}
		};
		
		_auth_reset_password_listener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				
			}
		};
	}
	
	private void initializeLogic() {
		// Runs the check through the button once, then repeats it inline below, with returns so
		// that login is skipped after a redirect.
		run.callOnClick();
		if (SketchwareUtil.isConnected(getApplicationContext())) {
			// The topic subscription is attempted only when a connection is reported; the token
			// request below runs either way.
			FirebaseMessaging.getInstance().subscribeToTopic("sport")
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							task.isSuccessful();
						}
					});
		} else {
			SketchwareUtil.showMessage(getApplicationContext(), "No Internet Connection...");
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            // Token is set only on success and otherwise keeps its previous value.
                            Token = task.getResult();
                        }
                    }
                });

        Switch switchView = findViewById(R.id.switch1);
        // MULTIPLY blends the given colour with the drawable's own colours instead of replacing
        // them.
        switchView.getTrackDrawable().setColorFilter(Color.parseColor("#1B5E20"), PorterDuff.Mode.MULTIPLY);
        switchView.getThumbDrawable().setColorFilter(Color.parseColor("#1AB13F"), PorterDuff.Mode.MULTIPLY);

        // إعداد مستمع لزر "Enter" على حقل edittext1
        edittext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME Done action or a hardware Enter key submits through button1;
                // returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // إطلاق إجراء الزر button1 عند الضغط على "Enter"
                    button1.performClick();
                    return true;
                }
                return false;
            }
        });

        // إعداد مستمع لزر "Enter" على حقل edittext12
        edittext12.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // إطلاق إجراء الزر button1 عند الضغط على "Enter"
                    button1.performClick();
                    return true;
                }
                return false;
            }
        });

        // All fonts load in one try block, so the first missing asset leaves that view and every
        // view after it with the default typeface.
        try {
            textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            textview7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            textview6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            textview8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            textview5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            textview4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            
            edittext12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            edittext8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            edittext9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            edittext10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            edittext11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            edittext1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"), Typeface.NORMAL);
            
            button1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            button4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
            button2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
        } catch (Exception e) {
            Log.e("Typeface", "Error loading fonts", e);
        }

        // Resets the state flags; hiding adv here matches advancedVisible being 0.
        advancedVisible = 0;
        drmMode = 0;
        loginDone = 0;
        adv.setVisibility(View.GONE);
        // Reads night mode from the current configuration's uiMode bits.
        if (((getResources().getConfiguration().uiMode) & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            dark = 1;
        }
        else {
            dark = 0;
        }

        readyFlag = 1;
        // Overrides the 0 set at 716, so loginDone reads 1 from here on.
        loginDone = 1;
        // Wait dialog built from the "load" layout; it cannot be cancelled with Back and is closed
        // only by the reply listener or the no-answer branch below.
        dialog = new AlertDialog.Builder(this).create();
        View load = getLayoutInflater().inflate(R.layout.load, null);
        ProgressBar rotate = load.findViewById(R.id.chch);
        rotate.getIndeterminateDrawable().setColorFilter(Color.parseColor("#1AB13F"), PorterDuff.Mode.SRC_IN);
        // A transparent window lets the rounded background drawn below show its corners.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(load);
        dialog.setCancelable(false);
        LinearLayout background = load.findViewById(R.id.klkl);
        {
            TextView LabelView = load.findViewById(R.id.trtr);
            LabelView.setText("إنتظر قليلاً");
            LabelView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.BOLD);
            int[] colors = {
                    Color.parseColor("#3A3A3A"),
                    Color.parseColor("#3A3A3A")
            };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            // Eight values give an x and a y radius for each of the four corners, here 30 px each.
            gd.setCornerRadii(new float[] { 30, 30, 30, 30, 30, 30, 30, 30});
            // A stroke width of 0 draws no outline.
            gd.setStroke(0, Color.parseColor("#000000"));
            background.setElevation(10);
            background.setBackground(gd);
            LabelView.setTextColor(Color.WHITE);
        }
        // Raised together with showing the dialog; the reply listener lowers it.
        ddef = 1;
        dialog.show();
        screen = "jaiq8q8qjaja#@£kwak9xkqakskqkodw991kd82ks";
        try {
            player1 = AESCrypt.decrypt(screen,"");
            player2 = AESCrypt.decrypt(screen,"");
            player3 = AESCrypt.decrypt(screen,"");
            player4 = AESCrypt.decrypt(screen,"");
        } catch (GeneralSecurityException GSE) {
            showMessage("password incorrect !\n" +GSE.toString());
        }
        PackageManager pm = getPackageManager();

        // Same order and flags as run's handler; a listed package whose flag is "1" does not
        // return, so the handshake check and login still follow.
        if (AppUtils.isPackageInstalled(player2, pm)) {
            if (!sph.getString("onpc", "").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
                intent.putExtra("t", "p2");
                startActivity(intent);
                finishAffinity();
                return;
            }
        } else if (AppUtils.isPackageInstalled(player4, pm)) {
            if (!sph.getString("rcap", "").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
                intent.putExtra("t", "p4");
                startActivity(intent);
                finishAffinity();
                return;
            }
        } else if (AppUtils.isPackageInstalled(player1, pm)) {
            if (!sph.getString("onpc", "").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
                intent.putExtra("t", "p1");
                startActivity(intent);
                finishAffinity();
                return;
            }
        } else if (AppUtils.isPackageInstalled(player3, pm)) {
            if (!sph.getString("onpc", "").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
                intent.putExtra("t", "p3");
                startActivity(intent);
                finishAffinity();
                return;
            }
        }

        // فحص الشهادة عبر اتصال HTTPS ثم تسجيل الدخول إذا كانت موثوقة
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // محاولة الاتصال بسيرفر جوجل
                    URL url = new URL("https://www.google.com");
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.connect();
                    return "trusted"; // الشهادة موثوقة
                } catch (SSLHandshakeException e) {
                    return "untrusted"; // الشهادة غير موثوقة
                } catch (Exception e) {
                    return "exception"; // حدث خطأ أثناء الاتصال
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A trusted handshake leads to the anonymous sign-in, whose listener fetches the
                // configuration.
                if ("untrusted".equals(result)) {
                    if (!sph.getString("onpc", "").equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
                        intent.putExtra("t", "bad");
                        startActivity(intent);
                        finishAffinity();
                    }
                } else if ("trusted".equals(result)) {
                    login.callOnClick();
                } else if (dialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    // No answer (no network, a timeout): the wait dialog goes, as a failed login does.
                    dialog.dismiss();
                    SketchwareUtil.showMessage(getApplicationContext(), "حدثت مشكلة، يرجى التحقق من الشبكة.");
                }
            }
        }.execute();

        // Corner radius in pixels; zero elevation removes the card shadows.
        cardview1.setRadius(30);
        cardview2.setRadius(30);
        cardview3.setRadius(30);
        cardview4.setRadius(30);
        cardview5.setRadius(30);
        cardview6.setRadius(30);
        cardview7.setRadius(30);
        cardview1.setCardElevation(0);
        cardview2.setCardElevation(0);
        cardview3.setCardElevation(0);
        cardview4.setCardElevation(0);
        cardview5.setCardElevation(0);
        cardview6.setCardElevation(0);
        cardview7.setCardElevation(0);
		// Colours are ARGB; 0xFF is full opacity.
		edittext1.setTextColor(0xFFE0E0E0);
		edittext1.setBackgroundColor(0xFF212121);
        edittext1.setHintTextColor(0xFFF7F7F7);
        edittext9.setHintTextColor(0xFFF7F7F7);
        edittext9.setTextColor(0xFFE0E0E0);
        edittext9.setBackgroundColor(0xFF212121);
        edittext8.setHintTextColor(0xFFF7F7F7);
        edittext8.setTextColor(0xFFE0E0E0);
        edittext8.setBackgroundColor(0xFF212121);
        edittext10.setHintTextColor(0xFFF7F7F7);
        edittext10.setTextColor(0xFFE0E0E0);
        edittext10.setBackgroundColor(0xFF212121);
        edittext11.setHintTextColor(0xFFF7F7F7);
        edittext11.setTextColor(0xFFE0E0E0);
        edittext11.setBackgroundColor(0xFF212121);
        edittext12.setHintTextColor(0xFFF7F7F7);
        edittext12.setTextColor(0xFFE0E0E0);
        edittext12.setBackgroundColor(0xFF212121);
		
		runCheckTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the click, which touches views and
				// starts activities, is moved to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						run.callOnClick();
					}
				});
			}
		};
		// First run after 10 s, then every 10 s; at a fixed rate, runs delayed by a busy thread
		// fire in quick succession to catch up.
		_timer.scheduleAtFixedRate(runCheckTask, 10000, 10000);
	}
	
	// ربط أزرار الكيبورد المخصص بالحقل المحدد حالياً
	private void setupCustomKeyboard() {
		if (keyboardLayout == null) {
			return;
		}
		final LinearLayout keyboardRoot = (LinearLayout) keyboardLayout;
		for (int row = 0; row < keyboardRoot.getChildCount(); row++) {
			View rowView = keyboardRoot.getChildAt(row);
			if (rowView instanceof LinearLayout) {
				LinearLayout rowLayout = (LinearLayout) rowView;
				for (int col = 0; col < rowLayout.getChildCount(); col++) {
					View keyView = rowLayout.getChildAt(col);
					if (keyView instanceof Button) {
						final Button keyButton = (Button) keyView;
						// Single-letter labels start lowercase to match isShifted being false.
						if (keyButton.getText().toString().length() == 1 && Character.isLetter(keyButton.getText().toString().charAt(0))) {
							keyButton.setText(keyButton.getText().toString().toLowerCase());
						}
						keyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								if (currentFocusedEditText == null) {
									return;
								}
								String keyText = keyButton.getText().toString();
								int keyId = keyButton.getId();
								// Special keys are recognised by id or by label,
								// case-insensitively, so a key labelled "Del" works without the
								// id.
								if (keyId == R.id.key_delete || "DEL".equalsIgnoreCase(keyText)) {
									int length = currentFocusedEditText.getText().length();
									if (length > 0) {
										// Removes the last character of the text, not the one
										// before the cursor.
										currentFocusedEditText.getText().delete(length - 1, length);
									}
								} else if (keyId == R.id.key_shift || "SHIFT".equalsIgnoreCase(keyText)) {
									isShifted = !isShifted;
									updateKeyboardText(keyboardRoot);
								} else if (keyId == R.id.key_space || "SPACE".equalsIgnoreCase(keyText)) {
									// Appends at the end of the text wherever the cursor is.
									currentFocusedEditText.append(" ");
								} else if (keyId == R.id.key_enter || "ENTER".equalsIgnoreCase(keyText)) {
									// Enter submits the form instead of inserting a line break.
									button1.performClick();
								} else {
									// Shift stays on until pressed again. For example, with shift
									// on, the "a" key shows "A" and appends "A"; multi-letter
									// labels are case-converted too.
									currentFocusedEditText.append(isShifted ? keyText.toUpperCase() : keyText.toLowerCase());
								}
							}
						});
						// Focusable keys let focus move onto them, which the focus listener
						// detects so it does not hide the keyboard.
						keyButton.setFocusable(true);
					}
				}
			}
		}
	}
	
	// إظهار الكيبورد عند التركيز على أي حقل وإخفاؤه عند مغادرة الحقول
	private void setupEditTextFocusListeners() {
		final EditText[] editTexts = {edittext1, edittext8, edittext9, edittext10, edittext11, edittext12};
		for (final EditText et : editTexts) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View _view, boolean _hasFocus) {
					if (_hasFocus) {
						// Records the field for the key handler, shows the keyboard and sets the
						// text to white.
						currentFocusedEditText = (EditText) _view;
						if (keyboardLayout != null) {
							keyboardLayout.setVisibility(View.VISIBLE);
						}
						et.setTextColor(Color.WHITE);
					} else {
						// Waits 100 ms so focus has settled on its new holder before deciding;
						// checked at once, the next field may not report focus yet.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean anyFocused = false;
								for (EditText other : editTexts) {
									if (other.hasFocus()) {
										anyFocused = true;
										break;
									}
								}
								if (!anyFocused && keyboardLayout != null) {
									View currentFocus = getCurrentFocus();
									// لا يُخفى الكيبورد إذا انتقل التركيز إلى أحد أزراره
									boolean isKeyboardKey = currentFocus instanceof Button
											&& currentFocus.getParent() instanceof LinearLayout
											&& ((LinearLayout) currentFocus.getParent()).getParent() == keyboardLayout;
									// Hides only when something holds focus and it is not a key;
									// with no focused view, the keyboard stays up.
									if (currentFocus != null && !isKeyboardKey) {
										keyboardLayout.setVisibility(View.GONE);
									}
								}
							}
						}, 100);
					}
				}
			});
		}
	}
	
	/**
	 * Relabels single-letter keys for the current shift state and colours the shift key green
	 * while it is on.
	 */
	private void updateKeyboardText(LinearLayout keyboardRoot) {
		for (int row = 0; row < keyboardRoot.getChildCount(); row++) {
			View rowView = keyboardRoot.getChildAt(row);
			if (rowView instanceof LinearLayout) {
				LinearLayout rowLayout = (LinearLayout) rowView;
				for (int col = 0; col < rowLayout.getChildCount(); col++) {
					View keyView = rowLayout.getChildAt(col);
					if (keyView instanceof Button) {
						Button keyButton = (Button) keyView;
						String keyText = keyButton.getText().toString();
						if (keyText.length() == 1 && Character.isLetter(keyText.charAt(0))) {
							keyButton.setText(isShifted ? keyText.toUpperCase() : keyText.toLowerCase());
						}
						if (keyButton.getId() == R.id.key_shift) {
							keyButton.setBackgroundColor(isShifted ? 0xFF1AB13F : Color.TRANSPARENT);
						}
					}
				}
			}
		}
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Uses the application context, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen.
		int _location[] = new int[2]; _v.getLocationInWindow(_location); return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2]; _v.getLocationInWindow(_location); return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		// Both ends are included: min 3 and max 5 give nextInt(3) + 3, that is 3, 4 or 5; max
		// below min makes the bound non-positive and nextInt throws.
		Random random = new Random(); return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The array can hold false entries for unchecked rows, which are skipped; positions are
		// returned as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the display density; for example, 10 dp at density 2.0 gives
		// 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	public void encryptText(String _data, String _key) {
		try {
			// _key is the password and _data the message, in the reverse order of AESCrypt's
			// parameters.
			cryptedOutput = AESCrypt.encrypt(_key, _data);
		}catch (GeneralSecurityException GSE) {
			showMessage("خطأ 403");
		}
	}
	
	
	public void decryptCode(String _data, String _key) {
		try {
			// On failure decryptedOutput keeps its earlier value and a toast is shown.
			decryptedOutput = AESCrypt.decrypt(_key, _data);
		}catch (GeneralSecurityException GSE) {
			showMessage("خطأ 404");
		}
	}
	
	
	public String _generateRandomString(final double _length, final boolean _numbers, final boolean _lower, final boolean _upper, final boolean _symbols) {
		// Builds the pool from lowercase, uppercase, digits and symbols as flagged, then picks
		// each character uniformly with SecureRandom. For example, length 4.5 with lower and
		// numbers gives 5 characters (i = 0 to 4) from a 36-character pool; with every flag false
		// the pool is empty and nextInt(0) throws.
		StringBuilder result = new StringBuilder(); SecureRandom random = new SecureRandom(); StringBuilder sb = new StringBuilder((int)_length); String charPool = "abcdefghijklmnopqrstuvwxyz"; if (_lower) { result.append(charPool); } charPool = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; if (_upper) { result.append(charPool); } charPool = "0123456789"; if (_numbers) { result.append(charPool); } charPool = "!@#$%^&*()_+-=[]{}|;:',.<>?"; if (_symbols) { result.append(charPool); } for (int i = 0; i < _length; i++) { sb.append(result.charAt(random.nextInt(result.length()))); } result = sb; return result.toString();
	}
	
	private String url = "";
	private boolean flagH = false;
	private double huValue = 0;
	private HashMap<String, Object> extraParams = new HashMap<>();
	private double dark = 0;
	private double add = 0;
	private double opacityValue = 0;
	private double readyFlag = 0;
	private double ratioValue = 0;
	/**
	 * Stored as doubles but only ever set to 0 or 1 and compared with int literals.
	 */
	private double advancedVisible = 0;
	private double drmMode = 0;
	private double loginDone = 0;
	/**
	 * Set from the "events" entry of the configuration reply and matched by button1.
	 */
	private String code = "";
	private double ddef = 0;
	private String Token = "";
	private String AID = "";
	private String player1 = "";
	private String player2 = "";
	private String player3 = "";
	private String player4 = "";
	/**
	 * Set before each package-name decrypt in run's handler and in initializeLogic.
	 */
	private String screen = "";
	private HashMap<String, Object> map = new HashMap<>();
	private String sport = "";
	/**
	 * Entry maps parallel to keysList, one per top-level JSON key.
	 */
	private ArrayList<HashMap<String, Object>> mapList = new ArrayList<>();
	/**
	 * Created in initializeLogic; the reply listeners check for null because a reply could come
	 * before it exists.
	 */
	private AlertDialog dialog;
	/**
	 * Shared intents reused across clicks; callers set their action, class, data or extras before
	 * each start.
	 */
	private Intent intent = new Intent();
	private Intent tele = new Intent();
	private Intent playerIntent = new Intent();
	private Intent browserIntent = new Intent();
	private Intent telegramIntent = new Intent();
	
	public void _extra() {
	}
	
	public static final class AESCrypt {
		
		private AESCrypt() {
		}
		
		/**
		 * Generate an AES key from the SHA-256 hash of the password.
		 *
		 * @param password the password used to generate the key
		 * @return the AES key built from the SHA-256 digest
		 * @throws NoSuchAlgorithmException     if SHA-256 algorithm is not available with
		 *                                      the environment
		 * @throws UnsupportedEncodingException
		 */
		private static SecretKeySpec generateKey(final String password)
				throws NoSuchAlgorithmException, UnsupportedEncodingException {
			// Hashes the UTF-8 password with SHA-256, so a password of any length yields a 32-byte
			// AES-256 key.
			final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			final byte[] bytes = password.getBytes(CHARSET);
			digest.update(bytes, 0, bytes.length);
			final byte[] key = digest.digest();
			log("SHA-256 key ", key);
			final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
			return secretKeySpec;
		}
		
		/**
		 * Encrypt and encode message using 256-bit AES with key generated from
		 * password.
		 *
		 * @param password used to generated key
		 * @param message  the data to be encrypted and encoded
		 * @return encrypted and encoded text
		 * @throws GeneralSecurityException if problems occur during encryption
		 */
		public static String encrypt(final String password, String message)
				throws GeneralSecurityException {
			try {
				final SecretKeySpec key = generateKey(password);
				log("message", message);
				// CBC with PKCS7 padding rounds up to whole 16-byte blocks; a 5-byte message gives
				// 16 cipher bytes and 24 Base64 characters.
				final byte[] cipherText = encrypt(key, ivBytes, message.getBytes(CHARSET));
				// NO_WRAP leaves out line breaks, matching the flag decrypt uses.
				final String encoded = Base64.encodeToString(cipherText, Base64.NO_WRAP);
				log("Base64.NO_WRAP", encoded);
				return encoded;
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_LOG_ENABLED)
					Log.e(TAG, "UnsupportedEncodingException ", e);
				// Wrapping the encoding error lets callers catch a single exception type.
				throw new GeneralSecurityException(e);
			}
		}
		
		/**
		 * More flexible AES encrypt that doesn't encode
		 *
		 * @param key  AES key typically 128, 192 or 256 bit
		 * @param iv   Initiation Vector
		 * @param text message to be encrypted
		 * @return encrypted message
		 * @throws GeneralSecurityException if something goes wrong during encryption
		 */
		public static byte[] encrypt(final SecretKeySpec key, final byte[] iv, final byte[] text)
				throws GeneralSecurityException {
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			// encrypt and decrypt share the same IV, which decryption needs in order to recover
			// the first block.
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			final byte[] cipherText = cipher.doFinal(text);
			log("cipherText", cipherText);
			return cipherText;
			
		}
		
		/**
		 * Decrypt and decode ciphertext using 256-bit AES with key generated from
		 * password
		 *
		 * @param password     used to generated key
		 * @param base64EncodedCipherText the encrypted message encoded with base64
		 * @return message in Plain text (string)
		 * @throws GeneralSecurityException if there's an issue decrypting
		 */
		public static String decrypt(final String password, String base64EncodedCipherText)
				throws GeneralSecurityException {
			try {
				final SecretKeySpec key = generateKey(password);
				log("base64EncodedCipherText", base64EncodedCipherText);
				// Malformed Base64 raises IllegalArgumentException, which is not a
				// GeneralSecurityException.
				final byte[] decodedCipherText = Base64.decode(base64EncodedCipherText,
						Base64.NO_WRAP);
				log("decodedCipherText", decodedCipherText);
				// A wrong password usually fails the padding check and throws BadPaddingException,
				// a GeneralSecurityException.
				final byte[] decryptedBytes = decrypt(key, ivBytes, decodedCipherText);
				log("decryptedBytes", decryptedBytes);
				final String message = new String(decryptedBytes, CHARSET);
				log("message", message);
				return message;
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_LOG_ENABLED)
					Log.e(TAG, "UnsupportedEncodingException ", e);
				throw new GeneralSecurityException(e);
			}
		}
		
		/**
		 * More flexible AES decrypt that doesn't encode
		 *
		 * @param key               AES key typically 128, 192 or 256 bit
		 * @param iv                Initiation Vector
		 * @param decodedCipherText encrypted message
		 * @return message in Plain text
		 * @throws GeneralSecurityException if there's an issue decrypting
		 */
		public static byte[] decrypt(final SecretKeySpec key, final byte[] iv,
									 final byte[] decodedCipherText) throws GeneralSecurityException {
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			final byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
			log("decryptedBytes", decryptedBytes);
			return decryptedBytes;
		}
		
		private static final String CHARSET = "UTF-8";
		private static final String HASH_ALGORITHM = "SHA-256";
		private static final String AES_MODE = "AES/CBC/PKCS7Padding"; // AES/CBC requires an
		// Initialization Vector and
		// PKCS7Padding is also known
		// as PKCS5Padding
		
		private static final byte[] ivBytes = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		
		/**
		 * Set to true to enable logging of debug messages. Make sure to set to false
		 * before shipping. SECURITY!
		 */
		public static boolean DEBUG_LOG_ENABLED = false;
		
		/**
		 * Used as prefix to output log messages
		 */
		private static final String TAG = "AESCrypt";
		
		/**
		 * Logs a string and its length (only if
		 * {@link #DEBUG_LOG_ENABLED} is true).
		 *
		 * @param label   the label used to identify the data
		 * @param message the data being logged
		 */
		private static void log(final String label, final String message) {
			if (DEBUG_LOG_ENABLED) {
				Log.d(TAG, label + "[" + message.length() + "] [" + message + "]");
			}
		}
		
		/**
		 * Logs byte-array as hex string (only if {@link #DEBUG_LOG_ENABLED} is true).
		 *
		 * @param label the label used to identify the data
		 * @param bytes the data being logged.
		 */
		private static void log(final String label, final byte[] bytes) {
			if (DEBUG_LOG_ENABLED) {
				// Also gated by DEBUG_LOG_ENABLED, which additionally controls the exception
				// logging in encrypt and decrypt.
				Log.d(TAG, label + "[" + bytes.length + "] [" + bytesToHex(bytes) + "]");
			}
		}
		
		/**
		 * Bytes to Hex
		 */
		private static String bytesToHex(byte[] bytes) {
			char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			char[] hexChars = new char[bytes.length * 2];
			int v;
			for (int j = 0; j < bytes.length; j++) {
				// Masking with 0xFF turns a negative byte into 0 to 255 before indexing. For
				// example, byte 0xAF gives v = 175, and hexArray[10] and hexArray[15] give "AF".
				v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			return new String(hexChars);
		}
		
	}
	
}
