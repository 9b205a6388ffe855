package com.elsatro.tictactoe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * Bitmap drawable with a chalk-textured alpha mask drawn over it; the mask only exists after
 * initChalk.
 */
public class DrawChalk extends BitmapDrawable {
	
	// mask & paint are partners
	private Bitmap mMask;
	private Paint  mPaint;
	/**
	 * Set in initChalk but not read by draw.
	 */
	private Rect   mrcSrcChalk;
	private Rect   mrcDestChalk;
	private int    mX;
	private int    mY;
	
	private static final String TAG = "DrawChalk";
	
	public DrawChalk (Resources res, Bitmap bitmap){
		super(res, bitmap);
		
		mMask = null;
		mPaint = null;
		mrcSrcChalk = new Rect(0,0,0,0);
		mrcDestChalk = new Rect(0,0,0,0);
		// mX keeps its default 0, so without initChalk both offsets are zero.
		mY = 0;
	}
	
	// X and Y are where it is drawn on canvas
	public DrawChalk (Resources res, Bitmap bitmapImage, int X, int Y, int scaledWidth, int scaledHeight, Paint objChalk){
		super(res, bitmapImage);
		
		mMask = null;
		mPaint = null;
		mrcSrcChalk = new Rect(0,0,0,0);
		mrcDestChalk = new Rect(0,0,0,0);
		mY = 0;
		initChalk(X, Y, scaledWidth, scaledHeight, objChalk);
	}
	
	public DrawChalk (Resources res, InputStream bitmap){
		super(res, bitmap);
		
		mMask = null;
		mPaint = null;
		mrcSrcChalk = new Rect(0,0,0,0);
		mrcDestChalk = new Rect(0,0,0,0);
		mY = 0;
	}
	
	public DrawChalk (Resources res, String bitmap){
		super(res, bitmap);
		
		mMask = null;
		mPaint = null;
		mrcSrcChalk = new Rect(0,0,0,0);
		mrcDestChalk = new Rect(0,0,0,0);
		mY = 0;
	}
	
	// currently call after creating
	// X and Y location to draw image
	// scaledWidth/Height to be size of image drawn
	public void initChalk (int X, int Y, int scaledWidth, int scaledHeight, Paint objChalk){
		// Needs a bitmap already decoded; getBitmap must not return null here.
		mrcSrcChalk.set(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
		mrcDestChalk.set(X, Y, X+scaledWidth, Y+scaledHeight);
		
		mX = X;
		mY = Y;
		
		// save paint object
		mPaint = new Paint(objChalk);
		mPaint.setAlpha(255);
		
		// get bitmap - scale & save mask
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(getBitmap(), scaledWidth, scaledHeight, false);
		
		// create a mask from chalk drawing bitmap
	    mMask = DrawChalk.convertToAlphaMask(scaledBitmap);
	}		
	
	private static Bitmap convertToAlphaMask(Bitmap b) {
		Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas c = new Canvas(a);
		c.drawBitmap(b, 0.0f, 0.0f, null);
		return a;
	}
	

	@Override
	public void draw(Canvas canvas){
		
		// The base bitmap is drawn first and the chalk mask goes over it at mX, mY.
		super.draw(canvas);
		
		if (null != mMask) {
			canvas.drawBitmap(mMask, mX, mY, mPaint);
		}
	}
}
