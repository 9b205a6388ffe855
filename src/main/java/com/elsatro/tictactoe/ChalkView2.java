/*
 * Overlays the same chalk texture as ChalkView, but the mask is sized to the drawable's bounds
 * rather than the whole view and is drawn centered in the view. The mask is built lazily in onDraw
 * and cleared on size or image changes, and nothing is drawn over an empty view.
 */
package com.elsatro.tictactoe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChalkView2 extends ImageView {

	private static final String	TAG = "ChalkView2";
	
	private Paint    mPaint;
	private Shader   mChalk;
	private Bitmap   mMask;
	private int      mAlpha;

	public ChalkView2(Context context) {
		super(context);
		init(context);
	}

	public ChalkView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChalkView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mChalk = ChalkView2.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalktexture));
		mPaint.setShader(mChalk);
		mMask = null;
		mAlpha = 255;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the chalk mask lands on top of it.
		super.onDraw(canvas);

		if (null != getDrawable()) {
			// The mask size follows the drawable's bounds, not the view, so it matches the image's
			// drawn size.
			final int w = getDrawable().getBounds().width();
			final int h = getDrawable().getBounds().height();
			if (null == mMask) {
				// TODO: Avoid images that aren't BitmapDrawables??
				Bitmap bm = Bitmap.createScaledBitmap(((BitmapDrawable)getDrawable()).getBitmap(), w, h, false);
				mMask = ChalkView2.convertToAlphaMask(bm);
			}
			mPaint.setAlpha(mAlpha);
			if (null != mMask) {
				// Centers the mask. For example, a 200x200 view with 120x80 bounds draws at (40,
				// 60).
				canvas.drawBitmap(mMask, (getWidth() - w) / 2.0f, (getHeight() - h) / 2.0f, mPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bounds may change with the view size, so the cached mask is rebuilt.
		mMask = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mMask = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mMask = null;
	}
	
	private static Bitmap convertToAlphaMask(Bitmap b) {
		Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(a);
		c.drawBitmap(b, 0.0f, 0.0f, null);
		return a;
	}

	private static Shader createShader(Bitmap bm) {
		return new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	public void showFocus(boolean focus) {
		if (focus) {
			setColorFilter(Color.argb(255, 255, 128, 0));
			// Focused means an orange tint with the chalk at 61 of 255. Unfocused means white with
			// full chalk.
			mAlpha = 61;
		} else {
			setColorFilter(Color.WHITE);
			mAlpha = 255;
		}
	}

}
