/*
 * Copies an existing frame animation into this one, wrapping each frame's bitmap in a DrawChalk
 * that draws it at the same position and size with the given chalk paint. Each frame keeps its
 * original duration.
 */
package com.elsatro.tictactoe;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class DrawChalkAnim extends AnimationDrawable {

	public DrawChalkAnim(Resources res, AnimationDrawable animationImage, int X, int Y, int scaledWidth, int scaledHeight, Paint objChalk){
		
		init(res, animationImage, X, Y, scaledWidth, scaledHeight, objChalk);
	}
	
	/**
	 * Starts with no frames until init is called.
	 */
	public DrawChalkAnim(){
				
	}
	
	public void init(Resources res, AnimationDrawable animationImage, int X, int Y, int scaledWidth, int scaledHeight, Paint objChalk){
		
		// Frames are appended, so calling init twice repeats the sequence.
		for (int i=0; i<animationImage.getNumberOfFrames(); i++){
			// Each frame must be a BitmapDrawable, or the cast throws ClassCastException.
			BitmapDrawable frame = (BitmapDrawable) animationImage.getFrame(i);
			int duration = animationImage.getDuration(i);
			DrawChalk chalkFrame = new DrawChalk(res, frame.getBitmap(), X, Y, scaledWidth, scaledHeight, objChalk);
			
			this.addFrame(chalkFrame, duration);
		}
	}
}
