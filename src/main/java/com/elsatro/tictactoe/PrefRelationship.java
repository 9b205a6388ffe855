/*
 * Stores the players' relationship as a string preference, chosen by touching the together or
 * across view. A shared touch listener highlights the touched view's first chalk child during the
 * press. On release it calls myOnClick, which sets the matching key value, persists it and
 * rewrites the relationship label. The label texts come from resources loaded in
 * onAttachedToActivity, so showRelationship needs that to have run.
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

public class PrefRelationship extends Preference
{
	private static final String TAG = "PrefRelationship";

	/**
	 * Holds the key_value_together or key_value_across resource string once set; it is empty until
	 * restored or chosen.
	 */
	private String mCurrentValue = "";

	private String mTogetherLabel = "";
	private String mAcrossLabel = "";
	
	/**
	 * Consuming every event keeps the gesture here until ACTION_UP, which selects the view without
	 * checking where the finger was lifted.
	 */
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	float x = event.getRawX();
	    	float y = event.getRawY();

	    	switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                	  	showFocus((ViewGroup) v, true);
                        break;

                  case MotionEvent.ACTION_MOVE:
                	  	if (OtherUtils.isPointInsideView(x, y, v)) {
                	  		showFocus((ViewGroup) v, true);
                	  	} else {
                	  		showFocus((ViewGroup) v, false);
                	  	}
                        break;

                  case MotionEvent.ACTION_CANCEL:
                	  	showFocus((ViewGroup)v, false);
                        break;

                  case MotionEvent.ACTION_UP:
                	  	showFocus((ViewGroup)v, false);
                	  	myOnClick(v);
                        break;
			} 
			return true;
	    }
	};
	
	
	public PrefRelationship(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefRelationship(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefRelationship(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
	    super.onAttachedToActivity();

	    // Labels need a resource-backed context, so they load on attach.
	    mTogetherLabel = getContext().getResources().getString(R.string.relationship_together);
	    mAcrossLabel = getContext().getResources().getString(R.string.relationship_across);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View together = view.findViewById(R.id.together);
		together.setOnTouchListener(mTouchListener);
		View across = view.findViewById(R.id.across);
		across.setOnTouchListener(mTouchListener);
		
		TextView label = (TextView)view.findViewById(R.id.relationship_label);
		showRelationship(label);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
	    return ta.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	    if (restoreValue) {
	    	// Falls back to the current field, initially empty, which showRelationship displays as
	    	// the together label.
	    	mCurrentValue = getPersistedString(mCurrentValue);
	    } else {
	        final String temp = (String)defaultValue;
	        persistString(temp);
	        mCurrentValue = temp;
	    }
	}
	
	private void myOnClick(View v) {
	    switch(v.getId()) {
			case R.id.together:
				mCurrentValue = v.getContext().getResources().getString(R.string.key_value_together);
				break;
			case R.id.across:
				mCurrentValue = v.getContext().getResources().getString(R.string.key_value_across);
				break;
	    }
	    
	    // Persisted and redrawn on every release, even if the same choice is tapped again.
	    persistString(mCurrentValue);
	    
       // update the display of the relationship
    	TextView label = (TextView)v.getRootView().findViewById(R.id.relationship_label);
    	showRelationship(label);
	}

	private void showFocus(ViewGroup v, boolean hasFocus) {
		ChalkView2 chalk;

		// Requires the touched view's first child to be a ChalkView2.
		chalk = (ChalkView2)v.getChildAt(0);
		chalk.showFocus(hasFocus);
	}
	
	private  void showRelationship(TextView v) {
		String s = mTogetherLabel;
		// Compares against the literal "Across", not the key_value_across resource, so only that
		// exact text picks the across label. Any other value, including empty, shows the together
		// label.
		if ("Across".equals(mCurrentValue)) {
			s = mAcrossLabel;
		}
		v.setText(s);
	}
}
