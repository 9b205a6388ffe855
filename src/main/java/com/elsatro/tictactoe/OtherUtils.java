package com.elsatro.tictactoe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.view.View;

/**
 * Small helpers shared by the screens, the chalk views and the preferences.
 */
public class OtherUtils {

	/**
	 * rawX and rawY are screen coordinates (MotionEvent.getRawX/getRawY), so they are compared
	 * against the view's place on screen.
	 */
	public static boolean isPointInsideView(float rawX, float rawY, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The right and bottom edges are exclusive: a point at location plus width is outside.
		return rawX >= location[0] && rawX < location[0] + view.getWidth()
				&& rawY >= location[1] && rawY < location[1] + view.getHeight();
	}

	/**
	 * Maps the stored colour values "Blue" and "Pink" to their colour; anything else is white.
	 */
	public static int stringToColour(String colour) {
		int ret = Color.WHITE;
		if ("Blue".equals(colour)) {
			ret = Color.rgb(80, 150, 255);
		} else if ("Pink".equals(colour)) {
			ret = Color.rgb(255, 110, 170);
		}
		return ret;
	}

	// REPEAT tiles the texture, so a small chalk image covers any size.
	public static Shader createShader(Bitmap bm) {
		return new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	public static int dipsToPixels(Activity activity, int dips) {
		// Adding 0.5 before the cast rounds to nearest: 3 dips at density 1.5 give 4.5 + 0.5,
		// which becomes 5, and 10 dips give 15.
		return (int) (dips * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
