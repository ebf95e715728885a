/*
 * Shows a three-column grid of channels handed over by the launching screen as intent extras, and
 * on a tap forwards the chosen channel's data to one of three player screens. onCreate binds views
 * in initialize, then initializeLogic reads the extras, attaches the adapter and styles the
 * header. Both the grid's item listener and each cell's own click listener call
 * _handleServerChannelClick with the cell position, which indexes filteredMap. That method commits
 * link keys and "q" to the "Sp" preferences file, fills the one reused Intent with per-server
 * extras, and picks the target screen from the channel's "pt" value.
 */
package com.pelbero.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ServerActivity extends AppCompatActivity {
	
	/**
	 * Logo URL of the cell most recently bound in getView; each bind overwrites it.
	 */
	private String img = "";
	/**
	 * Player type of the last clicked channel, compared with "2" and "3" to choose the target
	 * screen.
	 */
	private String pt = "";
	private ArrayList<String> filteredKeys = new ArrayList<>();
	/**
	 * The adapter and the click handler both index this list by grid position, so the adapter must
	 * be built from this same list.
	 */
	private ArrayList<HashMap<String, Object>> filteredMap = new ArrayList<>();
	
	/**
	 * One Intent reused for every click; each click rewrites the same extra keys and sets its
	 * target class before starting.
	 */
	private Intent intent = new Intent();
	/**
	 * Opened in initialize; this class reads "tcrd" and writes "l1" to "l10", "q" and "dsds".
	 */
	private SharedPreferences Sp;
	
	private LinearLayout linear1;
	private LinearLayout linear6;
	private LinearLayout linear4;
	private ImageView imageview2;
	private LinearLayout linear18;
	private LinearLayout linear17;
	private TextView textview3;
	private ImageView imageview3;
	private GridView gridview2;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.server);
		// Must run before initializeLogic, which uses the views and Sp assigned here.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear6 = findViewById(R.id.linear6);
		linear4 = findViewById(R.id.linear4);
		imageview2 = findViewById(R.id.imageview2);
		linear18 = findViewById(R.id.linear18);
		linear17 = findViewById(R.id.linear17);
		textview3 = findViewById(R.id.textview3);
		imageview3 = findViewById(R.id.imageview3);
		gridview2 = findViewById(R.id.gridview2);
		Sp = getSharedPreferences("Sp", Activity.MODE_PRIVATE);
		
		// The header row acts as the back control and simply closes this screen.
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, android.view.View _param2, int _param3, long _param4) {
				// The position maps directly to an entry of filteredMap.
				_handleServerChannelClick(_param3);
			}
		});
	}
	
	private void initializeLogic() {
		gridview2.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridview2.setNumColumns(3);
		gridview2.setVerticalScrollBarEnabled(false);
		gridview2.setHorizontalScrollBarEnabled(false);
		// Header title from the stored "tcrd" value, empty if it was never stored.
		textview3.setText(Sp.getString("tcrd", ""));
		// Replaces the initial empty lists; an absent extra leaves the field null.
		filteredKeys = getIntent().getStringArrayListExtra("filteredKeys");
		// Unchecked cast: the extra must be an ArrayList of HashMap, and if it is missing the
		// adapter's getCount throws a NullPointerException once the grid lays out.
		filteredMap = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("filteredMap");
		gridview2.setAdapter(new Gridview2Adapter(filteredMap));
		
		textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.NORMAL);
		gridview2.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// ===== Gradient drawable =====
		int[] colors = new int[] {
			0xFF1AB13F, // بداية الأخضر
			0xFF1AC636  // نهاية الأخضر
		};
		// Green gradient running from the top-left to the bottom-right corner.
		GradientDrawable toolbarGradient = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR, colors
		);
		float radius = 90;
		// Four x,y radius pairs in the order top-left, top-right, bottom-right, bottom-left, so
		// only the left corners are rounded by 90 pixels.
		toolbarGradient.setCornerRadii(new float[]{
			radius, radius, // topLeft
			0, 0,           // topRight
			0, 0,           // bottomRight
			radius, radius  // bottomLeft
		});
		// Zero width, so no border is drawn.
		toolbarGradient.setStroke(0, 0xFF000000);

		
		// Zero elevation removes the header shadow.
		linear17.setElevation(0);
		
		// Initialize focus effect for the header back button
		_setupFocusListeners();
	}

	/**
	 * Every key read here must exist in the map at _position, because get returns null for a
	 * missing key and the toString call then throws; for example a channel without "cookie3" fails
	 * before any activity starts.
	 */
	private void _handleServerChannelClick(final int _position) {
		// Each preference is committed synchronously, so all the values are on disk before the next
		// activity is launched and reads them. l6 to l10 are cleared together, so that none is left
		// from a channel with more servers.
		Sp.edit().putString("l1", filteredMap.get(_position).get("link1").toString()).commit();
		Sp.edit().putString("l2", filteredMap.get(_position).get("link2").toString()).commit();
		Sp.edit().putString("l3", filteredMap.get(_position).get("link3").toString()).commit();
		Sp.edit().putString("l4", filteredMap.get(_position).get("link4").toString()).commit();
		Sp.edit().putString("l5", filteredMap.get(_position).get("link5").toString()).commit();
		Sp.edit().putString("l6", "").putString("l7", "").putString("l8", "").putString("l9", "").putString("l10", "").commit();
		
		Sp.edit().putString("q", filteredMap.get(_position).get("q").toString()).commit();
		
		
		// Servers 1 to 5 each send link, key, scheme, cookie, origin, user agent, keyks and
		// referer; the map's "link" keys go out as "url" extras.
		intent.putExtra("url1", filteredMap.get(_position).get("link1").toString());
		intent.putExtra("key1", filteredMap.get(_position).get("key1").toString());
		intent.putExtra("scheme1", filteredMap.get(_position).get("scheme1").toString());
		intent.putExtra("cookie1", filteredMap.get(_position).get("cookie1").toString());
		intent.putExtra("origin1", filteredMap.get(_position).get("origin1").toString());
		intent.putExtra("useragent1", filteredMap.get(_position).get("useragent1").toString());
		intent.putExtra("keyks1", filteredMap.get(_position).get("keyks1").toString());
		intent.putExtra("referer1", filteredMap.get(_position).get("referer1").toString());
		intent.putExtra("url2", filteredMap.get(_position).get("link2").toString());
		intent.putExtra("key2", filteredMap.get(_position).get("key2").toString());
		intent.putExtra("scheme2", filteredMap.get(_position).get("scheme2").toString());
		intent.putExtra("cookie2", filteredMap.get(_position).get("cookie2").toString());
		intent.putExtra("origin2", filteredMap.get(_position).get("origin2").toString());
		intent.putExtra("useragent2", filteredMap.get(_position).get("useragent2").toString());
		intent.putExtra("keyks2", filteredMap.get(_position).get("keyks2").toString());
		intent.putExtra("referer2", filteredMap.get(_position).get("referer2").toString());
		intent.putExtra("url3", filteredMap.get(_position).get("link3").toString());
		intent.putExtra("key3", filteredMap.get(_position).get("key3").toString());
		intent.putExtra("scheme3", filteredMap.get(_position).get("scheme3").toString());
		intent.putExtra("cookie3", filteredMap.get(_position).get("cookie3").toString());
		intent.putExtra("origin3", filteredMap.get(_position).get("origin3").toString());
		intent.putExtra("useragent3", filteredMap.get(_position).get("useragent3").toString());
		intent.putExtra("keyks3", filteredMap.get(_position).get("keyks3").toString());
		intent.putExtra("referer3", filteredMap.get(_position).get("referer3").toString());
		intent.putExtra("url4", filteredMap.get(_position).get("link4").toString());
		intent.putExtra("key4", filteredMap.get(_position).get("key4").toString());
		intent.putExtra("scheme4", filteredMap.get(_position).get("scheme4").toString());
		intent.putExtra("cookie4", filteredMap.get(_position).get("cookie4").toString());
		intent.putExtra("origin4", filteredMap.get(_position).get("origin4").toString());
		intent.putExtra("useragent4", filteredMap.get(_position).get("useragent4").toString());
		intent.putExtra("keyks4", filteredMap.get(_position).get("keyks4").toString());
		intent.putExtra("referer4", filteredMap.get(_position).get("referer4").toString());
		intent.putExtra("url5", filteredMap.get(_position).get("link5").toString());
		intent.putExtra("key5", filteredMap.get(_position).get("key5").toString());
		intent.putExtra("scheme5", filteredMap.get(_position).get("scheme5").toString());
		intent.putExtra("cookie5", filteredMap.get(_position).get("cookie5").toString());
		intent.putExtra("origin5", filteredMap.get(_position).get("origin5").toString());
		intent.putExtra("useragent5", filteredMap.get(_position).get("useragent5").toString());
		intent.putExtra("keyks5", filteredMap.get(_position).get("keyks5").toString());
		intent.putExtra("referer5", filteredMap.get(_position).get("referer5").toString());
		
		// "title" carries the "name ar" value and "des" the "name en" value.
		intent.putExtra("title", filteredMap.get(_position).get("name ar").toString());
		intent.putExtra("des", filteredMap.get(_position).get("name en").toString());
		intent.putExtra("t1", filteredMap.get(_position).get("t1").toString());
		intent.putExtra("t2", filteredMap.get(_position).get("t2").toString());
		intent.putExtra("t3", filteredMap.get(_position).get("t3").toString());
		intent.putExtra("t4", filteredMap.get(_position).get("t4").toString());
		intent.putExtra("t5", filteredMap.get(_position).get("t5").toString());
		intent.putExtra("pt", filteredMap.get(_position).get("pt").toString());
		pt = filteredMap.get(_position).get("pt").toString();
		
		
		intent.putExtra("remo1", filteredMap.get(_position).get("remo1").toString());
		intent.putExtra("remo2", filteredMap.get(_position).get("remo2").toString());
		intent.putExtra("remo3", filteredMap.get(_position).get("remo3").toString());
		intent.putExtra("remo4", filteredMap.get(_position).get("remo4").toString());
		intent.putExtra("remo5", filteredMap.get(_position).get("remo5").toString());
		
		// "2" opens WebplayerActivity and "3" opens WebviewerActivity; any other value, such as
		// "1" or an empty string, goes to PlayerActivity.
		if (pt.equals("2")) {
			// Web player
			intent.setClass(getApplicationContext(), WebplayerActivity.class);
			startActivity(intent);
			
		} else if (pt.equals("3")) {
			// Web viewer
			intent.setClass(getApplicationContext(), WebviewerActivity.class);
			startActivity(intent);
			
		} else {
			intent.setClass(getApplicationContext(), PlayerActivity.class);
			intent.putExtra("pt", pt);
			// "dsds" is cleared only on the PlayerActivity path, and committed before that screen
			// starts.
			Sp.edit().putString("dsds", "").commit();
			startActivity(intent);
			
		}
	}

	/**
	 * Binds each channel map to a grid cell, showing its "name ar" text and loading its "logolink"
	 * image.
	 */
	public class Gridview2Adapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> data;
		
		public Gridview2Adapter(ArrayList<HashMap<String, Object>> arr) {
			data = arr;
		}
		
		@Override
		public int getCount() {
			// Count follows the list handed in, so a null list throws here.
			return data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			// The position doubles as the item id.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// A recycled cell is reused as is; only a new one is inflated, without a parent.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.grid, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final CardView cardview1 =  _view.findViewById(R.id.cardview1);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final TextView textview2 = _view.findViewById(R.id.textview2);
			
			// Enable focus for the root layout
			linear1.setFocusable(true);
			linear1.setFocusableInTouchMode(true);
			
			// Set click listener
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Same handler as the grid's item listener, so both paths behave alike.
					_handleServerChannelClick(_position);
				}
			});
			
			// Focus change listener
			linear1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (hasFocus) {
						// Stops the parent from intercepting touch events while this cell holds
						// focus.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						// Posting defers the scroll until after the focus change is processed; the
						// cell then asks for its own drawing rect to be shown, with false allowing
						// a smooth rather than immediate scroll.
						v.post(new Runnable() {
							
							@Override
							public void run() {
								
								android.graphics.Rect rect = new android.graphics.Rect();
								v.getDrawingRect(rect);
								
								v.requestRectangleOnScreen(rect, false);
							}
						});
					}
				}
			});
			
			// Radius in pixels, applied on every bind.
			cardview1.setRadius(18);
			textview2.setText(data.get(_position).get("name ar").toString());
			img = data.get(_position).get("logolink").toString();
			
			// Loads asynchronously; cimg shows while loading and on failure, and loading into a
			// recycled ImageView makes Glide drop the request that view held before.
			Glide.with(_view.getContext())
			.load(img)
			.apply(new RequestOptions()
			.placeholder(R.drawable.cimg) // Optional: placeholder image
			.error(R.drawable.cimg)     // Optional: error image
			.fitCenter())               // Optional: fit center
			.transition(DrawableTransitionOptions.withCrossFade()) // Optional: fade animation
			.into(imageview1);          // Target ImageView
			
			// The typeface is created from the asset on every bind.
			textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/medium.ttf"), Typeface.BOLD);
			cardview1.setCardElevation(0);
			// Cell text color is fixed at near-white.
			textview2.setTextColor(0xFFFAFAFA);
			
			return _view;
		}
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Coordinates are relative to the window, with index 0 as x.
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The range is inclusive: getRandom(2, 5) gives nextInt(4) + 2, so 2 to 5; if _max is
		// below _min the bound is not positive and nextInt throws IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked value is true are collected, each converted to a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the display density; at density 2.0 an input of 8 gives 16.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width in pixels of the current display metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * On focus the back row grows to 1.1 times its size and its label and icon turn white; on
	 * losing focus the scale returns to 1.0 and both turn gray.
	 */
	private void _setupFocusListeners() {
		linear17.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// When focused, scale the back button and change color
					v.setScaleX(1.1f);
					v.setScaleY(1.1f);
					
					// Change text color to white when focused
					textview3.setTextColor(0xFFFFFFFF);
					
					// Change image color to white when focused
					imageview3.setColorFilter(0xFFFFFFFF);
				} else {
					// Reset scale when focus is lost
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
					
					// Reset text color to default when focus is lost
					textview3.setTextColor(Color.parseColor("#BBBBBB"));
					
					// Reset image color to match text color when focus is lost
					imageview3.setColorFilter(Color.parseColor("#BBBBBB"));
				}
			}
		});
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Short toast shown on the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
}
