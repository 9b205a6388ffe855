package com.elsatro.tictactoe;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.HashMap;
import java.util.Random;

/**
 * Game screen: one player against the phone, or two players taking turns, on the board GameView
 * draws. GameView calls updateScore and androidMove after every draw with no mark animating, so
 * the game moves on from there.
 */
public class PlayActivity extends SherlockActivity {
	private static final String TAG = "PlayActivity";

	private static final int FRAME_DELAY = 80;

	/**
	 * The cells of each line, in the order of the win codes: 1-3 the rows top to bottom, 4-6 the
	 * columns left to right, 7 the diagonal 6-4-2, 8 the diagonal 0-4-8.
	 */
	private static final int[][] LINES = { {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7},
			{2, 5, 8}, {6, 4, 2}, {0, 4, 8} };

	/**
	 * Win code of the line the last checkGameFinished found, 0 for none.
	 */
	private static int smWin = 0;

	private GameView mGameView;
	private int mNumberOfPlayers;
	private String mPlayLevel;
	private boolean mAnimateMarks;
	private boolean mSoundOn;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
	private int mScore1 = 0;
	private int mScore2 = 0;
	// true from the draw that finds the game ended until the next game starts, so it counts once
	private boolean mGameOver = false;
	private Random mRandom = new Random();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		mNumberOfPlayers = getIntent().getIntExtra("number_of_players", 1);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String background = sharedPrefs.getString("background", "Green");
		findViewById(R.id.playlayout).setBackgroundResource("Green".equals(background) ? R.drawable.chalkboardgreen : R.drawable.chalkboardblack);
		mPlayLevel = sharedPrefs.getString("play_level", getString(R.string.key_value_dunce));
		mAnimateMarks = "Draw".equals(sharedPrefs.getString("xospeed", "Quick"));
		mSoundOn = !"Off".equals(sharedPrefs.getString("sound", "On"));

		// A one-player game is always "me" against the phone, whatever pair is chosen.
		int namePair = 1 == mNumberOfPlayers ? PrefPlayerNames.ME_YOU : sharedPrefs.getInt("player_names", 0);
		PrefPlayerNames.setSpinNames(this, namePair);
		((TextView) findViewById(R.id.name1)).setText(PrefPlayerNames.smSpinName1);
		((TextView) findViewById(R.id.name2)).setText(PrefPlayerNames.smSpinName2);
		// Only a two-player game turns player 2's side round; a one-player game ignores Across.
		if (2 == mNumberOfPlayers && "Across".equals(sharedPrefs.getString("relationship", "Together"))) {
			findViewById(R.id.player2).setRotation(180);
		}
		showScores();

		if (mSoundOn) {
			// The pool exists only when sound is on. playSound checks mSoundOn first, so a null
			// pool is never used.
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			int[] sounds = { R.raw.android_win, R.raw.android_lose, R.raw.android_draw, R.raw.player_win,
					R.raw.players_draw, R.raw.sound_o, R.raw.sound_x };
			for (int sound : sounds) {
				// Keyed by resource id, because playSound is given resource ids and the pool plays
				// by its own load ids.
				mSoundPoolMap.put(sound, mSoundPool.load(this, sound, 1));
			}
		}

