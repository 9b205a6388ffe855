/*
 * Shows a background preference as two image tiles, black and green, plus a label naming the
 * current choice. The labels are loaded when the preference is attached to an activity, and the
 * tiles are wired to one shared touch listener when its view is bound. The tiles act like buttons
 * with an orange highlight. Lifting a finger inside a tile stores that tile's value string through
 * persistString and refreshes the label.
 */
package com.elsatro.tictactoe;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

public class PrefBackground extends Preference {
    private static final String TAG = "PrefBackground";

    /**
     * The stored preference value. setLabel compares it with "Green"; any other value shows the
     * black label.
     */
    private String mCurrentValue = "";
    private String mBlackLabel = "";
    private String mGreenLabel = "";
    private int mTouchSlop = 0;

    public PrefBackground(Context context) {
        super(context);
    }
    public PrefBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PrefBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        mBlackLabel = getContext().getResources().getString(R.string.bkgnd_black);
        mGreenLabel = getContext().getResources().getString(R.string.bkgnd_green);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

    }

    @Override
    protected void onBindView (View view) {
        super.onBindView(view);

        View blackblackboard = view.findViewById(R.id.blackblackboard);
        blackblackboard.setOnTouchListener(mTouchListener);

        View greenblackboard = view.findViewById(R.id.greenblackboard);
        greenblackboard.setOnTouchListener(mTouchListener);

        TextView label = (TextView) view.findViewById(R.id.background_label);
        setLabel(label);
    }

    @Override
    protected Object onGetDefaultValue (TypedArray ta, int index) {
        return (ta.getString(index));
    }

    @Override
    protected void onSetInitialValue (boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            mCurrentValue = getPersistedString(mCurrentValue);
        } else {
            String temp = (String)defaultValue;
            persistString(temp);
            mCurrentValue = temp;
        }
    }

    /**
     * One listener for both tiles. It returns true for every event, so it gets the whole gesture
     * and ACTION_UP reaches it. mX and mY hold the screen position of the first event and are
     * reset to MIN_VALUE on up or cancel.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private int mX = Integer.MIN_VALUE;
        private int mY = Integer.MIN_VALUE;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Screen coordinates, as given by getRawX, are what OtherUtils.isPointInsideView
            // receives below.
            float x = event.getRawX(); // relative to screen
            float y = event.getRawY();

            // start position not yet recorded
            boolean init = Integer.MIN_VALUE == mX && Integer.MIN_VALUE == mY;

            if (init) {
                mX = (int) x;
                mY = (int) y;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showFocus((ImageView) v, true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Counts as a click only if the finger is lifted inside the touched tile;
                    // sliding off first and lifting elsewhere only clears the highlight.
                    if (OtherUtils.isPointInsideView(x, y, v)) {
                        myOnClick(v);
                    }
                    showFocus((ImageView) v, false);
                    mX = Integer.MIN_VALUE;
                    mY = Integer.MIN_VALUE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    showFocus((ImageView) v, false);
                    mX = Integer.MIN_VALUE;
                    mY = Integer.MIN_VALUE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The highlight follows the finger: on while it is over the tile, off once it
                    // leaves.
                    boolean active = OtherUtils.isPointInsideView(x, y, v);
                    if (active) {
                        showFocus((ImageView) v, true);
                    } else {
                        showFocus((ImageView) v, false);
                    }
                    break;
            }
            return (true);
        }
    };


    /**
     * Picks the value string from the tile's id, saves it and relabels. The label is found through
     * the root view because the listener only gets the tile. A view with any other id saves the
     * current value again.
     */
    private void myOnClick (View v) {
        switch (v.getId()) {
            case R.id.blackblackboard:
                mCurrentValue = v.getContext().getResources().getString(R.string.key_value_black);
                break;
            case R.id.greenblackboard:
                mCurrentValue = v.getContext().getResources().getString(R.string.key_value_green);
                break;
        }

        persistString(mCurrentValue);

        TextView label = (TextView) v.getRootView().findViewById(R.id.background_label);
        setLabel(label);
    }

    private void showFocus(ImageView v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundColor(v.getContext().getResources().getColor(R.color.selector_orange));
        } else {
            v.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Any value other than "Green", including an empty one, shows the black label.
     */
    private void setLabel (TextView v){
        String s = mBlackLabel;
        if ("Green".equals(mCurrentValue)) {
            s = mGreenLabel;
        }
        v.setText(s);
    }
}
