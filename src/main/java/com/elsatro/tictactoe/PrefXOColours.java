/*
 * Lets the player choose one of three colours for X and one of three for O, and stores both as a
 * single comma-separated string. onSetInitialValue loads or persists that string into
 * mCurrentValue. onBindView hooks the six picker views to one touch listener and tints the example
 * cross and circle from the stored pair. A tap finished inside a picker runs myOnClick, which
 * rewrites one half of the pair, persists it and re-tints the examples. Both paths read
 * mCurrentValue through splitCurrentValue.
 */
package com.elsatro.tictactoe;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PrefXOColours extends Preference {

	private static final String TAG = "PrefXOColours";
	/**
	 * Holds "xColour,oColour"; it stays empty until onSetInitialValue runs.
	 */
	private String mCurrentValue = "";

	public PrefXOColours(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefXOColours(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefXOColours(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onBindView(android.view.View)
	 * The custom layout pickers widgets are not properly set to that which we want to reflect the current setting.
	 * This is done here. */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
	    // All six pickers share mTouchListener, and myOnClick tells them apart by view id.
	    View xcolour1 = view.findViewById(R.id.xcolour1);
	    xcolour1.setOnTouchListener(mTouchListener);  
	    View xcolour2 = view.findViewById(R.id.xcolour2);
	    xcolour2.setOnTouchListener(mTouchListener);
	    View xcolour3 = view.findViewById(R.id.xcolour3);
	    xcolour3.setOnTouchListener(mTouchListener);
	    View ocolour1 = view.findViewById(R.id.ocolour1);
	    ocolour1.setOnTouchListener(mTouchListener);  
	    View ocolour2 = view.findViewById(R.id.ocolour2);
	    ocolour2.setOnTouchListener(mTouchListener);
	    View ocolour3 = view.findViewById(R.id.ocolour3);
	    ocolour3.setOnTouchListener(mTouchListener);

		ImageView vCross = (ImageView) view.findViewById(R.id.examplecross);
		ImageView vCircle = (ImageView) view.findViewById(R.id.examplecircle);
		String[] xoColour = splitCurrentValue();
		// Tinting is skipped unless the stored value splits into exactly two parts; an empty
		// string splits into one empty part, so the examples then keep their drawn colours.
		if (xoColour.length == 2) {
			showWithColour(vCross, xoColour[0]);
			showWithColour(vCircle, xoColour[1]);
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
	 * Return default value */
	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		return ta.getString(index);
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
	 * Set initial value. */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The current, still empty, value is the fallback when nothing has been persisted yet.
			mCurrentValue = getPersistedString(mCurrentValue);
		} else {
			String temp = (String) defaultValue;
			persistString(temp);
			mCurrentValue = temp;
		}
	}

	//Method invoked when one of the X or O colours is pressed, 
	//which then saves the new preference setting.
	private void myOnClick(View v) {
		String xColour, oColour;
		xColour = v.getContext().getResources().getString(R.string.key_value_white);
		oColour = v.getContext().getResources().getString(R.string.key_value_white);
		// Both colours start as white and take the stored pair only if it has two parts, so a
		// malformed value is replaced by a valid pair on the next pick.
		String[] xoColour = splitCurrentValue();
		if (xoColour.length == 2) {
			xColour = xoColour[0];
			oColour = xoColour[1];
		}
		// Only the touched side changes: with a stored "A,B", touching ocolour2 gives "A,"
		// followed by the blue value, and X stays A.
		switch (v.getId()) {
		case R.id.xcolour1:
			xColour = v.getContext().getResources().getString(R.string.key_value_white);
			break;
		case R.id.xcolour2:
			xColour= v.getContext().getResources().getString(R.string.key_value_blue);
			break;
		case R.id.xcolour3:
			xColour = v.getContext().getResources().getString(R.string.key_value_pink);
			break;
		case R.id.ocolour1:
			oColour = v.getContext().getResources().getString(R.string.key_value_white);
			break;
		case R.id.ocolour2:
			oColour = v.getContext().getResources().getString(R.string.key_value_blue);
			break;
		case R.id.ocolour3:
			oColour = v.getContext().getResources().getString(R.string.key_value_pink);
			break;
		}
		mCurrentValue = xColour + "," + oColour;
		persistString(mCurrentValue);

		// The example views are looked up through the host Activity rather than the bound view, so
		// the context must be an Activity that is showing them.
		ImageView vCross = (ImageView) ((Activity) getContext()).findViewById(R.id.examplecross);
		ImageView vCircle = (ImageView) ((Activity) getContext()).findViewById(R.id.examplecircle);	
		showWithColour(vCross, xColour);
		showWithColour(vCircle, oColour);
	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x, y;
			x = event.getRawX();
			y = event.getRawY();
			// DOWN highlights the picker, MOVE keeps the highlight only while the finger is inside
			// it, UP selects only if released inside, and CANCEL just clears the highlight.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showFocus((ImageView) v, true);
				break;
			case MotionEvent.ACTION_UP:
				// Raw screen coordinates are passed, matching getRawX and getRawY above.
				if (OtherUtils.isPointInsideView(x, y, v)) {
					myOnClick(v);
				}
				showFocus((ImageView) v, false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (OtherUtils.isPointInsideView(x, y, v)) {
					showFocus((ImageView) v, true);
				} else {
					showFocus((ImageView) v, false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				showFocus((ImageView) v, false);
				break;
			}
			// Returning true consumes every event, so this view goes on receiving the MOVE and UP
			// events of the same gesture.
			return true;
		}
	};

	//Method to show or hide selection of X or O picker
	private void showFocus(ImageView v, boolean hasFocus) {
		if (hasFocus) {
			v.setBackgroundColor(v.getContext().getResources().getColor(R.color.selector_orange));
		} else {
			v.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));
		}
	}

	private void showWithColour(ImageView v, String sColour) {
		// SRC_IN keeps the image's alpha but replaces its colour, so the whole shape is drawn in
		// the chosen colour.
		int colour = OtherUtils.stringToColour(sColour);
		v.setColorFilter(new PorterDuffColorFilter (colour, PorterDuff.Mode.SRC_IN));
	}

	/**
	 * For example, "a , b" gives {"a", "b"}; a value with no comma gives a single item.
	 */
	String[] splitCurrentValue() {
		//Split on commas, removing spaces around them
		return mCurrentValue.split("\\s*,\\s*");
	}
}
