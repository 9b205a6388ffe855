/*
 * Shows the start screen with two choices, one player or two players, each drawn as a group of
 * chalk views with a separate label that forwards its touches to the group. A shared touch
 * listener highlights the group while it is pressed and, on release inside the touched view,
 * starts PlayActivity with the number of players as an extra. The overflow menu opens
 * SettingsActivity for a result, and when it returns the background is read again from the
 * "background" preference, so a changed setting shows without recreating the activity.
 */
package com.elsatro.tictactoe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class StartActivity extends SherlockActivity {
	private static String TAG = "StartActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		// Must come after setContentView, because setBackgroundPref looks up startlayout in the
		// inflated layout.
		setBackgroundPref();

	    View vSinglePlayer = findViewById(R.id.singleplayer);
	    View vTwoPlayer = findViewById(R.id.twoplayer);
	    vSinglePlayer.setOnTouchListener(mTouchListener);  
	    vTwoPlayer.setOnTouchListener(mTouchListener);
	    // The labels get the same listener, which redirects them to their group, so touching a
	    // label acts like touching the group.
	    findViewById(R.id.mevsandroidlabel).setOnTouchListener(mTouchListener);  
	    findViewById(R.id.twoplayerslabel).setOnTouchListener(mTouchListener);  

		// Keyboard or trackball focus uses the same highlight as a touch.
		vSinglePlayer.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		    @Override 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	showFocus((ViewGroup) v, hasFocus);
		    }
		});

		vTwoPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		    @Override 
		    public void onFocusChange(View v, boolean hasFocus) {
		    	showFocus((ViewGroup) v, hasFocus);
		    }
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * After the settings activity (called via an intent) completes, this method is run. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, including a cancelled settings screen, so the
		// background always follows the stored preference.
		setBackgroundPref();
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 * This method creates the options (overflow) menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 * This method handles when an option is selected from the options (overflow) menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
	    switch (item.getItemId()) {
	    case R.id.menu_settings:
	        Intent intentPreferences = new Intent().setClass(this,  SettingsActivity.class);
	        startActivityForResult(intentPreferences, 0);
	        b = true;
	        break;
	    default:
	    	b = super.onOptionsItemSelected(item);
	   }
	   return b;
	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x, y;
			// vAction is the group that is highlighted and whose id picks the mode; v stays the
			// touched view and is used for the inside test.
			View vAction = v;
			x = event.getRawX();
			y = event.getRawY();
			if (R.id.mevsandroidlabel == vAction.getId()) {
				vAction = findViewById(R.id.singleplayer);
			}
			if (R.id.twoplayerslabel == vAction.getId()) {
				vAction = findViewById(R.id.twoplayer);
			}	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showFocus((ViewGroup) vAction, true);
				// Stops parent containers from intercepting the rest of the gesture, such as for
				// scrolling, so this listener keeps getting MOVE and UP.
				vAction.getParent().requestDisallowInterceptTouchEvent(true); 
				break;
			case MotionEvent.ACTION_UP:
				if (OtherUtils.isPointInsideView(x, y, v)) {
					// myOnClick ignores any id other than the two groups.
					myOnClick(vAction.getId());
				}
				showFocus((ViewGroup) vAction, false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (OtherUtils.isPointInsideView(x, y, v)) {
					showFocus((ViewGroup) vAction, true);
				} else {
					showFocus((ViewGroup) vAction, false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				showFocus((ViewGroup) vAction, false);
				vAction.getParent().requestDisallowInterceptTouchEvent(false); 
				break;
			}
			return true;
		}
	};

	private void myOnClick(int id) {
		switch (id) {
		case R.id.singleplayer:
			startGame(1);
			break;
		case R.id.twoplayer:
			startGame(2);
			break;
		}
	}

	//Set the internal background image to that chosen in the Settings
	private void setBackgroundPref() {
		View v = findViewById(R.id.startlayout);
		if (v != null) {
			//Apply the background
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// A missing preference counts as "Green"; any other stored value shows the black
			// board.
			String background = sharedPrefs.getString("background", "Green");
			if ("Green".equals(background)) {
				v.setBackgroundResource(R.drawable.chalkboardgreen);
			} else {
				v.setBackgroundResource(R.drawable.chalkboardblack);
			}
		}
	}

	private void startGame(int numberOfPlayers) {
		Intent intent = new Intent(this, PlayActivity.class);
		// The "number_of_players" extra carries 1 for the single-player group and 2 for the
		// two-player group.
		intent.putExtra("number_of_players", numberOfPlayers);
    	startActivity(intent);			
	}

	private void showFocus(ViewGroup vGroup, boolean hasFocus) {
		for (int i = 0; i < vGroup.getChildCount(); i++) {
			// Each child of the group must be a ChalkView, or this cast throws ClassCastException.
			ChalkView v = (ChalkView) vGroup.getChildAt(i);				
			v.showFocus(hasFocus);
		}
	}
}
