/*
 * Stores, as an int preference, which of eleven name pairs the two players use: 0 is the user's
 * own pair, while 1 to 9 and ME_YOU (10) are fixed pairs from string resources. The spin view
 * cycles the index, and the name views open an edit dialog only while pair 0 is chosen. Both paths
 * call setSpinNames to refill the static smSpinName1 and smSpinName2 fields, then showNames to
 * copy them into the TextViews. Custom names live in the default SharedPreferences under
 * player_1_name and player_2_name, separate from the index this preference persists.
 */
package com.elsatro.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class PrefPlayerNames extends Preference
{
	private static final String TAG = "PrefPlayerNames";

	/**
	 * Name pair index, kept in 0..MAX_NAME_PAIRS by spinNames. A value of 0 selects the custom
	 * names and also turns on the name box frames.
	 */
	private int mCurrentValue = 0;

	private Drawable mNameBoxBkgnd1 = null;
	private Drawable mNameBoxBkgnd2 = null;
	private int mBoxPadding = 0;
	
	/**
	 * Equal to ME_YOU, so the cycle in spinNames reaches the ME_YOU pair before wrapping to 0.
	 */
	private final int MAX_NAME_PAIRS = 10;

	public static final int ME_YOU = 10;

	/**
	 * Static, so the names last computed by setSpinNames are shared by every instance and can be
	 * read without one.
	 */
	public static String smSpinName1 = "";
	public static String smSpinName2 = "";

	public PrefPlayerNames(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefPlayerNames(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefPlayerNames(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
	    super.onAttachedToActivity();
	    // getContext() must be an Activity here, because setSpinNames and OtherUtils.dipsToPixels
	    // receive it cast to one.
	    setSpinNames((Activity) getContext(), mCurrentValue);
	    mNameBoxBkgnd1 = getContext().getResources().getDrawable(R.drawable.frame);
	    mNameBoxBkgnd2 = getContext().getResources().getDrawable(R.drawable.frame);
	    // Used as the left and right padding on both name views, whether or not the frame is
	    // drawn.
	    mBoxPadding = OtherUtils.dipsToPixels((Activity) getContext(), 15);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View name1 = view.findViewById(R.id.name1);
		name1.setOnClickListener(mOnClickListener);
		View name2 = view.findViewById(R.id.name2);
		name2.setOnClickListener(mOnClickListener);
		View spin = view.findViewById(R.id.spin);
		spin.setOnClickListener(mOnClickListener);

		showNames((TextView)name1, (TextView)name2);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
	    // A missing default attribute yields pair 0.
	    return ta.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	    if (restoreValue) {
	    	mCurrentValue = getPersistedInt(0);
	    } else {
	        // defaultValue is the Integer returned by onGetDefaultValue. It is persisted so that
	        // later restores find it.
	        persistInt((Integer)defaultValue);
	        mCurrentValue = (Integer)defaultValue;
	    }
	}
	
	// names can only be edited when the custom name pair (0) is selected
	View.OnClickListener mOnClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) {
			boolean editable = mCurrentValue == 0;
			switch(v.getId())
			{
				case R.id.name1:
					if (editable) showNameEntryDialog((Activity)v.getContext(), smSpinName1, 1);
					break;
				case R.id.name2:
					if (editable) showNameEntryDialog((Activity)v.getContext(),smSpinName2, 2);
					break;
				case R.id.spin:
					spinNames((Activity)v.getContext());
					break;
			}
		}
	};

	/**
	 * The dialog is prefilled with the current name fully selected, so typing replaces it. nameNo
	 * 1 or 2 chooses which SharedPreferences key the OK button writes.
	 */
	private void showNameEntryDialog(final Activity activity, String currentName, final int nameNo) 
	{
		AlertDialog dialog;
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dlgPlayerName = inflater.inflate(R.layout.dlgplayername, null);
		final EditText eText = (EditText) dlgPlayerName.findViewById(R.id.playername);
		eText.setText(currentName);
		eText.selectAll();
		
		builder.setTitle(R.string.player_name);
		builder.setView(dlgPlayerName);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			    String newName = eText.getText().toString();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				final SharedPreferences.Editor editor = sp.edit();
				// commit writes synchronously, so setSpinNames below reads the new name. An empty
				// entry is stored, but setSpinNames then falls back to the default resource name.
				if (1 == nameNo) editor.putString("player_1_name", newName);
				if (2 == nameNo) editor.putString("player_2_name", newName);
				editor.commit();
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				setSpinNames(activity, mCurrentValue);
				// Refreshes the shown names by looking the TextViews up in the activity, since the
				// bound view is not kept.
				showNames((TextView) activity.findViewById(R.id.name1), (TextView) activity.findViewById(R.id.name2));
			}			
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
		});

		dialog = builder.create();

		dialog.show();
		// Forces the soft keyboard up for the text field; both buttons toggle it back with
		// HIDE_IMPLICIT_ONLY.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}


	private void spinNames(Activity activity) {
		// Cycles 0, 1, ..., 10 and back to 0: at 10 the increment gives 11, which exceeds
		// MAX_NAME_PAIRS and wraps to 0.
		mCurrentValue += 1;
		if (mCurrentValue > MAX_NAME_PAIRS) {
			mCurrentValue = 0;
		}
		setSpinNames(activity, mCurrentValue);
		TextView name1 = (TextView) activity.findViewById(R.id.name1);
		TextView name2 = (TextView) activity.findViewById(R.id.name2);
		showNames(name1, name2);

		persistInt(mCurrentValue);
	}

	

    /**
     * Builds the names in three layers: default resource names, replaced by any non-empty stored
     * custom name, replaced again by the fixed pair for indexes 1 to 10. Index 0, or any value
     * outside 0..10, keeps the custom or default names. Example: with player_1_name set and
     * namePair 3, smSpinName1 still becomes name1choice3; with namePair 0 it becomes the stored
     * name.
     */
    public static void setSpinNames(Activity activity, int namePair)
    {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        smSpinName1 = activity.getString(R.string.player_name1);
        smSpinName2 = activity.getString(R.string.player_name2);

        String player1Name = sp.getString("player_1_name", "");
        final String player2Name = sp.getString("player_2_name", "");
		if (!player1Name.equals("")) {
			smSpinName1 = player1Name;
		}
		if (!player2Name.equals("")) {
			smSpinName2 = player2Name;
		}


        switch(namePair) {

            case ME_YOU: smSpinName1 = activity.getString(R.string.name1choice10);
						smSpinName2 = activity.getString(R.string.name2choice10);
                        break;

            case 1:     smSpinName1 = activity.getString(R.string.name1choice1);
						smSpinName2 = activity.getString(R.string.name2choice1);
                        break;

            case 2:     smSpinName1 = activity.getString(R.string.name1choice2);
						smSpinName2 = activity.getString(R.string.name2choice2);
                        break;

            case 3:     smSpinName1 = activity.getString(R.string.name1choice3);
						smSpinName2 = activity.getString(R.string.name2choice3);
                        break;

            case 4:     smSpinName1 = activity.getString(R.string.name1choice4);
						smSpinName2 = activity.getString(R.string.name2choice4);
                        break;

            case 5:     smSpinName1 = activity.getString(R.string.name1choice5);
						smSpinName2 = activity.getString(R.string.name2choice5);
                        break;

            case 6:     smSpinName1 = activity.getString(R.string.name1choice6);
						smSpinName2 = activity.getString(R.string.name2choice6);
                        break;

            case 7:     smSpinName1 = activity.getString(R.string.name1choice7);
						smSpinName2 = activity.getString(R.string.name2choice7);
                        break;

            case 8:     smSpinName1 = activity.getString(R.string.name1choice8);
						smSpinName2 = activity.getString(R.string.name2choice8);
                        break;

            case 9:     smSpinName1 = activity.getString(R.string.name1choice9);
						smSpinName2 = activity.getString(R.string.name2choice9);
                        break;
        }

    }	
    
	private void showNames(TextView name1, TextView name2) 
	{
		name1.setText(smSpinName1);
		name2.setText(smSpinName2);
		// Only the custom pair, which the click listener lets the user edit, gets the frame
		// background.
		boolean frameOn = mCurrentValue == 0;

		if (frameOn) {
			name1.setBackgroundDrawable(mNameBoxBkgnd1);
			name2.setBackgroundDrawable(mNameBoxBkgnd2);
			name1.setPadding(mBoxPadding, 0, mBoxPadding, 0);
			name2.setPadding(mBoxPadding, 0, mBoxPadding, 0);
		} else {
			name1.setBackgroundDrawable(null);
			name2.setBackgroundDrawable(null);
			// Padding is the same in both branches, so the text keeps its position when the frame
			// is switched off.
			name1.setPadding(mBoxPadding, 0, mBoxPadding, 0);
			name2.setPadding(mBoxPadding, 0, mBoxPadding, 0);
		}
	}

}
