/*
 * Drives PlayActivity under Robolectric through its real board view: each test writes preferences
 * first, because onCreate reads them only once, then starts the activity with a player count.
 * Cells are tapped by turning a position into pixel coordinates, and a frame is drawn after every
 * tap because the phone's reply and the score appear only once the board has been drawn. Sounds
 * are checked through Robolectric's ShadowSoundPool, which is reached by reflection. Some tests
 * set a position directly with initGrid and call androidMove or checkGameFinished to test the
 * phone's levels and the win codes without tapping.
 */
package com.elsatro.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {
	/**
	 * The board's mark values, so the expected grids read as the board stores them; 0 in those
	 * grids is GRID_EMPTY.
	 */
	private static final int X = GameView.GRID_X;
	private static final int O = GameView.GRID_O;

	private PlayActivity mActivity;
	private GameView mBoard;
	/**
	 * One bitmap the size of the board, reused for every frame so that a test can read the last
	 * drawn pixels.
	 */
	private Bitmap mFrame;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// Starts the game as StartActivity's intent does, and draws its first frame.
	private void start(int numberOfPlayers) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("number_of_players", numberOfPlayers);
		// setup() runs onCreate and the later lifecycle steps, so the preferences are read, the
		// board is laid out and newGame has cleared it before the view is looked up.
		mActivity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		mBoard = (GameView) mActivity.findViewById(R.id.board);
		// The board has a size only after setup's layout, so the bitmap must be made here.
		mFrame = Bitmap.createBitmap(mBoard.getWidth(), mBoard.getHeight(), Bitmap.Config.ARGB_8888);
		frame();
	}

	// One frame of the board, as Android draws it after an invalidate.
	private void frame() {
		mBoard.draw(new Canvas(mFrame));
	}

	// The board is the view's largest centred square (it is taller than wide here).
	private void tap(int pos) {
		int cell = mBoard.getWidth() / 3;
		// Example on a 480 by 800 board: cell is 160, and pos 5 gives x = 2 * 160 + 80 = 400 and y
		// = 160 + 160 + 80 = 400.
		int x = (pos % 3) * cell + cell / 2;
		int y = (mBoard.getHeight() - mBoard.getWidth()) / 2 + (pos / 3) * cell + cell / 2;
		// PlayActivity acts only on ACTION_UP; the DOWN comes first, as it does in a real touch.
		mBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private static int count(int[] grid, int mark) {
		int n = 0;
		for (int cell : grid) {
			n += cell == mark ? 1 : 0;
		}
		return n;
	}

	private ShadowSoundPool sounds() throws Exception {
		Field field = PlayActivity.class.getDeclaredField("mSoundPool");
		// mSoundPool is private; it exists here because the sound preference defaults to "On".
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(mActivity));
	}

	@Test
	public void onePlayerThePhoneAnswersEveryMove() throws Exception {
		// Across is set to show that it is ignored in a one-player game, where player 2 must stay
		// upright.
		prefs().edit().putString("relationship", "Across").commit();
		start(1);
		assertEquals("Me", text(R.id.name1));
		assertEquals("You", text(R.id.name2));
		assertEquals(0f, mActivity.findViewById(R.id.player2).getRotation(), 0f);

		tap(4);
		int[] grid = mBoard.getGridCopy();
		assertEquals(X, grid[4]);
		// Exactly one O after a single tap and frame means that the phone answered on that draw.
		assertEquals(1, count(grid, O));
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_x));
		assertTrue(sounds().wasResourcePlayed(R.raw.sound_o));

		// the phone's reply was drawn; tapping its cell changes nothing
		for (int pos = 0; pos < 9; pos++) {
			if (grid[pos] == O) {
				tap(pos);
			}
		}
		// After the phone's reply it is X's turn, so tapping an O cell asks to put X on a taken
		// cell, and the grid must stay as it was.
		assertArrayEquals(grid, mBoard.getGridCopy());

		// play on into free cells until the game ends, then a tap starts a new one
		while (PlayActivity.checkGameFinished(grid) == GameView.GRID_EMPTY && count(grid, GameView.GRID_EMPTY) > 0) {
			int pos = 0;
			while (grid[pos] != GameView.GRID_EMPTY) {
				pos++;
			}
			tap(pos);
			grid = mBoard.getGridCopy();
		}
		// the phone's last mark is drawn, as Android does after takePos invalidates the board
		frame();
		int winner = PlayActivity.checkGameFinished(grid);
		// The default level plays at random, so any outcome may happen; each score and sound is
		// checked against the winner that actually came out.
		assertEquals(winner == X ? "1" : "0", text(R.id.score1));
		assertEquals(winner == O ? "1" : "0", text(R.id.score2));
		assertTrue(sounds().wasResourcePlayed(winner == X ? R.raw.android_lose : winner == O ? R.raw.android_win : R.raw.android_draw));
		// Once the game is over, any tap starts a new game instead of placing a mark.
		tap(0);
		assertEquals(9, count(mBoard.getGridCopy(), GameView.GRID_EMPTY));
	}

	@Test
	public void twoPlayersTakeTurnsWinDrawAndFaceEachOther() throws Exception {
		// Blue for X makes the win line's colour checkable; pair 1 gives the names checked below.
		prefs().edit().putString("xandocolours", "Blue,White").putInt("player_names", 1)
				.putString("relationship", "Across").commit();
		start(2);
		assertEquals("Cat", text(R.id.name1));
		assertEquals("Dog", text(R.id.name2));
		assertEquals(180f, mActivity.findViewById(R.id.player2).getRotation(), 0f);

		// X takes 0, 1 and 2 and O takes 3 and 4, so X completes the top row, which is win code 1.
		for (int pos : new int[] { 0, 3, 1, 4, 2 }) {
			tap(pos);
		}
		assertArrayEquals(new int[] { X, X, X, O, O, 0, 0, 0, 0 }, mBoard.getGridCopy());
		assertEquals(1, PlayActivity.getWin());
		// the win line crosses the top row's left edge in X's colour (Blue)
		int y = (mBoard.getHeight() - mBoard.getWidth()) / 2 + mBoard.getWidth() / 6;
		// OR-ing with Color.BLACK sets alpha to full, so a partly transparent chalk pixel is
		// compared by its colour alone.
		assertEquals(OtherUtils.stringToColour("Blue"), mFrame.getPixel(1, y) | Color.BLACK);
		// the score counts once, however often the ended game is drawn
		frame();
		assertEquals("1", text(R.id.score1));
		assertEquals("0", text(R.id.score2));
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.player_win).size());

		// The tap lands on a free cell, but since the game is over it clears the board instead.
		tap(8);
		assertEquals(9, count(mBoard.getGridCopy(), GameView.GRID_EMPTY));
		// This leaves X O X / X O O / O X X, a full board with no line, which is the same grid
		// that winCodesNameTheLine checks.
		for (int pos : new int[] { 0, 1, 2, 4, 3, 5, 7, 6, 8 }) {
			tap(pos);
		}
		assertEquals(GameView.GRID_EMPTY, PlayActivity.checkGameFinished(mBoard.getGridCopy()));
		assertEquals("1", text(R.id.score1));
		assertEquals("0", text(R.id.score2));
		assertTrue(sounds().wasResourcePlayed(R.raw.players_draw));
		tap(4);
		assertEquals(9, count(mBoard.getGridCopy(), GameView.GRID_EMPTY));
	}

	@Test
	public void drawnMarksAppearFrameByFrameAndThePhoneStillAnswers() {
		prefs().edit().putString("xospeed", "Draw").commit();
		start(1);
		tap(4);
		// With marks drawn, the X is still animating and the phone has not yet answered.
		assertTrue(mBoard.inAnimation());
		assertEquals(0, count(mBoard.getGridCopy(), O));
		// Draws frames until the O is in place and no longer animating, failing after ten frames.
		for (int frames = 0; count(mBoard.getGridCopy(), O) == 0 || mBoard.inAnimation(); frames++) {
			assertTrue(frames < 10);
			frame();
		}
		assertEquals(1, count(mBoard.getGridCopy(), X));
		assertEquals(1, count(mBoard.getGridCopy(), O));
	}

	@Test
	public void winCodesNameTheLine() {
		int[][] grids = {
				{ 0, 0, 0, X, X, X, 0, 0, 0 },
				{ 0, O, 0, 0, O, 0, 0, O, 0 },
				{ 0, 0, X, 0, X, 0, X, 0, 0 },
				{ O, 0, 0, 0, O, 0, 0, 0, O } };
		int[] winners = { X, O, X, O };
		// Middle row is 2, middle column (cells 1, 4, 7) is 5, diagonal 6-4-2 is 7, diagonal 0-4-8
		// is 8.
		int[] codes = { 2, 5, 7, 8 };
		for (int i = 0; i < grids.length; i++) {
			assertEquals(winners[i], PlayActivity.checkGameFinished(grids[i]));
			assertEquals(codes[i], PlayActivity.getWin());
		}
		assertEquals(GameView.GRID_EMPTY, PlayActivity.checkGameFinished(new int[] { X, O, X, X, O, O, O, X, X }));
		// checkGameFinished clears the win code before it searches, so the previous grid's code 8
		// does not remain.
		assertEquals(0, PlayActivity.getWin());
	}

	@Test
	public void smartyWinsBeforeItBlocks() {
		prefs().edit().putString("play_level", "Smarty").commit();
		start(1);
		// Three X and two O, so it is O's turn: O can complete at 2 and must also block X at 5;
		// Smarty looks for its own line first and takes 2.
		mBoard.initGrid(new int[] { O, O, 0, X, X, 0, 0, 0, X }, false);
		mActivity.androidMove();
		assertEquals(O, mBoard.getGridCopy()[2]);

		// O has no line to complete, so Smarty blocks X's middle row at 5.
		mBoard.initGrid(new int[] { O, 0, 0, X, X, 0, 0, 0, 0 }, false);
		mActivity.androidMove();
		assertEquals(O, mBoard.getGridCopy()[5]);
	}

	@Test
	public void devilbotIsNeverBeaten() {
		prefs().edit().putString("play_level", "Devilbot").commit();
		start(1);
		playEveryGame(new int[9]);
	}

	// Every move of the player from here, each answered by the phone.
	private void playEveryGame(int[] grid) {
		// Tries every free cell for X and asserts that X never completes a line; on a board that
		// still has free cells, the phone must add exactly one O, and the search goes deeper only
		// while neither side has won.
		for (int pos = 0; pos < 9; pos++) {
			if (grid[pos] == GameView.GRID_EMPTY) {
				int[] next = grid.clone();
				next[pos] = X;
				assertNotEquals(X, PlayActivity.checkGameFinished(next));
				if (count(next, GameView.GRID_EMPTY) > 0) {
					mBoard.initGrid(next, false);
					mActivity.androidMove();
					int[] answered = mBoard.getGridCopy();
					assertEquals(count(next, O) + 1, count(answered, O));
					if (PlayActivity.checkGameFinished(answered) == GameView.GRID_EMPTY) {
						playEveryGame(answered);
					}
				}
			}
		}
	}
}