		mGameView = (GameView) findViewById(R.id.board);
		mGameView.setOnTouchListener(mTouchListener);
		newGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool is null when sound was off at creation.
		if (mSoundPool != null) {
			mSoundPool.release();
		}
	}

	public static int getPlayer1Mark() {
		return GameView.GRID_X;
	}

	public static int getPlayer2Mark() {
		return GameView.GRID_O;
	}

	public static int getFrameDelay() {
		return FRAME_DELAY;
	}

	public static int getWin() {
		return smWin;
	}

	/**
	 * Returns the mark that fills a line, else GRID_EMPTY, and keeps that line's code for getWin.
	 */
	public static int checkGameFinished(int[] grid) {
		// Reset first, so a board with no line leaves getWin at 0.
		smWin = 0;
		for (int i = 0; i < LINES.length; i++) {
			int mark = grid[LINES[i][0]];
			if (GameView.GRID_EMPTY != mark && mark == grid[LINES[i][1]] && mark == grid[LINES[i][2]]) {
				// Codes are 1-based so that 0 can mean no line. The first match in LINES order
				// wins, so the middle row 3-4-5 gives 2.
				smWin = i + 1;
				return mark;
			}
		}
		return GameView.GRID_EMPTY;
	}

	/**
	 * Adds the point, shows the scores and plays the ending sound, once, when a game has just
	 * ended with a line or a full board.
	 */
	public void updateScore() {
		int[] grid = mGameView.getGridCopy();
		int winner = checkGameFinished(grid);
		// mGameOver stops the same ended board from scoring again on later draws. Nine marks with
		// no line is a draw.
		if (!mGameOver && (GameView.GRID_EMPTY != winner || 9 == countMarks(grid))) {
			mGameOver = true;
			int sound;
			// In a one-player game the phone is player 2, so the player's win plays android_lose.
			if (winner == getPlayer1Mark()) {
				mScore1++;
				sound = 1 == mNumberOfPlayers ? R.raw.android_lose : R.raw.player_win;
			} else if (winner == getPlayer2Mark()) {
				mScore2++;
				sound = 1 == mNumberOfPlayers ? R.raw.android_win : R.raw.player_win;
			} else {
				sound = 1 == mNumberOfPlayers ? R.raw.android_draw : R.raw.players_draw;
			}
			showScores();
			playSound(sound);
		}
	}

	/**
	 * In a one-player game the phone, player 2, answers when it is its turn and the game is on.
	 */
	public void androidMove() {
		int[] grid = mGameView.getGridCopy();
		// The phone moves only when the mark count says O is next. Since this runs after every
		// draw, that check keeps it from answering twice.
		if (1 == mNumberOfPlayers && !mGameOver && getPlayer2Mark() == nextMark(grid)) {
			placeMark(chooseAndroidPos(grid));
		}
	}

	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release counts, and never while a mark is animating. Returning true for
			// every event keeps the gesture coming to this listener, so ACTION_UP arrives.
			if (MotionEvent.ACTION_UP == event.getAction() && !mGameView.inAnimation()) {
				if (mGameOver) {
					newGame();
				} else if (2 == mNumberOfPlayers || getPlayer1Mark() == nextMark(mGameView.getGridCopy())) {
					placeMark(mGameView.touchToGridPos((int) event.getX(), (int) event.getY()));
				}
			}
			return true;
		}
	};

	private void newGame() {
		// a new int[] holds only GRID_EMPTY (0)
		mGameView.initGrid(new int[9], mAnimateMarks);
		mGameOver = false;
		mGameView.invalidate();
	}

	// The mark to move: X moves first in every game.
	private static int nextMark(int[] grid) {
		// X moves when the count is even: 0 or 2 marks give X, 1 or 3 give O.
		return 0 == countMarks(grid) % 2 ? getPlayer1Mark() : getPlayer2Mark();
	}

	private static int countMarks(int[] grid) {
		int count = 0;
		for (int cell : grid) {
			if (GameView.GRID_EMPTY != cell) {
				count++;
			}
		}
		return count;
	}

	private void placeMark(int pos) {
		int mark = nextMark(mGameView.getGridCopy());
		// The sound plays only when takePos reports the mark as placed.
		if (mGameView.takePos(pos, mark)) {
			playSound(getPlayer1Mark() == mark ? R.raw.sound_x : R.raw.sound_o);
		}
	}

	/**
	 * Dunce takes a random free cell; Smarty completes its own line, else blocks the player's,
	 * else plays at random; Devilbot searches every remaining move and never loses.
	 */
	private int chooseAndroidPos(int[] grid) {
		int pos = -1;
		if (getString(R.string.key_value_devilbot).equals(mPlayLevel)) {
			// This starts below searchScore's lowest value, -1, so the first free cell is always
			// taken. Only a strictly higher score replaces it, so ties keep the lowest cell.
			int best = -2;
			for (int i = 0; i < grid.length; i++) {
				if (GameView.GRID_EMPTY == grid[i]) {
					// The move is tried in place and undone, so the next cell and the random
					// fallback see the grid unchanged.
					grid[i] = getPlayer2Mark();
					int score = searchScore(grid, getPlayer1Mark());
					grid[i] = GameView.GRID_EMPTY;
					if (score > best) {
						best = score;
						pos = i;
					}
				}
			}
		} else if (getString(R.string.key_value_smarty).equals(mPlayLevel)) {
			// The phone's own winning cell comes first, then the cell that blocks the player's
			// line.
			pos = findLineEnd(grid, getPlayer2Mark());
			if (-1 == pos) {
				pos = findLineEnd(grid, getPlayer1Mark());
			}
		}
		if (-1 == pos) {
			// the n-th free cell, n at random
			int free = mRandom.nextInt(grid.length - countMarks(grid));
			for (int i = 0; i < grid.length && -1 == pos; i++) {
				if (GameView.GRID_EMPTY == grid[i] && 0 == free--) {
					pos = i;
				}
			}
		}
		return pos;
	}

	// The free cell that completes a line of mark, or -1.
	private static int findLineEnd(int[] grid, int mark) {
		for (int i = 0; i < grid.length; i++) {
			if (GameView.GRID_EMPTY == grid[i]) {
				// Each trial rewrites smWin. updateScore sets it again from the real board.
				grid[i] = mark;
				int winner = checkGameFinished(grid);
				grid[i] = GameView.GRID_EMPTY;
				if (winner == mark) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Full search: 1 when the phone (player 2) wins with best play from here, -1 when it loses, 0
	 * for a draw; toMove is the mark to play next.
	 */
	private static int searchScore(int[] grid, int toMove) {
		// A line ends the search. A full board with no line skips the loop and scores 0 as a draw.
		int winner = checkGameFinished(grid);
		if (GameView.GRID_EMPTY != winner) {
			return winner == getPlayer2Mark() ? 1 : -1;
		}
		int best = 0;
		boolean moved = false;
		for (int i = 0; i < grid.length; i++) {
			if (GameView.GRID_EMPTY == grid[i]) {
				grid[i] = toMove;
				// The next level down is the other mark's turn.
				int score = searchScore(grid, toMove == getPlayer1Mark() ? getPlayer2Mark() : getPlayer1Mark());
				grid[i] = GameView.GRID_EMPTY;
				// The first move sets best. After that the phone keeps the highest score and the
				// player the lowest.
				if (!moved || (toMove == getPlayer2Mark() ? score > best : score < best)) {
					best = score;
				}
				moved = true;
			}
		}
		return best;
	}

	private void showScores() {
		((TextView) findViewById(R.id.score1)).setText(String.valueOf(mScore1));
		((TextView) findViewById(R.id.score2)).setText(String.valueOf(mScore2));
	}

	private void playSound(int sound) {
		if (mSoundOn) {
			mSoundPool.play(mSoundPoolMap.get(sound), 1f, 1f, 1, 0, 1f);
		}
	}
}
