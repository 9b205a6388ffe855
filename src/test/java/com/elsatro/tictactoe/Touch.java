package com.elsatro.tictactoe;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Touches a view as a finger would: down at its centre on screen, then up at the given offset.
 */
class Touch {
	static void tap(View v) {
		tapAndMove(v, 0);
	}

	// Lifts the finger dy pixels below the centre.
	static void tapAndMove(View v, int dy) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		float x = location[0] + v.getWidth() / 2f;
		float y = location[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events share one down time, so the view reads them as a single gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs work the view posts during the touch, such as its click handling, before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}
}
