/*
 * Tests the start screen's choices and the ChalkView image, and shares two static helpers with
 * SettingsActivityTest: assertBackground, which checks which drawable a view's background came
 * from, and drawn, which renders a view into a 64 by 64 bitmap. Started activities are read from
 * Robolectric's queue of started intents.
 */
package com.elsatro.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	static void assertBackground(int expectedDrawable, View v) {
		// Drawables are compared by their ConstantState, so two drawables loaded from the same
		// resource count as equal.
		assertEquals(v.getResources().getDrawable(expectedDrawable).getConstantState(), v.getBackground().getConstantState());
	}

	@Test
	public void startsEitherGameOpensSettingsAndAppliesTheBackgroundOnReturn() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertBackground(R.drawable.chalkboardgreen, activity.findViewById(R.id.startlayout));

		// touching highlights the choice; a release inside starts a one-player game
		View single = activity.findViewById(R.id.singleplayer);
		ImageView chalk = (ImageView) ((ViewGroup) single).getChildAt(0);
		single.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Pressing down tints the choice's chalk image orange in SRC_ATOP mode.
		assertEquals(new PorterDuffColorFilter(Color.argb(255, 255, 128, 0), PorterDuff.Mode.SRC_ATOP), chalk.getColorFilter());
		Touch.tap(single);
		assertGameStarted(activity, 1);

		// a release outside starts nothing; the labels start their own choice
		Touch.tapAndMove(single, 10000);
		// Each earlier check already took its intent off the queue, so null here means this
		// release started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Touch.tap(activity.findViewById(R.id.twoplayerslabel));
		assertGameStarted(activity, 2);
		Touch.tap(activity.findViewById(R.id.mevsandroidlabel));
		assertGameStarted(activity, 1);

		RoboMenu menu = new RoboMenu(activity);
		// The options menu is filled into a RoboMenu, and its settings item is selected directly.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("background", "Black").commit();
		// A cancelled result still makes the screen reapply the stored background.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertBackground(R.drawable.chalkboardblack, activity.findViewById(R.id.startlayout));
	}

	// Lays v out at 64 by 64 pixels and draws it, as its window would.
	static Bitmap drawn(View v) {
		// A view made in code has no size, so it is measured and laid out at exactly 64 by 64
		// before drawing.
		int size = View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY);
		v.measure(size, size);
		v.layout(0, 0, 64, 64);
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChalkImageDrawsWithNoImageAndTakesTheChalkOfANewOne() {
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Drawing a ChalkView that has no image must not fail.
		drawn(new ChalkView(activity));

		ChalkView changed = new ChalkView(activity);
		changed.setImageResource(R.drawable.cross);
		Bitmap cross = drawn(changed);
		changed.setImageResource(R.drawable.circle_new);
		ChalkView circle = new ChalkView(activity);
		circle.setImageResource(R.drawable.circle_new);
		assertTrue(drawn(circle).sameAs(drawn(changed)));
		// Switching back by drawable rather than by resource must reproduce the first cross
		// drawing.
		changed.setImageDrawable(activity.getResources().getDrawable(R.drawable.cross));
		assertTrue(cross.sameAs(drawn(changed)));
	}

	private static void assertGameStarted(Activity activity, int numberOfPlayers) {
		// Takes the next started intent off the queue, so each call checks a different start.
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(numberOfPlayers, game.getIntExtra("number_of_players", 0));
	}
}
