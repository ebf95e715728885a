/*
 * Runs the launch screen. It hashes the app's own signing certificate and checks that hash and the
 * package name against values decrypted with the nested AESCrypt helper. It then fetches two
 * encrypted remote JSON documents, decrypts them and routes to the next screen. Control goes from
 * onCreate to initialize, which binds views and builds handlers, then to initializeLogic for the
 * identity check, then startStartupProcess, the login click, rnRequestListener,
 * wreRequestListener, startupCheck and finally go. Both responses are kept as parallel key and map
 * lists that later steps search by key, and results reach other screens through the "Sp"
 * preferences. The isProcessing flag stops runs from overlapping and is cleared on every failure
 * path, so button1 can retry.
 */
package com.pelbero.player;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.FirebaseApp;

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

/**
 * The network callbacks and click handlers run at different times, so they pass results to each
 * other through the fields below rather than through parameters.
 */
public class SplahActivity extends AppCompatActivity {

	/**
	 * Single timer that runs the logo fade. onDestroy cancels it, and a cancelled Timer cannot
	 * schedule again, so each instance of the activity needs its own.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;

	private String Key = "";
	private String Email = "";
	private HashMap<String, Object> body = new HashMap<>();
	private String end = "";
	private HashMap<String, Object> AccessToken = new HashMap<>();
	private String ACCESS_TOKEN = "";
	private String JTW_Generate = "";
	private String JTW_Generated = "";
	private double dark = 0;
	private HashMap<String, Object> mn = new HashMap<>();
	private double ok = 0;
	private double tr = 0;
	private String usus = "";
	private double dass = 0;
	private String screen = "";
	private String player1 = "";
	private String player2 = "";
	private String player3 = "";
	private String player4 = "";
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Holds the Base64 result of the last encryptText call. A failed call leaves the previous
	 * value in place.
	 */
	private String cryptedOutput;
	/**
	 * Holds the plain text from the last decryptCode call. A failed call leaves the previous value
	 * in place.
	 */
	private String decryptedOutput;
	/**
	 * Decrypted body of the first response. rnRequestListener parses it into ls and mm.
	 */
	private String sport = "";
	/**
	 * Expected package name, decrypted in initializeLogic and compared with getPackageName()
	 * before anything else runs.
	 */
	private String jvaa = "";
	/**
	 * Decrypted body of the second response. wreRequestListener parses it into plis and pmap.
	 */
	private String linkkk = "";
	/**
	 * The device's Settings.Secure.ANDROID_ID. go compares it with the "pid" field of the matching
	 * activation entry, so a code only turns "cfp" on for the device it is bound to.
	 */
	private String did = "";
	private String jiu = "";
	private String sin = "";
	/**
	 * Expected lowercase hex SHA-256 of the signing certificate, compared with the hash that
	 * initializeLogic computes.
	 */
	private String bin = "";
	/**
	 * True while a startup run is in flight. startStartupProcess returns at once while it is set.
	 * Only the failure paths clear it, so after a successful hand-off later onResume calls do
	 * nothing.
	 */
	private boolean isProcessing = false;
	
	/**
	 * mm is parallel to ls: ls.get(i) is the top-level JSON key whose object was copied into
	 * mm.get(i). For example, a body {"events":{…},"ver phone":{…}} gives ls = ["events","ver
	 * phone"] with the two maps at the same positions. Every lookup does mm.get(ls.indexOf(key)).
	 */
	private ArrayList<HashMap<String, Object>> mm = new ArrayList<>();
	private ArrayList<String> ls = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> users = new ArrayList<>();
	private ArrayList<String> user = new ArrayList<>();
	/**
	 * pmap is parallel to plis in the same way, filled from the second response. Here the keys are
	 * activation codes and each map holds that code's fields, such as "pid", "name" and "end".
	 */
	private ArrayList<HashMap<String, Object>> pmap = new ArrayList<>();
	private ArrayList<String> plis = new ArrayList<>();
	
	/**
	 * One Intent is reused for every screen change. putExtra on it adds to the extras already set,
	 * so a later launch also carries any earlier extras.
	 */
	private Intent launchIntent = new Intent();
	private ObjectAnimator animator1 = new ObjectAnimator();
	private ObjectAnimator fadeAnimator = new ObjectAnimator();
	private ObjectAnimator animator2 = new ObjectAnimator();
	private ObjectAnimator animator3 = new ObjectAnimator();
	private Intent link = new Intent();
	
	private LottieAnimationView lottieAnimation;
	private LinearLayout linear3;
	private LinearLayout linear7;
	private LinearLayout linear2;
	private TextView textview2;
	private Button decline;
	private Button go;
	private Button run;
	private ImageView imageview1;
	private LinearLayout linear10;
	private TextView textview5;
	private ProgressBar progressbar1;
	private LinearLayout linear9;
	private Button button2;
	private Button login;
	private CardView cardview1;
	private Button button1;
	// Checks the fetched lists; button1 itself is the retry, which fetches them again.
	private View.OnClickListener startupCheck;
	/**
	 * rn carries the first configuration request, started by the login button. wre carries the
	 * second, which is chained from rnRequestListener.
	 */
	private RequestNetwork rn;
	private RequestNetwork wre;
	/**
	 * Private preferences file "Sp". It holds the stored login, the decrypted settings and every
	 * value that go copies out for other screens.
	 */
	private SharedPreferences sharedPrefs;
	private RequestNetwork accessToken;
	private TimerTask time;
	private TimerTask fadeTask; 
	private TimerTask tickTask;
	private TimerTask pendingTask;
	private AlertDialog.Builder dialogBuilder2;
	private AlertDialog.Builder dialogBuilder3;
	private AlertDialog.Builder dialogBuilder4;
	private AlertDialog.Builder dialogBuilder5;
	private AlertDialog.Builder dialogBuilder1;
	private AlertDialog.Builder dialogBuilder6;
	private TimerTask jassem;
	private TimerTask pcpc;
	
	private RequestNetwork.RequestListener accessTokenRequestListener;
	private RequestNetwork.RequestListener rnRequestListener;
	private RequestNetwork.RequestListener wreRequestListener;

