/*
 * Draws the view's image a second time as a chalk-textured overlay. The drawable's bitmap is
 * scaled to the whole view and reduced to an alpha mask, and drawing that mask with a paint whose
 * shader tiles the chalk texture fills only the image's shape with chalk. The mask is cached in
 * mMask and cleared whenever the size or image changes, so onDraw rebuilds it on the next draw.
 * showFocus sets the tint and the overlay opacity that onDraw applies.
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

public class ChalkView extends ImageView {

	private static final String	TAG = "ChalkView";
	
	private Paint    mPaint;
	private Shader   mChalk;
	private Bitmap   mMask;
	private int      mAlpha;

	public ChalkView(Context context) {
		super(context);
		init(context);
	}

	public ChalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChalkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mPaint = new Paint();
		// The texture is decoded once per view and shared by every redraw through mPaint's shader.
		mChalk = ChalkView.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalktexture));
		mPaint.setShader(mChalk);
		mMask = null;
		mAlpha = 255;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The mask is built lazily because view width and height are only known at draw time; with
		// no drawable it stays unbuilt, and any other must be a BitmapDrawable or the cast throws.
		if (null == mMask && null != getDrawable()) {
			// TODO: Avoid images that aren't BitmapDrawables??
			Bitmap bm = Bitmap.createScaledBitmap(((BitmapDrawable)getDrawable()).getBitmap(), getWidth(), getHeight(), false);
			mMask = ChalkView.convertToAlphaMask(bm);
		}
		super.onDraw(canvas);
		// Alpha is reapplied on every draw, so the latest value chosen by showFocus is the one
		// used.
		mPaint.setAlpha(mAlpha);
		if (null != mMask)
			canvas.drawBitmap(mMask, 0, 0, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mask was scaled to the old width and height, so it is dropped and rebuilt at the new
		// size.
		mMask = null;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image needs a new mask, or the old shape would keep being drawn.
		mMask = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mMask = null;
	}

	private static Bitmap convertToAlphaMask(Bitmap b) {
		// ALPHA_8 keeps only the source's alpha, so its colors are discarded and the shader
		// supplies color wherever the image is opaque.
		Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(a);
		c.drawBitmap(b, 0.0f, 0.0f, null);
		return a;
	}

	private static Shader createShader(Bitmap bm) {
		// REPEAT tiles the texture on both axes, so it covers views larger than the texture.
		return new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}
	
	public void showFocus(boolean focus) {
		if (focus) {
			// Focused means an orange tint with the chalk at 61 of 255, about a quarter opacity,
			// so the tint shows through. Unfocused restores white and full chalk.
			setColorFilter(Color.argb(255, 255, 128, 0));
			mAlpha = 61;
		} else {
			setColorFilter(Color.WHITE);
			mAlpha = 255;
		}
	}
	
}
