/*
 * Runs a full-screen, landscape stream player. It reads per-server stream settings (url, key,
 * scheme, headers) from the launching Intent and hands them to a Media3Helper. The user switches
 * between up to ten servers through listview1 and between channels through a persistent bottom
 * sheet. Every server start goes through listview1's item click listener: startup code and
 * _changeChannel both post a synthetic click on row 0, and _changeChannel first rewrites the
 * Intent extras so that click reads the new channel. SharedPreferences "Sp" hold shared flags such
 * as "ser" (label of the chosen server) and "dsds" (ad countdown already run). One Timer drives
 * the repeating run check, the ad countdown and the VPN poll, while a main-thread Handler hides
 * the controls after 5 seconds.
 */
package com.pelbero.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.FirebaseApp;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class PlayerActivity extends AppCompatActivity {

	/**
	 * Shared by every scheduled task in this activity. Its single thread runs tasks one after
	 * another, and each task hops to the UI thread with runOnUiThread before touching views.
	 * onDestroy cancels it, which also drops any countdown step still pending.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout alin;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private Button run;
	private ListView listview1;
	private LinearLayout linear5;
	private WebView webview1;
	private TextView textview2;
	private ImageView imageview1;
	private TextView achan;
	private WebView wchan;
	private LinearLayout linear7;
	private CardView cardview4;
	private CardView cardview3;
	private Button rchan;
	private Button schan;
	private LinearLayout bottomSheetContainer;
	private BottomSheetBehavior bottomSheetBehavior;
	private LinearLayout layoutCategories;
	private ImageButton btn_show_channels;
	
	private SharedPreferences Sp;
	private RequestNetwork get;
	private RequestNetwork check;
	private remoPlayer playerView;
	
	private TimerTask t;
	private TimerTask adCountdownTask;
	private Bundle myBundle;
	private TimerTask timer;
	private TimerTask LoopTeam;
	
	private RequestNetwork.RequestListener _get_request_listener;
	private RequestNetwork.RequestListener _check_request_listener;

	/**
	 * Settings for the server now chosen. They are filled from Intent extras named by a base name
	 * plus the server index x (for example "url3" when x is "3"), or from the bare names when Sp
	 * "n" is "0".
	 */
	private String key = "";
	private String origin = "";
	private String referer = "";
	private String useragent = "";
	private String url = "";
	private String title = "";
	private String cookie = "";
	private String scheme = "";
	private String keyks = "";
	private double fr = 0;
	/**
	 * Index of the chosen server as a string, "1" to "10". Every per-server extra name is built by
	 * appending it, as in "key".concat(x).
	 */
	private String x = "";
	private double ch = 0;
	private double list = 0;
	private String videoURL = "";
	private String screen = "";
	private String player1 = "";
	private String player2 = "";
	private String player3 = "";
	private String player4 = "";
	private String remo = "";
	private String full = "";
	private double jar = 0;
	private String decryptedOutput;
	private String cryptedOutput;

	/**
	 * Rows for listview1, each holding "n" (server label, also stored in Sp "ser" when chosen) and
	 * "idx" (server number that becomes x). Listview1Adapter keeps this same list object, so
	 * clearing and refilling it and then calling notifyDataSetChanged updates the rows in place.
	 */
	private ArrayList<HashMap<String, Object>> mm = new ArrayList<>();
	private ArrayList<Double> q = new ArrayList<>();
	
	private Intent i = new Intent();
	public Media3Helper helper;
	private TrackSelectionParameters trackSelectionParameters;
	private ExoPlayer exoPlayer;

	/**
	 * selectCategory clears this button's selected state before marking the new one, so at most
	 * one category button looks selected.
	 */
	private Button selectedCategoryButton = null;

	// Repeats the run button's checks every 3 seconds
	private TimerTask runCheckTask = new TimerTask() {
		@Override
		public void run() {
			// The timer thread must not touch views or start activities, so the click is forwarded
			// to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					run.callOnClick();
				}
			});
		}
	};

	/**
	 * Scheduling starts at construction, before onCreate: the first check comes after 3 s and
	 * later ones every 3 s at a fixed rate. hideRunnable is built here so startHideTimer and
	 * stopHideTimer always have the same non-null target. When it fires it hides the controls only
	 * if the sheet is collapsed, so an expanded or already hidden sheet is left alone.
	 */
	public PlayerActivity() {
		_timer.scheduleAtFixedRate(runCheckTask, 3000, 3000);
		hideRunnable = new Runnable() {
			@Override
			public void run() {
				if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
					hideControls();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initialize binds views and builds listeners before initializeLogic
		// clicks run and creates helper. setupPersistentBottomSheet comes later, so
		// bottomSheetBehavior is still null during initializeLogic and its showControls call does
		// nothing. setupSwipeToOpenChannels is called here and again inside
		// setupPersistentBottomSheet; each call replaces playerView's touch listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
		setupPersistentBottomSheet();
		setupSwipeToOpenChannels();
	}
	
	/**
	 * Binds views, turns on JavaScript in both WebViews, opens SharedPreferences "Sp" and creates
	 * the two RequestNetwork clients, then wires every listener. Nothing here starts playback;
	 * initializeLogic does that.
	 */
	private void initialize(Bundle _savedInstanceState) {
		playerView = findViewById(R.id.playerView);
		alin = findViewById(R.id.alin);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		run = findViewById(R.id.run);
		listview1 = findViewById(R.id.listview1);
		linear5 = findViewById(R.id.linear5);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		textview2 = findViewById(R.id.textview2);
		imageview1 = findViewById(R.id.imageview1);
		achan = findViewById(R.id.achan);
		wchan = findViewById(R.id.wchan);
		wchan.getSettings().setJavaScriptEnabled(true);
		wchan.getSettings().setSupportZoom(true);
		linear7 = findViewById(R.id.linear7);
		cardview4 = findViewById(R.id.cardview4);
		cardview3 = findViewById(R.id.cardview3);
		rchan = findViewById(R.id.rchan);
		schan = findViewById(R.id.schan);
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		get = new RequestNetwork(this);
		check = new RequestNetwork(this);
		
		// Decrypts four strings with AESCrypt and checks each result as an installed package
		// through AppUtils.isPackageInstalled, in the order player2, player4, player1, player3.
		// Only the first hit acts. On a hit, unless the matching Sp flag is "1" ("rcap" for
		// player4, "onpc" for the others), it opens VpnActivity with extra "t" naming which one
		// matched, and finishAffinity closes this task. With no hit, a background HTTPS request
		// classifies the connection instead.
		run.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				screen = "";
				try {
					player1 = AESCrypt.decrypt(screen,"");
	player2 = AESCrypt.decrypt(screen,"");
	player3 = AESCrypt.decrypt(screen,"");
	player4 = AESCrypt.decrypt(screen,"");
				} catch(GeneralSecurityException e) {
					showMessage("password incorrect !\n".concat(e.toString()));
				}final PackageManager pm = getPackageManager();
	if (AppUtils.isPackageInstalled(player2, pm)) {
		if (!Sp.getString("onpc", "").equals("1")) {
			Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
			intent.putExtra("t", "p2");
			startActivity(intent);
			finishAffinity();
		}
	} else if (AppUtils.isPackageInstalled(player4, pm)) {
		if (!Sp.getString("rcap", "").equals("1")) {
			Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
			intent.putExtra("t", "p4");
			startActivity(intent);
			finishAffinity();
		}
	} else if (AppUtils.isPackageInstalled(player1, pm)) {
		if (!Sp.getString("onpc", "").equals("1")) {
			Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
			intent.putExtra("t", "p1");
			startActivity(intent);
			finishAffinity();
		}
	} else if (AppUtils.isPackageInstalled(player3, pm)) {
		if (!Sp.getString("onpc", "").equals("1")) {
			Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
			intent.putExtra("t", "p3");
			startActivity(intent);
			finishAffinity();
		}
	} else {
		// The AsyncTask keeps the network call off the main thread. doInBackground returns
		// "trusted" when the TLS handshake succeeds, "untrusted" on SSLHandshakeException and
		// "exception" on any other failure; onPostExecute then runs on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					URL url = new URL("https://www.google.com");
					HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
					connection.connect();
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
					if (!Sp.getString("onpc", "").equals("1")) {
						Intent intent = new Intent(getApplicationContext(), VpnActivity.class);
					}
				}
			}
		}.execute();
	}
			}
		});
		
		// Handles real taps and the synthetic clicks posted with a null view. A row whose "n"
		// equals Sp "ser" is ignored, so choosing the current server again does not restart
		// playback. Otherwise x becomes the row's "idx", "ser" is saved, rows are redrawn to move
		// the highlight, and the extras for x are copied into the fields and helper before
		// playback starts.
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				final int _position = _param3;
					HashMap<String, Object> item = mm.get(_position);
            String n = item.get("n").toString().trim();
            // "idx" keeps the server number even when earlier slots are empty. Example: with l1
            // and l2 empty, the first row at position 0 carries idx "3", so x becomes "3" and
            // "url3" is read. Position + 1 is used only when a row has no "idx".
            String idx = item.containsKey("idx") ? item.get("idx").toString() : String.valueOf(_position + 1);

            if (!Sp.getString("ser","").equals(n)) {

                x = idx;

                // commit writes synchronously, so getView, run by the notifyDataSetChanged below,
                // already reads the new "ser" value when it calls setSelected.
                Sp.edit().putString("ser", n).commit();

                ((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
				keyks = getIntent().getStringExtra("keyks".concat(x));
					title = getIntent().getStringExtra("title");
					helper.setTitle(title);
					useragent = getIntent().getStringExtra("useragent".concat(x));
					helper.setUserAgent(useragent);
					referer = getIntent().getStringExtra("referer".concat(x));
					helper.setReferer(referer);
					cookie = getIntent().getStringExtra("cookie".concat(x));
					helper.setCookie(cookie);
					origin = getIntent().getStringExtra("origin".concat(x));
					helper.setOrigin(origin);
					remo = getIntent().getStringExtra("remo".concat(x));
					helper.setremo(remo);
					key = getIntent().getStringExtra("key".concat(x));
					scheme = getIntent().getStringExtra("scheme".concat(x));
					url = getIntent().getStringExtra("url".concat(x));
				ch = 1;
				// When Sp "cfpstate" is not "on" and "tvlive" is set, the ad overlay alin is
				// hidden. "dsds" is cleared so wchan's next onPageFinished runs the countdown
				// again, and wchan stops loading.
				if (!"on".equals(Sp.getString("cfpstate", "")) && !Sp.getString("tvlive","").equals("")) {
					        alin.setVisibility(View.GONE);
					        Sp.edit().putString("dsds","").commit();
					        wchan.stopLoading();
				        
				}
				    // Routing: a null or empty url only shows a toast. Urls containing one of the
				    // four listed hosts load in webview1, whose onPageFinished looks for an HLS
				    // manifest. Any other url goes straight to helper, on the ClearKey path only
				    // when scheme is exactly "clearkey"; a null scheme becomes "" and takes the
				    // license path.
				    if (url != null && !url.isEmpty()) {
			    if (!url.contains("googlevideo.com") && !url.contains("youtube.com") && !url.contains("facebook.com") && !url.contains("ok.ru")) {
			        if (scheme == null) scheme = "";
			        if (scheme.equals("clearkey")) {
			            helper.initializePlayerWithClearKey(url, key, scheme, keyks, title);
			        } else {
			            helper.initializePlayerWithLicense(url, key, scheme, keyks, title);
			        }
			    } else {
			        webview1.loadUrl(url);
			    }
				    } else {
				        SketchwareUtil.showMessage(getApplicationContext(), "رابط السيرفر غير متوفر");
				    }
            }
			}
		});
		listview1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View _view, MotionEvent _motionEvent) {
				
				if(_motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// بدأنا نلمس الليست، أوقف المؤقت
					stopHideTimer();
				} else if(_motionEvent.getAction() == MotionEvent.ACTION_UP || _motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					// رفعنا الإصبع، ابدأ العد التنازلي مرة ثانية
					startHideTimer();
				}
				// مهم جداً: return false حتى تعمل "الأنيميشن" (الأخضر يتحرك لوحده)
				return false;
			}
		});
		
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String _param2, Bitmap _param3) {
				super.onPageStarted(_param1, _param2, _param3);
			}
			
			@Override
			public void onPageFinished(WebView _param1, String _param2) {
				// After a page finishes, the page's full HTML comes back from evaluateJavascript
				// as a JSON-encoded string. That string is cleaned and searched for the first
				// manifest.googlevideo.com URL ending in index.m3u8.
				webview1.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();", new android.webkit.ValueCallback<String>() {
	    @Override
	    public void onReceiveValue(String s) {
	        String cleanHtml = s.replaceAll("", "").replace("", "<").replace("\\n", "").replace("\\", "");
	        
	        try {
	            // Look for the HLS manifest link in the page source
	            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(https://manifest\\.googlevideo\\.com/[^\\s\"']+index\\.m3u8)");
	            java.util.regex.Matcher matcher = pattern.matcher(cleanHtml);
	            
	            // The callback runs some time after the click that chose the server, so the extras
	            // for the current x are read again here. Unlike the list click, a null scheme is
	            // not replaced: scheme.equals then throws inside the try and ends in the failure
	            // toast.
	            if (matcher.find()) {
	                url = matcher.group(1).replace("\\u0026", "&");
					keyks = getIntent().getStringExtra("keyks".concat(x));
					title = getIntent().getStringExtra("title");
					helper.setTitle(title);
					useragent = getIntent().getStringExtra("useragent".concat(x));
					helper.setUserAgent(useragent);
					referer = getIntent().getStringExtra("referer".concat(x));
					helper.setReferer(referer);
					cookie = getIntent().getStringExtra("cookie".concat(x));
					helper.setCookie(cookie);
					origin = getIntent().getStringExtra("origin".concat(x));
					helper.setOrigin(origin);
					remo = getIntent().getStringExtra("remo".concat(x));
					helper.setremo(remo);
					key = getIntent().getStringExtra("key".concat(x));
					scheme = getIntent().getStringExtra("scheme".concat(x));
				
	                if (scheme.equals("clearkey")) {
	                    helper.initializePlayerWithClearKey(url, key, scheme, keyks, title);
	                } else {
	                    helper.initializePlayerWithLicense(url, key, scheme, keyks, title);
	                }
	            } else {
	                SketchwareUtil.showMessage(getApplicationContext(), "تعذر تشغيل البث");
	            }
	        } catch (Exception e) {
	            SketchwareUtil.showMessage(getApplicationContext(), "تعذر تشغيل البث");
	        }
	    }
	});
				super.onPageFinished(_param1, _param2);
			}
		});
		
		wchan.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String _param2, Bitmap _param3) {
				super.onPageStarted(_param1, _param2, _param3);
			}
			
			@Override
			public void onPageFinished(WebView _param1, final String _param2) {
				// Hide the channel sheet and run the ad countdown once per channel
				if ("".equals(Sp.getString("dsds", ""))) {
					if (bottomSheetBehavior != null) {
						bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
					}
					// With "dsds" set to "1", later page loads skip this block until the
					// server-click path or _changeChannel clears it again.
					Sp.edit().putString("dsds", "1").commit();
					// schan only displays the countdown digits, so it is disabled and greyed out
					// for the whole sequence.
					schan.setEnabled(false);
					schan.setBackgroundColor(0xFFE0E0E0);
					// Timeline with Sp "fivead" "on": the text starts at "5", and alin appears at
					// 1.3 s. It then shows 4 at 2.3 s, 3 at 3.3 s, 2 at 4.3 s and 1 at 5.3 s, and
					// alin hides at 6.3 s. Each step schedules the next from the UI thread, so
					// adCountdownTask always holds only the latest step.
					if ("on".equals(Sp.getString("fivead", ""))) {
						schan.setText("5");
						adCountdownTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alin.setVisibility(View.VISIBLE);
										adCountdownTask = new TimerTask() {
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														schan.setText("4");
														adCountdownTask = new TimerTask() {
															@Override
															public void run() {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		schan.setText("3");
																		adCountdownTask = new TimerTask() {
																			@Override
																			public void run() {
																				runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						schan.setText("2");
																						adCountdownTask = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										schan.setText("1");
																										adCountdownTask = new TimerTask() {
																											@Override
																											public void run() {
																												runOnUiThread(new Runnable() {
																													@Override
																													public void run() {
																														alin.setVisibility(View.GONE);
																													}
																												});
																											}
																										};
																										_timer.schedule(adCountdownTask, 1000);
																									}
																								});
																							}
																						};
																						_timer.schedule(adCountdownTask, 1000);
																					}
																				});
																			}
																		};
																		_timer.schedule(adCountdownTask, 1000);
																	}
																});
															}
														};
														_timer.schedule(adCountdownTask, 1000);
													}
												});
											}
										};
										_timer.schedule(adCountdownTask, 1000);
									}
								});
							}
						};
						_timer.schedule(adCountdownTask, 1300);
					}
					else {
						// Timeline without "fivead": the text starts at "3" and alin appears at
						// 1.3 s. It shows 2 at 2.3 s and 1 at 3.3 s, and alin hides at 4.3 s.
						schan.setText("3");
						adCountdownTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alin.setVisibility(View.VISIBLE);
										adCountdownTask = new TimerTask() {
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														schan.setText("2");
														adCountdownTask = new TimerTask() {
															@Override
															public void run() {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		schan.setText("1");
																		adCountdownTask = new TimerTask() {
																			@Override
																			public void run() {
																				runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						alin.setVisibility(View.GONE);
																					}
																				});
																			}
																		};
																		_timer.schedule(adCountdownTask, 1000);
																	}
																});
															}
														};
														_timer.schedule(adCountdownTask, 1000);
													}
												});
											}
										};
										_timer.schedule(adCountdownTask, 1000);
									}
								});
							}
						};
						_timer.schedule(adCountdownTask, 1300);
					}
				}
				super.onPageFinished(_param1, _param2);
			}
		});
		
		rchan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Reuses the shared Intent field i, setting its target class each time before
				// starting PremiumActivity.
				i.setClass(getApplicationContext(), PremiumActivity.class);
				startActivity(i);
			}
		});

		
		// schan is a display, not a control: it takes no clicks and no focus, so D-pad navigation
		// skips it.
		schan.setOnClickListener(null);
