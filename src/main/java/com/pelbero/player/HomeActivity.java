/*
 * The home screen of a channel player. It loads channel catalogs through a chain of network
 * requests, decrypts each response and turns it into lists of per-channel maps. It shows the
 * current category in a three-column grid and starts a player activity for the chosen channel. The
 * requests run one after another: sport, sport-plus, entertainment, news, islamic, then kids. Each
 * listener starts the next request whether its own request succeeded or failed, and the last one
 * dismisses the loading dialogs. The field num holds the current category and is shared by the
 * category buttons, swipes, the grid click handler and the watch button. At startup, on resume and
 * every ten seconds, checks for a proxy, VPN interfaces, certain installed packages and
 * certificate trust can close the app or open VpnActivity. URLs, labels and ad images are read
 * from the "Sp" SharedPreferences file.
 */
package com.pelbero.player;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
	
	/**
	 * Static, so these lists outlive the activity and other classes can read them. Each holds one
	 * HashMap per channel, in the key order of the decrypted JSON, and grid positions index into
	 * them directly. The sport listener clears sportmap in place, while the other listeners
	 * replace their list with a new object, so an adapter built earlier keeps the older list for
	 * those categories.
	 */
	public static ArrayList<HashMap<String, Object>> sportmap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> newsmap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> entmap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> kidmap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> islamap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> sportplusmap = new ArrayList<>();
	public static ArrayList<HashMap<String, Object>> mbcmap = new ArrayList<>();
	/**
	 * Channel keys of the sport JSON, kept parallel to sportmap: index i of both lists refers to
	 * the same channel. _handleChannelClick reads the key at the tapped position and uses it as a
	 * name prefix when filtering sport-plus channels.
	 */
	public static ArrayList<String> sportls = new ArrayList<>();
	/**
	 * Keys parallel to sportplusmap. The two lists are walked together when sport-plus channels
	 * are filtered for the server picker.
	 */
	public static ArrayList<String> sportplusls = new ArrayList<>();
	
	/**
	 * One Timer thread runs every scheduled task in this screen. The tasks hop to the UI thread
	 * through runOnUiThread before touching views. onDestroy cancels the timer, and any schedule
	 * call after that throws IllegalStateException.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear18;
	private LinearLayout linear2;
	private LinearLayout linear1;
	private ImageView imageview1;
	private LinearLayout linear17;
	private ImageView imageview12;
	private ImageView imageview11;
	private ImageView imageview8;
	private ImageView imageview6;
	private LinearLayout ads;
	private LinearLayout livelistview;
	private ImageView imageview7;
	private LinearLayout livetype;
	private ScrollView vscroll1;
	private HorizontalScrollView hscroll1;
	private LinearLayout linear15;
	private Button button13;
	private Button button15;
	private Button button14;
	private Button button2;
	private Button button7;
	private LinearLayout linear21;
	private LinearLayout bigads;
	private LinearLayout linear14;
	private ImageView imageview10;
	private CardView cardview1;
	private Button button17;
	private Button logg;
	private Button decline;
	private Button run;
	private TextView textview9;
	private ExpandedGridView gridview1;
	private Button wait;
	/**
	 * The private "Sp" preferences file. It supplies the request URLs, category labels, ad links
	 * and images, saved channel names and the check flags such as "onpc", "rcap" and "vpn".
	 */
	private SharedPreferences Sp;
	private AlertDialog.Builder dup;
	private AlertDialog.Builder dia;
	private AlertDialog.Builder dipo;
	private AlertDialog.Builder dgo;
	private AlertDialog.Builder d;
	private AlertDialog.Builder rw;
	private AlertDialog.Builder lv;
	private AlertDialog.Builder cd;
	private AlertDialog dialogcv;
	private AlertDialog dialogh;
	private AlertDialog dialogs;
	/**
	 * check and get are used only by _AntiVPN. A successful check response starts a second request
	 * through get, and both error callbacks do nothing.
	 */
	private RequestNetwork check;
	private RequestNetwork.RequestListener _check_request_listener;
	private RequestNetwork get;
	private RequestNetwork.RequestListener _get_request_listener;
	private AlertDialog.Builder did;
	private RequestNetwork ssp;
	private RequestNetwork.RequestListener _ssp_request_listener;
	private RequestNetwork sspp;
	private RequestNetwork.RequestListener _sspp_request_listener;
	private TimerTask LoopTeam;
	private TimerTask t;
	private TimerTask tr;
	private TimerTask gr;
	private TimerTask time;
	private RequestNetwork eennt;
	private RequestNetwork.RequestListener _eennt_request_listener;
	private RequestNetwork newss;
	private RequestNetwork.RequestListener _newss_request_listener;
	private RequestNetwork islamicc;
	private RequestNetwork.RequestListener _islamicc_request_listener;
	private RequestNetwork kidss;
	private RequestNetwork.RequestListener _kidss_request_listener;
	private TimerTask login;
	private TimerTask sc;
	private TimerTask sp;
	private TimerTask waitTask;
	private TimerTask scrollTask;
	private TimerTask net;
	private TimerTask runCheckTask;
	
	private double up = 0;
	private double fr = 0;
	private double servers_number = 0;
	/**
	 * Current category code: 0 sport, 2 news, 3 entertainment, 5 kids, 6 islamic. onBackPressed
	 * also tests for 999. _updateCategoryUI writes it, and the grid, the watch button and the
	 * swipe handler read it to pick a list or a preference key.
	 */
	private double num = 0;
	private double id_2 = 0;
	private String strnote = "";
	private HashMap<String, Object> mn = new HashMap<>();
	private String url = "";
	private double ok = 0;
	private double nox = 0;
	private double log = 0;
	private double dark = 0;
	private HashMap<String, Object> dd = new HashMap<>();
	private double dr = 0;
	private double c = 0;
	private double g = 0;
	private double sp1 = 0;
	private double spp1 = 0;
	private double nee = 0;
	private double en = 0;
	private double is = 0;
	private double kd = 0;
	private String method = "";
	private String img = "";
	private double f1 = 0;
	private double f2 = 0;
	private double f3 = 0;
	private double f4 = 0;
	private double f5 = 0;
	private double f6 = 0;
	private double f7 = 0;
	/**
	 * Set to 1 the first time the wait handler runs, so the wait dialog is dismissed only once per
	 * activity instance.
	 */
	private double once = 0;
	private double cfr = 0;
	private String pt = "";
	private String yt = "";
	private String screen = "";
	private String player1 = "";
	private String player2 = "";
	private String player3 = "";
	private String player4 = "";
	private String cryptedOutput;
	private String decryptedOutput;
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Holds the decrypted text of the most recent catalog response. All six listeners reuse it,
	 * each overwriting it before parsing.
	 */
	private String sportt = "";
	private String noma = "";
	/**
	 * Gate for the adapter's scroll reset. The first getView after a category change sets it to 1
	 * and schedules one reset, and _updateCategoryUI sets it back to 0.
	 */
	private double svs = 0;
	private double xvx = 0;
	private double agre = 0;
	private ArrayList<String> newsls = new ArrayList<>();
	private ArrayList<String> entls = new ArrayList<>();
	private ArrayList<String> mbcls = new ArrayList<>();
	private ArrayList<String> kidls = new ArrayList<>();
	private ArrayList<String> islamicls = new ArrayList<>();
	/**
	 * Channel maps and keys from all six catalogs, appended in request order and kept parallel to
	 * each other. The watch button finds a saved channel by key here. The logg handler clears both
	 * lists before a reload, because every listener only appends. If a key appears in two
	 * catalogs, indexOf finds the earlier entry.
	 */
	private ArrayList<HashMap<String, Object>> allmap = new ArrayList<>();
	private ArrayList<String> allstring = new ArrayList<>();
	/**
	 * Scratch lists for the sport-plus filter in _handleChannelClick. They are cleared at the
	 * start of each filtered click and passed on as copies.
	 */
	private ArrayList<String> filteredKeys = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> filteredMap = new ArrayList<>();
	/**
	 * Reused for several launches, including _launchChannel. Extras put on it stay between
	 * launches, so each launch overwrites only the keys it sets again.
	 */
	private Intent i = new Intent();
	private Intent intent = new Intent();
	private Intent link = new Intent();
	private ObjectAnimator ona = new ObjectAnimator();
	private Intent vpn = new Intent();
	private Intent web = new Intent();
	private Intent ad = new Intent();
	private Intent res = new Intent();
	private Intent update = new Intent();
	private ObjectAnimator anim = new ObjectAnimator();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before initialize, because findViewById needs the inflated
		// layout. initialize also has to finish before initializeLogic, which triggers handlers
		// and request listeners that initialize creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds the views, creates the dialog builders and request objects and attaches the click
	 * handlers. It ends with _setupListeners, which creates the request listeners. The handlers
	 * read those listener fields when they are clicked, not when they are attached.
	 */
	private void initialize(Bundle savedInstanceState) {
		linear18 = findViewById(R.id.linear18);
		linear2 = findViewById(R.id.linear2);
		linear1 = findViewById(R.id.linear1);
		imageview1 = findViewById(R.id.imageview1);
		linear17 = findViewById(R.id.linear17);
		imageview12 = findViewById(R.id.imageview12);
		imageview11 = findViewById(R.id.imageview11);
		imageview8 = findViewById(R.id.imageview8);
		imageview6 = findViewById(R.id.imageview6);
		ads = findViewById(R.id.ads);
		livelistview = findViewById(R.id.livelistview);
		imageview7 = findViewById(R.id.imageview7);
		livetype = findViewById(R.id.livetype);
		vscroll1 = findViewById(R.id.vscroll1);
		hscroll1 = findViewById(R.id.hscroll1);
		linear15 = findViewById(R.id.linear15);
		button13 = findViewById(R.id.button13);
		button15 = findViewById(R.id.button15);
		button14 = findViewById(R.id.button14);
		button2 = findViewById(R.id.button2);
		button7 = findViewById(R.id.button7);
		linear21 = findViewById(R.id.linear21);
		bigads = findViewById(R.id.bigads);
		linear14 = findViewById(R.id.linear14);
		imageview10 = findViewById(R.id.imageview10);
		cardview1 = findViewById(R.id.cardview1);
		button17 = findViewById(R.id.button17);
		
		// جعل الكارد قابلاً للضغط
		cardview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				button17.performClick();
			}
		});
		
		// إلغاء التركيز والنقر على الزر
		button17.setFocusable(false);
		button17.setClickable(false);
		TextView discover_text = findViewById(R.id.discover_text);
		// If the font asset is missing, the exception is swallowed and the text keeps the default
		// typeface.
		try { 
			discover_text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf")); 
		} catch (Exception e) {
			// استخدام خط افتراضي في حالة الفشل
		}
		logg = findViewById(R.id.logg);
		decline = findViewById(R.id.decline);
		run = findViewById(R.id.run);
		textview9 = findViewById(R.id.textview9);
		gridview1 = findViewById(R.id.gridview1);
		wait = findViewById(R.id.wait);
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		dup = new AlertDialog.Builder(this);
		dia = new AlertDialog.Builder(this);
		dipo = new AlertDialog.Builder(this);
		dgo = new AlertDialog.Builder(this);
		d = new AlertDialog.Builder(this);
		rw = new AlertDialog.Builder(this);
		lv = new AlertDialog.Builder(this);
		cd = new AlertDialog.Builder(this);
		check = new RequestNetwork(this);
		get = new RequestNetwork(this);
		did = new AlertDialog.Builder(this);
		ssp = new RequestNetwork(this);
		sspp = new RequestNetwork(this);
		eennt = new RequestNetwork(this);
		newss = new RequestNetwork(this);
		islamicc = new RequestNetwork(this);
		kidss = new RequestNetwork(this);
		
		imageview12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Value "on" for "cfp" opens the account screen. Any other value, including an
				// absent key, opens the premium screen.
				if ("on".equals(Sp.getString("cfp", ""))) {
					i.setClass(getApplicationContext(), AccountActivity.class);
					startActivity(i);
				}
				else {
					i.setClass(getApplicationContext(), PremiumActivity.class);
					startActivity(i);
				}
			}
		});
		
		imageview11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
					i.setClass(getApplicationContext(), LeagueActivity.class);
					startActivity(i);
			}
		});
		
		imageview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Refresh icon. It shows a non-cancelable loading dialog, spins the icon, restarts
				// the whole catalog chain through logg and switches back to the sport category.
				// The kids listener dismisses dialogcv at the end of the chain, on success or
				// error.
				dialogcv = new AlertDialog.Builder(HomeActivity.this).create();
				LayoutInflater inflater2 = getLayoutInflater();
				View convertView2 = inflater2.inflate(R.layout.loading, null);
				dialogcv.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialogcv.setView(convertView2);
				dialogcv.setCancelable(false);
				LinearLayout linear1 = convertView2.findViewById(R.id.klkl);
				TextView trtr = convertView2.findViewById(R.id.trtr);
				
				trtr.setText("جاري التحديث ...");
				
				   trtr.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
				int[] colors = new int[]{
						Color.parseColor("#3A3A3A"),Color.parseColor("#3A3A3A")}; GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);gd.setCornerRadii(new float[]{30,30,30,30,30,30,30,30});
				gd.setStroke(0, Color.parseColor("#000000"));
				linear1.setElevation(10);
				linear1.setBackground(gd);
				dialogcv.show();
					// Resetting rotation first makes every press spin exactly 1080 degrees, three
					// turns in 2000 ms. With a single float value the animator starts from the
					// current rotation.
					imageview8.setRotation(0);
				anim.setTarget(imageview8);
				anim.setPropertyName("rotation");
				anim.setFloatValues(360 * 3);
					anim.setDuration(2000);
					anim.setRepeatCount(0);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.start();
					// logg clears the combined lists and starts the sport request. button13 then
					// selects sport after its 50 ms delay, but only when a connection is present.
					logg.callOnClick();
					button13.callOnClick();
					hscroll1.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					livetype.setVisibility(View.VISIBLE);
				}
			});
			
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		ads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ad.setAction(Intent.ACTION_VIEW);
				// Opens the "adslink" URL in whatever app handles ACTION_VIEW. initializeLogic
				// hides this view when the link is empty.
				ad.setData(Uri.parse(Sp.getString("adslink", "")));
				startActivity(ad);
			}
		});
		
		button13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Category switches run only while connected and are posted 50 ms later on the
				// main looper. button13 is sport (0), button15 news (2), button14 entertainment
				// (3), button2 islamic (6) and button7 kids (5).
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _updateCategoryUI(0); } }, 50);				}
				}
			});
			
		button15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _updateCategoryUI(2); } }, 50);				}
				}
		});
		
		button14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _updateCategoryUI(3); } }, 50);				}
				}
			});
			
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View _view) {
					if (SketchwareUtil.isConnected(getApplicationContext())) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _updateCategoryUI(6); } }, 50);					}
					}
			});
			
		button7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _updateCategoryUI(5); } }, 50);				}
				}
		});
		
		
		button17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Writes "n" = "1" before checking the connection, so it is stored even when the
				// launch fails.
				Sp.edit().putString("n", "1").commit();
				
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					
					// جلب اسم القناة المحفوظة من SharedPreferences بناءً على التصنيف الحالي
					String channelName = "";
					// Each category reads its own preference key for the saved channel name. For
					// any other num, the name stays empty.
					if (num == 0) {
						channelName = Sp.getString("sportCH", "");
					} else if (num == 2) {
						channelName = Sp.getString("newsCH", "");
					} else if (num == 3) {
						channelName = Sp.getString("entCH", "");
					} else if (num == 5) {
						channelName = Sp.getString("kidsCH", "");
					} else if (num == 6) {
						channelName = Sp.getString("islamicCH", "");
					}
					
					// البحث عن القناة في قائمة allstring
					int foundIndex = allstring.indexOf(channelName);
					
					if (foundIndex != -1) {
						// القناة موجودة، قم بتشغيلها
						HashMap<String, Object> channelData = allmap.get(foundIndex);
						_launchChannel(channelData);
					} else {
						// القناة غير موجودة، اظهر رسالة
						SketchwareUtil.showMessage(getApplicationContext(), "لم يتم اختيار قناة");
					}
				} else {
					SketchwareUtil.showMessage(getApplicationContext(), "فشل الإتصال");
				}
			}
		});
		
		logg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Clearing is needed because each of the six listeners appends to these lists.
				// Without it, every refresh would add another copy of every channel.
				allstring.clear();
				allmap.clear();
				map = new HashMap<>();
				// Every request in the chain sends these same two headers. A new map is built for
				// each request.
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				ssp.setHeaders(map);
				ssp.startRequestNetwork("GET", Sp.getString("spd", ""), "A", _ssp_request_listener);
			}
		});
		
		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				// The four names are decrypted and checked as installed packages, in the order
				// player2, player4, player1, player3. The first installed one decides the result.
				// For it, the flag "onpc" (or "rcap" for player4) set to "1" suppresses the
				// redirect. If none is installed, the certificate check runs and redirects with
				// "bad" on "untrusted" unless "onpc" is "1". A decrypt failure shows a toast and
				// leaves the player fields at their previous values.
				screen = "";
				try {
					player1 = AESCrypt.decrypt(screen, "");
				player2 = AESCrypt.decrypt(screen, "");
				player3 = AESCrypt.decrypt(screen, "");
				player4 = AESCrypt.decrypt(screen, "");
				} catch (GeneralSecurityException e) {
					showMessage("password incorrect !\n" + e.toString());
				}
				
				PackageManager pm = getPackageManager();
				if (AppUtils.isPackageInstalled(player2, pm)) {
					if (!Sp.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p2");
						startActivity(intent);
						// finishAffinity closes this activity and the ones below it in the task,
						// so back cannot return to the home screen after the redirect.
						finishAffinity();
					}
				} else {
					if (AppUtils.isPackageInstalled(player4, pm)) {
						if (!Sp.getString("rcap", "").equals("1")) {
							Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
							intent.putExtra("t", "p4");
							startActivity(intent);
							finishAffinity();
						}
					} else {
						if (AppUtils.isPackageInstalled(player1, pm)) {
							if (!Sp.getString("onpc", "").equals("1")) {
								Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
								intent.putExtra("t", "p1");
								startActivity(intent);
								finishAffinity();
							}
						} else {
							if (AppUtils.isPackageInstalled(player3, pm)) {
								if (!Sp.getString("onpc", "").equals("1")) {
									Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
									intent.putExtra("t", "p3");
									startActivity(intent);
									finishAffinity();
								}
							} else {
								AppUtils.checkSslTrust(new AppUtils.SslCheckCallback() {
									@Override
									public void onResult(String status) {
										if ("untrusted".equals(status)) {
											if (Sp.getString("onpc", "").equals("1")) {
												return;
											}
											Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
											intent.putExtra("t", "bad");
											startActivity(intent);
											finishAffinity();
										}
									}
								});
							}
						}
					}
				}
			}
		});
		
		// Grid taps are posted 50 ms later, like the category switches. The final copy of the
		// position lets the Runnable capture it.
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int _position, long id) {
				final int position = _position;
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() { _handleChannelClick(position); } }, 50);			}
		});
		
		// Must run inside initialize. _AntiVPN and the first catalog request in initializeLogic
		// use listener fields that are assigned only here.
		_setupListeners();
	}
	
	private void initializeLogic() {
		
		// Swipe handling is attached first, before the security checks can end the activity.
		_setupSwipeNavigation();
		
		// 1. إعداد شريط الحالة
		Window window = HomeActivity.this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.parseColor("#1A1A1A"));
		
		// A detected proxy, VPN transport or changed package name closes every activity and ends
		// the process. The return keeps the rest of setup from running while that happens.
		if (_isSecurityBreached()) {
			finishAffinity();
			System.exit(0);
			return;
		}
		
		// The run handler does the package checks once. The inline copy below does the same checks
		// but returns early, so the rest of setup is skipped once a redirect starts.
		run.callOnClick();
		imageview11.setVisibility(View.GONE);
		// POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions nothing
		// is requested. 101 is the request code passed to the system dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // إذا كان الإصدار 33 أو أحدث
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				// استدعاء مباشر لنافذة الطلب
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
			} else {
				Log.d("NotificationPermission", "الإذن موجود بالفعل");
			}
		} else {
			Log.d("NotificationPermission", "لا حاجة لطلب الإذن في هذا الإصدار");
		}
		screen = "";
		try {
			player1 = AESCrypt.decrypt(screen, "");
		player2 = AESCrypt.decrypt(screen, "");
		player3 = AESCrypt.decrypt(screen, "");
		player4 = AESCrypt.decrypt(screen, "");
		} catch (GeneralSecurityException e) {
			showMessage("password incorrect !\n" + e.toString());
		}
		
		PackageManager pm = getPackageManager();
		if (AppUtils.isPackageInstalled(player2, pm)) {
			if (!Sp.getString("onpc", "").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
				intent.putExtra("t", "p2");
				startActivity(intent);
				finishAffinity();
				return;
			}
		} else {
			if (AppUtils.isPackageInstalled(player4, pm)) {
				if (!Sp.getString("rcap", "").equals("1")) {
					Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
					intent.putExtra("t", "p4");
					startActivity(intent);
					finishAffinity();
					return;
				}
			} else {
				if (AppUtils.isPackageInstalled(player1, pm)) {
					if (!Sp.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "p1");
						startActivity(intent);
						finishAffinity();
						return;
					}
				} else {
					if (AppUtils.isPackageInstalled(player3, pm)) {
						if (!Sp.getString("onpc", "").equals("1")) {
							Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
							intent.putExtra("t", "p3");
							startActivity(intent);
							finishAffinity();
							return;
						}
					}
				}
			}
		}
		
		// Only "trusted" starts the catalog chain here. "untrusted" redirects unless "onpc" is
		// "1", and any other status only closes the wait dialog.
		AppUtils.checkSslTrust(new AppUtils.SslCheckCallback() {
			@Override
			public void onResult(String status) {
				if ("untrusted".equals(status)) {
					if (!Sp.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
						intent.putExtra("t", "bad");
						startActivity(intent);
						finishAffinity();
					}
				} else if ("trusted".equals(status)) {
					logg.callOnClick();
				} else if (!isDestroyed() && dialogh.isShowing()) {
					// No answer (no network, a timeout): the wait dialog goes, and the refresh icon can load.
					dialogh.dismiss();
				}
			}
		});
		
		// An empty "nsp" hides the notice text. Any other value is shown as-is.
		if ("".equals(Sp.getString("nsp", ""))) {
			textview9.setVisibility(View.GONE);
		} else {
			textview9.setText(Sp.getString("nsp", ""));
			textview9.setVisibility(View.VISIBLE);
			
		}
		
		// Category labels come from preferences. An absent key leaves an empty button label.
		button13.setText(Sp.getString("tsp", ""));
		button15.setText(Sp.getString("tn", ""));
		button14.setText(Sp.getString("ten", ""));
		button2.setText(Sp.getString("ti", ""));
		button7.setText(Sp.getString("tk", ""));
		c = 1;
		
		// The banner appears only when a link exists. Its image is loaded from "adsimage" even if
		// that value is empty.
		if ("".equals(Sp.getString("adslink", ""))) {
			ads.setVisibility(View.GONE);
		} else {
			Glide.with(getApplicationContext()).load(Uri.parse(Sp.getString("adsimage", ""))).into(imageview7);
			ads.setVisibility(View.VISIBLE);
			
		}
		// The startup wait dialog. It cannot be cancelled by the user and is closed either by the
		// wait handler, about one second after the kids listener finishes, or by the certificate
		// callback on an unknown status.
		dialogh = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.load, null);
		dialogh.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialogh.setView(convertView);
		dialogh.setCancelable(false);
		TextView trtr = convertView.findViewById(R.id.trtr);
		
		trtr.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.BOLD);
		dialogh.show();
		// "vpn" = "on" calls _AntiVPN(false), which cancels the repeating VPN watch. Any other
		// value enforces it and probes the connection.
		if (Sp.getString("vpn", "").equals("on")) {
			_AntiVPN(false);
		} else {
			_AntiVPN(true);
		}
		id_2 = 0;
		nox = 1;
		up = 0;
		log = 1;
		
		button2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		button13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		textview9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.BOLD);
		button17.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/lamasansblack.ttf"), Typeface.NORMAL);
		// Selects sport. sportmap may still be empty here, and the sport listener sets the grid
		// adapter again once its data arrives.
		_updateCategoryUI(0);
		// 3. إخفاء شريط التمرير الأفقي
		hscroll1.setHorizontalScrollBarEnabled(false);
		
		// Posting defers the scroll until after layout, when the scroll views know their content
		// sizes.
		hscroll1.post(new Runnable() { @Override public void run() { hscroll1.fullScroll(HorizontalScrollView.FOCUS_LEFT);vscroll1.scrollTo(0, 0); } 
		});
		
		gridview1.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Three columns that share the grid width, because of the stretch mode above.
		gridview1.setNumColumns(3);
		gridview1.setVisibility(View.VISIBLE);
		gridview1.setVerticalScrollBarEnabled(false);
		gridview1.setHorizontalScrollBarEnabled(false);
		imageview6.setImageResource(R.drawable.setr_1);
		// "update" = "1" swaps the settings icon to its second drawable.
		if (Sp.getString("update", "").equals("1")) {
			imageview6.setImageResource(R.drawable.setr_2);
		}
		if (!"".equals(Sp.getString("Hlogo", ""))) {
			Glide.with(getApplicationContext()).load(Uri.parse(Sp.getString("Hlogo", ""))).into(imageview1);
		}
		
		// Only an empty "bl1" hides the big ad here. The _updateCategoryUI(0) call in the other
		// branch sets the container visibility again from its own keys.
		if (Sp.getString("bl1", "").equals("")) {
			findViewById(R.id.bigads_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bigads_container).setVisibility(View.VISIBLE);
			_updateCategoryUI(0);
		}
		// Re-runs the run handler's package and certificate checks every 10 s, after a first 10 s
		// delay. The task posts to the UI thread because it runs on the timer thread.
		runCheckTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() { @Override public void run() { run.callOnClick();} });
		}};
		_timer.schedule(runCheckTask, 10000, 10000);
		vscroll1.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The crown shows only when both "cfp" and "cfpstate" are "on".
		if (Sp.getString("cfp", "").equals("on")) {
			if (Sp.getString("cfpstate", "").equals("on")) {
				imageview12.setImageResource(R.drawable.crown);
			} else {
				imageview12.setImageResource(R.drawable.nocrown);
			}
		} else {
			imageview12.setImageResource(R.drawable.nocrown);
		}
	}
	
	/**
	 * Returns true when the http.proxyHost property is set, when the active network has VPN
	 * transport, or when the package name differs from the expected one. Any exception also
	 * returns true, so a check that cannot finish counts as a breach.
	 */
	private boolean _isSecurityBreached() {
		try {
			// وجود بروكسي مضبوط في النظام
			String proxyHost = System.getProperty("http.proxyHost");
			if (proxyHost != null && !proxyHost.isEmpty()) {
				return true;
			}
			// الشبكة النشطة تمر عبر VPN
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			Network activeNetwork = connectivityManager.getActiveNetwork();
			if (activeNetwork != null) {
				NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
				if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
					return true;
				}
			}
			// تغيّر اسم الحزمة
			return !getPackageName().equals("com.pelbero.player");
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Schedules a task that checks vpn() every 350 ms, starting after 1 ms, and closes the task's
	 * activities on a hit. With true, it also checks once right away and then probes a fixed URL
	 * through check when a network is connected or connecting. With false, it cancels the
	 * repeating task.
	 */
	public void _AntiVPN(final boolean _AntiVpnMode) {
		check.startRequestNetwork("GET", "", "", _check_request_listener);
		LoopTeam = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		};
		_timer.schedule(LoopTeam, 1);
		// LoopTeam is reassigned here, so the field ends up holding the repeating task, and that
		// is the task the false branch cancels.
		LoopTeam = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (vpn()) {
							finishAffinity();
						}
					}
				});
			}
		};
		_timer.schedule(LoopTeam, 1, 350);
		if (_AntiVpnMode) {
			if (vpn()) {
				finishAffinity();
			} else {
				ConnectivityManager conxMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conxMgr.getActiveNetworkInfo();
				// isConnectedOrConnecting also accepts a network that is still being set up. With
				// no active network, only a toast is shown.
				if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
					check.startRequestNetwork("GET", "https://www.google.com/", "", _check_request_listener);
				} else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error Internet ,Please Check The Internet");
				}
			}
		} else {
			if (LoopTeam != null)
			LoopTeam.cancel();
		}
	}
	
	
	public void _extra() {
	}
	
	/**
	 * Loads the image at _link and shows a drawable named _name as the thumbnail until it arrives.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	public void _setLoading(final ImageView _image, final String _name, final String _link) {
		Glide.with(getContext(this)).load(_link)
			.thumbnail(Glide.with(getContext(this)).load(getContext(this).getResources().getIdentifier(_name, "drawable", getContext(this).getPackageName())))
			.fitCenter()
			.into(_image);
	}
	
	/**
	 * The path for grid taps. It requires a connection and otherwise does nothing. In sport, pt
	 * "999" opens ServerActivity with matching sport-plus channels, and any other pt plays the
	 * channel. News, entertainment, kids and islamic always play. Any other num does nothing.
	 */
	private void _handleChannelClick(int _position) {
		agre = 0;
		Sp.edit().putString("n", "1").commit();
		if (SketchwareUtil.isConnected(getApplicationContext())) {
			if (num == 0) {
				// Every sport entry must have a "pt" field here, because toString is called on it
				// directly. _prepareAndPlay, by contrast, tolerates missing fields.
				if ("999".equals(sportmap.get(_position).get("pt").toString())) {
					noma = sportls.get(_position);
					
					// جمع قنوات الرياضة بلس التي يبدأ اسمها الإنجليزي باسم القناة المختارة
					filteredKeys.clear();
					filteredMap.clear();
					
					for (int i = 0; i < sportplusmap.size(); i++) {
						HashMap<String, Object> plusChannelData = sportplusmap.get(i);
						String plusChannelKey = sportplusls.get(i);
						String sportplusEnName = plusChannelData.containsKey("name en") ? 
						plusChannelData.get("name en").toString() : "";
						
						// A case-insensitive prefix match of the English name against the tapped
						// key. For key "Sport 1", both "sport 1 hd" and "Sport 10" match, and
						// entries with no "name en" match only an empty key.
						if (sportplusEnName.toLowerCase().startsWith(noma.toLowerCase())) {
							filteredKeys.add(plusChannelKey);
							filteredMap.add(plusChannelData);
						}
					}
					
					
					// Stores the Arabic name of the tapped sport channel under "tcrd" before the
					// server screen opens.
					Sp.edit().putString("tcrd", sportmap.get(_position).get("name ar").toString()).commit();
					Intent serverIntent = new Intent(this, ServerActivity.class);
					// Copies are passed, so the next filtered click can clear the fields. The map
					// list is sent as a Serializable extra.
					serverIntent.putStringArrayListExtra("filteredKeys", new ArrayList<>(filteredKeys));
					serverIntent.putExtra("filteredMap", new ArrayList<>(filteredMap));
					startActivity(serverIntent);
				} else {
					_prepareAndPlay(sportmap, _position);
				}
				return;
			}
			
			// Picks the list that matches the current category. Sport returned above.
			ArrayList<HashMap<String, Object>> selectedMap = null;
			if (num == 2) {
				selectedMap = newsmap;
			} else if (num == 3) {
				selectedMap = entmap;
			} else if (num == 5) {
				selectedMap = kidmap;
			} else if (num == 6) {
				selectedMap = islamap;
			}
			
			if (selectedMap != null) {
				_prepareAndPlay(selectedMap, _position);
			}
		}
	}
	
	/**
	 * Does nothing for a null list or an out-of-range position. Otherwise it stores links 1-5 in
	 * preferences as l1-l5, blanks l6-l10, stores "q", and starts PlayerActivity with a fresh
	 * Intent. Missing fields become empty strings.
	 */
	private void _prepareAndPlay(ArrayList<HashMap<String, Object>> dataMap, int position) {
		if (dataMap == null || position < 0 || position >= dataMap.size()) {
			return;
		}
		
		HashMap<String, Object> channelData = dataMap.get(position);
		
		// One editor with a single commit writes all eleven values together, synchronously.
		Sp.edit().putString("l1", getStringValue(channelData, "link1"))
		.putString("l2", getStringValue(channelData, "link2"))
		.putString("l3", getStringValue(channelData, "link3"))
		.putString("l4", getStringValue(channelData, "link4"))
		.putString("l5", getStringValue(channelData, "link5"))
		.putString("l6", "").putString("l7", "").putString("l8", "").putString("l9", "").putString("l10", "")
		.putString("q", getStringValue(channelData, "q"))
		.commit();
		
		Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
		intent.putExtra("url1", getStringValue(channelData, "link1"));
		intent.putExtra("key1", getStringValue(channelData, "key1"));
		intent.putExtra("scheme1", getStringValue(channelData, "scheme1"));
		intent.putExtra("cookie1", getStringValue(channelData, "cookie1"));
		intent.putExtra("origin1", getStringValue(channelData, "origin1"));
		intent.putExtra("useragent1", getStringValue(channelData, "useragent1"));
		intent.putExtra("keyks1", getStringValue(channelData, "keyks1"));
		intent.putExtra("referer1", getStringValue(channelData, "referer1"));
		intent.putExtra("title", getStringValue(channelData, "name ar"));
		intent.putExtra("des", getStringValue(channelData, "name en"));
		intent.putExtra("pt", getStringValue(channelData, "pt"));
		
		// Sets url, remo and t for slots 1 to 5. url1 receives the same value it was given above.
		for (int j = 1; j <= 5; j++) {
			intent.putExtra("url" + j, getStringValue(channelData, "link" + j));
			intent.putExtra("remo" + j, getStringValue(channelData, "remo" + j));
			intent.putExtra("t" + j, getStringValue(channelData, "t" + j));
		}
		
		agre = 1;
		startActivity(intent);
	}
	
	/**
	 * Plays a channel found by the watch button. For each of ten slots it stores link N as lN and
	 * copies the slot's link and request fields onto the shared Intent i. It then picks the
	 * activity from "pt": "2" opens WebplayerActivity and "3" opens WebviewerActivity. Every other
	 * value, including "4", "5", "6" and an empty one, opens PlayerActivity with pt as an extra.
	 */
	private void _launchChannel(HashMap<String, Object> channelData) {
		if (channelData == null) return;
		
		// 1. تخزين الروابط في SharedPreferences والـ Intent
		for (int j = 1; j <= 10; j++) {
			String key = String.valueOf(j);
			String linkKey = "link" + key;
			String linkValue = getStringValue(channelData, linkKey);
			
			// Commits inside the loop, so the ten slot values are written with ten separate
			// synchronous commits.
			Sp.edit().putString("l" + key, linkValue).commit();
			i.putExtra("url" + key, linkValue);
			
			// إضافة باقي البيانات
			i.putExtra("key" + key, getStringValue(channelData, "key" + key));
			i.putExtra("scheme" + key, getStringValue(channelData, "scheme" + key));
			i.putExtra("cookie" + key, getStringValue(channelData, "cookie" + key));
			i.putExtra("origin" + key, getStringValue(channelData, "origin" + key));
			i.putExtra("useragent" + key, getStringValue(channelData, "useragent" + key));
			i.putExtra("keyks" + key, getStringValue(channelData, "keyks" + key));
			i.putExtra("referer" + key, getStringValue(channelData, "referer" + key));
			i.putExtra("remo" + key, getStringValue(channelData, "remo" + key));
			i.putExtra("t" + key, getStringValue(channelData, "t" + key));
		}
		
		// 2. إضافة البيانات الأساسية
		String q = getStringValue(channelData, "q");
		Sp.edit().putString("q", q).commit();
		i.putExtra("title", getStringValue(channelData, "name ar"));
		i.putExtra("des", getStringValue(channelData, "name en"));
		i.putExtra("pt", getStringValue(channelData, "pt"));
		i.putExtra("yt", getStringValue(channelData, "yt"));
		// pt and yt are also kept in fields. Only pt drives the routing below.
		pt = getStringValue(channelData, "pt");
		yt = getStringValue(channelData, "yt");
		
		// 3. تحديد الـ Activity المناسبة بناءً على نوع التشغيل
		if (pt.equals("2")) {
			i.setClass(getApplicationContext(), WebplayerActivity.class);
			startActivity(i);
		}
		else if (pt.equals("3")) {
			i.setClass(getApplicationContext(), WebviewerActivity.class);
			startActivity(i);
		}
		else if (pt.equals("4") || pt.equals("5") || pt.equals("6")) {
			i.setClass(getApplicationContext(), PlayerActivity.class);
			i.putExtra("pt", pt);
			startActivity(i);
		}
		else {
			i.setClass(getApplicationContext(), PlayerActivity.class);
			i.putExtra("pt", pt);
			startActivity(i);
		}
	}
	
	/**
	 * A missing key or a null value gives "". A JSON null copied from JSONObject is stored as
	 * JSONObject.NULL, whose toString gives "null", not "".
	 */
	private String getStringValue(HashMap<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}
	
	/**
	 * Grid adapter over one category list. It keeps the list reference, so item positions equal
	 * list indexes.
	 */
	public class Gridview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Gridview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// Reuses the recycled row when the grid offers one, and inflates the grid layout only
			// for new rows.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.grid, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final CardView cardview1 = _view.findViewById(R.id.cardview1);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final TextView textview2 = _view.findViewById(R.id.textview2);
			
			linear1.setFocusable(true);
			linear1.setFocusableInTouchMode(true);
			
			// The row handles its own taps and calls _handleChannelClick directly, without the 50
			// ms delay the grid listener uses.
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_handleChannelClick(_position);
				}
			});
			// On focus, for example from a remote's D-pad, the parent is told not to intercept
			// touches. After layout, the row asks its ancestors to scroll its whole rectangle into
			// view.
			linear1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
							// تأكيد أن العنصر مرئي
							v.post(new Runnable() { @Override public void run() { 
							Rect r = new Rect();
							v.getDrawingRect(r);
							v.requestRectangleOnScreen(r, false);
						} 
						});
					}
				}
			});
			
			final int textColor = 0xFFFAFAFA;
			
			ok = 0;
			
			cardview1.setRadius(18);
			// Requires "name ar" and "logolink" in every entry, because toString is called on them
			// directly.
			textview2.setText(_data.get(_position).get("name ar").toString());
			img = _data.get(_position).get("logolink").toString();
			// Both the placeholder and the error image are cimg, so a failed or empty logo URL
			// still shows a drawable.
			Glide.with(_view.getContext())
			.load(img)
			.apply(new RequestOptions()
			.placeholder(R.drawable.cimg)
			.error(R.drawable.cimg)
			.fitCenter())
			.transition(DrawableTransitionOptions.withCrossFade())
			.into(imageview1);
			
			textview2.setTypeface(AndroidUtilities.getTypeface("fonts/medium.ttf"), Typeface.BOLD);
			
			cardview1.setCardElevation(0);
			
			textview2.setTextColor(textColor);
			// Only the first getView after a category change schedules a scroll reset 500 ms
			// later. svs stays 1 until _updateCategoryUI clears it, so later rows add no more
			// tasks.
			if (svs != 1) {
				svs = 1;
				scrollTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() { 
						@Override public void run() {
							vscroll1.scrollTo(0, 0);
							hscroll1.fullScroll(HorizontalScrollView.FOCUS_LEFT);
						}});
					}
				};
				_timer.schedule(scrollTask, 500);
			}
			
			return _view;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only when num is 999 does back return to the sport category, with the category strip
		// shown. Otherwise the default back handling runs.
		if (num == 999) {
			livetype.setVisibility(View.VISIBLE);
			_updateCategoryUI(0);
			vscroll1.fullScroll(View.FOCUS_DOWN);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen repeats the package and certificate checks.
		run.callOnClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops all pending and repeating tasks. After that the timer cannot accept new
		// tasks, which is why the wait handler checks isDestroyed before scheduling.
		if (_timer != null) {
			_timer.cancel(); // إلغاء جميع المهام
			_timer.purge(); // مسح جميع المهام من الطابور
		}

		// إفراغ ذاكرة Glide
		Glide.get(this).clearMemory();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Walks the network interfaces. iface keeps the name of the last interface that is up, and the
	 * test runs on every pass. So with [wlan0 up, tun0 down], the tun0 pass still tests "wlan0"
	 * and finds nothing. Names are matched with contains, so "tun0" and "ppp0" match. An
	 * exception, including a null interface list, gives false.
	 */
	public boolean vpn() {
		String iface = "";
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp()) {
					iface = networkInterface.getName();
				}
				Log.d("DEBUG", "IFACE NAME: " + iface);
				if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Horizontal swipes move through the fixed order sport, news, entertainment, islamic, kids. If
	 * num is not in that order, for example 999, currentIndex stays -1: a right swipe does nothing
	 * and a left swipe goes to categories[0], which is sport.
	 */
	private void _setupSwipeNavigation() {
	    // إنشاء مصفوفة بالتصنيفات بالترتيب التسلسلي
	    final int[] categories = {0, 2, 3, 6, 5}; // sport, news, entertainment, islam, kids
	    
	    // إنشاء كاشف السحب
	    final GestureDetector gestureDetector = new GestureDetector(HomeActivity.this,
	        new GestureDetector.SimpleOnGestureListener() {
	            private static final int SWIPE_THRESHOLD = 100;
	            private static final int SWIPE_VELOCITY_THRESHOLD = 100;
	            
	            @Override
	            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	                if (e1 == null || e2 == null) {
	                    return false;
	                }
	                
	                float diffX = e2.getX() - e1.getX();
	                float diffY = e2.getY() - e1.getY();
	                
	                // التحقق من أن السحب أفقي وليس عمودي
	                if (Math.abs(diffX) > Math.abs(diffY) &&
	                    Math.abs(diffX) > SWIPE_THRESHOLD &&
	                    Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	                    
	                    // العثور على رقم التصنيف الحالي تلقائياً
	                    int currentIndex = -1;
	                    for (int i = 0; i < categories.length; i++) {
	                        if (categories[i] == num) {
	                            currentIndex = i;
	                            break;
	                        }
	                    }
	                    
	                    if (diffX > 0) {
	                        // سحب لليمين - التصنيف السابق
	                        if (currentIndex > 0) {
	                            _updateCategoryUI(categories[currentIndex - 1]);
	                            _scrollToSelectedButton(categories[currentIndex - 1]);
	                        }
	                    } else {
	                        // سحب لليسار - التصنيف التالي
	                        if (currentIndex < categories.length - 1) {
	                            _updateCategoryUI(categories[currentIndex + 1]);
	                            _scrollToSelectedButton(categories[currentIndex + 1]);
	                        }
	                    }
	                    return true;
	                }
	                return false;
	            }
	        });
	    
	    // إضافة كاشف السحب إلى ScrollView الرئيسي
	    vscroll1.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            gestureDetector.onTouchEvent(event);
	            
	            // Calls performClick on finger-up so accessibility services see a click from a
	            // view with a custom touch listener.
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                v.performClick();
	            }
	            // Returning false leaves the event to the view, so scrolling and grid taps keep
	            // working while swipes are detected.
	            return false;
	        }
	    });
	    
	    // إضافة كاشف السحب إلى GridView أيضاً
	    gridview1.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            gestureDetector.onTouchEvent(event);
	            
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                v.performClick();
	            }
	            return false;
	        }
	    });
	}
	/**
	 * Scrolls the category strip so that the button for the given code is centred. Unknown codes
	 * return without scrolling.
	 */
	private void _scrollToSelectedButton(final double category) {
		final View btn;
		
		if (category == 0) {
			btn = button13;
		} else if (category == 2) {
			btn = button15;
		} else if (category == 3) {
			btn = button14;
		} else if (category == 6) {
			btn = button2;
		} else if (category == 5) {
			btn = button7;
		} else {
			return;
		}
		
		hscroll1.post(new Runnable() {
			@Override
			public void run() {
				// For example, a button at left 600 px and 100 px wide in a strip 400 px wide
				// gives 600 - 200 + 50 = 450. smoothScrollTo keeps the result within the scroll
				// range.
				int scrollX = btn.getLeft() - (hscroll1.getWidth() / 2) + (btn.getWidth() / 2);
				hscroll1.smoothScrollTo(scrollX, 0);
			}
		});
	}
	/**
	 * Sets num and marks only the matching button as selected. It puts a new adapter on the grid
	 * for that category's list, loads that category's big-ad image and restyles the watch button.
	 * It then scrolls the page up and clears svs. For an unknown code, no button is selected and
	 * the grid keeps its old adapter.
	 */
	public void _updateCategoryUI(final double _category) {
		this.num = _category;
		
		// 1. إعادة تعيين حالة جميع الأزرار
		button13.setSelected(false);
		button15.setSelected(false);
		button14.setSelected(false);
		button2.setSelected(false);
		button7.setSelected(false);
		
		// 2. إعادة تطبيق ألوان النص والارتفاع
		button13.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		button15.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		button14.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		button2.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		button7.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		button13.setElevation(getDip(1));
		button15.setElevation(getDip(1));
		button14.setElevation(getDip(1));
		button2.setElevation(getDip(1));
		button7.setElevation(getDip(1));
		
		// 3. تحديث الزر المحدد حسب التصنيف
		String textviewKey = "";
		String bigAdsKey = "";
		String finalUrlKey = "";
		int textColor = Color.BLACK;
		ArrayList<HashMap<String, Object>> dataMap = null;
		
		if (num == 0) { // رياضة
			button13.setSelected(true);
			textviewKey = "";
			bigAdsKey = "";
			finalUrlKey = "ba1";
			textColor = Color.BLACK;
			dataMap = sportmap;
		} else if (num == 2) { // أخبار
			button15.setSelected(true);
			textviewKey = "";
			bigAdsKey = "";
			finalUrlKey = "ba3";
			textColor = Color.WHITE;
			dataMap = newsmap;
		} else if (num == 3) { // ترفيه
			button14.setSelected(true);
			textviewKey = "";
			bigAdsKey = "";
			finalUrlKey = "ba4";
			textColor = Color.BLACK;
			dataMap = entmap;
		} else if (num == 6) { // إسلامي
			button2.setSelected(true);
			textviewKey = "";
			bigAdsKey = "";
			finalUrlKey = "ba5";
			textColor = Color.WHITE;
			dataMap = islamap;
		} else if (num == 5) { // أطفال
			button7.setSelected(true);
			textviewKey = "";
			bigAdsKey = "";
			finalUrlKey = "ba6";
			textColor = Color.BLACK;
			dataMap = kidmap;
		}
		
		// 4. تحديث النص
		if (Sp.getString(textviewKey, "").equals("")) {
			textview9.setVisibility(View.GONE);
		} else {
			textview9.setText(Sp.getString(textviewKey, ""));
			textview9.setVisibility(View.VISIBLE);
		}
		
		// 5. تحديث GridView إذا توفرت البيانات
		if (dataMap != null) {
			// A new adapter is created on every call, so the grid rebuilds its rows from the list
			// as it is now.
			gridview1.setAdapter(new Gridview1Adapter(dataMap));
			gridview1.setSelection(0);
		}
		
		// 6. إعلان Big Ads
		final String adFlag = Sp.getString(bigAdsKey, "");
		final String finalUrl = Sp.getString(finalUrlKey, "");
		
		Log.d("BigAdsDebug", "Flag: " + adFlag + " | URL: " + finalUrl);
		
		// The ad container is hidden if either preference value is empty. Otherwise the image is
		// loaded with the same fallback drawable for loading and for failure.
		if (adFlag.equals("") || finalUrl.isEmpty()) {
			findViewById(R.id.bigads_container).setVisibility(View.GONE);
			} else {
			findViewById(R.id.bigads_container).setVisibility(View.VISIBLE);
			
			// 1. إعداد خيارات التحميل مع معالجة الأخطاء
			RequestOptions requestOptions = new RequestOptions()
			.placeholder(R.drawable.default_image)
			.error(R.drawable.default_image)
			.diskCacheStrategy(DiskCacheStrategy.ALL);

			// 2. تحميل الصورة
			Glide.with(this)
			.load(finalUrl)
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model,
				Target<Drawable> target, boolean isFirstResource) {
					Log.e("BigAdsError", "Failed to load: " + finalUrl, e);
					return false; // دع Glide يتعامل مع الخطأ (سيعرض صورة الخطأ)
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model,
				Target<Drawable> target, DataSource dataSource,
				boolean isFirstResource) {
					Log.d("", "Loaded: " + finalUrl);
					return false; // دع Glide يعرض الصورة
				}
			})
			.apply(requestOptions)
			.into(imageview10);
		}
		
		// 7. إعادة تصميم زر المشاهدة تلقائياً وقت الاختيار
		button17.setBackgroundResource(R.drawable.btn_watch_selector);
		button17.setTextColor(textColor);
		button17.setElevation(0);
		
		// 8. إعادة ضبط التمرير
		vscroll1.fullScroll(View.FOCUS_UP);
		// Clearing svs lets the first row of the new adapter schedule one scroll reset.
		svs = 0;
	}
	/**
	 * Creates the long-press and wait handlers and the request listeners that chain the catalog
	 * downloads. The order of the chain is set only by which request each listener starts next.
	 */
	private void _setupListeners() {
		
		// Returning true consumes the long press, so no item click follows it.
		gridview1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				vscroll1.scrollTo(0, 0);
				return true;
			}
		});
		
		// Closes the startup wait dialog 1000 ms after the first call. Later calls only reset cfr,
		// because once stays 1. The isDestroyed checks keep the code from scheduling on the
		// cancelled timer.
		wait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				cfr = 0;
				if (once != 1 && !isDestroyed()) {
					once = 1;
					waitTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing() && dialogh != null && dialogh.isShowing()) {
										dialogh.dismiss();
									}
									waitTask = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
												}
											});
										}
									};
									if (!isDestroyed()) _timer.schedule(waitTask, 200);
								}
							});
						}
					};
					_timer.schedule(waitTask, 1000);
				}
			}
			});
			
			// Its success starts a second request to a fixed URL through get. Errors are ignored.
			_check_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				get.startRequestNetwork("GET", "https://www.google.com", "", _get_request_listener);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				}
			};
			
			_get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
			};
			
			// Sport catalog. The listener decrypts the response and parses it twice, once into
			// sportls and sportmap and once more, as separate maps, onto allstring and allmap. It
			// then shows sportmap in the grid whatever category is current and requests
			// sport-plus. The error path skips parsing and moves straight to the next request.
			_ssp_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					// Three nested decrypts: each inner result is the password of the next call,
					// and the response body is the ciphertext of the outer call. A failure leaves
					// sportt empty, and parsing then throws a JSONException that is caught, so the
					// lists stay empty.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
					
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");
				}
				
				
				sportls = new ArrayList<>();
				
				sportmap.clear();
				
				try {
					// The expected shape is an object that maps each channel key to an object of
					// fields. A value that is not an object throws at that key, keeping only the
					// entries parsed before it.
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						sportls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						// Convert to HashMap instead of JSONObject
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						sportmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						// Convert JSONObject to HashMap
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				gridview1.setAdapter(new Gridview1Adapter(sportmap));
				
				
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				sspp.setHeaders(map);
				sspp.startRequestNetwork("GET", Sp.getString("spprod", ""), "A", _sspp_request_listener);
				vscroll1.fullScroll(View.FOCUS_UP);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				sspp.setHeaders(map);
				sspp.startRequestNetwork("GET", Sp.getString("spprod", ""), "A", _sspp_request_listener);
			}
			};
			
			_sspp_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					
					// Same three-step decrypt as the sport listener, applied to the sport-plus
					// response.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");
				}
				
				
				sportplusls = new ArrayList<>();
				// Replaced with new lists rather than cleared, so earlier references keep the
				// previous channels.
				sportplusmap = new ArrayList<>();
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						sportplusls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						sportplusmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				// The second pass appends the sport-plus channels to the combined lists as well,
				// so the watch button can find them by key.
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				// Entertainment is requested next, on success or error alike.
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				eennt.setHeaders(map);
				eennt.startRequestNetwork("GET", Sp.getString("entd", ""), "A", _eennt_request_listener);
				vscroll1.fullScroll(View.FOCUS_UP);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				eennt.setHeaders(map);
				eennt.startRequestNetwork("GET", Sp.getString("entd", ""), "A", _eennt_request_listener);
			}
			};
			
			_eennt_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					
					// Same decrypt and double parse as the sport listener. The channels go into
					// entls and entmap and are appended to the combined lists, then the news
					// request starts.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");
				}
				
				
				entls = new ArrayList<>();
				
				entmap = new ArrayList<>();
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						entls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						entmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				newss.setHeaders(map);
				// News is requested after entertainment, whichever way the entertainment request
				// ends.
				newss.startRequestNetwork("GET", Sp.getString("newsd", ""), "A", _newss_request_listener);
				vscroll1.fullScroll(View.FOCUS_UP);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				newss.setHeaders(map);
				newss.startRequestNetwork("GET", Sp.getString("newsd", ""), "A", _newss_request_listener);
			}
			};
			
			_newss_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					
					// The news response follows the same steps, filling newsls and newsmap before
					// the islamic request starts.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");
				}
				
				
				newsls = new ArrayList<>();
				
				
				newsmap = new ArrayList<>();
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						newsls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						newsmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				islamicc.setHeaders(map);
				islamicc.startRequestNetwork("GET", Sp.getString("islamicd", ""), "A", _islamicc_request_listener);
				vscroll1.fullScroll(View.FOCUS_UP);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				islamicc.setHeaders(map);
				islamicc.startRequestNetwork("GET", Sp.getString("islamicd", ""), "A", _islamicc_request_listener);
			}
			};
			
			_islamicc_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
				try{
					
					// The islamic response fills islamicls and islamap and is appended to the
					// combined lists. The kids request comes next.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");}
				
				
				islamicls = new ArrayList<>();
				
				islamap = new ArrayList<>();
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						islamicls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						islamap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				kidss.setHeaders(map);
				kidss.startRequestNetwork("GET", Sp.getString("kidsd", ""), "A", _kidss_request_listener);
				vscroll1.fullScroll(View.FOCUS_UP);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				map = new HashMap<>();
				map.put("Referer", "player-tv.example/");
				map.put("Origin", "player-pro");
				kidss.setHeaders(map);
				kidss.startRequestNetwork("GET", Sp.getString("kidsd", ""), "A", _kidss_request_listener);
			}
			};
			
			_kidss_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					
					// Last link of the chain. After parsing the kids catalog, it triggers the wait
					// handler and closes the refresh dialog. The error path does the same, so
					// neither dialog is left open when this request fails.
					sportt = AESCrypt.decrypt(AESCrypt.decrypt(AESCrypt.decrypt("", ""), ""), _param2);
				} catch (GeneralSecurityException e) {
					sportt = "";
					showMessage("خطأ 405");
				}
				
				
				kidls = new ArrayList<>();
				
				kidmap = new ArrayList<>();
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						kidls.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						
						kidmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				try {
					
					JSONObject json = new JSONObject(sportt);
					Iterator<String> iter = json.keys();
					
					while (iter.hasNext()) {
						String key = iter.next();
						allstring.add(key);
						
						JSONObject value = json.getJSONObject(key);
						
						HashMap<String, Object> channel = new HashMap<>();
						Iterator<String> innerIter = value.keys();
						while (innerIter.hasNext()) {
							String innerKey = innerIter.next();
							channel.put(innerKey, value.get(innerKey));
						}
						allmap.add(channel);
					}
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
				// callOnClick runs the wait handler, which closes the startup dialog one second
				// later if it is still showing.
				wait.callOnClick();
				vscroll1.fullScroll(View.FOCUS_UP);
				if (dialogcv != null && dialogcv.isShowing()) {
					dialogcv.dismiss();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				wait.performClick();
				if (dialogcv != null && dialogcv.isShowing()) {
					dialogcv.dismiss();
				}
			}
		};
	}
	
	/**
	 * Overloads that return a Context for an activity or context, a fragment or a dialog fragment.
	 * The fragment versions give null when the fragment is not attached.
	 */
	public Context getContext(Context context) { return context; }
	public Context getContext(Fragment fragment) { return fragment.getActivity(); }
	public Context getContext(DialogFragment dialogFragment) { return dialogFragment.getActivity(); }
	
	/**
	 * Stores the Base64 result in cryptedOutput. AESCrypt takes the password first. On failure a
	 * toast is shown and the field keeps its old value.
	 */
	public void encryptText(String text, String password) {
		try {
			cryptedOutput = AESCrypt.encrypt(password, text);
		} catch (GeneralSecurityException msg) {
			showMessage("password not correct !\n" +msg.toString());
		}
	}
	
	
	/**
	 * Puts the decrypted text in decryptedOutput, or shows a toast and keeps the old value on
	 * failure.
	 */
	public void decryptCode(String text, String password) {
		try {
			decryptedOutput = AESCrypt.decrypt(password, text);
		} catch (GeneralSecurityException msg) {
			showMessage("password incorrect !\n" +msg.toString());
		}
	}
	
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	
	/**
	 * Both location helpers read window coordinates into a two-element array, x at index 0 and y
	 * at index 1.
	 */
	@Deprecated
	public int getLocationX(View v) {
		int _location[] = new int[2];
		v.getLocationInWindow(_location);
		return _location[0];
	}
	
	
	@Deprecated
	public int getLocationY(View v) {
		int _location[] = new int[2];
		v.getLocationInWindow(_location);
		return _location[1];
	}
	
	
	@Deprecated
	public int getRandom(int _minValue, int _maxValue) {
		Random random = new Random();
		return random.nextInt(_maxValue - _minValue + 1) + _minValue;
	}
	
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		// Keeps only the positions whose checked value is true, as doubles, in the order the
		// sparse array stores them.
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels for this screen. At density 2.0, getDip(1) returns 2.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Password-based AES helper. The key is the SHA-256 digest of the UTF-8 password, 32 bytes,
	 * which selects AES-256. Text is encrypted with CBC and PKCS7 padding under one fixed IV and
	 * carried as Base64 without line wraps. With the same IV every time, equal text and password
	 * always give equal output.
	 */
	public static final class AESCrypt {
		
		private static final String AES_MODE = "AES/CBC/PKCS7Padding";
		private static final String CHARSET = "UTF-8";
		private static final String HASH_ALGORITHM = "SHA-256";
		private static final String TAG = "AESCrypt";
		private static final byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		/**
		 * When false, all log helpers skip their output, so key, message and ciphertext never
		 * reach the log.
		 */
		public static boolean DEBUG_LOG_ENABLED = false;
		
		private AESCrypt() {
		}
		
		// المفتاح هو SHA-256 لكلمة المرور
		private static SecretKeySpec generateKey(final String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
			final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			byte[] bytes = password.getBytes(CHARSET);
			digest.update(bytes, 0, bytes.length);
			byte[] key = digest.digest();
			log("SHA-256 key ", key);
			return new SecretKeySpec(key, "AES");
		}
		
		/**
		 * Message as UTF-8 bytes, encrypted, then Base64 without wraps. An encoding error is
		 * rethrown as GeneralSecurityException, so callers catch one exception type.
		 */
		public static String encrypt(final String password, String message) throws GeneralSecurityException {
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
		 * Creates a new Cipher on every call, so calls from different threads share no cipher
		 * state.
		 */
		public static byte[] encrypt(final SecretKeySpec key, final byte[] iv, final byte[] message) throws GeneralSecurityException {
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(message);
			log("cipherText", cipherText);
			return cipherText;
		}
		
		/**
		 * Reverses encrypt: Base64 decode, decrypt, then UTF-8. Malformed Base64 makes
		 * Base64.decode throw IllegalArgumentException, which is not a GeneralSecurityException. A
		 * wrong password usually fails in doFinal with a padding error, which is one.
		 */
		public static String decrypt(final String password, String base64EncodedCipherText) throws GeneralSecurityException {
			try {
				final SecretKeySpec key = generateKey(password);
				log("base64EncodedCipherText", base64EncodedCipherText);
				byte[] decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP);
				log("decodedCipherText", decodedCipherText);
				byte[] decryptedBytes = decrypt(key, ivBytes, decodedCipherText);
				log("decryptedBytes", decryptedBytes);
				String message = new String(decryptedBytes, CHARSET);
				log("message", message);
				return message;
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_LOG_ENABLED)
				Log.e(TAG, "UnsupportedEncodingException ", e);
				throw new GeneralSecurityException(e);
			}
		}
		
		/**
		 * doFinal strips the padding and throws when the last block's padding is invalid, as it
		 * usually is with the wrong key.
		 */
		public static byte[] decrypt(final SecretKeySpec key, final byte[] iv, final byte[] decodedCipherText) throws GeneralSecurityException {
			final Cipher cipher = Cipher.getInstance(AES_MODE);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
			log("decryptedBytes", decryptedBytes);
			return decryptedBytes;
		}
		
		/**
		 * Logs the length and hex form of a byte array, only when debug logging is on.
		 */
		private static void log(String what, byte[] bytes) {
			if (DEBUG_LOG_ENABLED)
			Log.d(TAG, what + "[" + bytes.length + "] [" + bytesToHex(bytes) + "]");
		}
		
		private static void log(String what, String value) {
			if (DEBUG_LOG_ENABLED)
			Log.d(TAG, what + "[" + value.length() + "] [" + value + "]");
		}
		
		/**
		 * Each byte becomes two upper-case hex digits. For example, 0xAB gives v = 171, 171 >>> 4
		 * = 10 for 'A' and 171 & 0x0F = 11 for 'B'. Masking with 0xFF turns a byte of -1 into 255,
		 * which gives "FF".
		 */
		private static String bytesToHex(byte[] bytes) {
			final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			char[] hexChars = new char[bytes.length * 2];
			for (int j = 0; j < bytes.length; j++) {
				int v = bytes[j] & 0xFF;
				hexChars[j * 2] = hexArray[v >>> 4];
				hexChars[j * 2 + 1] = hexArray[v & 0x0F];
			}
			return new String(hexChars);
		}
	}
	
}
