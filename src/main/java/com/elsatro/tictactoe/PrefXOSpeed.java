package com.elsatro.tictactoe;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Preference choosing whether X and O appear quickly or are drawn; the label shows the current
 * choice.
 */
public class PrefXOSpeed extends Preference {

	private static final String TAG = "PrefXOSpeed";
	private String mCurrentValue = "";
	private String mQuickLabel = "";
	private String mDrawLabel = "";

	public PrefXOSpeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefXOSpeed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PrefXOSpeed(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		// Labels are read once on attach; before that showXOSpeed would show an empty string.
		mQuickLabel = getContext().getResources().getString(R.string.xospeed_quick);
		mDrawLabel = getContext().getResources().getString(R.string.xospeed_draw);
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onBindView(android.view.View)
	 * The custom layout pickers widgets are not properly set to that which we want to reflect the current setting.
	 * This is done here. */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	    View quick = view.findViewById(R.id.quick);
	    quick.setOnTouchListener(mTouchListener);  
	    View draw = view.findViewById(R.id.draw);
	    draw.setOnTouchListener(mTouchListener);
		TextView label = (TextView) view.findViewById(R.id.xospeed_label);
		showXOSpeed(label);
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
			mCurrentValue = getPersistedString(mCurrentValue);
		} else {
			String temp = (String) defaultValue;
			persistString(temp);
			mCurrentValue = temp;
		}		
	}

	//Method invoked when one of the speed options is pressed, 
	//which then saves the new preference setting.
	private void myOnClick(ViewGroup v) {
		switch (v.getId()) {
			case R.id.quick:
				mCurrentValue = v.getContext().getResources().getString(R.string.key_value_quick);
				break;
			case R.id.draw:
				mCurrentValue = v.getContext().getResources().getString(R.string.key_value_draw);
				// The draw option's first child must be a ChalkView3, or this cast throws.
				ChalkView3 iv = (ChalkView3) v.getChildAt(0);
				//Replace the picture with the drawing animation and start it
		        iv.setImageDrawable(null);
		        iv.setImageResource(R.drawable.xospeed_draw_anim);
		        AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
		        frameAnimation.start();
				break;
		}
		persistString(mCurrentValue);
		// Label is found from the root view because the touched option is a sibling of it, not its
		// parent.
		TextView label = (TextView) v.getRootView().findViewById(R.id.xospeed_label);
		showXOSpeed(label);
	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x, y;
			x = event.getRawX();
			y = event.getRawY();
			// Relies on key_value_quick and key_value_draw being "Quick" and "Draw"; touches on
			// the selected option are ignored.
			boolean alreadyOn = ("Quick".equals(mCurrentValue) && R.id.quick == v.getId()) ||
								("Draw".equals(mCurrentValue) && R.id.draw == v.getId());
			if (!alreadyOn) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hideOrShow((ViewGroup) v, true);
					
					break;
				case MotionEvent.ACTION_UP:
					hideOrShow((ViewGroup) v, false);
					// Unlike the colour picker, UP selects even when the finger has moved outside
					// the option.
					myOnClick((ViewGroup) v);
					break;
				case MotionEvent.ACTION_MOVE:
					if (OtherUtils.isPointInsideView(x, y, v)) {
						hideOrShow((ViewGroup) v, true);
					} else {
						hideOrShow((ViewGroup) v, false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					hideOrShow((ViewGroup) v, false);
					break;
				}
			}
			return true;
		}
	};

	//Method to show or hide selection of a speed option
	private void hideOrShow(ViewGroup v, boolean hide) {
		//The child view can be either type, so both types need to be handled.
		if (v.getChildAt(0) instanceof ChalkView2) {
			ChalkView2 iv = (ChalkView2) v.getChildAt(0);
			if (hide) {
				iv.setVisibility(View.INVISIBLE);
			} else {
				iv.setVisibility(View.VISIBLE);
			}
		} 
		if (v.getChildAt(0) instanceof ChalkView3) {
			ChalkView3 iv = (ChalkView3) v.getChildAt(0);
			if (hide) {
				iv.setVisibility(View.INVISIBLE);
			} else {
				iv.setVisibility(View.VISIBLE);
			}
		} 
	}
	
	//Show the speed of X'es and O's
	private void showXOSpeed(TextView v) {
		String s = mQuickLabel;
		// Anything other than "Draw", including an empty value, shows the quick label.
		if ("Draw".equals(mCurrentValue)) {
			s = mDrawLabel;
		}
		v.setText(s);
	}

}
