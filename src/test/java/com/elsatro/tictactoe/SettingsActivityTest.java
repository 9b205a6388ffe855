/*
 * Drives each preference row of SettingsActivity under Robolectric: a test starts the screen, taps
 * or clicks a row's control, then checks both the stored SharedPreferences value and what the row
 * now shows. Controls are reached by id from the activity, because the rows are part of its
 * window. The sound test gets at PrefSound's private SoundPool by reflection, the colour tests
 * compare colour filters built with OtherUtils.stringToColour, and the chalk test draws pixels
 * with native graphics. One test also builds StartActivity to check that a stored background
 * carries over to it.
 */
package com.elsatro.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

// tall enough for every preference's row to be laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsActivityTest {
	private SettingsActivity mActivity;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void start() {
		mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Runs the work queued on the main looper during setup before any row is looked up.
		ShadowLooper.idleMainLooper();
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void backgroundIsStoredAndUsedByTheStartScreen() {
		start();
		// With nothing stored, the background label shows green.
		assertEquals(mActivity.getString(R.string.bkgnd_green), text(R.id.background_label));
		Touch.tap(view(R.id.blackblackboard));
		assertEquals("Black", prefs().getString("background", null));
		assertEquals(mActivity.getString(R.string.bkgnd_black), text(R.id.background_label));
		Touch.tap(view(R.id.greenblackboard));
		assertEquals("Green", prefs().getString("background", null));
		// Leaves Black stored, so the StartActivity built next must read it.
		Touch.tap(view(R.id.blackblackboard));

		StartActivity startScreen = Robolectric.buildActivity(StartActivity.class).setup().get();
		StartActivityTest.assertBackground(R.drawable.chalkboardblack, startScreen.findViewById(R.id.startlayout));
	}

	@Test
	public void playLevelStepsUpFromSmartyAndBackWithDunce() {
		start();
		assertEquals(mActivity.getString(R.string.level_dunce), text(R.id.play_level_label));
		assertEquals(View.INVISIBLE, view(R.id.smarty_horns).getVisibility());
		// The first tap on smarty stores Smarty; after the third one Devilbot is stored and the
		// horns show.
		Touch.tap(view(R.id.smarty));
		assertEquals("Smarty", prefs().getString("play_level", null));
		assertEquals(mActivity.getString(R.string.level_smarty), text(R.id.play_level_label));
		Touch.tap(view(R.id.smarty));
		Touch.tap(view(R.id.smarty));
		assertEquals("Devilbot", prefs().getString("play_level", null));
		assertEquals(mActivity.getString(R.string.level_devilbot), text(R.id.play_level_label));
		assertEquals(View.VISIBLE, view(R.id.smarty_horns).getVisibility());
		// Dunce stores Dunce and hides the horns again.
		Touch.tap(view(R.id.dunce));
		assertEquals("Dunce", prefs().getString("play_level", null));
		assertEquals(View.INVISIBLE, view(R.id.smarty_horns).getVisibility());
	}

	@Test
	public void namePairsWrapAndTheCustomPairTakesTypedNames() {
		start();
		// Ten clicks from pair 0 step through pairs 1 to 10; the eleventh click at 803 wraps back
		// to 0.
		for (int pair = 1; pair <= 10; pair++) {
			view(R.id.spin).performClick();
			assertEquals(pair, prefs().getInt("player_names", -1));
		}
		assertEquals(mActivity.getString(R.string.name1choice10), text(R.id.name1));
		// a fixed pair can't be edited
		view(R.id.name1).performClick();
		// Pair 10 opens no dialog when its name is clicked.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		view(R.id.spin).performClick();
		// Pair 0 is the one whose names can be typed, as the next steps show.
		assertEquals(0, prefs().getInt("player_names", -1));

		enterName(R.id.name1, "Ann");
		assertEquals("Ann", prefs().getString("player_1_name", null));
		assertEquals("Ann", text(R.id.name1));
		enterName(R.id.name1, "");
		// An empty name shows the default player_name1 string in its place.
		assertEquals(mActivity.getString(R.string.player_name1), text(R.id.name1));
	}

	private void enterName(int nameView, String name) {
		// The click opens the dialog, the name is typed, OK is pressed, and the looper is idled so
		// the result is stored and shown.
		view(nameView).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.playername)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void relationshipIsStoredAndNamed() {
		start();
		assertEquals(mActivity.getString(R.string.relationship_together), text(R.id.relationship_label));
		Touch.tap(view(R.id.across));
		assertEquals("Across", prefs().getString("relationship", null));
		assertEquals(mActivity.getString(R.string.relationship_across), text(R.id.relationship_label));
		Touch.tap(view(R.id.together));
		assertEquals("Together", prefs().getString("relationship", null));
	}

	@Test
	public void soundToggleStoresShowsAndPlaysOnlyWhenTurnedOn() throws Exception {
		start();
		Field field = PrefSound.class.getDeclaredField("mSoundPool");
		field.setAccessible(true);
		// The pool belongs to the preference whose key is "sound".
		ShadowSoundPool sounds = shadowOf((SoundPool) field.get(mActivity.findPreference("sound")));
		int[] raw = { R.raw.android_win, R.raw.android_lose, R.raw.android_draw, R.raw.player_win,
				R.raw.players_draw, R.raw.sound_o, R.raw.sound_x };

		assertEquals(View.VISIBLE, view(R.id.volumeon).getVisibility());
		view(R.id.togglesound).performClick();
		assertEquals("Off", prefs().getString("sound", null));
		assertEquals(View.VISIBLE, view(R.id.volumeoff).getVisibility());
		assertEquals(View.GONE, view(R.id.volumeon).getVisibility());
		// With sound off, none of the seven game sounds is played.
		for (int sound : raw) {
			assertFalse(sounds.wasResourcePlayed(sound));
		}
		view(R.id.togglesound).performClick();
		assertEquals("On", prefs().getString("sound", null));
		assertEquals(View.VISIBLE, view(R.id.volumeon).getVisibility());
		boolean played = false;
		// Turning the sound on plays at least one of the seven.
		for (int sound : raw) {
			played |= sounds.wasResourcePlayed(sound);
		}
		assertTrue(played);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureChangedByResourceTakesTheChalkOfTheNewOne() {
		start();
		ChalkView2 changed = new ChalkView2(mActivity);
		// Drawn once as a cross, then given the circle; it must then draw exactly like a view that
		// only ever had the circle.
		changed.setImageResource(R.drawable.cross);
		StartActivityTest.drawn(changed);
		changed.setImageResource(R.drawable.circle_new);
		ChalkView2 circle = new ChalkView2(mActivity);
		circle.setImageResource(R.drawable.circle_new);
		assertTrue(StartActivityTest.drawn(circle).sameAs(StartActivityTest.drawn(changed)));
	}

	private void assertTint(String colour, int exampleView) {
		// The examples are expected to carry the chosen colour in SRC_IN mode.
		PorterDuffColorFilter tint = new PorterDuffColorFilter(OtherUtils.stringToColour(colour), PorterDuff.Mode.SRC_IN);
		assertEquals(tint, ((ImageView) view(exampleView)).getColorFilter());
	}

	@Test
	public void colourSwatchesStoreThePairAndTintTheExamples() {
		start();
		// xcolour2 sets X to Blue, and O keeps White; ocolour3 then changes only O, to Pink.
		Touch.tap(view(R.id.xcolour2));
		assertEquals("Blue,White", prefs().getString("xandocolours", null));
		assertTint("Blue", R.id.examplecross);
		Touch.tap(view(R.id.ocolour3));
		assertEquals("Blue,Pink", prefs().getString("xandocolours", null));
		assertTint("Pink", R.id.examplecircle);
	}

	@Test
	public void aMalformedColourValueStartsFromWhite() {
		// A value with no comma; after tapping ocolour2, X falls back to White and O becomes Blue.
		prefs().edit().putString("xandocolours", "Blue").commit();
		start();
		Touch.tap(view(R.id.ocolour2));
		assertEquals("White,Blue", prefs().getString("xandocolours", null));
	}

	@Test
	public void drawSpeedIsStoredAndAnimates() {
		start();
		assertEquals(mActivity.getString(R.string.xospeed_quick), text(R.id.xospeed_label));
		Touch.tap(view(R.id.draw));
		assertEquals("Draw", prefs().getString("xospeed", null));
		assertEquals(mActivity.getString(R.string.xospeed_draw), text(R.id.xospeed_label));
		// The draw row's first child holds the animation, which must be running once Draw is
		// chosen.
		ImageView drawing = (ImageView) ((ViewGroup) view(R.id.draw)).getChildAt(0);
		assertTrue(((AnimationDrawable) drawing.getDrawable()).isRunning());
		Touch.tap(view(R.id.quick));
		assertEquals("Quick", prefs().getString("xospeed", null));
	}
}