	/**
	 * initialize must run before initializeLogic, because the logic reads sharedPrefs and the
	 * views, and it may start the request chain whose listeners initialize creates.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.splah);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	/**
	 * onResume also runs straight after onCreate. On a normal launch this is therefore a second
	 * call to startStartupProcess, which returns early because initializeLogic has already set
	 * isProcessing. Returning to this screen later restarts the chain only if a failure has
	 * cleared the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!sharedPrefs.getString("login", "").equals("")) {
			startStartupProcess();
		}
	}

	/**
	 * Cancels the timer, so the pending fade task cannot touch views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}

	/**
	 * Binds the views and creates the network clients and dialog builders. It then installs the
	 * handlers. The listener fields are assigned after the click handlers that use them, which
	 * works because the handlers read those fields only when clicked, after this method has
	 * returned.
	 */
	private void initialize(Bundle _savedInstanceState) {

		lottieAnimation = findViewById(R.id.lottieAnimation);
		linear1 = findViewById(R.id.linear1);
		linear3 = findViewById(R.id.linear3);
		linear7 = findViewById(R.id.linear7);
		linear2 = findViewById(R.id.linear2);
		textview2 = findViewById(R.id.textview2);
		decline = findViewById(R.id.decline);
		go = findViewById(R.id.go);
		run = findViewById(R.id.run);
		imageview1 = findViewById(R.id.imageview1);
		linear10 = findViewById(R.id.linear10);
		textview5 = findViewById(R.id.textview5);
		progressbar1 = findViewById(R.id.progressbar1);
		linear9 = findViewById(R.id.linear9);
		button2 = findViewById(R.id.button2);
		login = findViewById(R.id.login);
		cardview1 = findViewById(R.id.cardview1);
		button1 = findViewById(R.id.button1);
		sharedPrefs = getSharedPreferences("Sp", MODE_PRIVATE);
		accessToken = new RequestNetwork(this);
		dialogBuilder2 = new AlertDialog.Builder(this);
		dialogBuilder3 = new AlertDialog.Builder(this);
		dialogBuilder4 = new AlertDialog.Builder(this);
		dialogBuilder5 = new AlertDialog.Builder(this);
		dialogBuilder1 = new AlertDialog.Builder(this);
		dialogBuilder6 = new AlertDialog.Builder(this);
		rn = new RequestNetwork(this);
		wre = new RequestNetwork(this);

		// finishAffinity closes this activity and the ones below it in the same task.
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finishAffinity();
			}
		});

		// Copies the fields of the "events" entry into preferences, mostly under the same names.
		// The exceptions are "subcode", saved as "sub", and "sch", "spch", "nch", "ech", "ich" and
		// "kch", saved as the *CH keys. Each line looks up ls.indexOf("events") again and commits
		// at once. The entry must hold every key read here, because each value goes through
		// toString.
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sharedPrefs.edit().putString("adslink", mm.get((int)ls.indexOf("events")).get("adslink").toString()).commit();
				sharedPrefs.edit().putString("adsimage", mm.get((int)ls.indexOf("events")).get("adsimage").toString()).commit();
				sharedPrefs.edit().putString("hi", mm.get((int)ls.indexOf("events")).get("hi").toString()).commit();

				sharedPrefs.edit().putString("Hlogo", mm.get((int)ls.indexOf("events")).get("Hlogo").toString()).commit();
				sharedPrefs.edit().putString("ba1", mm.get((int)ls.indexOf("events")).get("ba1").toString()).commit();
				sharedPrefs.edit().putString("bl1", mm.get((int)ls.indexOf("events")).get("bl1").toString()).commit();
				sharedPrefs.edit().putString("ba2", mm.get((int)ls.indexOf("events")).get("ba2").toString()).commit();
				sharedPrefs.edit().putString("bl2", mm.get((int)ls.indexOf("events")).get("bl2").toString()).commit();
				sharedPrefs.edit().putString("ba3", mm.get((int)ls.indexOf("events")).get("ba3").toString()).commit();
				sharedPrefs.edit().putString("bl3", mm.get((int)ls.indexOf("events")).get("bl3").toString()).commit();
				sharedPrefs.edit().putString("ba4", mm.get((int)ls.indexOf("events")).get("ba4").toString()).commit();
				sharedPrefs.edit().putString("bl4", mm.get((int)ls.indexOf("events")).get("bl4").toString()).commit();
				sharedPrefs.edit().putString("ba5", mm.get((int)ls.indexOf("events")).get("ba5").toString()).commit();
				sharedPrefs.edit().putString("bl5", mm.get((int)ls.indexOf("events")).get("bl5").toString()).commit();
				sharedPrefs.edit().putString("ba6", mm.get((int)ls.indexOf("events")).get("ba6").toString()).commit();
				sharedPrefs.edit().putString("bl6", mm.get((int)ls.indexOf("events")).get("bl6").toString()).commit();
				sharedPrefs.edit().putString("nsp", mm.get((int)ls.indexOf("events")).get("nsp").toString()).commit();
				sharedPrefs.edit().putString("nsp+", mm.get((int)ls.indexOf("events")).get("nsp+").toString()).commit();
				sharedPrefs.edit().putString("nn", mm.get((int)ls.indexOf("events")).get("nn").toString()).commit();
				sharedPrefs.edit().putString("nen", mm.get((int)ls.indexOf("events")).get("nen").toString()).commit();
				sharedPrefs.edit().putString("ni", mm.get((int)ls.indexOf("events")).get("ni").toString()).commit();
				sharedPrefs.edit().putString("nk", mm.get((int)ls.indexOf("events")).get("nk").toString()).commit();
				sharedPrefs.edit().putString("tsp", mm.get((int)ls.indexOf("events")).get("tsp").toString()).commit();
				sharedPrefs.edit().putString("tsp+", mm.get((int)ls.indexOf("events")).get("tsp+").toString()).commit();
				sharedPrefs.edit().putString("tn", mm.get((int)ls.indexOf("events")).get("tn").toString()).commit();
				sharedPrefs.edit().putString("ten", mm.get((int)ls.indexOf("events")).get("ten").toString()).commit();
				sharedPrefs.edit().putString("ti", mm.get((int)ls.indexOf("events")).get("ti").toString()).commit();
				sharedPrefs.edit().putString("tk", mm.get((int)ls.indexOf("events")).get("tk").toString()).commit();
				sharedPrefs.edit().putString("tele", mm.get((int)ls.indexOf("events")).get("tele").toString()).commit();
				sharedPrefs.edit().putString("web", mm.get((int)ls.indexOf("events")).get("web").toString()).commit();
				sharedPrefs.edit().putString("face", mm.get((int)ls.indexOf("events")).get("face").toString()).commit();
				sharedPrefs.edit().putString("youtube", mm.get((int)ls.indexOf("events")).get("youtube").toString()).commit();
				sharedPrefs.edit().putString("tiktok", mm.get((int)ls.indexOf("events")).get("tiktok").toString()).commit();
				sharedPrefs.edit().putString("x", mm.get((int)ls.indexOf("events")).get("x").toString()).commit();
				sharedPrefs.edit().putString("ig", mm.get((int)ls.indexOf("events")).get("ig").toString()).commit();
				sharedPrefs.edit().putString("sub", mm.get((int)ls.indexOf("events")).get("subcode").toString()).commit();
				sharedPrefs.edit().putString("vpn", mm.get((int)ls.indexOf("events")).get("vpn").toString()).commit();
				sharedPrefs.edit().putString("fix", mm.get((int)ls.indexOf("events")).get("fix").toString()).commit();
				sharedPrefs.edit().putString("sportCH", mm.get((int)ls.indexOf("events")).get("sch").toString()).commit();
				sharedPrefs.edit().putString("sportproCH", mm.get((int)ls.indexOf("events")).get("spch").toString()).commit();
				sharedPrefs.edit().putString("newsCH", mm.get((int)ls.indexOf("events")).get("nch").toString()).commit();
				sharedPrefs.edit().putString("entCH", mm.get((int)ls.indexOf("events")).get("ech").toString()).commit();
				sharedPrefs.edit().putString("islamicCH", mm.get((int)ls.indexOf("events")).get("ich").toString()).commit();
				sharedPrefs.edit().putString("kidsCH", mm.get((int)ls.indexOf("events")).get("kch").toString()).commit();
				sharedPrefs.edit().putString("watera", mm.get((int)ls.indexOf("events")).get("watera").toString()).commit();
				sharedPrefs.edit().putString("waterx", mm.get((int)ls.indexOf("events")).get("waterx").toString()).commit();
				sharedPrefs.edit().putString("watery", mm.get((int)ls.indexOf("events")).get("watery").toString()).commit();
				sharedPrefs.edit().putString("waterg", mm.get((int)ls.indexOf("events")).get("waterg").toString()).commit();
				sharedPrefs.edit().putString("tvlive", mm.get((int)ls.indexOf("events")).get("tvlive").toString()).commit();
				sharedPrefs.edit().putString("sales", mm.get((int)ls.indexOf("events")).get("sales").toString()).commit();
				sharedPrefs.edit().putString("fivead", mm.get((int)ls.indexOf("events")).get("fivead").toString()).commit();

			///// نظام كود التفعيل
			if (sharedPrefs.getString("code", "").equals("")) {
				tr = 1;
				launchIntent.setClass(getApplicationContext(), HomeActivity.class);
				// ربط صفحتين عبر النقر \\

				sharedPrefs.edit().putString("cfp", "off").commit();
				startActivity(launchIntent);
				finish();
			} else if (plis.contains(sharedPrefs.getString("code", ""))) {
				// Worked case: stored code "ABC" and plis = ["XYZ","ABC"] give index 1. If
				// pmap.get(1).get("pid") has the same text as did, the six cfp* fields are copied
				// from that map.
				if (did.equals(pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("pid").toString())) {
					sharedPrefs.edit().putString("cfpname", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("name").toString()).commit();
					sharedPrefs.edit().putString("cfppid", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("pid").toString()).commit();
					sharedPrefs.edit().putString("cfpstate", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("status").toString()).commit();
					sharedPrefs.edit().putString("cfpacode", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("acode").toString()).commit();
					sharedPrefs.edit().putString("cfpstart", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("start").toString()).commit();
					sharedPrefs.edit().putString("cfpend", pmap.get((int)plis.indexOf(sharedPrefs.getString("code", ""))).get("end").toString()).commit();
					launchIntent.setClass(getApplicationContext(), HomeActivity.class);
					// ربط صفحتين عبر النقر \\

					sharedPrefs.edit().putString("cfp", "on").commit();
					startActivity(launchIntent);
					finish();
				} else {
					launchIntent.setClass(getApplicationContext(), HomeActivity.class);
					// ربط صفحتين عبر النقر \\

					sharedPrefs.edit().putString("cfp", "off").commit();
					startActivity(launchIntent);
					finish();
				}
			} else {
				launchIntent.setClass(getApplicationContext(), HomeActivity.class);
				// ربط صفحتين عبر النقر \\

				sharedPrefs.edit().putString("cfp", "off").commit();
				startActivity(launchIntent);
				finish();
			}
			}
		});

		// Runs the same ordered installed-package checks as startStartupProcess, then an HTTPS
		// probe against a different host. This probe sets no timeouts, and a successful result
		// does nothing here, where startStartupProcess would continue to login.
		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Password passed to AESCrypt.decrypt to recover the four package names below.
				screen = "jaiq8q8qjaja#@£kwak9xkqakskqkodw991kd82ks";
				try {
					player1 = AESCrypt.decrypt(screen, "z4PqyqKfuop1z9ix9o9OQ8Bp4qwKcItjcJGqeINCRXU=");
					player2 = AESCrypt.decrypt(screen, "nE4ozKd/MGrJGhXucgo7MA==");
					player3 = AESCrypt.decrypt(screen, "zN1jimVAJ+zWmNUKpaLFjsiuTCCfwqpY9W7oO+Tz0tM=");
					player4 = AESCrypt.decrypt(screen, "J5FCheFixTL1/H5NV+n2KzRrmDnHARnqEztIMLkrH6w=");
				} catch (final GeneralSecurityException e) {
					// On failure a toast is shown and player1..4 keep their previous values, so
					// the checks below run on those values.
					showMessage("password incorrect !\n" + e.toString());
				}
				PackageManager pm = getPackageManager();
				// The checks go in the order player2, player4, player1, player3, and only the
				// first installed package is acted on. player4 is gated by the "rcap" preference
				// and the others by "onpc". initializeLogic writes "0" to "onpc" on each start, so
				// those branches open VpnActivity unless "onpc" is set to "1" afterwards.
				if (AppUtils.isPackageInstalled(player2, pm)) {
					if (!sharedPrefs.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p2");
						startActivity(intent);
						finishAffinity();
					}
				} else {
					if (AppUtils.isPackageInstalled(player4, pm)) {
						if (!sharedPrefs.getString("rcap", "").equals("1")) {
							Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
							intent.putExtra("t", "p4");
							startActivity(intent);
							finishAffinity();
						}
					} else {
						if (AppUtils.isPackageInstalled(player1, pm)) {
							if (!sharedPrefs.getString("onpc", "").equals("1")) {
								Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
								intent.putExtra("t", "p1");
								startActivity(intent);
								finishAffinity();
							}
						} else {
							if (AppUtils.isPackageInstalled(player3, pm)) {
								if (!sharedPrefs.getString("onpc", "").equals("1")) {
									Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
									intent.putExtra("t", "p3");
									startActivity(intent);
									finishAffinity();
								}
							} else {
								// كود فحص انظمة الحماية المعقد - Complex security checks
								
								new AsyncTask<Void, Void, String>() {
									@Override
									protected String doInBackground(Void... voids) {
										try {
											URL url = new URL("https://media-site.example");
											HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
											urlConnection.connect();
											return "trusted";
										} catch (SSLHandshakeException e) {
											// Handle the case where the certificate is not trusted
											return "untrusted";
										} catch (Exception e) {
											// Handle other exceptions
											return "exception";
										}
									}

									@Override
									protected void onPostExecute(String result) {
										if ("untrusted".equals(result)) {
											if (!sharedPrefs.getString("onpc", "").equals("1")) {
												Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
												intent.putExtra("t", "bad");
												startActivity(intent);
												finishAffinity();
											}
										}
									}
								}.execute();
								
								// نهاية كود فحص انظمة الحماية المعقد - End of complex security checks
							}
						}
					}
				}
			}
		});

		// Copies a subset of the "events" fields that go copies. It leaves out Hlogo, the ba/bl
		// pairs, the *CH channel keys, the water* keys, tvlive, sales and fivead. It never writes
		// "cfp", then opens HomeActivity.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sharedPrefs.edit().putString("adslink", mm.get((int)ls.indexOf("events")).get("adslink").toString()).commit();
				sharedPrefs.edit().putString("adsimage", mm.get((int)ls.indexOf("events")).get("adsimage").toString()).commit();
				sharedPrefs.edit().putString("hi", mm.get((int)ls.indexOf("events")).get("hi").toString()).commit();
				sharedPrefs.edit().putString("nsp", mm.get((int)ls.indexOf("events")).get("nsp").toString()).commit();
				sharedPrefs.edit().putString("nsp+", mm.get((int)ls.indexOf("events")).get("nsp+").toString()).commit();
				sharedPrefs.edit().putString("nn", mm.get((int)ls.indexOf("events")).get("nn").toString()).commit();
				sharedPrefs.edit().putString("nen", mm.get((int)ls.indexOf("events")).get("nen").toString()).commit();
				sharedPrefs.edit().putString("ni", mm.get((int)ls.indexOf("events")).get("ni").toString()).commit();
				sharedPrefs.edit().putString("nk", mm.get((int)ls.indexOf("events")).get("nk").toString()).commit();
				sharedPrefs.edit().putString("tsp", mm.get((int)ls.indexOf("events")).get("tsp").toString()).commit();
				sharedPrefs.edit().putString("tsp+", mm.get((int)ls.indexOf("events")).get("tsp+").toString()).commit();
				sharedPrefs.edit().putString("tn", mm.get((int)ls.indexOf("events")).get("tn").toString()).commit();
				sharedPrefs.edit().putString("ten", mm.get((int)ls.indexOf("events")).get("ten").toString()).commit();
				sharedPrefs.edit().putString("ti", mm.get((int)ls.indexOf("events")).get("ti").toString()).commit();
				sharedPrefs.edit().putString("tk", mm.get((int)ls.indexOf("events")).get("tk").toString()).commit();
				sharedPrefs.edit().putString("tele", mm.get((int)ls.indexOf("events")).get("tele").toString()).commit();
				sharedPrefs.edit().putString("web", mm.get((int)ls.indexOf("events")).get("web").toString()).commit();
				sharedPrefs.edit().putString("face", mm.get((int)ls.indexOf("events")).get("face").toString()).commit();
				sharedPrefs.edit().putString("youtube", mm.get((int)ls.indexOf("events")).get("youtube").toString()).commit();
				sharedPrefs.edit().putString("tiktok", mm.get((int)ls.indexOf("events")).get("tiktok").toString()).commit();
				sharedPrefs.edit().putString("x", mm.get((int)ls.indexOf("events")).get("x").toString()).commit();
				sharedPrefs.edit().putString("ig", mm.get((int)ls.indexOf("events")).get("ig").toString()).commit();
				sharedPrefs.edit().putString("sub", mm.get((int)ls.indexOf("events")).get("subcode").toString()).commit();
				sharedPrefs.edit().putString("vpn", mm.get((int)ls.indexOf("events")).get("vpn").toString()).commit();
				sharedPrefs.edit().putString("fix", mm.get((int)ls.indexOf("events")).get("fix").toString()).commit();
				tr = 1;
				launchIntent.setClass(getApplicationContext(), HomeActivity.class);
				// ربط صفحتين عبر النقر \\

				startActivity(launchIntent);
				finish();
			}
		});

		// Sends a GET to the URL stored under "remod", which initializeLogic writes, with fixed
		// Referer and Origin headers. A fresh header map is built on each click. The reply goes to
		// rnRequestListener.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				map = new HashMap<>();
				map.put("Referer", "media-portal.example/");
				map.put("Origin", "remo-pro");
				rn.setHeaders(map);
				rn.startRequestNetwork("GET", sharedPrefs.getString("remod", ""), "A", rnRequestListener);
			}
		});

		// Decides where to go once both responses are parsed. It needs all three keys, then a
		// login equal to the "events" code, then a "remo state" of "on", then a version
		// comparison. Each accepted path ends in go.callOnClick(), and every rejected path leaves
		// for another screen or shows the retry button.
		startupCheck = new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ok = 0;
				// If either response failed to decrypt or parse, ls lacks these keys and the retry
				// UI is shown instead of any navigation.
				if (ls.contains("events") && ls.contains("ver phone") && ls.contains("remo state")) {
					// The stored login is compared, as text, with the "code" field of "events". A
					// mismatch clears the stored login (see the else branch).
					if (sharedPrefs.getString("login", "").equals(mm.get((int)ls.indexOf("events")).get("code").toString())) {
						if ("on".equals(mm.get((int)ls.indexOf("remo state")).get("state").toString())) {
							// Example with stored "ver" "2.0". A "ver new" of exactly "2.0" means
							// no update. Otherwise a server "ver" of "2.5" is greater than 2.0, so
							// UpdateActivity opens with msg, link and "ver new" as extras. A "ver"
							// of "1.5" with "ver new" "3.0" sets "update" to "1", stores the
							// message fields and continues. In any other case "update" is "0".
							if (mm.get((int)ls.indexOf("ver phone")).get("ver new").toString().equals(sharedPrefs.getString("ver", ""))) {
								sharedPrefs.edit().putString("update", "0").commit();
								go.callOnClick();
							} else {
								// The two tests together mean "server ver greater than stored
								// ver". The first rules out smaller and the second rules out
								// equal.
								if (!(Double.parseDouble(mm.get((int)ls.indexOf("ver phone")).get("ver").toString()) < Double.parseDouble(sharedPrefs.getString("ver", ""))) && Double.parseDouble(mm.get((int)ls.indexOf("ver phone")).get("ver").toString()) != Double.parseDouble(sharedPrefs.getString("ver", ""))) {
									launchIntent.putExtra("msg", mm.get((int)ls.indexOf("ver phone")).get("msg").toString());
									launchIntent.putExtra("link", mm.get((int)ls.indexOf("ver phone")).get("link").toString());
									launchIntent.putExtra("ver new", mm.get((int)ls.indexOf("ver phone")).get("ver new").toString());
									launchIntent.setClass(getApplicationContext(), UpdateActivity.class);
									startActivity(launchIntent);
									finish();
								} else if (Double.parseDouble(sharedPrefs.getString("ver", "")) < Double.parseDouble(mm.get((int)ls.indexOf("ver phone")).get("ver new").toString())) {
									sharedPrefs.edit().putString("update", "1").commit();
									sharedPrefs.edit().putString("msg", mm.get((int)ls.indexOf("ver phone")).get("msg").toString()).commit();
									sharedPrefs.edit().putString("link", mm.get((int)ls.indexOf("ver phone")).get("link").toString()).commit();
									sharedPrefs.edit().putString("ver new", mm.get((int)ls.indexOf("ver phone")).get("ver new").toString()).commit();
									go.callOnClick();
								} else {
									sharedPrefs.edit().putString("update", "0").commit();
									go.callOnClick();
								}
							}
						} else {
							// Any state other than "on" opens StopedActivity with that entry's
							// "msg" and closes the task.
							launchIntent.setClass(getApplicationContext(), StopedActivity.class);
							launchIntent.putExtra("msg", mm.get((int)ls.indexOf("remo state")).get("msg").toString());
							startActivity(launchIntent);
							finishAffinity();
						}
					} else {
						// Clearing "login" makes the next initializeLogic send the user straight
						// to GetlinkActivity instead of fetching again.
						sharedPrefs.edit().putString("login", "").commit();
						launchIntent.setClass(getApplicationContext(), GetlinkActivity.class);
						startActivity(launchIntent);
						finishAffinity();
					}
				} else {
					// Resetting isProcessing and showing the card with button1 lets the user start
					// a fresh run.
					SketchwareUtil.showMessage(getApplicationContext(), "فشل التحميل جاري إعادة المحاولة");
					isProcessing = false;
					progressbar1.setVisibility(View.GONE);
					cardview1.setVisibility(View.VISIBLE);
					button1.setAlpha(1f);
					button1.setText("إعادة المحاولة");
				}
			}
		};
		// Restarts the whole chain. startStartupProcess itself ignores the click while a run is
		// still in flight.
		button1.setOnClickListener(v -> startStartupProcess());

		accessTokenRequestListener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {

			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {

			}
		};

		// The response body is decrypted with a password that is built in two steps. A first
		// constant is decrypted with a hex-like password. Its output is the password for a second
		// constant, and that output is the password for the body.
		rnRequestListener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _response, HashMap<String, Object> _param3) {
				try {
					sport = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("3E9F1A7B4C8D2F60A5B7E3C9F1D4A8B2C7E0F6D1B9A3C5E7F4A1B8D2E6C3F9A0", "XsL3VCnxjGPl9TIIKDCq7T14PoGCkzM8w31NmZaBpBn8Q+wSjdJ00X6QlGfTSIWAsQjKZRcJErOVKAT8vN89IT2DKxQasnBbta7d4MzmDUH="), "sF2ErhXU4L+iGu56oBdBQO7RHIeLGJavtgTMdBoofOuGDInZV3fG8oj/kA9m9BtuTnXdHmKaYl8dEHa6o257iGwY++MPjgx0q3pDB7TCH3FwRi3mU57u825sAG++vBpy+9kM4s7uyrWONzEKH2j0XQ=="), _response);
				} catch (final GeneralSecurityException e) {
					// After a failure, sport keeps its earlier value. That value is parsed next,
					// and if it does not parse, ls stays empty and startupCheck later shows the
					// retry button.
					showMessage("خطأ 405");
				}
				// The lists are replaced before parsing, so entries from an earlier run cannot
				// survive into this one.
				mm = new ArrayList<>();
				ls = new ArrayList<>();
				try {
					// Each top-level value must be a JSON object. Otherwise getJSONObject throws,
					// parsing stops and the lists keep only the keys read so far. Inner values are
					// stored as org.json returns them, which is why readers call toString.
					JSONObject alldata = new JSONObject(sport);
					Iterator<String> keys = alldata.keys();
					while(keys.hasNext()){
						String key = keys.next(); 
						ls.add(key); 
						JSONObject alldata_0 = alldata.getJSONObject(key);
						HashMap<String, Object> index = new HashMap<>();
						Iterator<String> keys0 = alldata_0.keys();
						while(keys0.hasNext()){
							String key0 = keys0.next(); 
							index.put(key0, alldata_0.get(key0));
						}
						mm.add(index);
					}
				} catch (JSONException e) {
				  e.printStackTrace();
				}
				// The second request is started whether or not parsing succeeded. The check of
				// what was parsed waits until both responses are in.
				map = new HashMap<>();
				map.put("Referer", "media-portal.example/");
				map.put("Origin", "remo-pro");
				wre.setHeaders(map);
				wre.startRequestNetwork("GET", "https://logos.media-portal.example/premium.png", "A", wreRequestListener);
			}

			// A network failure ends the run: the flag is cleared and the retry button is shown.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				isProcessing = false;
				progressbar1.setVisibility(View.GONE);
				cardview1.setVisibility(View.VISIBLE);
				button1.setAlpha(1f);
				button1.setText("إعادة المحاولة");
				SketchwareUtil.showMessage(getApplicationContext(), "حدثت مشكلة، يرجى التحقق من الشبكة.");
			}
		};

		wreRequestListener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _response, HashMap<String, Object> _param3) {
				// Uses the same three-step password chain as rnRequestListener, here to decrypt
				// the second body.
				try {
					linkkk = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("3E9F1A7B4C8D2F60A5B7E3C9F1D4A8B2C7E0F6D1B9A3C5E7F4A1B8D2E6C3F9A0", "XsL3VCnxjGPl9TIIKDCq7T14PoGCkzM8w31NmZaBpBn8Q+wSjdJ00X6QlGfTSIWAsQjKZRcJErOVKAT8vN89IT2DKxQasnBbta7d4MzmDUH="), "sF2ErhXU4L+iGu56oBdBQO7RHIeLGJavtgTMdBoofOuGDInZV3fG8oj/kA9m9BtuTnXdHmKaYl8dEHa6o257iGwY++MPjgx0q3pDB7TCH3FwRi3mU57u825sAG++vBpy+9kM4s7uyrWONzEKH2j0XQ=="), _response);
				} catch (final GeneralSecurityException e) {
					showMessage("خطأ 405");
				}
				pmap = new ArrayList<>();
				plis = new ArrayList<>();
				try {
					JSONObject alldata = new JSONObject(linkkk);
					Iterator<String> keys = alldata.keys();
					while(keys.hasNext()){
						String key = keys.next(); 
						plis.add(key); 
						JSONObject alldata_0 = alldata.getJSONObject(key);
						HashMap<String, Object> index = new HashMap<>();
						Iterator<String> keys0 = alldata_0.keys();
						while(keys0.hasNext()){
							String key0 = keys0.next(); 
							index.put(key0, alldata_0.get(key0));
						}
						pmap.add(index);
					}
				} catch (JSONException e) {
				  e.printStackTrace();
				}
				// Runs the decision logic directly. The View argument is not read by that
				// listener.
				startupCheck.onClick(button1);
				// Set after startupCheck returns, even when startupCheck has already started
				// another screen.
				dass = 1;
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Same recovery as the first request's error path, but with its own message.
				isProcessing = false;
				progressbar1.setVisibility(View.GONE);
				cardview1.setVisibility(View.VISIBLE);
				button1.setAlpha(1f);
				button1.setText("إعادة المحاولة");
				SketchwareUtil.showMessage(getApplicationContext(), "حدثت مشكلة في الإتصال");
			}
		};
	}

	/**
	 * Checks the app's identity, then prepares settings and the UI and picks the next step. If the
	 * certificate hash or the package name does not match its decrypted value, the task is closed
	 * before any request is made.
	 */
	private void initializeLogic() {
		String currentSHA256 = "";
		try {
			// From Android P the signing info API is used. The loop keeps the hash of the last
			// signer it visits. Older versions read the first entry of the signatures array.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				if (packageInfo.signingInfo != null) {
					for (android.content.pm.Signature signature : packageInfo.signingInfo.getApkContentsSigners()) {
						MessageDigest md = MessageDigest.getInstance("SHA-256");
						md.update(signature.toByteArray());
						byte[] digest = md.digest();
						StringBuilder sb = new StringBuilder();
						// Each byte becomes two lowercase hex digits. For example, 0x0A gives "a",
						// padded to "0a", and a byte of -1 is masked to 255 and gives "ff". A
						// 32-byte digest therefore gives 64 characters.
						for (byte b : digest) {
							String hex = Integer.toHexString(0xFF & b);
							if (hex.length() == 1) sb.append('0');
							sb.append(hex);
						}
						currentSHA256 = sb.toString();
					}
				}
			} else {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
					android.content.pm.Signature signature = packageInfo.signatures[0];
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					md.update(signature.toByteArray());
					byte[] digest = md.digest();
					StringBuilder sb = new StringBuilder();
					for (byte b : digest) {
						String hex = Integer.toHexString(0xFF & b);
						if (hex.length() == 1) sb.append('0');
						sb.append(hex);
					}
					currentSHA256 = sb.toString();
				}
			}
		} catch (Exception e) {
			// On any exception the hash keeps its initial value, and the comparison below decides
			// the outcome.
			Log.e("SignatureError", "Error getting signature", e);
		}
		
		// Decrypts the expected certificate hash and package name. Failures are swallowed, and
		// each field keeps its earlier value.
		try {
			bin = AESCrypt.decrypt("haha well done for the rest and the kids are going on the weekend and the kids are going on the bus and c", "heHRNhFesAvj4wmwwGTqFalxXMRpoh1KF1isy3yw9QwDHQAE7un/457XGmIgi5fOAE/m4uw7Fk0QC/OHI8pr5hGMyClaQs0PZ1tSzwKI9tM=");
			jvaa = AESCrypt.decrypt("fuse box for sale near me please send me your address for the phone number .", "i0DtPv8DlZXV12XBcgqvdA==");
		} catch (final GeneralSecurityException e) {
		}
		
		UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		if (currentSHA256.equals(bin)) {
			if (jvaa.equals(getApplicationContext().getPackageName())) {
				// Stored as "did" for other screens and kept in the field for the activation check
				// in go.
				did = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				try {
					sharedPrefs.edit().putString("did", did).commit();
					// "remod" is the address used by the login request. The other decrypted values
					// are only stored here, and "ver" is also shown in textview2 and used in the
					// version check.
					sharedPrefs.edit().putString("remod", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JQLolf8d6Bgedo/2lumnD6vP9cbCfrKKOId7zDV3uffGdV266UzqfEMmJs5YIN")).commit();
					sharedPrefs.edit().putString("spd", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JFRqxb0u7Tqsgl/3rggcIeNbRz94lF0l8ytuG5XDjoCbs0WLF6KmtcMdrq4q3N")).commit();
					sharedPrefs.edit().putString("spprod", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JOZyud4l7Mvhub/2weqs6HlkzSJJSNXRLpwlOm8+hN2JYC3AfRb5oqp9ksTOwz")).commit();
					sharedPrefs.edit().putString("entd", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JKVaiq3w6Qklod/1wlhjpi/DZl7eAOqEhljTnFterOu/fpJq6iqdOG/T65wtEJ")).commit();
					sharedPrefs.edit().putString("newsd", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JKUoqg7t1Jfejk/9yzevMvKYD4wYN5alVZQetYsxn70gTCd5vFacLRQ+7EQfB5")).commit();
					sharedPrefs.edit().putString("islamicd", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JILxyh1p9Meneb/3ihug5s+y5FONcDLThcYBaTCEmKMhgn6T8uH61GDQtM10Ja")).commit();
					sharedPrefs.edit().putString("kidsd", AESCrypt.decrypt("9AB7E4C2F1D8A6B0C3E5F9A14D7B2C8E6F0A3B9D5C1E7F4A2B8D6C0F3E1A7B5", "2+JBTvgu5t1Pjeoe/8bhgzZeewEwxM6bU5xdULjY8jsEyVcNCkgWDwhlAJ7HtS3U")).commit();
					sharedPrefs.edit().putString("ver", AESCrypt.decrypt("gardening club is a bit of a href h and origin of years and origin and the root thing and origin and user rights include the phone ", "0ryVkj47laz5qkr2UmiHcA==")).commit();
				} catch (final GeneralSecurityException e) {
					showMessage("خطأ 405");
				}
				// Written on every start. The "onpc" checks in startStartupProcess and run only
				// let the user through when this is "1".
				sharedPrefs.edit().putString("onpc", "0").commit();
				((ProgressBar) findViewById(R.id.progressbar1)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#1AB13F"), PorterDuff.Mode.SRC_IN);
				tr = 0;
				cardview1.setRadius((float) 25);
				cardview1.setCardElevation((float) 0);
				// Shows the "hi" text saved by go or button2 on an earlier run. The current run
				// has not fetched anything yet.
				textview5.setText(sharedPrefs.getString("hi", ""));
				textview2.setText("version : ".concat(sharedPrefs.getString("ver", "")));
					try {
						textview5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bold.ttf"), Typeface.NORMAL);
						textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/light.ttf"), Typeface.NORMAL);
						button1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
					} catch (Exception e) {
						Log.e("Typeface", "Error loading fonts", e);
					}
				// Timer tasks run on the timer's thread, so the animation is posted to the main
				// thread. The logo fades in over 500 ms, starting 200 ms after scheduling.
				fadeTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fadeAnimator.setTarget(imageview1);
								fadeAnimator.setPropertyName("alpha");
								fadeAnimator.setFloatValues(0f, 1f);
								fadeAnimator.setDuration(500);
								fadeAnimator.start();
							}
						});
					}
				};
				_timer.schedule(fadeTask, (int)(200));
				// The spinner stays visible while the chain runs. Failure paths swap it back for
				// the card holding button1.
				progressbar1.setVisibility(View.VISIBLE);
				cardview1.setVisibility(View.GONE);
				// Without a stored login there is nothing to check against the "events" code, so
				// the user goes to GetlinkActivity.
				if (sharedPrefs.getString("login", "").equals("")) {
					launchIntent.setClass(getApplicationContext(), GetlinkActivity.class);
					startActivity(launchIntent);
					finish();
				} else {
					startStartupProcess();
				}
			} else {
				finishAffinity();
			}
		} else {
			finishAffinity();
		}
	}

	/**
	 * Runs the pre-checks and starts the network chain. The flag is set before any work, so a
	 * second call in the same pass (see onResume) returns at once.
	 */
	private void startStartupProcess() {
		if (isProcessing) {
			return; // Already processing
		}
		isProcessing = true;

		// Without a connection the run ends at once, with the flag cleared and the retry button
		// shown.
		if (!SketchwareUtil.isConnected(getApplicationContext())) {
			isProcessing = false;
			SketchwareUtil.showMessage(getApplicationContext(), "فشل الإتصال بالإنترنت");
			progressbar1.setVisibility(View.GONE);
			cardview1.setVisibility(View.VISIBLE);
				button1.setAlpha(1f);
				button1.setText("إعادة المحاولة");
			return;
		}

		progressbar1.setVisibility(View.VISIBLE);
		cardview1.setVisibility(View.GONE);

		// Same password and ciphertexts as in run, yielding the four package names checked below.
		screen = "jaiq8q8qjaja#@£kwak9xkqakskqkodw991kd82ks";
		try {
			player1 = AESCrypt.decrypt(screen, "z4PqyqKfuop1z9ix9o9OQ8Bp4qwKcItjcJGqeINCRXU=");
			player2 = AESCrypt.decrypt(screen, "nE4ozKd/MGrJGhXucgo7MA==");
			player3 = AESCrypt.decrypt(screen, "zN1jimVAJ+zWmNUKpaLFjsiuTCCfwqpY9W7oO+Tz0tM=");
			player4 = AESCrypt.decrypt(screen, "J5FCheFixTL1/H5NV+n2KzRrmDnHARnqEztIMLkrH6w=");
		} catch (final GeneralSecurityException e) {
			showMessage("password incorrect !\n" + e.toString());
		}

		PackageManager pm = getPackageManager();

		// An else-if chain. If player2 is installed and "onpc" is "1", the other three packages
		// are never checked and control falls through to the probe. Each launch of VpnActivity
		// returns at once, so no probe is started.
		if (AppUtils.isPackageInstalled(player2, pm)) {
			if (!sharedPrefs.getString("onpc", "").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
				intent.putExtra("t", "p2");
				startActivity(intent);
				finishAffinity();
				return;
			}
		} else if (AppUtils.isPackageInstalled(player4, pm)) {
			if (!sharedPrefs.getString("rcap", "").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
				intent.putExtra("t", "p4");
				startActivity(intent);
				finishAffinity();
				return;
			}
		} else if (AppUtils.isPackageInstalled(player1, pm)) {
			if (!sharedPrefs.getString("onpc", "").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
				intent.putExtra("t", "p1");
				startActivity(intent);
				finishAffinity();
				return;
			}
		} else if (AppUtils.isPackageInstalled(player3, pm)) {
			if (!sharedPrefs.getString("onpc", "").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
				intent.putExtra("t", "p3");
				startActivity(intent);
				finishAffinity();
				return;
			}
		}

		// Sets 5-second connect and read timeouts. Only a TLS handshake failure stops the run. A
		// timeout or any other error counts as "exception" and, like success, continues to the
		// login request.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				try {
					URL url = new URL("https://google.com");
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);
					urlConnection.connect();
					return "trusted";
				} catch (SSLHandshakeException e) {
					return "untrusted";
				} catch (Exception e) {
					return "exception";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if ("untrusted".equals(result)) {
					if (!sharedPrefs.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "bad");
						startActivity(intent);
						finishAffinity();
					}
				} else {
					login.performClick();
				}
			}
		}.execute();
	}

	public void _extra() {

	}

	/**
	 * Builds the pool in the order lowercase, uppercase, digits, specials, then draws each
	 * character from SecureRandom. The loop compares an int with a double, so a length of 3.5
	 * yields 4 characters. With every flag false the pool is empty, and nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public String _generateRandomString(final double _length, final boolean _includeNumbers, final boolean _includeLowercaseLetters, final boolean _includeUppercaseLetters, final boolean _includeSpecialCharacters) {
		StringBuilder characters = new StringBuilder();
		SecureRandom random = new SecureRandom();
		final  StringBuilder randomString = new StringBuilder((int)_length);
		if (_includeLowercaseLetters) characters.append("abcdefghijklmnopqrstuvwxyz");
		if (_includeUppercaseLetters) characters.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		if (_includeNumbers) characters.append("0123456789");
		if (_includeSpecialCharacters) characters.append("!@#$%^&*()_+-=[]{}|;:',.<>?");
		for (int i = 0; i < _length; i++) {
			int randomIndex = random.nextInt(characters.length());
			char randomChar = characters.charAt(randomIndex);
			randomString.append(randomChar);
		}
		return randomString.toString();
	}


	/**
	 * AESCrypt.decrypt takes the password first, so _key is the password and _text the Base64
	 * ciphertext. The result goes into decryptedOutput instead of being returned.
	 */
	public void decryptCode(final String _text, final String _key) {
		try {
			decryptedOutput = AESCrypt.decrypt(_key, _text);
		} catch (final GeneralSecurityException e) {
			showMessage("خطأ 404");
		}
	}


	/**
	 * Same argument order as decryptCode. The Base64 result is stored in cryptedOutput.
	 */
	public void encryptText(final String _text, final String _key) {
		try {
			cryptedOutput = AESCrypt.encrypt(_key, _text);
		} catch (final GeneralSecurityException e) {
			showMessage("خطأ 403");
		}
	}


	/**
	 * Collects the positions whose checked flag is true. For example, {2:true, 5:false, 7:true}
	 * gives [2.0, 7.0], in key order.
	 */
	@Deprecated
	public  ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions() ;
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}


	/**
	 * Scales by display density. For example, 10 dp at density 2.0 gives 20.0 px.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}


	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}


	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}


	/**
	 * Coordinates are relative to the window, not the screen.
	 */
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}


	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}


	/**
	 * Both ends are included. For example, min 1 and max 6 gives nextInt(6), which is 0 to 5, plus
	 * 1, so 1 to 6. When max is less than min the bound is zero or negative and nextInt throws.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}

	/**
	 * Not calling super skips the default behaviour, which would finish the activity.
	 */
	@Override
	public void onBackPressed() {
		// Back button is disabled
	}

	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Turns a password into an AES key by hashing it with SHA-256. It encrypts in CBC mode with
	 * PKCS7 padding and the fixed ivBytes, and carries ciphertext as Base64 without line breaks.
	 * Because the IV is fixed, the same password and message always give the same Base64 text, and
	 * decryption only works with that same IV.
	 */
	public static final class AESCrypt {

		private static final String TAG = "AESCrypt";

		/**
		 * Leaving this enabled may result in leakage of sensitive information !
		 * This should only be enabled during debugging to assist with error detection
		 */
		public static boolean DEBUG_LOG_ENABLED = false;

		/**
		 * 16 bytes, the AES block size. CBC rejects an IV of any other length at init. Both string
		 * methods share this array.
		 */
		private static final byte[] ivBytes = {
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

		private static final String HASH_ALGORITHM = "SHA-256";
		/**
		 * Padding rounds the ciphertext up to whole 16-byte blocks. A 5-byte message becomes 16
		 * bytes, which is 24 Base64 characters, and an exact 16-byte message gains a full padding
		 * block, giving 32 bytes.
		 */
		private static final String AES_MODE = "AES/CBC/PKCS7Padding";
		private static final String CHARSET = "UTF-8";

		private AESCrypt() { }

		/**
		 * Generates SHA256 hash of the password which is used as key
		 *
		 * @param password used to generated key
		 * @return SHA256 of the password
		 */
		private static SecretKeySpec generateKey(final String password)
				throws NoSuchAlgorithmException, UnsupportedEncodingException {
			
			// The UTF-8 bytes of the password are hashed to 32 bytes, which makes this AES-256.
			// The same password always gives the same key.
			final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			byte[] bytes = password.getBytes(CHARSET);
			digest.update(bytes, 0, bytes.length);
			byte[] key = digest.digest();
			log("SHA-256 key ", key);

			return new SecretKeySpec(key, "AES");
		}

		/**
		 * Encrypt and encode message using 256-bit AES with key generated from password.
		 *
		 * @param password used to generated key
		 * @param message the thing you want to encrypt assumed String UTF-8
		 * @return Base64 encoded CipherText
		 * @throws GeneralSecurityException if problems occur during encryption
		 */
		public static String encrypt(final String password, final String message)
				throws GeneralSecurityException {

			// The UTF-8 encoding error is rethrown as GeneralSecurityException, so callers only
			// need to catch one type.
			try {
				final SecretKeySpec key = generateKey(password);

				log("message", message);

				byte[] cipherText = encrypt(key, ivBytes, message.getBytes(CHARSET));

				String encoded = Base64.encodeToString(cipherText, Base64.NO_WRAP);
				log("Base64.NO_WRAP", encoded);
				return encoded;
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_LOG_ENABLED)
					Log.e(TAG, "UnsupportedEncodingException ", e);
				throw new GeneralSecurityException(e);
			}
		}

		/**
		 * More flexible AES encryption using custom key and iv
		 *
		 * @param key 256-bit key
		 * @param iv Initialization Vector
		 * @param message in bytes (assumed it's already been decoded)
		 * @return Encrypted cipher text (not encoded)
		 * @throws GeneralSecurityException if something goes wrong during encryption
		 */
		public static byte[] encrypt(final SecretKeySpec key, final byte[] iv, final byte[] message)
				throws GeneralSecurityException {
			// A new Cipher is made on each call, so calls share no cipher state.
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(message);
			log("cipherText", cipherText);

			return cipherText;
		}

		/**
		 * Decrypt and decode ciphertext using 256-bit AES with key generated from password
		 *
		 * @param password used to generated key
		 * @param base64EncodedCipherText the encrypted message encoded with base64
		 * @return message in Plain text (String UTF-8)
		 * @throws GeneralSecurityException if there's an issue decrypting
		 */
		public static String decrypt(final String password, final String base64EncodedCipherText)
				throws GeneralSecurityException {
			// Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
			// which is not a GeneralSecurityException. A wrong password or damaged ciphertext
			// usually fails the padding check in doFinal instead, which throws
			// BadPaddingException.
			try {
				final SecretKeySpec key = generateKey(password);

				log("base64EncodedCipherText", base64EncodedCipherText);

				byte[] decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP);
				log("decodedCipherText", decodedCipherText);

				byte[] decryptedBytes = decrypt(key, ivBytes, decodedCipherText);
				log("decryptedBytes", decryptedBytes);

				String message = new String(decryptedBytes,CHARSET);
				log("message", message);

				return message;
			} catch (UnsupportedEncodingException e) {
			if (DEBUG_LOG_ENABLED)
			Log.e(TAG, "UnsupportedEncodingException ", e);
			throw new GeneralSecurityException(e);
			}
		}

		/**
		 * More flexible AES decrypt using custom key and iv
		 *
		 * @param key 256-bit key
		 * @param iv Initialization Vector
		 * @param decodedCipherText the encrypted message (not encoded)
		 * @return message in Plain text (not encoded)
		 * @throws GeneralSecurityException if there's an issue decrypting
		 */
		public static byte[] decrypt(final SecretKeySpec key, final byte[] iv,
				final byte[] decodedCipherText) throws GeneralSecurityException {

			// Expects the same key and IV that produced the ciphertext. Its length must be a whole
			// number of 16-byte blocks, or doFinal throws.
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
			log("decryptedBytes", decryptedBytes);

			return decryptedBytes;
		}

		/**
		 * Maps the high and then the low nibble of each byte to an uppercase digit. For example,
		 * 0x3C gives "3C" and -1, masked to 0xFF, gives "FF", so the output is twice the input
		 * length.
		 */
		private static String bytesToHex(byte[] bytes) {
			final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
			char[] hexChars = new char[bytes.length * 2];
			int v;
			for ( int j = 0; j < bytes.length; j++ ) {
				v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			return new String(hexChars);
		}

		/**
		 * Logs the length and hex form of the bytes, and only while DEBUG_LOG_ENABLED is true.
		 */
		private static void log(String what, byte[] bytes)
		{
			if (DEBUG_LOG_ENABLED)
				Log.d(TAG, what + "["+bytes.length+"] [" + bytesToHex(bytes) + "]");
		}

		/**
		 * Logs the length in chars and the text itself, again only while DEBUG_LOG_ENABLED is
		 * true.
		 */
		private static void log(String what, String value)
		{
			if (DEBUG_LOG_ENABLED)
				Log.d(TAG, what + "[" + value.length() + "] [" + value + "]");
		}

	}
}
