/*
 * Runs MainActivity under Robolectric and checks the four-digit counter, its persistence across
 * launches, the settings-driven extras (vibration, sounds, volume keys, speech, theme and colour),
 * the menu items and the exit confirmation. Each relaunch reads the digits the last one saved in
 * "savePref", so a test can seed the digits with saveDigits or carry them over from an earlier
 * launch. Preference changes go through the same default SharedPreferences that MainActivity and
 * PrefrencesActivity use. Every media player created during a test is recorded in players, so
 * sound checks can see which resource was played and in what order.
 */
package com.calmemex.counterclickcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Filled by the create listener set in acceptMedia, in creation order, so index 0 is the first
	 * player made in the test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Context context;
	private SharedPreferences settings;

	@Before
	public void acceptMedia() {
		context = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Every data source gets a 100 ms duration and no preparation delay, so players built from
		// raw resources can be prepared and started in the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Starts the activity that the launcher intent resolves to, as the launcher does. */
	private MainActivity launch() throws Exception {
		// The intent comes from the manifest's launcher entry, so the cast below also checks that
		// MainActivity is the launcher activity; setup() then takes it through create, start and
		// resume.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> started = Class.forName(intent.getComponent().getClassName());
		return (MainActivity) Robolectric.buildActivity(started.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Joins thousands, hundreds, tens and units in that order, so the text views holding "0", "0",
	 * "1", "0" give "0010".
	 */
	private static String digits(Activity activity) {
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4}) {
			shown.append(((TextView) activity.findViewById(id)).getText());
		}
		return shown.toString();
	}

	private static void tap(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	/**
	 * commit() writes synchronously, so the next launch is sure to read these digits.
	 */
	private void saveDigits(String thousands, String hundreds, String tens, String units) {
		context.getSharedPreferences("savePref", Context.MODE_PRIVATE).edit().putString("value1", thousands)
				.putString("value2", hundreds).putString("value3", tens).putString("value4", units).commit();
	}

	/**
	 * Sends both halves of a press, so the code under test is exercised whether it reacts on down
	 * or on up.
	 */
	private static void key(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void launcherStartsAtZeroInBundledFontAndRelaunchShowsSavedDigits() throws Exception {
		MainActivity activity = launch();
		assertEquals("0000", digits(activity));
		Typeface font = ((TextView) activity.findViewById(R.id.txt1)).getTypeface();
		assertEquals("fonts/DroidSans-Bold.ttf", shadowOf(font).getFontDescription().getFamilyName());

		tap(activity, R.id.btnstartt, 3);
		// A relaunch still showing 0003 proves each count is saved as it happens, not only on
		// exit.
		assertEquals("0003", digits(launch()));
	}

	@Test
	public void countCarriesAndStopsAt9999() throws Exception {
		// From 0009, one count carries the units into the tens, giving 0010.
		saveDigits("0", "0", "0", "9");
		MainActivity activity = launch();
		tap(activity, R.id.btnstartt, 1);
		assertEquals("0010", digits(activity));

		// From 9998, two counts stop at 9999 instead of wrapping to 0000, and the relaunch shows
		// the capped value was saved.
		saveDigits("9", "9", "9", "8");
		activity = launch();
		tap(activity, R.id.btnstartt, 2);
		assertEquals("9999", digits(activity));
		assertEquals("9999", digits(launch()));
	}

	@Test
	public void resetClearsAndMenuShowsTheTotalBeforeIt() throws Exception {
		MainActivity activity = launch();
		tap(activity, R.id.btnstartt, 5);
		tap(activity, R.id.btnresett, 1);
		assertEquals("0000", digits(activity));

		// After five counts and a reset, this dialog shows the total from before the reset without
		// leading zeros, so "5" and not "0005".
		shadowOf(activity).clickMenuItem(R.id.show_pre);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.pervious_value), shadowOf(dialog).getTitle());
		assertEquals("5", shadowOf(dialog).getMessage());
	}

	@Test
	public void menuResetClears() throws Exception {
		MainActivity activity = launch();
		tap(activity, R.id.btnstartt, 2);
		shadowOf(activity).clickMenuItem(R.id.menu_reset);
		assertEquals("0000", digits(activity));
	}

	@Test
	public void settingsScreenAppliesChoicesToAFreshCounterOnBack() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.setting_pre);
		// The settings item finishes the counter; Robolectric only records the started intent, so
		// the test builds the next activity from it by hand.
		assertTrue(activity.isFinishing());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefrencesActivity.class.getName(), opened.getComponent().getClassName());

		PrefrencesActivity settingsScreen = Robolectric.buildActivity(PrefrencesActivity.class, opened).setup().get();
		// These keys are the ones MainActivity reads, so each must exist in the settings XML.
		for (String key : new String[] {"Theme", "color", "vibration", "click_sound", "volume_key",
				"decreament_button", "speaking_counter"}) {
			assertNotNull(key, settingsScreen.findPreference(key));
		}
		((ListPreference) settingsScreen.findPreference("Theme")).setValue(context.getString(R.string.simple));
		((ListPreference) settingsScreen.findPreference("color")).setValue(context.getString(R.string.red));
		// Back on the settings screen must start a new counter, and the red chosen above shows on
		// the units digit.
		key(settingsScreen, KeyEvent.KEYCODE_BACK);
		assertTrue(settingsScreen.isFinishing());
		Intent back = shadowOf(settingsScreen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		MainActivity fresh = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertNotNull(fresh.findViewById(R.id.rlMainLayout));
		assertEquals(context.getColor(R.color.red), ((TextView) fresh.findViewById(R.id.txt4)).getCurrentTextColor());
	}

	@Test
	public void defaultThemeAndUnknownColour() throws Exception {
		// "purple" matches no known colour, so the digits fall back to dcolr; with no Theme
		// stored, the layout has no rlMainLayout view.
		settings.edit().putString("color", "purple").commit();
		MainActivity activity = launch();
		assertNull(activity.findViewById(R.id.rlMainLayout));
		assertEquals(context.getColor(R.color.dcolr), ((TextView) activity.findViewById(R.id.txt1)).getCurrentTextColor());
	}

	@Test
	public void vibrationSettingVibratesEachCount() throws Exception {
		Vibrator vibrator = context.getSystemService(Vibrator.class);
		tap(launch(), R.id.btnstartt, 1);
		// With vibration unset, a count does not vibrate; once it is set, each count vibrates for
		// 50 ms.
		assertFalse(shadowOf(vibrator).isVibrating());

		settings.edit().putBoolean("vibration", true).commit();
		tap(launch(), R.id.btnstartt, 1);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void clickSoundPlaysOnCountAndReset() throws Exception {
		MainActivity activity = launch();
		tap(activity, R.id.btnstartt, 1);
		assertTrue(players.isEmpty());

		// No relaunch follows this change, so MainActivity must read click_sound at each click
		// rather than only at start.
		settings.edit().putBoolean("click_sound", true).commit();
		tap(activity, R.id.btnstartt, 1);
		tap(activity, R.id.btnresett, 1);
		assertEquals(2, players.size());
		assertEquals(R.raw.sound, players.get(0).getSourceResId());
		assertEquals(R.raw.reset2, players.get(1).getSourceResId());
		// Count and reset each create their own player, with different sounds.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
	}

	@Test
	public void volumeKeysCountOnlyWhenEnabled() throws Exception {
		MainActivity activity = launch();
		// Volume up is ignored while volume_key is off; once it is on, up counts, but down does
		// nothing until decreament_button is also set, giving 0002.
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("0000", digits(activity));

		settings.edit().putBoolean("volume_key", true).commit();
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		key(activity, KeyEvent.KEYCODE_VOLUME_UP);
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("0002", digits(activity));

		settings.edit().putBoolean("decreament_button", true).commit();
		// Three downs from 0002 stop at 0000 instead of going negative.
		for (int i = 0; i < 3; i++) {
			key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals("0000", digits(activity));
		// A player for the click sound is created during these key presses even though click_sound
		// stays unset.
		assertEquals(R.raw.click, players.get(0).getSourceResId());

		// From 1000, one down borrows across three digits and gives 0999.
		saveDigits("1", "0", "0", "0");
		activity = launch();
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("0999", digits(activity));
	}

	/** An engine whose current language is US English, as a device's engine reports one. */
	@Implements(TextToSpeech.class)
	public static class EngineWithLanguage extends ShadowTextToSpeech {
		@Implementation
		protected Locale getLanguage() {
			return Locale.US;
		}
	}

	@Test
	@Config(shadows = EngineWithLanguage.class)
	public void speakCounterSpeaksEachTotal() throws Exception {
		// Marks US English as available on the shadow engine.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		launch();
		TextToSpeech silent = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reports a successful init so that the silent case is checked with the engine ready: with
		// speaking_counter off, nothing is spoken.
		shadowOf(silent).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertNull(shadowOf(silent).getLastSpokenText());

		settings.edit().putBoolean("speaking_counter", true).commit();
		// Each launch makes a new engine, so the last instance is taken again; after two counts it
		// spoke "2", the total without leading zeros.
		tap(launch(), R.id.btnstartt, 2);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("2", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void simpleThemeShowsPressedBackgroundWhileCountIsHeld() throws Exception {
		settings.edit().putString("Theme", context.getString(R.string.simple)).commit();
		MainActivity activity = launch();
		View layout = activity.findViewById(R.id.rlMainLayout);
		View count = activity.findViewById(R.id.btnstartt);
		// Pressing count swaps the layout background to base_pressed, and lifting restores base.
		count.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.base_pressed, shadowOf(layout.getBackground()).getCreatedFromResId());
		count.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.base, shadowOf(layout.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		MainActivity activity = launch();
		// Back opens a confirmation dialog and leaves the activity running.
		key(activity, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the queued dialog dismissal; the negative button keeps the
		// activity, and the positive one finishes it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		key(activity, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetAndCountDownSurviveARelaunch() throws Exception {
		MainActivity activity = launch();
		// A reset is saved at once, so the relaunch shows 0000.
		tap(activity, R.id.btnstartt, 1);
		tap(activity, R.id.btnresett, 1);
		assertEquals("0000", digits(launch()));

		settings.edit().putBoolean("volume_key", true).putBoolean("decreament_button", true).commit();
		activity = launch();
		// Ten counts give 0010, and a volume down then borrows to 0009, which the relaunch shows
		// was saved too.
		tap(activity, R.id.btnstartt, 10);
		key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("0009", digits(activity));
		assertEquals("0009", digits(launch()));
	}
}
