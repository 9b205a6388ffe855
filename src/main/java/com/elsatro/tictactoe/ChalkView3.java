package com.elsatro.tictactoe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Chalk image like ChalkView2 whose drawable may also be an AnimationDrawable: the chalk mask is
 * rebuilt from whichever frame is being shown.
 */
public class ChalkView3 extends ImageView {

	private static final String	TAG = "ChalkView3";

	private Paint    mPaint;
	private Bitmap   mMask;
	// the frame mMask was made from
	private Drawable mMaskFrame;

	public ChalkView3(Context context) {
		super(context);
		init(context);
	}

	public ChalkView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChalkView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setShader(OtherUtils.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalktexture)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// getCurrent is the shown frame of an AnimationDrawable, and the drawable itself otherwise.
		Drawable frame = null == getDrawable() ? null : getDrawable().getCurrent();
		// With no drawable, or a frame that is not a bitmap, only the plain image is drawn and no
		// chalk is added.
		if (frame instanceof BitmapDrawable) {
			Rect bounds = frame.getBounds();
			// The mask is rebuilt only when the shown frame is a different object, so an animation
			// rescales once per frame change rather than on every draw.
			if (frame != mMaskFrame) {
				// The frame is scaled to its drawn bounds and only its alpha is kept, so mPaint's
				// chalk shader colours exactly the frame's shape.
				mMask = Bitmap.createScaledBitmap(((BitmapDrawable) frame).getBitmap(), bounds.width(), bounds.height(), false).extractAlpha();
				mMaskFrame = frame;
			}
			// Centred in the view: a 200-wide view with 120-wide bounds draws the mask from x =
			// 40.
			canvas.drawBitmap(mMask, (getWidth() - bounds.width()) / 2.0f, (getHeight() - bounds.height()) / 2.0f, mPaint);
		}
	}
}