schan.setClickable(false);
schan.setFocusable(false);
		
		_get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_check_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// A successful check response starts a follow-up GET through the get client.
				// Errors from the check client are ignored.
				get.startRequestNetwork("GET", "https://www.google.com", "", _get_request_listener);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	/**
	 * Prepares the window (immersive, fullscreen, landscape, cutout, screen kept on) and builds
	 * helper. It then picks a start mode by Sp "n": "0" plays the single stream given by the
	 * unsuffixed extras. Any other value builds the server list from slots l1 to l10 and starts
	 * the first server by posting a row click.
	 */
	private void initializeLogic() {
		playerView.setVisibility(View.VISIBLE);
		alin.setVisibility(View.GONE);
		imageview1.setVisibility(View.GONE);
		achan.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bold.ttf"), Typeface.NORMAL);
		rchan.setVisibility(View.GONE);
		schan.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		// An Sp "full" value of "1" maps to "on"; any other value, or none, maps to "off" before
		// helper.setFull reads it.
		if ("1".equals(Sp.getString("full", ""))) {
			full = "on";
		}
		else {
			full = "off";
		}
		// This click runs before helper exists; the run listener never touches helper, so that is
		// fine.
		run.callOnClick();
		// Sp "vpn" equal to "on" calls _AntiVPN(false); any other value calls _AntiVPN(true). See
		// _AntiVPN for what each mode changes.
		if (Sp.getString("vpn", "").equals("on")) {
			_AntiVPN(false);
		} else {
			_AntiVPN(true);
		}
		listview1.setVisibility(View.VISIBLE);
		list = 0;
		
		// تفعيل الإخفاء الشامل (Immersive Mode)
		showControls();
		// Hides the navigation bar with sticky immersive mode and sets the window fullscreen. On
		// API 28 and above, content also extends into short-edge display cutouts.
		getWindow().getDecorView().setSystemUiVisibility(
		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setNavigationBarColor(0xFF000000);
		getWindow().setStatusBarColor(0xFF000000);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// helper must be built before either start branch below, since both call its setters and
		// initializers.
		helper = new Media3Helper(this, playerView);
		helper.setFull(full);
		helper.applyFullMode();
		if (Sp.getString("n", "").equals("0")) {
			title = getIntent().getStringExtra("title");
			keyks = getIntent().getStringExtra("keyks");
			helper.setTitle(title);
			useragent = getIntent().getStringExtra("useragent");
			helper.setUserAgent(useragent);
			referer = getIntent().getStringExtra("referer");
			helper.setReferer(referer);
			cookie = getIntent().getStringExtra("cookie");
			helper.setCookie(cookie);
			origin = getIntent().getStringExtra("origin");
			helper.setOrigin(origin);
			key = getIntent().getStringExtra("key");
			scheme = getIntent().getStringExtra("scheme");
			url = getIntent().getStringExtra("url");
			// bg_play is stored only when the extra is present, so a launch without it keeps the
			// earlier saved value.
			String bgPlay = getIntent().getStringExtra("bg_play");
			if (bgPlay != null) Sp.edit().putString("bg_play", bgPlay).commit();
			imageview1.setVisibility(View.GONE);
			if (!"on".equals(Sp.getString("cfpstate", "")) && !Sp.getString("tvlive","").equals("")) {
				alin.setVisibility(View.GONE);
				Sp.edit().putString("dsds","").commit();
				wchan.stopLoading();
			}
			// In this mode listview1 gets no adapter, and clearing "ser" leaves no server marked
			// as chosen.
			Sp.edit().putString("ser","").commit();
			// "clearkey".equals tolerates a null scheme, which then takes the license path.
			if ("clearkey".equals(scheme)) {
				helper.initializePlayerWithClearKey(url, key, scheme, keyks, title);
			} else {
				helper.initializePlayerWithLicense(url, key, scheme, keyks, title);
			}
		}
		else {
			imageview1.setVisibility(View.VISIBLE);
			// The watermark values come from Sp strings. Double.parseDouble throws on an empty or
			// non-numeric value, so "watera", "waterx" and "watery" must already hold numbers
			// before this mode is used.
			imageview1.setAlpha((float)Double.parseDouble(Sp.getString("watera", "")));
			imageview1.setScaleX((float)Double.parseDouble(Sp.getString("waterx", "")));
			imageview1.setScaleY((float)Double.parseDouble(Sp.getString("watery", "")));
			// Sp "waterg" equal to "R" puts the watermark at the bottom right; any other value
			// puts it at the bottom left.
			if ("R".equals(Sp.getString("waterg", ""))) {
				linear5.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			}
			else {
				linear5.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			}
			Sp.edit().putString("ser","").commit();
			// Picks the first non-empty slot of l1 to l10 as the starting server x; for example,
			// l1 and l2 empty with l3 set gives x "3". If all ten are empty, fr becomes 1, a toast
			// shows and finish is called. The statements after this chain still execute in that
			// case.
			if (!"".equals(Sp.getString("l1", ""))) {
				fr = 0;
				x = "1";
			}
			else {
				if (!"".equals(Sp.getString("l2", ""))) {
					fr = 0;
					x = "2";
				}
				else {
					if (!"".equals(Sp.getString("l3", ""))) {
						fr = 0;
						x = "3";
					}
					else {
						if (!"".equals(Sp.getString("l4", ""))) {
							fr = 0;
							x = "4";
						}
						else {
							if (!"".equals(Sp.getString("l5", ""))) {
								fr = 0;
								x = "5";
							}
							else {
								if (!"".equals(Sp.getString("l6", ""))) {
									fr = 0;
									x = "6";
								}
								else {
									if (!"".equals(Sp.getString("l7", ""))) {
										fr = 0;
										x = "7";
									}
									else {
										if (!"".equals(Sp.getString("l8", ""))) {
											fr = 0;
											x = "8";
										}
										else {
											if (!"".equals(Sp.getString("l9", ""))) {
												fr = 0;
												x = "9";
											}
											else {
												if (!"".equals(Sp.getString("l10", ""))) {
													fr = 0;
													x = "10";
												}
												else {
													fr = 1;
													SketchwareUtil.showMessage(getApplicationContext(), "لايوجد سيرفر");
													finish();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Adds one row per non-empty slot, in slot order. Each row is labelled by extra "t<k>"
			// and tagged with idx k, so row indices never have to match slot numbers.
			if (!"".equals(Sp.getString("l1", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t1"));
				_item.put("idx", "1");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l2", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t2"));
				_item.put("idx", "2");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l3", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t3"));
				_item.put("idx", "3");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l4", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t4"));
				_item.put("idx", "4");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l5", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t5"));
				_item.put("idx", "5");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l6", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t6"));
				_item.put("idx", "6");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l7", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t7"));
				_item.put("idx", "7");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l8", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t8"));
				_item.put("idx", "8");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l9", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t9"));
				_item.put("idx", "9");
				mm.add(_item);
				}
			}
			if (!"".equals(Sp.getString("l10", ""))) {
				{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("n", getIntent().getStringExtra("t10"));
				_item.put("idx", "10");
				mm.add(_item);
				}
			}
			listview1.setDivider(null);
			listview1.setDividerHeight(0);
			listview1.setVerticalScrollBarEnabled(false);
			listview1.setHorizontalScrollBarEnabled(false);
			// The adapter keeps a reference to mm itself, so _changeChannel can later refill the
			// list in place.
			listview1.setAdapter(new Listview1Adapter(mm));
				keyks = getIntent().getStringExtra("keyks".concat(x));
			title = getIntent().getStringExtra("title");
			helper.setTitle(title);
			// getStringExtra("pt") must be present, because equals is called on it. For "4", no
			// server extras are loaded here and no row click is posted.
			if (!getIntent().getStringExtra("pt").equals("4")) {
				useragent = getIntent().getStringExtra("useragent".concat(x));
					helper.setUserAgent(useragent);
					referer = getIntent().getStringExtra("referer".concat(x));
					helper.setReferer(referer);
					cookie = getIntent().getStringExtra("cookie".concat(x));
					helper.setCookie(cookie);
					origin = getIntent().getStringExtra("origin".concat(x));
					helper.setOrigin(origin);
					remo = getIntent().getStringExtra("remo".concat(x));
					helper.setremo(remo);
					key = getIntent().getStringExtra("key".concat(x));
					scheme = getIntent().getStringExtra("scheme".concat(x));
					url = getIntent().getStringExtra("url".concat(x));
				// The click is posted so it runs after listview1 has its adapter and layout.
				// Because "ser" was just cleared, row 0 starts playback unless its label is empty.
				if (mm.size() > 0) {
			    listview1.post(new Runnable() {
			        @Override
			        public void run() {
			            listview1.performItemClick(null, 0, listview1.getAdapter().getItemId(0));
			        }
			    });
			}
				if (!"on".equals(Sp.getString("cfpstate", "")) && !Sp.getString("tvlive","").equals("")) {
					        alin.setVisibility(View.GONE);
					        Sp.edit().putString("dsds","").commit();
					        wchan.stopLoading();
				        
				}
			}
		}
		title = getIntent().getStringExtra("title");
	}
	/**
	 * Password-based AES helper. The password's UTF-8 bytes are hashed with SHA-256 into a 32-byte
	 * key, and messages use CBC with PKCS7 padding and the fixed ivBytes, so the same password and
	 * message always give the same output. The text methods wrap the byte methods with UTF-8 and
	 * Base64 NO_WRAP. Logging happens only when DEBUG_LOG_ENABLED is true.
	 */
	public static final class AESCrypt {
	    private static final String AES_MODE = "AES/CBC/PKCS7Padding";
	    private static final byte[] ivBytes = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	    private static final String HASH_ALGORITHM = "SHA-256";
	    private static final String CHARSET = "UTF-8";
	    public static boolean DEBUG_LOG_ENABLED = false;
	    private static final String TAG = "AESCrypt";
	    private AESCrypt() {
	    }
	    /**
	     * SHA-256 always yields 32 bytes, so the key is an AES-256 key whatever the password
	     * length.
	     */
	    private static SecretKeySpec generateKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
	        final MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
	        byte[] bytes = password.getBytes(CHARSET);
	        digest.update(bytes, 0, bytes.length);
	        byte[] key = digest.digest();
	        log("SHA-256 key ", key);
	        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
	        return secretKeySpec;
	    }
	    /**
	     * UnsupportedEncodingException is rewrapped as GeneralSecurityException, so callers handle
	     * a single checked exception type.
	     */
	    public static String encrypt(String password, String message) throws GeneralSecurityException {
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
	    public static byte[] encrypt(SecretKeySpec key, byte[] iv, byte[] message) throws GeneralSecurityException {
	        final Cipher cipher = Cipher.getInstance(AES_MODE);
	        IvParameterSpec ivSpec = new IvParameterSpec(iv);
	        cipher.init(Cipher.ENCRYPT_MODE, key,ivSpec);
	        byte[] cipherText = cipher.doFinal(message);
	        log("cipherText", cipherText);
	        return cipherText;
	    }
	    /**
	     * Decoding reverses encrypt: Base64 NO_WRAP, then AES, then UTF-8. A wrong password
	     * typically fails in doFinal with a padding error, which is also a
	     * GeneralSecurityException and reaches the caller.
	     */
	    public static String decrypt(String password, String base64EncodedCipherText) throws GeneralSecurityException {
	        try {
	            final SecretKeySpec key = generateKey(password);
	            log("base64EncodedCipherText", base64EncodedCipherText);
	            byte[] decodedCipherText = Base64.decode(base64EncodedCipherText, Base64.NO_WRAP);
	            log("decodedCipherText", decodedCipherText);
	            byte[] decryptedBytes = decrypt(key,ivBytes, decodedCipherText);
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
	    public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] decodedCipherText) throws GeneralSecurityException {
	            final Cipher cipher = Cipher.getInstance(AES_MODE);
	            IvParameterSpec ivSpec = new IvParameterSpec(iv);
	            cipher.init(Cipher.DECRYPT_MODE, key,ivSpec);
	            byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
	            log("decryptedBytes", decryptedBytes);
	            return decryptedBytes;
	    }
	    /**
	     * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xFF keeps a
	     * negative byte in 0 to 255, so byte -1 gives "FF" and byte 10 gives "0A".
	     */
	    private static String bytesToHex(byte[] data) {
	        final char[] HEX_CHAR_TABLE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	        char[] hexChars = new char[data.length * 2];
	        for (int j = 0; j < data.length; j++) {
	            int v = data[j] & 0xFF;
	            hexChars[j * 2] = HEX_CHAR_TABLE[v >>> 4];
	            hexChars[j * 2 + 1] = HEX_CHAR_TABLE[v & 0x0F];
	        }
	        return new String(hexChars);
	    }
	    /**
	     * Writes the label, the byte count and the hex dump at debug level, and only when
	     * DEBUG_LOG_ENABLED is true.
	     */
	    private static void log(String what, byte[] bytes) {
	        if (DEBUG_LOG_ENABLED)
	            Log.d(TAG, what + "[" + bytes.length + "] [" + bytesToHex(bytes) + "]");
	    }
	    private static void log(String what, String value) {
	        if (DEBUG_LOG_ENABLED)
	            Log.d(TAG, what + "[" + value.length() + "] [" + value + "]");
	    }
	}
	
	
	/**
	 * Shows each mm row as a server label. The row whose label equals Sp "ser" is marked selected,
	 * which is how the chosen server stays highlighted after notifyDataSetChanged.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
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
			// The item id equals the position; the synthetic clicks pass getItemId(0), which is 0.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// A recycled view is reused as is; a new one is inflated only when the list offers no
			// view.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.quality, _container, false);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final TextView textview1 = _view.findViewById(R.id.textview1);
			listview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
			final String n = _data.get(_position).get("n").toString();
			
			textview1.setText(n);
			textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
			linear1.setSelected(Sp.getString("ser","").equals(n));
			
			// Row clicks are forwarded to listview1.performItemClick, so a tap on the row takes
			// the same path as a list item click.
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					listview1.performItemClick(_view, _position, getItemId(_position));
				}
			});
			
			return _view;
		}
	}

	/**
	 * Returns the position in the window's coordinates, not the screen's.
	 */
	@Deprecated
	public int getLocationX(View _view) {
		int _location[] = new int[2];
		_view.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _view) {
		int _location[] = new int[2];
		_view.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * The range is inclusive: getRandom(3, 5) draws nextInt(3), giving 0 to 2, and adds 3, so the
	 * result is 3, 4 or 5.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Returns the positions whose checked flag is true, as doubles, in the ascending key order
	 * SparseBooleanArray keeps.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the display density; at density 2.0, getDip(40) returns 80.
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
	 * Sends a check request, then starts a poll on the UI thread that calls vpn() and
	 * finishAffinity when it returns true. When _AntiVpnMode is true, vpn() is also checked at
	 * once. If that passes and a network is connected or connecting, a check request to a fixed
	 * host goes out; with no network a toast asks the user to check the connection. When it is
	 * false, the poll task just scheduled is cancelled.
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
		// First run after 1 ms, then every 350 ms at a fixed rate on the shared _timer. LoopTeam
		// now points at this task, which is the one the false branch cancels.
		_timer.scheduleAtFixedRate(LoopTeam, 1, 350);
		if (_AntiVpnMode) {
			if (vpn()) {
				finishAffinity();
			}
			else {
				ConnectivityManager _ConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo _NetworkInfo = _ConnectManager.getActiveNetworkInfo();
				if (_NetworkInfo != null && _NetworkInfo.isConnectedOrConnecting()) {
					check.startRequestNetwork("GET", "https://www.google.com/", "", _check_request_listener);
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Error Internet ,Please Check The Internet");
				}
			}
		} else {
			if (LoopTeam != null) {
				LoopTeam.cancel();
			}
		}
	}
	
	
	public void _extra() {
	}
	
	
	/**
	 * Stores the result in cryptedOutput; on failure, cryptedOutput keeps its previous value and a
	 * toast shows the exception.
	 */
	public void encryptText(final String _text, final String _key) {
		try {
		cryptedOutput = AESCrypt.encrypt(_key, _text);
		} catch(GeneralSecurityException e) {
		showMessage("password not correct !\n".concat(e.toString()));
		}
	}
	
	
	public void showMessage(final String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Stores the result in decryptedOutput; on failure, decryptedOutput keeps its previous value
	 * and a toast shows the exception.
	 */
	public void decryptCode(final String _cipherText, final String _password) {
		try {
		decryptedOutput = AESCrypt.decrypt(_password, _cipherText);
		} catch(GeneralSecurityException e) {
		showMessage("password incorrect !\n".concat(e.toString()));
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// helper is built in initializeLogic, so the null check covers lifecycle calls that arrive
		// before it exists.
		if (helper != null) {
			helper.restorePlayer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Exceptions from helper are printed and swallowed, so a failing player call cannot break
		// the activity lifecycle.
		try {
			if (helper != null) {
				helper.onStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (helper != null) {
				helper.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (helper != null) {
				helper.onStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling _timer stops runCheckTask, the VPN poll and any pending countdown step. A
		// cancelled Timer cannot take new tasks, so no later code may schedule on it.
		_timer.cancel();
		try {
			if (helper != null) {
				helper.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		// initializeLogic also calls finish when no server slot is set. helper.finish then runs
		// right after the activity is marked finishing, and its errors show as a toast instead of
		// being thrown.
		super.finish();
		try {
			if (helper != null) {
				helper.finish();
			}
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), e.toString());
		}
	}

	/**
	 * Walks every network interface and returns true on the first whose remembered name contains
	 * "tun", "ppp" or "pptp". networkStatus changes only for interfaces that are up, so a down
	 * interface is tested under the last up name seen. Any exception, such as getNetworkInterfaces
	 * failing, ends the loop and gives false.
	 */
	public boolean vpn() {
		String networkStatus = "";
		try {
			// get all network interfaces
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp())
					networkStatus = networkInterface.getName();
				// check LogCat for active connection network name
				Log.d("DEBUG", "IFACE NAME: " + networkStatus);
				if (networkStatus.contains("tun") || networkStatus.contains("ppp") || networkStatus.contains("pptp")) {
					// at this point user use VPN
					return true;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	// ===========================================
	// دوال نظام إظهار وإخفاء الأزرار التلقائي
	// ===========================================
	
	private Handler hideHandler = new Handler(Looper.getMainLooper());
	private Runnable hideRunnable;
	
	/**
	 * Sees every touch before the child views do. DOWN cancels the pending hide. On UP, if the
	 * sheet is not expanded, the raw screen point is tested against the visible rects of the sheet
	 * and listview1: outside both counts as a tap on the video and toggles the controls, inside
	 * either restarts the 5 s timer. The event is always passed on afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 1. إيقاف الإخفاء مؤقتاً أثناء اللمس
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stopHideTimer();
		}
		
		// 2. منطق الضغط على الفيديو (للإظهار والإخفاء)
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
				Rect sheetRect = new Rect();
				if (bottomSheetContainer != null) {
					bottomSheetContainer.getGlobalVisibleRect(sheetRect);
				}
				
				Rect listViewRect = new Rect();
				if (listview1 != null) {
					listview1.getGlobalVisibleRect(listViewRect);
				}
				
				// These locals shadow the server index field x, which is left untouched here.
				float x = event.getRawX();
				float y = event.getRawY();
				
				// هل الضغط كان على القائمة؟
				boolean touchedSheet = sheetRect.contains((int) x, (int) y);
				boolean touchedList = listViewRect.contains((int) x, (int) y);

				// إذا غير ذلك (أي الفيديو)، قم ببدء أو إيقاف الإخفاء
				if (!touchedSheet && !touchedList) {
					// تم الضغط عند الفيديو (Tap on Video)
					toggleControls(); 
				} else {
					// تم الضغط على القائمة: أعد تشغيل مؤقت الإخفاء
					startHideTimer();
				}
			}
		} 
		// 3. إذا كان الحدث إلغاء (Cancel) نعيد تشغيل المؤقت
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
				startHideTimer();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back steps down one level: expanded goes to collapsed, collapsed goes to hidden, and
		// only a hidden sheet, or no sheet at all, lets back leave the activity.
		if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		} else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			hideControls();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * D-pad handling for TV remotes: returning true consumes the key, and every unhandled case
	 * falls through to super, so BACK with a hidden sheet still reaches onBackPressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// 1. عند الضغط على زر الاختيار (OK) في جهاز التحكم (DPAD_CENTER) أو Enter
		if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
				// إظهار القائمة
				showControls();
				return true; 
			}
		}
		// 2. عند الضغط على سهم الأسفل (DOWN)
		else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
			// إذا كانت القائمة مخفية -> أظهرها
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
				showControls();
				return true;
			}
			// إذا كانت ظاهرة بشكل جزئي (الأزرار فقط) -> افتح القائمة كاملة
			else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				return true;
			}
		}
		// 3. عند الضغط على سهم الأعلى (UP)
		else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
			// إذا كانت القائمة مفتوحة بالكامل -> ارجع للصفحة المصغرة (الأزرار فقط)
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				return true; 
			}
		}
		// 4. عند الضغط على زر الرجوع (BACK)
		else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// إذا كانت القائمة مفتوحة كاملة -> ارجع لوضع التصغير
			if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				return true;
			}
			// إذا كانت مصغرة -> أخفها
			else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
				hideControls(); 
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the hidden and collapsed states switch; an expanded, dragging or settling sheet is left
	 * as it is.
	 */
	private void toggleControls() {
		if (bottomSheetBehavior == null) return;
		
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
			showControls();
		} else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			hideControls();
		}
	}

	/**
	 * Repeated calls do not stack up; each call moves the deadline to 5 s after the latest call.
	 */
	private void startHideTimer() {
		hideHandler.removeCallbacks(hideRunnable);
		// لا تبدأ العد التنازلي لإخفاء القائمة المفتوحة بالكامل
		if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) return;
		
		hideHandler.postDelayed(hideRunnable, 5000); 
	}
	
	private void stopHideTimer() {
		hideHandler.removeCallbacks(hideRunnable);
	}
	
	/**
	 * A fling up on playerView expands the sheet when it covers more than 100 px with vertical
	 * speed above 100 px/s. Example: a fling from y 600 to y 450 covers 150 px and qualifies at
	 * 300 px/s. Returning false keeps playerView's own touch handling working.
	 */
	private void setupSwipeToOpenChannels() {
		final GestureDetector swipeDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					private static final int SWIPE_MIN_DISTANCE = 100;
					private static final int SWIPE_THRESHOLD_VELOCITY = 100;

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (e1 == null || e2 == null) return false;
						boolean swipeUp = e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE;
						boolean fastEnough = Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
						if (swipeUp && fastEnough) {
							if (bottomSheetBehavior != null) {
								bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
							}
							return true;
						}
						return false;
					}
				});

		playerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipeDetector.onTouchEvent(event);
				return false;
			}
		});
	}
	
	private void hideControls() {
		// القائمة المفتوحة بالكامل لا تُخفى
		if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
			// listview1 is set GONE together with the sheet, and showControls makes it visible
			// again, so the two stay in step.
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			if (listview1 != null) {
				listview1.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collapses the sheet from either the hidden or the expanded state, shows the server list and
	 * starts the auto-hide countdown. The collapsed callback also restarts that timer.
	 */
	private void showControls() {
		if (bottomSheetBehavior != null) {
			// 1. إظهار الأزرار فقط (مختصرة)
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			if (listview1 != null) {
				listview1.setVisibility(View.VISIBLE);
			}
			startHideTimer(); // يبدأ العد التنازلي لإخفائها
		}
	}

	/**
	 * Finds the sheet as persistent_bottom_sheet, falling back to bottom_sheet_container; if
	 * neither exists, bottomSheetBehavior stays null and every sheet method does nothing.
	 * rv_channels must exist, because setLayoutManager is called on it with no check.
	 */
	private void setupPersistentBottomSheet() {
		layoutCategories = findViewById(R.id.layout_categories);
		
		// إعداد القائمة السفلية
		bottomSheetContainer = findViewById(R.id.persistent_bottom_sheet);
		if (bottomSheetContainer == null) {
			bottomSheetContainer = findViewById(R.id.bottom_sheet_container);
		}
		
		if (bottomSheetContainer != null) {
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
			// While the ad overlay alin is visible, any new state other than hidden is undone by
			// forcing the sheet hidden again. Expanded turns off hiding and focuses the first
			// category button. Collapsed turns hiding back on, restarts the auto-hide and focuses
			// the player's play/pause control for D-pad use.
			bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
				@Override
				public void onStateChanged(View bottomSheet, int newState) {
					// الحماية من التحكم بالقائمة أثناء الإعلان
					if (alin != null && alin.getVisibility() == View.VISIBLE) {
						if (newState != BottomSheetBehavior.STATE_HIDDEN) {
							bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
							return;
						}
					}

					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						bottomSheetBehavior.setHideable(false);
						if (layoutCategories != null && layoutCategories.getChildCount() > 0) {
							layoutCategories.getChildAt(0).requestFocus();
						}
					} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
						bottomSheetBehavior.setHideable(true);
						startHideTimer();
						// تركيز تلقائي على زر التشغيل
						View playBtn = findViewById(R.id.exo_play_pause);
						if (playBtn != null) playBtn.requestFocus();
					}
				}

				@Override
				public void onSlide(View bottomSheet, float slideOffset) {}
			});
		}

		layoutCategories = findViewById(R.id.layout_categories);
		final RecyclerView rvChannels = findViewById(R.id.rv_channels);
		final ImageButton btnBackCategory = findViewById(R.id.btn_back_category);
		
		rvChannels.setLayoutManager(new LinearLayoutManager(this));
		
		if (btnBackCategory != null) {
			btnBackCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Go back to the default category list
					rvChannels.setAdapter(new PersistentSheetAdapter(HomeActivity.sportmap));
					btnBackCategory.setVisibility(View.GONE);
				}
			});
		}

		// Category buttons are rebuilt first; then the sport list is shown and the first button is
		// marked selected to match it.
		resetCategoriesPersistent(layoutCategories, rvChannels, btnBackCategory);
		
		// ربط محول البيانات (الرياضة هى الافتراضية)
		rvChannels.setAdapter(new PersistentSheetAdapter(HomeActivity.sportmap));
		
		if (layoutCategories != null && layoutCategories.getChildCount() > 0) {
			if (layoutCategories.getChildAt(0) instanceof Button) {
				selectCategory((Button) layoutCategories.getChildAt(0));
			}
		}

		// تفعيل السحب لأعلى لفتح القنوات
		setupSwipeToOpenChannels();
		
		// إظهار الواجهة عند فتح المشغل
		showControls();
	}
	
	/**
	 * Removes and recreates five category buttons. The shared listener hides the back button,
	 * marks the tapped button, maps its tag to a HomeActivity list and swaps rv's adapter. A tag
	 * with no mapping leaves the current list showing.
	 */
	private void resetCategoriesPersistent(LinearLayout layout, final RecyclerView rv, final ImageButton btnBack) {
		if (layout == null) return;
		layout.removeAllViews();
		
		android.view.View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnBack != null) btnBack.setVisibility(View.GONE); // Hide back button when switching main categories
				selectCategory((Button) v);
				String tag = String.valueOf(v.getTag());
				ArrayList<HashMap<String, Object>> targetList = null;
				
				if ("sport".equals(tag)) targetList = HomeActivity.sportmap;
				else if ("sport_plus".equals(tag)) targetList = HomeActivity.sportplusmap;
				else if ("news".equals(tag)) targetList = HomeActivity.newsmap;
				else if ("ent".equals(tag)) targetList = HomeActivity.entmap;
				else if ("islamic".equals(tag)) targetList = HomeActivity.islamap;
				else if ("kids".equals(tag)) targetList = HomeActivity.kidmap;
				
				if (targetList != null) {
					rv.setAdapter(new PersistentSheetAdapter(targetList));
				}
			}
		};

		addCategoryButton(layout, "الرياضة", "sport", listener);
		addCategoryButton(layout, "الأخبار", "news", listener);
		addCategoryButton(layout, "وثائقي", "ent", listener);
		addCategoryButton(layout, "إسلاميات", "islamic", listener);
		addCategoryButton(layout, "أطفال", "kids", listener);
	}

	/**
	 * D-pad focus goes up from each button to listview1 and down to rv_channels. The 8 margins are
	 * raw pixels, while the 40 height goes through getDip.
	 */
	private void addCategoryButton(LinearLayout layout, String text, String tag, View.OnClickListener listener) {
		Button btn = new Button(this);
		btn.setText(text);
		btn.setTag(tag);

		// Style for TV: selector text color + TV-focused background
		btn.setTextColor(AppCompatResources.getColorStateList(this, R.color.category_text_selector));
		btn.setAllCaps(false);
		btn.setFocusable(true);
		btn.setBackgroundResource(R.drawable.category_chip_selector);

		// TV-friendly focus animation
		btn.setStateListAnimator(android.animation.AnimatorInflater.loadStateListAnimator(this, R.animator.focus_scale));

		btn.setNextFocusUpId(R.id.listview1);
		btn.setNextFocusDownId(R.id.rv_channels);

		// Font
		try {
			Typeface font = ResourcesCompat.getFont(this, R.font.medium);
			btn.setTypeface(font);
		} catch (Exception e) {}

		// ارتفاع 40dp ومسافة أفقية 8px
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) getDip(40)
		);
		params.setMargins(8, 0, 8, 0);
		btn.setLayoutParams(params);

		btn.setOnClickListener(listener);
		layout.addView(btn);
	}

	private void selectCategory(Button btn) {
		if (selectedCategoryButton != null) {
			selectedCategoryButton.setSelected(false);
		}
		selectedCategoryButton = btn;
		selectedCategoryButton.setSelected(true);
	}

	/**
	 * Lists channels from one of the HomeActivity lists; a null or empty list shows a single
	 * placeholder row of view type 1 instead. isSubCategory is true for drilled-down sport lists,
	 * so their items play instead of drilling down again.
	 */
	private class PersistentSheetAdapter extends RecyclerView.Adapter<PersistentSheetAdapter.ViewHolder> {
		ArrayList<HashMap<String, Object>> data;
		boolean isSubCategory = false;

		PersistentSheetAdapter(ArrayList<HashMap<String, Object>> data) {
			this.data = data;
		}
		
		PersistentSheetAdapter(ArrayList<HashMap<String, Object>> data, boolean isSub) {
			this.data = data;
			this.isSubCategory = isSub;
		}

		@Override
		public int getItemViewType(int position) {
			return (data == null || data.isEmpty()) ? 1 : 0; // 1 = فارغ (Placeholder)
		}

		@Override
		public int getItemCount() {
			// Example: an empty list reports a count of 1 and type 1 for position 0, so exactly
			// one placeholder row is created. A list of 4 reports 4 rows of type 0.
			return (data == null || data.isEmpty()) ? 1 : data.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView name;
			ImageView img;
			ViewHolder(View v) { 
				super(v); 
				name = v.findViewById(R.id.tv_channel_name);
				img = v.findViewById(R.id.img_channel);
				// The placeholder row is a plain TextView
				if (name == null && v instanceof TextView) name = (TextView) v; 
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				TextView tv = new TextView(PlayerActivity.this);
				tv.setText("جاري تحميل البيانات أو لا توجد قنوات...");
				tv.setTextColor(0xFF888888);
				tv.setPadding(50, 50, 50, 50);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				));
				return new ViewHolder(tv);
			}
			// Inflate the proper layout
			View v = getLayoutInflater().inflate(R.layout.item_channel_sheet, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder h, int i) {
			if (getItemViewType(i) == 1) return; // لا تضف مستمعات على النص الفارغ
			if (data == null || i >= data.size()) return;
			
			HashMap<String, Object> item = data.get(i);
			if (item == null) return;
			
			// Get data
			String title = item.containsKey("name ar") ? String.valueOf(item.get("name ar")) : "قناة";
			String logo = "";
			if (item.containsKey("logolink")) {
				logo = String.valueOf(item.get("logolink"));
			} else if (item.containsKey("img")) {
				logo = String.valueOf(item.get("img"));
			}
			
			// Set Text
			if (h.name != null) h.name.setText(title);
			
			// Set Image
			if (h.img != null) {
				Glide.with(PlayerActivity.this)
					.load(logo)
					.placeholder(R.drawable.cimg)
					.error(R.drawable.cimg)
					.into(h.img);
			}
			
			// TV Focus Support - Make the whole item focusable
			h.itemView.setFocusable(true);
			h.itemView.setFocusableInTouchMode(true);
			h.itemView.setBackgroundResource(R.drawable.focusable_border);
			h.itemView.setStateListAnimator(android.animation.AnimatorInflater.loadStateListAnimator(PlayerActivity.this, R.animator.focus_scale));

			// Add click listener to the item view
			h.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An item drills down only at the top level and only when its "pt" is "999".
					// The sub-list holds every sportplusmap channel whose "name en" starts with
					// the item's "name en", ignoring case; an item without "name en" gives an
					// empty prefix that matches every channel.
					boolean isSport = !isSubCategory && item.containsKey("pt") && "999".equals(String.valueOf(item.get("pt")));
					
					if (isSport) {
						// Drill down for sports using "name en" prefix
						String enName = item.containsKey("name en") ? String.valueOf(item.get("name en")) : "";
						ArrayList<HashMap<String, Object>> filteredList = new ArrayList<HashMap<String, Object>>();
						
						for (HashMap<String, Object> channel : HomeActivity.sportplusmap) {
							String cEn = channel.containsKey("name en") ? String.valueOf(channel.get("name en")) : "";
							if (cEn.toLowerCase().startsWith(enName.toLowerCase())) {
								filteredList.add(channel);
							}
						}
						
						RecyclerView rv = findViewById(R.id.rv_channels);
						if (rv != null) {
							rv.setAdapter(new PersistentSheetAdapter(filteredList, true));
							ImageButton btnBack = findViewById(R.id.btn_back_category);
							if (btnBack != null) btnBack.setVisibility(View.VISIBLE);
						}
					} else {
						// Play channel
						_changeChannel(item);
						if (bottomSheetBehavior != null) {
							bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
						}
						View playBtn = findViewById(R.id.exo_play_pause);
						if (playBtn != null) playBtn.requestFocus();
					}
				}
			});
			
			// Force the container to always allow focus up to categories
			h.itemView.setNextFocusUpId(R.id.layout_categories);
		}
	}

	/**
	 * Switches channel by overwriting this activity's Intent extras for slots 1 to 10 from the
	 * item. It rebuilds mm from the slots that have both a "t" label and a "link", clears "ser"
	 * and posts a click on row 0, which reads the new extras through the list click listener.
	 * Missing item entries become "" through getStringValue, so no value from the previous channel
	 * survives.
	 */
	private void _changeChannel(HashMap<String, Object> item) {
		if (item == null) return;
		Sp.edit().putString("dsds", "").commit();
		
		title = getStringValue(item, "name ar");
		getIntent().putExtra("title", title);
		helper.setTitle(title);
		
		// نسخ بيانات سيرفرات القناة إلى الـ Intent
		helper.resetPlaybackPosition();
		for (int k = 1; k <= 10; k++) {
			String s = String.valueOf(k);
			getIntent().putExtra("url"+s, getStringValue(item, "link"+s));
			getIntent().putExtra("key"+s, getStringValue(item, "key"+s));
			getIntent().putExtra("scheme"+s, getStringValue(item, "scheme"+s));
			getIntent().putExtra("cookie"+s, getStringValue(item, "cookie"+s));
			getIntent().putExtra("origin"+s, getStringValue(item, "origin"+s));
			getIntent().putExtra("useragent"+s, getStringValue(item, "useragent"+s));
			getIntent().putExtra("keyks"+s, getStringValue(item, "keyks"+s));
			getIntent().putExtra("referer"+s, getStringValue(item, "referer"+s));
			getIntent().putExtra("remo"+s, getStringValue(item, "remo"+s));
			getIntent().putExtra("t"+s, getStringValue(item, "t"+s));
		}
		
		if (!"on".equals(Sp.getString("cfpstate", "")) && !Sp.getString("tvlive", "").equals("")) {
			alin.setVisibility(View.GONE);
			Sp.edit().putString("dsds", "").commit();
			wchan.stopLoading();
		}

		// --- بناء بيانات الـ Listview1 للقنوات الجديدة ---
		mm.clear();
		for (int k = 1; k <= 10; k++) {
			// This local title shadows the field; the field keeps the channel name set above.
			String title = getStringValue(item, "t"+k);
			String link = getStringValue(item, "link"+k);
			// Example: t1 "HD" with link1 set and t2 "SD" with an empty link2 give a single row,
			// "HD" with idx "1".
			if (!title.isEmpty() && !link.isEmpty()) {
				HashMap<String, Object> _it = new HashMap<>();
				_it.put("n", title);
				_it.put("idx", String.valueOf(k));
				mm.add(_it);
			}
		}
		
		// مسح التحديد من جودة البث السابقة وتحديث القائمة
		Sp.edit().putString("ser", "").commit();
		
		// The list is refreshed only when it already has a Listview1Adapter, which initializeLogic
		// sets up in every mode except Sp "n" "0".
		if (listview1 != null && listview1.getAdapter() instanceof Listview1Adapter) {
			((Listview1Adapter)listview1.getAdapter()).notifyDataSetChanged();
		}

		// --- إظهار الأزرار والليست فوراً ---
		showControls(); 
		
		// --- محاكاة الضغط الأول (سيقوم بتشغيل الجودة الأولى للقناة فوراً) ---
		if (mm.size() > 0) {
			// The click is posted, so it runs after this method returns, including the alin block
			// below. When it starts the server under the same Sp condition, the list click path
			// hides alin again.
			listview1.post(new Runnable() {
				@Override
				public void run() {
					if (listview1.getAdapter() != null) {
						// هذا السطر هو ما يحاكي الضغط اليدوي لبدء التشغيل
						listview1.performItemClick(null, 0, listview1.getAdapter().getItemId(0));
					}
				}
			});
		}

		if (!"on".equals(Sp.getString("cfpstate", "")) && !Sp.getString("tvlive", "").equals("")) {
			alin.setVisibility(View.VISIBLE);
			alin.requestFocus();
			hideControls(); 
		}
	}

	/**
	 * A missing key and a null value both give "", so callers can use isEmpty and putExtra without
	 * null checks.
	 */
	private String getStringValue(HashMap<String, Object> item, String key) {
		Object val = item.get(key);
		return val == null ? "" : val.toString();
	}

}
