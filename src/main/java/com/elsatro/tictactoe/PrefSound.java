package com.elsatro.tictactoe;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Random;

/**
 * Preference whose stored value is the sound on/off string; toggling it plays or stops a random
 * game sound as feedback.
 */
public class PrefSound extends Preference {

	private static final String TAG = "PrefSound";
	private String mCurrentValue = "";
	/**
	 * True only while onBindView sets the toggle, so the listener it fires does not play a sound.
	 */
	private boolean mOnBind = false;
	private AudioManager mAudioManager;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private int mCurrentSoundId = 0;
	private final int NUMBER_OF_SOUNDS = 7;
	private View mViewOff = null;
	private View mViewOn = null;

	public PrefSound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefSound(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefSound(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		//Initialise audio parts
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mAudioManager =	(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		// Keys 1 to NUMBER_OF_SOUNDS must stay contiguous, since doSound picks a key with
		// nextInt(NUMBER_OF_SOUNDS) + 1.
		mSoundPoolMap.put(1, mSoundPool.load(getContext(), R.raw.android_win, 1));
		mSoundPoolMap.put(2, mSoundPool.load(getContext(), R.raw.android_lose, 1));
		mSoundPoolMap.put(3, mSoundPool.load(getContext(), R.raw.android_draw, 1));
		mSoundPoolMap.put(4, mSoundPool.load(getContext(), R.raw.player_win, 1));
		mSoundPoolMap.put(5, mSoundPool.load(getContext(), R.raw.players_draw, 1));
		mSoundPoolMap.put(6, mSoundPool.load(getContext(), R.raw.sound_o, 1));
		mSoundPoolMap.put(7, mSoundPool.load(getContext(), R.raw.sound_x, 1));
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onBindView(android.view.View)
	 * The toggle button and the pictures shown for when sound is on or off are not properly 
	 * set to that which we want to reflect the current setting.  This is done here. */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// setChecked below fires the listener; this flag keeps doSound silent during that call.
		mOnBind = true;
		ToggleButton toggle = (ToggleButton) view.findViewById(R.id.togglesound);
		toggle.setOnCheckedChangeListener(mOnCheckedChanged);
		mViewOff = view.findViewById(R.id.volumeoff);
		mViewOn = view.findViewById(R.id.volumeon);
		showOnOff();
		// Compared against the literal "Off", so the key_value_sound_off string must equal "Off"
		// for the toggle to match.
		boolean off = "Off".equals(mCurrentValue);
		toggle.setChecked(!off);
		mOnBind = false;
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
			// Falls back to the field's initial "" when nothing is stored, which shows as on.
			mCurrentValue = getPersistedString(mCurrentValue);
		} else {
			String temp = (String) defaultValue;
			persistString(temp);
			mCurrentValue = temp;
		}
	}

	//Play a random sound at the current music stream volume.
	private void doSound(boolean play) {
		// Audio fields are created only in onAttachedToActivity; before that, toggling saves the
		// value but makes no sound.
		boolean ready = mAudioManager != null && mSoundPool != null && mSoundPoolMap != null; 
		if (ready && !mOnBind) {
			if (play) {
				//Pick a random number between 1 and NUMBER_OF_SOUNDS (7)
				int n = new Random().nextInt(NUMBER_OF_SOUNDS) + 1;
				//Now adjust the volume to the music stream volume
				float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Scales the stream volume into SoundPool's 0 to 1 range, e.g. 6 of 15 gives 0.4.
				streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
				// Stops the previous sound first so rapid toggling never overlaps clips; stopping
				// id 0 does nothing.
				mSoundPool.stop(mCurrentSoundId);
				mCurrentSoundId = mSoundPool.play(mSoundPoolMap.get(n), streamVolume, streamVolume, 1, 0, 1f);
			} else {
				//Stop any current sound
				mSoundPool.stop(mCurrentSoundId);
				mCurrentSoundId = 0;
			}
		}
	}
	
	//Method invoked when the ToggleButton is pressed, 
	//which then saves the new preference setting.
	CompoundButton.OnCheckedChangeListener mOnCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.isChecked()) {
				mCurrentValue = buttonView.getContext().getResources().getString(R.string.key_value_sound_on);
			} else {
				mCurrentValue = buttonView.getContext().getResources().getString(R.string.key_value_sound_off);
			}
			// Persisted before showOnOff so the pictures follow the value just saved.
			persistString(mCurrentValue);
			showOnOff();
			doSound(isChecked);
		}
	};
	
	// Show whether sound is on or off
	private void showOnOff() {
		boolean off = "Off".equals(mCurrentValue);
		if (off) {
			if (mViewOff != null) {
				mViewOff.setVisibility(View.VISIBLE);
			}
			if (mViewOn != null) {
				mViewOn.setVisibility(View.GONE);
			}
		} else {
			if (mViewOff != null) {
				mViewOff.setVisibility(View.GONE);
			}
			if (mViewOn != null) {
				mViewOn.setVisibility(View.VISIBLE);
			}
		}
	}
}
