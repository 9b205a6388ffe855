/*
 * Stores the play level as a string preference and lets the user change it by touching the dunce
 * and smarty views bound in onBindView. A shared touch listener highlights the touched view's
 * chalk children while the finger is down. On release it calls myOnClick, which sets or steps the
 * level, persists it, and redraws the level label and the smarty view's glasses and horns only
 * when the value changed. The three level labels stay empty strings until onAttachedToActivity
 * loads them, so showPlayLevel needs that to have run first.
 */
package com.elsatro.tictactoe;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PrefPlayLevel extends Preference
{
	private static final String TAG = "PrefPlayLevel";

	/**
	 * Holds one of the key_value_dunce, key_value_smarty or key_value_devilbot resource strings.
	 * It starts empty, and a value that matches none of the playLevelIs checks leaves the label
	 * and the glasses and horns unchanged.
	 */
	private String mCurrentValue = "";

	private String mDunceLabel = "";
	private String mSmartyLabel = "";
	private String mDevilLabel = "";
	
	/**
	 * Returning true for every event consumes the whole gesture, so the ACTION_UP arrives here.
	 * ACTION_UP calls myOnClick without a bounds check, so a release selects the view wherever the
	 * finger is lifted.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	float x = event.getRawX();
	    	float y = event.getRawY();

	    	switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                	  	showFocus(v, true);
                        break;

                  case MotionEvent.ACTION_MOVE:
                	  	// Raw screen coordinates are passed to OtherUtils.isPointInsideView, so
                	  	// the highlight follows the finger on and off the view while it is held.
                	  	if (OtherUtils.isPointInsideView(x, y, v)) {
                	  		showFocus(v, true);
                	  	} else {
                	  		showFocus(v, false);
                	  	}
                        break;

                  case MotionEvent.ACTION_CANCEL:
                	  	showFocus(v, false);
                          break;

                 case MotionEvent.ACTION_UP:
                	  	showFocus(v, false);
                	  	myOnClick(v);
                        break;
			} 
			return true;
	    }
	};
	
	
	
	public PrefPlayLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefPlayLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefPlayLevel(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
	    super.onAttachedToActivity();
	    // Labels are read here rather than in a constructor.
	    mDunceLabel = getContext().getResources().getString(R.string.level_dunce);
	    mSmartyLabel = getContext().getResources().getString(R.string.level_smarty);
	    mDevilLabel = getContext().getResources().getString(R.string.level_devilbot);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View dunce = view.findViewById(R.id.dunce);
		dunce.setOnTouchListener(mTouchListener);
		View smarty = view.findViewById(R.id.smarty);
		smarty.setOnTouchListener(mTouchListener);

		TextView labelLevel = (TextView)view.findViewById(R.id.play_level_label);
		showPlayLevel(labelLevel);
		
		showSmarty((ViewGroup)smarty, false);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
	    return ta.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	    if (restoreValue) {
	    	// Falls back to mCurrentValue, which is initially empty.
	    	mCurrentValue = getPersistedString(mCurrentValue);
	    } else {
	        String temp = (String)defaultValue;
	        persistString(temp);
	        mCurrentValue = temp;
	    }
	}
	
	private boolean playLevelIsDunce() {
		return mCurrentValue.equals(getContext().getResources().getString(R.string.key_value_dunce));
	}
	
	private boolean playLevelIsSmarty() {
		return mCurrentValue.equals(getContext().getResources().getString(R.string.key_value_smarty));
	}
	
	private boolean playLevelIsDevilbot() {
		return mCurrentValue.equals(getContext().getResources().getString(R.string.key_value_devilbot));
	}
	
	private void myOnClick(View v) {
	    // The old value is kept so the label and the glasses and horns are redrawn only on a real
	    // change.
	    String save = mCurrentValue;
	    
	    switch(v.getId()) {
			case R.id.dunce:
				mCurrentValue = v.getContext().getResources().getString(R.string.key_value_dunce);
				break;
			// The smarty view steps the level upward: dunce becomes smarty, smarty becomes
			// devilbot, and devilbot stays devilbot, so repeated taps stop at devilbot. A dunce
			// tap always resets the level to dunce.
			case R.id.smarty:
				if (playLevelIsDunce() ) {
					mCurrentValue = v.getContext().getResources().getString(R.string.key_value_smarty);	
				} else if (playLevelIsSmarty()) {
					mCurrentValue = v.getContext().getResources().getString(R.string.key_value_devilbot);
				} else if (playLevelIsDevilbot()) {
					;
				}
				break;
			}
	    
	    // Persisted on every release, even when the value is unchanged.
	    persistString(mCurrentValue);
	    
	    boolean levelHasChanged = !save.equals(mCurrentValue);
	    if (levelHasChanged) {
	    	// update the display of PlayLevel
	    	TextView labelLevel = (TextView)v.getRootView().findViewById(R.id.play_level_label);
	    	View smarty = v.getRootView().findViewById(R.id.smarty);
	    	showPlayLevel(labelLevel);
			showSmarty((ViewGroup)smarty, true);
	    }
	}

	private void showFocus(View v, boolean hasFocus) {
		ChalkView2 chalk;
		ChalkView2 chalk2;

		// Expects the touched view to be a ViewGroup whose first child is a ChalkView2. getChildAt
		// returns null when there is no second child, and the null check below handles that case.
		chalk = (ChalkView2)((ViewGroup)v).getChildAt(0);
		chalk2 = (ChalkView2)((ViewGroup)v).getChildAt(1);

		chalk.showFocus(hasFocus);
		if (chalk2 != null) {
			chalk2.showFocus(hasFocus);
		}
	}
	
	private  void showPlayLevel(TextView vLevel) {
		if (playLevelIsDunce()) {
			vLevel.setText(mDunceLabel);
		} else if (playLevelIsSmarty()) {
			vLevel.setText(mSmartyLabel);
		} else if (playLevelIsDevilbot()) {
			vLevel.setText(mDevilLabel);
		}
	}
	
	private  void showSmarty(ViewGroup group, boolean animate) {
		View smarty_glasses;
		View smarty_horns;
		
		smarty_glasses = group.findViewById(R.id.smarty_glasses);
		smarty_horns = group.findViewById(R.id.smarty_horns);
		
		// Glasses are shown at every level and horns only at devilbot, so dunce and smarty look
		// the same here.
		if (playLevelIsDunce()) {
			smarty_glasses.setVisibility(View.VISIBLE);
			smarty_horns.setVisibility(View.INVISIBLE);
		} else if (playLevelIsSmarty()) {
			smarty_glasses.setVisibility(View.VISIBLE);
			smarty_horns.setVisibility(View.INVISIBLE);
		} else if (playLevelIsDevilbot()) {
			smarty_glasses.setVisibility(View.VISIBLE);
			smarty_horns.setVisibility(View.VISIBLE);
		}
	}
}
