/*
 * A four-digit tally counter that counts up from an on-screen button or the volume-up key, and can
 * count down with volume-down. The digit fields units, tens, hundreds and thousands are the shared
 * state: countingNumber, decrementnumber and clearingNumber each change them, redraw the four text
 * views and write every digit to the "savePref" file through savePrevious. onCreate reads those
 * digits back through getSaveValue, so the count survives a restart. Settings such as vibration,
 * click sound and speech are read from the default preferences on each event, so they take effect
 * without restarting. onCreate must run first, because it sets app_prefs and the views that every
 * handler uses.
 */
package com.calmemex.counterclickcount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener {
	final Context context = this;
	SharedPreferences sharedPreferences;
	/**
	 * Each digit stays within 0..9; txt1 shows thousands, txt2 hundreds, txt3 tens and txt4 units.
	 */
	private int thousands = 0;
	private int hundreds = 0;
	private int tens = 0;
	private int units = 0;
	public SharedPreferences preferences;
	public SharedPreferences app_prefs;
	private Vibrator myVib;
	Button button2;
	Button button;
	private Button btnCount;
	private Button btnClear;
	private TextToSpeech tts;
	private MediaPlayer mp;
	/**
	 * Recomputed from the digits when needed; for example, digits 1,2,3,4 (thousands to units)
	 * give 1234.
	 */
	public int totalValues;
	Integer text_color;
	private Boolean click_sound_on;
	private Boolean decrement_btn;
	private Boolean speak_counter;
	private Boolean vibrate_enbdis;
	public Boolean volume_key_enbdis;
	private TextView txt1, txt2, txt3, txt4;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted; every other key falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.are_you_sure_you_want_to_close_)
					.setPositiveButton(R.string.yes, dialogClickListener)
					.setNegativeButton(R.string.no, dialogClickListener).show();

			// Consumed, so only the dialog's "yes" closes the activity.
			return true;
			
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the positive button finishes the activity; "no" just dismisses the dialog and leaves
	 * the count untouched.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				break;

			default:
				break;

			}

		}
	};

	ArrayList<TextView> myAlTv = new ArrayList<TextView>();
	/**
	 * Swaps the layout background while the finger is down. Returning false leaves the event
	 * unconsumed, so the button's click listener still fires.
	 */
	View.OnTouchListener myTouch = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
			findViewById(R.id.rlMainLayout).setBackgroundResource(R.drawable.base_pressed);
			}
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				findViewById(R.id.rlMainLayout).setBackgroundResource(R.drawable.base);
				
			}
			return false;
		}
		
	};


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandle = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Read on every key event, so toggling the setting applies at once; app_prefs is set in
		// onCreate before any key can arrive.
		volume_key_enbdis = app_prefs.getBoolean("volume_key", false);

		// When enabled, volume up counts and volume down decrements
		if (volume_key_enbdis) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume up counts once per release. Its down
				// events are consumed without counting.
				if (action == KeyEvent.ACTION_UP) {

					countingNumber();

				}
				
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Counts down on press rather than release, so key auto-repeat, which sends
				// repeated down events, keeps decrementing while the key is held.
				if (action == KeyEvent.ACTION_DOWN) {
					decrement_btn = app_prefs.getBoolean("decreament_button",
							false);
					// With decrementing turned off, volume-down is still consumed (isHandle stays
					// true), so it does not change the volume.
					if (decrement_btn) {
						decrementnumber();

					}
				}
				
				break;
			default:
				// Other keys, including back, take the default path, which reaches onKeyDown.
				isHandle = super.dispatchKeyEvent(event);
				break;
			}
		} else
			isHandle = super.dispatchKeyEvent(event);

		return isHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		getResources();
    	// The theme is compared with a string resource; any other value, including the "Default"
    	// fallback, picks the second layout.
    	String theme =app_prefs.getString("Theme", "Default");
    	if(theme.equals(getString(R.string.simple)))
    	{
    		setContentView(R.layout.new_main);
    		
    	}
    	else{
     		setContentView(R.layout.new_theme_activity);
    	}
		
		myVib = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);

		txt1 = findViewById(R.id.txt1);
		txt2 = findViewById(R.id.txt2);
		txt3 = findViewById(R.id.txt3);
		txt4 = findViewById(R.id.txt4);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/DroidSans-Bold.ttf");
		txt1.setTypeface(typeFace);
		txt2.setTypeface(typeFace);
		txt3.setTypeface(typeFace);
		txt4.setTypeface(typeFace);

		String per_value_show4 = getSaveValue("value4");
		String per_value_show3 = getSaveValue("value3");
		String per_value_show2 = getSaveValue("value2");
		String per_value_show1 = getSaveValue("value1");
		txt4.setText(per_value_show4);
		txt3.setText(per_value_show3);
		txt2.setText(per_value_show2);
		txt1.setText(per_value_show1);
		// getSaveValue falls back to "0" for a missing key, so on first launch the counter starts
		// at 0000 instead of failing to parse.
		units = Integer.parseInt(per_value_show4);
		tens = Integer.parseInt(per_value_show3);
		hundreds = Integer.parseInt(per_value_show2);
		thousands = Integer.parseInt(per_value_show1);
		
		// The engine starts asynchronously and reports back through onInit.
		tts = new TextToSpeech(this, this);
		Log.d("pref value is",app_prefs.getString(getString(R.string.simple), "Default"));
		btnCount = findViewById(R.id.btnstartt);
		// Press feedback is attached only for the simple theme, whose layout has the base
		// drawables.
		if(app_prefs.getString("Theme", "Default").equals(getString(R.string.simple)))
			btnCount.setOnTouchListener(myTouch);

		btnCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A short 50 ms pulse per count when vibration is enabled.
				vibrate_enbdis = app_prefs.getBoolean("vibration", false);
				if (vibrate_enbdis)
					myVib.vibrate(50);
				
				countingNumber();
				// Speaking after countingNumber makes it announce the new total, not the old one.
				speak_counter = app_prefs.getBoolean("speaking_counter", false);

				if (speak_counter) {

					speakOut();

				}

			}

		});

		btnClear = findViewById(R.id.btnresett);
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reset stores the shown total before clearing, and that is what the "show
				// previous" menu item reads.
				totalValues = (units * 1) + (tens * 10) + (hundreds * 100)
						+ (thousands * 1000);
				// For example, digits 0,0,4,2 are stored as "42", which the "show previous" dialog
				// later displays.
				savePrevious("prevValue", Integer.toString(totalValues));
				clearingNumber();

			}

		});

	}

	@Override
	public void onInit(int status) {
		try {

			if (status == TextToSpeech.SUCCESS) {
				// Checks the engine's current language; a missing or unsupported language only
				// logs an error and leaves the button state unchanged.
				int result = tts.isLanguageAvailable(tts.getLanguage());

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TTS", "Language is not supported");
				} else {
					// When speech is enabled, the restored total is spoken once the engine is
					// ready.
					btnCount.setEnabled(true);
					if (app_prefs.getBoolean("speaking_counter", false))
						speakOut();

				}
			} else {
				Log.e("TTS", "Initilization Failed");

			}
		} catch (Exception e) {
			Log.e("TTS", "Initilization Failed", e);
		}

	}

	@Override
	protected void onDestroy() {
		// Stops speech and frees the engine and the last player before the activity goes away.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			Log.d("Destroyed", "TTS Destroyed");
		}
		if (mp != null) {
			mp.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		LoadPreferences("volumedisableenable", "Disable");
		switch (item.getItemId()) {
		case R.id.show_pre:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pervious_value);

			builder.setMessage(getSaveValue("prevValue"));

			builder.create().show();

			break;
		case R.id.menu_reset:
			clearingNumber();
			break;
		case R.id.setting_pre:
			// Closes the counter before opening the settings screen, so theme and layout are
			// chosen again the next time it is created.
			finish();
			Intent i = new Intent(MainActivity.this, PrefrencesActivity.class);
			startActivity(i);

			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		parsetheme(app_prefs.getString("Theme", "default"));

		// Defaults to the green label; parseColor maps the label to a color resource, and getColor
		// resolves it to a value.
		String color_str = app_prefs.getString("color", getString(R.string.green));
		
		text_color = getResources().getColor(parseColor(color_str));
		

		// Each onStart appends the four views again, and changeColor then applies the color to
		// every entry.
		myAlTv.add(txt1);
		myAlTv.add(txt2);
		myAlTv.add(txt3);
		myAlTv.add(txt4);

		changeColor();

	}

	public void changeColor() {
		for (int i = 0; i < myAlTv.size(); i++) {
			myAlTv.get(i).setTextColor(text_color);
		}

	}

	/**
	 * Writes to the default preferences, not to the "savePref" file used for the digits.
	 */
	private void SavePreferences(String key, String value) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String LoadPreferences(String name, String defaultValue) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getString(name, defaultValue);

	}

	/**
	 * Plays the click sound, advances the digits with carry, redraws the views and persists each
	 * digit.
	 */
	private void countingNumber() {

		click_sound_on = app_prefs.getBoolean("click_sound", false);
		
		if (click_sound_on) {

			// The system click sound is turned off in both branches, so it never plays alongside
			// the custom sound.
			btnCount.setSoundEffectsEnabled(false);

			// The previous player is released before a new one is created, so rapid taps do not
			// pile up players.
			if (mp != null) {
				mp.release();
			}
			
			try {
				mp = MediaPlayer.create(MainActivity.this, R.raw.sound);
				mp.start();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		else {
			btnCount.setSoundEffectsEnabled(false);
		}

		// Stops at 9999, otherwise increments with carry into the next digit
		if ((thousands != 9) || (hundreds != 9) || (tens != 9) || (units != 9)) {
			units++;
		}

		// Carries ripple upward in order; for example, 0199 becomes units 10, then tens 10 with
		// units 0, then hundreds 2 with tens 0, giving 0200.
		if (units > 9) {
			tens++;
			units = 0;
		}
		if (tens > 9) {
			hundreds++;
			tens = 0;
		}
		if (hundreds > 9) {
			thousands++;
			hundreds = 0;
		}

		txt4.setText(Integer.toString(units));
		txt3.setText(Integer.toString(tens));
		txt2.setText(Integer.toString(hundreds));
		txt1.setText(Integer.toString(thousands));

		// Each count is committed at once, so the latest value is on disk if the process is
		// killed.
		savePrevious("value4", Integer.toString(units));
		savePrevious("value3", Integer.toString(tens));
		savePrevious("value2", Integer.toString(hundreds));
		savePrevious("value1", Integer.toString(thousands));

		totalValues = (units * 1) + (tens * 10) + (hundreds * 100)
				+ (thousands * 1000);
		

	}

	/**
	 * Plays the reset sound when click sound is on, then zeroes and persists all four digits.
	 */
	private void clearingNumber() {

		click_sound_on = app_prefs.getBoolean("click_sound", false);
		if (click_sound_on) {
			if (mp != null) {
				mp.release();
			}
			
			try {
				
				btnClear.setSoundEffectsEnabled(false);
				mp = MediaPlayer.create(MainActivity.this, R.raw.reset2);
				mp.start();
				

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		else {
			btnClear.setSoundEffectsEnabled(false);
		}

		thousands = 0;
		hundreds = 0;
		tens = 0;
		units = 0;

		txt1.setText(Integer.toString(thousands));
		txt2.setText(Integer.toString(hundreds));
		txt3.setText(Integer.toString(tens));
		txt4.setText(Integer.toString(units));
		savePrevious("value4", Integer.toString(units));
		savePrevious("value3", Integer.toString(tens));
		savePrevious("value2", Integer.toString(hundreds));
		savePrevious("value1", Integer.toString(thousands));
	}

	/**
	 * Whether the sound plays here depends on the "sound" string setting, which defaults to "on",
	 * not on the click_sound switch used by counting.
	 */
	private void decrementnumber() {
		

		if (LoadPreferences("sound", "on").equals("on")) {
			if (mp != null) {
				mp.release();
			}
			
			try {
				mp = MediaPlayer.create(MainActivity.this, R.raw.click);
				mp.start();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// Stops at 0000, otherwise decrements with borrow from the next digit
		if ((thousands != 0) || (hundreds != 0) || (tens != 0) || (units != 0)) {
			units--;
		}

		// Borrows ripple upward; for example, 1000 becomes units 9, tens 9, hundreds 9 and
		// thousands 0, giving 0999.
		if (units < 0) {
			tens--;
			units = 9;
		}
		if (tens < 0) {
			hundreds--;
			tens = 9;
		}
		if (hundreds < 0) {
			thousands--;
			hundreds = 9;
		}

		txt4.setText(Integer.toString(units % 10));
		txt3.setText(Integer.toString(tens % 10));
		txt2.setText(Integer.toString(hundreds % 10));
		txt1.setText(Integer.toString(thousands % 10));
		savePrevious("value4", Integer.toString(units));
		savePrevious("value3", Integer.toString(tens));
		savePrevious("value2", Integer.toString(hundreds));
		savePrevious("value1", Integer.toString(thousands));
	}

	
	/**
	 * Labels are matched against localized string resources; any unmatched label falls back to
	 * dcolr.
	 */
	private Integer parseColor(String input) {
    	Log.d("Here","I am here");
    	
        if (input.equals(getString(R.string.red))) {
            return R.color.red;
        } else if (input.equals(getString(R.string.green))) {
            return R.color.green;
        } else if (input.equals(getString(R.string.blue))) {
            return R.color.blue;
        } else if (input.equals(getString(R.string.white))) {
            return R.color.white;
        } else if (input.equals(getString(R.string.orange))) {
            return R.color.orange;
        } else {
            return R.color.dcolr;
        }
        
    }
	
	
	public Integer parsetheme(String input) {
		   Log.d("MainActivity", "parseUnits(" + input + ")");
	        if (input.equals("default")) {
	            
	        } else if (input.equals("theme1")) {
	           
	        }
	        
			return null;
	        
	}
	
	
	/**
	 * QUEUE_FLUSH drops any utterance still playing, so fast counting announces only the latest
	 * total.
	 */
	private void speakOut() {

		totalValues = (units * 1) + (tens * 10) + (hundreds * 100)
				+ (thousands * 1000);
		
		tts.speak(Integer.toString(totalValues), TextToSpeech.QUEUE_FLUSH, null);
	

	}

	/**
	 * The private "savePref" file holds value1 to value4 and prevValue; commit writes
	 * synchronously before returning.
	 */
	public void savePrevious(String key, String value) {
		SharedPreferences savePref = getSharedPreferences("savePref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = savePref.edit();
		edit.putString(key, value);
		edit.commit();

	}

	/**
	 * Returns "0" for a missing key, which keeps both the parseInt calls in onCreate and the
	 * previous-value dialog well defined.
	 */
	public String getSaveValue(String key) {

		SharedPreferences savePref = getSharedPreferences("savePref",
				Context.MODE_PRIVATE);
		return savePref.getString(key, "0");

	}

}
