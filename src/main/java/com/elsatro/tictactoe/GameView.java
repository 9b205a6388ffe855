/*
 * Draws a square tic-tac-toe board in chalk style, centred in the view, and keeps the nine cell
 * states. onDraw works out the largest centred square and stores it for touchToGridPos and the
 * cell position helpers. It then draws the four grid strokes and each cell's mark, building and
 * caching mark drawables per cell. A newly placed mark can play as a frame animation: each draw
 * shows one frame and schedules the next redraw. Once no animation is running, each draw also
 * works out the win line and calls back into the hosting PlayActivity for the score and the next
 * move.
 */
package com.elsatro.tictactoe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GameView extends ImageView  {
    private static final String TAG = "GameView";

    /**
     * Cell states held in mGrid. The two GROW codes mark a cell whose mark is still animating;
     * unAnimatePos turns them into GRID_X or GRID_O when the animation ends.
     */
    public static final int GRID_EMPTY = 0;
    // animated chalk
    private static final int GRID_X_GROW = 1;
    private static final int GRID_O_GROW = 2;
    // static chalk
    public static final int GRID_X = 3;
    public static final int GRID_O = 4;

    /**
     * Square board area from the last onDraw, in view pixels. It stays zero until the first draw,
     * so touchToGridPos returns -1 until then.
     */
    private int mGridX;
    private int mGridY;
    private int mGridExtentX;
    private int mGridExtentY;

    /**
     * Both player paints start as copies of the chalk texture paint; init swaps in a coloured
     * chalk shader when the preference asks for one.
     */
    private Paint mPaintPlayer1 = null;
    private Paint mPaintPlayer2 = null;
    private Paint mPaintGrid = null;
    private Paint mPaintWin1 = null;
    private Paint mPaintWin2 = null;

    private boolean mAnimateMarks = false;

    /**
     * Row-major board: index = row * 3 + column, so 0-2 is the top row and 6-8 the bottom row.
     */
    private int[] mGrid = new int[] { GRID_EMPTY, GRID_EMPTY, GRID_EMPTY, GRID_EMPTY, GRID_EMPTY,
            GRID_EMPTY, GRID_EMPTY, GRID_EMPTY, GRID_EMPTY };

    /**
     * Grid strokes are built on the first draw from that draw's geometry and reused on every later
     * draw.
     */
    private DrawChalk mDrawGridH1 = null;
    private DrawChalk mDrawGridH2 = null;
    private DrawChalk mDrawGridV1 = null;
    private DrawChalk mDrawGridV2 = null;

    /**
     * Cache of mark drawables per cell. It is static, so every GameView instance shares it.
     * Entries are dropped by initGrid and unAnimatePos and rebuilt by getDrawableAtPos.
     */
    private static Drawable[] mGridDrawable = new Drawable[9];


    /**
     * One frame counter shared by all cells; -1 means no mark animation is running.
     */
    private int mCurrentFrame = -1;

    public GameView(Context context) {
        super(context);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns a new array so callers cannot change the board. It may still hold the GROW codes of
     * a mark that is animating.
     */
    public int[] getGridCopy() {
        int[] ret = new int[9];
        for (int i = 0 ; i < ret.length ; i++) {
            ret[i] = mGrid[i];
        }
        return (ret);
    }

    /**
     * Sets up the grid texture paint, the player mark paints and the win line paints from the
     * "xandocolours" preference. The preference is read once, when the view is built.
     */
    private void init(Context context) {
        // chalk-like texture Paint
        Shader s = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalktexture), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaintGrid = new Paint();
        mPaintGrid.setShader(s);

        // make player marks same color
        mPaintPlayer1 = new Paint(mPaintGrid);
        mPaintPlayer2 = new Paint(mPaintGrid);


        // basic win line paints
        mPaintWin1 = new Paint();
        mPaintWin2 = new Paint();
        mPaintWin1.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        mPaintWin2.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        // and colour preferences
        Shader sPlayer1 = null;
        Shader sPlayer2 = null;

        // The preference is "X colour,O colour". The split trims spaces round the comma, so "Blue
        // , Pink" gives ["Blue", "Pink"]. Any value that does not split into two parts keeps the
        // white win lines and plain chalk marks.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String defaults = "White,White";
        String xoColours = pref.getString("xandocolours", defaults);
        String[] xoColour = xoColours.split("\\s*,\\s*");

        if (xoColour.length == 2) {
            String xColour = xoColour[0];
            String oColour = xoColour[1];
            int xClr = OtherUtils.stringToColour(xColour);
            int oClr = OtherUtils.stringToColour(oColour);
            // SRC_IN keeps the drawn shape and replaces its colour, so each win line takes its
            // player's colour.
            mPaintWin1.setColorFilter(new PorterDuffColorFilter(xClr, PorterDuff.Mode.SRC_IN));
            mPaintWin2.setColorFilter(new PorterDuffColorFilter(oClr, PorterDuff.Mode.SRC_IN));
        }

        // and image preferences
        if (xoColour.length == 2) {
            // get value
            String xColour = xoColour[0];
            String oColour = xoColour[1];

            // create shaders
            if ("Blue".equals(xColour)) {
                sPlayer1 = OtherUtils.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalkblue));
            }
            if ("Pink".equals(xColour)) {
                sPlayer1 = OtherUtils.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalkred));
            }
            if ("Blue".equals(oColour)) {
                sPlayer2 = OtherUtils.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalkblue));
            }
            if ("Pink".equals(oColour)) {
                sPlayer2 = OtherUtils.createShader(BitmapFactory.decodeResource(getResources(), R.drawable.chalkred));
            }
        }

        // apply shaders
        if (sPlayer1 != null) {
            mPaintPlayer1.setShader(sPlayer1);
        }
        if (sPlayer2 != null) {
            mPaintPlayer2.setShader(sPlayer2);
        }

    }

    /**
     * Loads a saved or new board. Only grid.length cells are copied, so a shorter array leaves the
     * rest unchanged, and more than nine entries overflow mGrid. Clearing the cached drawables
     * makes the next draw rebuild marks in the new states.
     */
    public void initGrid(int[] grid, boolean animateMarks) {
        for (int i = 0 ; i < grid.length ; i++) {
            mGrid[i] = grid[i];
            // drop cached mark drawables
            mGridDrawable[i] = null;
        }

        mAnimateMarks = animateMarks;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int gridX;
        int gridY;
        int gridW;
        int gridH;
        // Takes the largest centred square. For a 600x1000 view: gridX = 0, gridY = (1000 - 600) /
        // 2 = 200, side 600.
        if (getWidth() < getHeight()) {
            gridX = 0;
            gridY = (getHeight() - getWidth()) / 2;
            gridW = getWidth();
            gridH = getWidth();
        } else {
            gridX = (getWidth() - getHeight()) / 2;
            gridY = 0;
            gridW = getHeight();
            gridH = getHeight();
        }
        // Stored for the cell position helpers and touch hit-testing, which read these fields, not
        // the onDraw arguments.
        mGridX = gridX;
        mGridY = gridY;
        mGridExtentX = gridW;
        mGridExtentY = gridH;

        drawGrid(canvas, gridX, gridY, gridW, gridH);
        drawGame(canvas, gridX, gridY, gridW, gridH, false);
    }

    public void drawGrid (Canvas canvas, int gridX, int gridY, int gridW, int gridH) {
        // Stroke thickness is about 1/22 of the board side. For a side of 660: thickness 30, and
        // the first horizontal stroke starts at gridY + (int)(220 - 15) = gridY + 205, so it is
        // centred on the one-third line.
        int thickness = gridW / 22;

        // horiz 1
        if (null == mDrawGridH1) {
            Bitmap bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gridh1);
            mDrawGridH1 = new DrawChalk(getContext().getResources(), bm, gridX, gridY + (int) (gridH * (1.0 / 3.0) - thickness / 2), gridW, thickness, mPaintGrid);
        }
        mDrawGridH1.draw(canvas);

        // horiz 2
        if (null == mDrawGridH2) {
            Bitmap bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gridh2);
            mDrawGridH2 = new DrawChalk(getContext().getResources(), bm, gridX, gridY + (int) (gridH * (2.0 / 3.0) - thickness / 2), gridW, thickness, mPaintGrid);
        }
        mDrawGridH2.draw(canvas);

        // vert 1
        if (null == mDrawGridV1) {
            Bitmap bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gridv1);
            mDrawGridV1 = new DrawChalk(getContext().getResources(), bm, gridX + (int) (gridW * (1.0 / 3.0) - thickness / 2), gridY, thickness, gridH, mPaintGrid);
        }
        mDrawGridV1.draw(canvas);

        // vert 2
        if (null == mDrawGridV2) {
            Bitmap bm = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gridv2);
            mDrawGridV2 = new DrawChalk(getContext().getResources(), bm, gridX + (int) (gridW * (2.0 / 3.0) - thickness / 2), gridY, thickness, gridH, mPaintGrid);
        }
        mDrawGridV2.draw(canvas);

    }


    /**
     * Draws each cell's mark and then, when no mark is animating, the win line, the score update
     * and the next Android move. The forKik flag is not read in this method.
     */
    public void drawGame (Canvas canvas, int gridX, int gridY, int gridW, int gridH, boolean forKik) {
        // spaces
        for (int i = 0 ; i < mGrid.length ; i++) {
            Drawable d = getDrawableAtPos(i, gridW, gridH);
            if (d != null) {

                // Animated mark: one frame of the shared counter is drawn per call, and
                // postInvalidateDelayed asks for the next redraw after the frame delay. After the
                // last frame the counter goes back to -1, and unAnimatePos turns the cell into a
                // still mark. The next draw then builds a static drawable for it.
                if (d instanceof AnimationDrawable) {
                    if (-1 == mCurrentFrame) {
                        mCurrentFrame = 0;
                    }
                    AnimationDrawable da = (AnimationDrawable) d;
                    Drawable f = da.getFrame(mCurrentFrame);
                    int duration = PlayActivity.getFrameDelay();
                    int numberFrames = da.getNumberOfFrames();
                    if (f != null) {
                        f.draw(canvas);
                    }
                    mCurrentFrame++;
                    if (mCurrentFrame >= numberFrames) {
                        mCurrentFrame = -1;
                        unAnimatePos(i);
                    }
                    postInvalidateDelayed(duration);
                } else {
                    d.draw(canvas);
                }
            }
        }

        // winning line
        if (!inAnimation()) {
            Paint paintWinLine = null;
            int winner = PlayActivity.checkGameFinished(mGrid);
            // The win line takes its colour from whichever player's mark matches the winner. A new
            // Paint is built so the stored paint is left unchanged.
            if (winner == PlayActivity.getPlayer1Mark()) {
                paintWinLine = new Paint(mPaintWin1);
            }
            if (winner == PlayActivity.getPlayer2Mark()) {
                paintWinLine = new Paint(mPaintWin2);
            }
            if (paintWinLine != null) {
                int spaceW = gridW / 3;
                int spaceH = gridH / 3;
                // Straight win lines are 6 dp thick. The getContext casts need the view to sit in
                // an Activity, in fact a PlayActivity for the calls below.
                int line = OtherUtils.dipsToPixels((Activity) getContext(), 6);
                int lineOffset = line / 2;
                int thickX = 0;
                int thickY = 0;
                int x1 = 0;
                int y1 = 0;
                int x2 = 0;
                int y2 = 0;
                // Win codes from PlayActivity.getWin(): 1-3 are the top, middle and bottom rows;
                // 4-6 are the left, middle and right columns; 7 runs from bottom-left to
                // top-right; 8 runs from top-left to bottom-right. Any other code draws nothing.
                switch (PlayActivity.getWin()) {
                    // Ver
                    case 4:
                        // Column centre: for side 600, spaceW = 200, so the line runs at gridX +
                        // 100 from top to bottom.
                        x1 = gridX + spaceW / 2;
                        x2 = x1;
                        y1 = gridY;
                        y2 = y1 + gridH;
                        thickX = line;
                        break;
                    case 5:
                        x1 = gridX + gridW / 2;
                        x2 = x1;
                        y1 = gridY;
                        y2 = y1 + gridH;
                        thickX = line;
                        break;
                    case 6:
                        x1 = gridX + gridW - spaceW / 2;
                        x2 = x1;
                        y1 = gridY;
                        y2 = y1 + gridH;
                        thickX = line;
                        break;
                    // Hor
                    case 1:
                        x1 = gridX;
                        x2 = x1 + gridW;
                        y1 = y2 = gridY + spaceH / 2;
                        thickY = line;
                        break;
                    case 2:
                        x1 = gridX;
                        x2 = x1 + gridW;
                        y1 = y2 = gridY + gridH / 2;
                        thickY = line;
                        break;
                    case 3:
                        x1 = gridX;
                        x2 = x1 + gridW;
                        y1 = y2 = gridY + gridH - spaceH / 2;
                        thickY = line;
                        break;
                    // Dig
                    case 7:
                        // Diagonals are 8 dp wide and drawn here as parallel one-pixel lines, each
                        // shifted right by one pixel. thickX and thickY stay 0, so the loops below
                        // add nothing for them.
                        line = OtherUtils.dipsToPixels((Activity) getContext(), 8);
                        x1 = gridX;
                        x2 = x1 + gridW;
                        y1 = gridY + gridH;
                        y2 = gridY;
                        for (int i = 0; i < line; i++) {
                            canvas.drawLine(x1 + i, y1, x2 + i, y2, paintWinLine);
                        }
                        break;
                    case 8:
                        line = OtherUtils.dipsToPixels((Activity) getContext(), 8);
                        x1 = gridX;
                        x2 = x1 + gridW;
                        y1 = gridY;
                        y2 = y1 + gridH;
                        for (int i = 0; i < line; i++) {
                            canvas.drawLine(x1 + i, y1, x2 + i, y2, paintWinLine);
                        }
                        break;
                }
                // Builds a thick straight line from one-pixel lines centred on the target. For
                // line = 6, lineOffset = 3, so the offsets run from -3 to +2.
                for (int i = 0; i < thickY; i++) {
                    canvas.drawLine(x1, y1 + i - lineOffset, x2, y2 + i - lineOffset, paintWinLine);
                }
                for (int i = 0; i < thickX; i++) {
                    canvas.drawLine(x1 + i - lineOffset, y1, x2 + i - lineOffset, y2, paintWinLine);
                }
            }
            ((PlayActivity) getContext()).updateScore();
            ((PlayActivity) getContext()).androidMove();
        }
    }

    /**
     * When forKik is true, redraws the bitmap shifted 1 to spread pixels up, down, left and right
     * for a thicker, blurred edge. The paint's colour filter is switched to the better_blue colour
     * for isRegularBlue and restored at the end. When forKik is false, it draws nothing.
     */
    private void drawSpread (int spread, Canvas canvas, Bitmap bm, Rect rcSrc, Rect rcDst, Paint paint, boolean forKik, boolean isRegularBlue) {
        Rect rc = new Rect(0,0,0,0);
        if (forKik) {
            ColorFilter cfSave = paint.getColorFilter();
            if (isRegularBlue) {
                int betterBlue = getContext().getResources().getColor(R.color.better_blue);
                paint.setColorFilter(new PorterDuffColorFilter(betterBlue, PorterDuff.Mode.SRC_IN));
            }
            // up
            rc.set(rcDst);
            for (int y = 0 ; y < spread ; y++) {
                rc.offset(0, -1);
                canvas.drawBitmap(bm, rcSrc, rc, paint);
            }
            // down
            rc.set(rcDst);
            for (int y = 0 ; y < spread ; y++) {
                rc.offset(0, +1);
                canvas.drawBitmap(bm, rcSrc, rc, paint);
            }
            // left
            rc.set(rcDst);
            for (int x = 0 ; x < spread ; x++) {
                rc.offset(-1, 0);
                canvas.drawBitmap(bm, rcSrc, rc, paint);
            }
            // right
            rc.set(rcDst);
            for (int x = 0 ; x < spread ; x++) {
                rc.offset(+1, 0);
                canvas.drawBitmap(bm, rcSrc, rc, paint);
            }
            paint.setColorFilter(cfSave);
        }
    }
    /**
     * Maps a player's mark to the state to store: the GROW code when marks are animated, else the
     * plain mark. Any value other than GRID_X or GRID_O gives GRID_EMPTY.
     */
    private int getAnimatedMark(int mark) {
        int ret = GRID_EMPTY;
        switch (mark) {
            case GRID_X:
                ret = GRID_X;
                if (mAnimateMarks) {
                    ret = GRID_X_GROW;
                }
                break;
            case GRID_O:
                ret = GRID_O;
                if (mAnimateMarks) {
                    ret = GRID_O_GROW;
                }
                break;

        }
        return (ret);
    }
    /**
     * Returns the cell's drawable, or null for an empty cell. A cached drawable is reused only if
     * its type fits the cell's state, so a cell that moves from GROW to still gets a new
     * DrawChalk.
     */
    private Drawable getDrawableAtPos(int pos, int w, int h) {
        Drawable d = null;

        boolean ok;
        Resources res = null;

        int xc = getXForPos(pos);
        int yc = getYForPos(pos);
        // Top-left corner of the cell from its centre. For side 600 and pos 4: centre x = mGridX +
        // 300, cell 200 wide, so x = mGridX + 200.
        int x = xc - (w/3)/2;
        int y = yc - (h/3)/2;

        if (mGrid[pos] != GRID_EMPTY) {
            switch (mGrid[pos]) {
                case GRID_X:
                    // create
                    ok = mGridDrawable[pos] != null && mGridDrawable[pos] instanceof DrawChalk;
                    if (ok) {
                        d = mGridDrawable[pos];
                    } else {
                        mGridDrawable[pos] = null;
                        res = getContext().getResources();
                        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.cross);
                        d = new DrawChalk(res, bm, x, y, w/3, h/3, mPaintPlayer1);
                        mGridDrawable[pos] = d;
                    }
                    break;
                case GRID_X_GROW:
                    // create
                    ok = mGridDrawable[pos] != null &&  mGridDrawable[pos] instanceof DrawChalkAnim;
                    if (ok) {
                        d = mGridDrawable[pos];
                    } else {
                        mGridDrawable[pos] = null;
                        res = getContext().getResources();
                        AnimationDrawable anim = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.cross_anim);
                        d = new DrawChalkAnim(res, anim, x, y, w/3, h/3, mPaintPlayer1);
                        mGridDrawable[pos] = d;
                    }
                    break;
                case GRID_O:
                    // create
                    ok = mGridDrawable[pos] != null && mGridDrawable[pos] instanceof DrawChalk;
                    if (ok) {
                        d = mGridDrawable[pos];
                    } else {
                        mGridDrawable[pos] = null;
                        res = getContext().getResources();
                        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.circle_new);
                        d = new DrawChalk(res, bm, x, y, w/3, h/3, mPaintPlayer2);
                        mGridDrawable[pos] = d;
                    }
                    break;
                case GRID_O_GROW:
                    // create
                    ok = mGridDrawable[pos] != null &&  mGridDrawable[pos] instanceof DrawChalkAnim;
                    if (ok) {
                        d = mGridDrawable[pos];
                    } else {
                        mGridDrawable[pos] = null;
                        res = getContext().getResources();
                        AnimationDrawable anim = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.circle_anim);
                        d = new DrawChalkAnim(res, anim, x, y, w/3, h/3, mPaintPlayer2);
                        mGridDrawable[pos] = d;
                    }
                    break;

            }
        }
        return (d);
    }

    private int getXForPos(int pos) {
        int boxX = mGridExtentX / 3;
        // Centre x of the cell's column. The column is pos % 3, and each box is a third of the
        // stored board side.
        return (mGridX + (pos % 3) * boxX + boxX / 2);
    }
    private int getYForPos(int pos) {
        int boxY = mGridExtentY / 3;
        int y = 0;
        // Row from pos: 6-8 give row 2, 3-5 give row 1, 0-2 give row 0.
        if (pos > 5) {
            y = 2;
        } else if (pos > 2) {
            y = 1;
        }
        y = mGridY + (y) * boxY + boxY / 2;
        return (y);
    }

    public boolean inAnimation() {
        return (-1 != mCurrentFrame);
    }

    /**
     * Places a mark and redraws. Returns false for a position outside 0-8 or an occupied cell, and
     * then leaves the board unchanged.
     */
    public boolean takePos(int pos, int mark) {
        boolean ret = pos >= 0 && pos <= 8;
        if (ret) {
            if (mGrid[pos] == GRID_EMPTY) {
                mGrid[pos] = getAnimatedMark(mark);
                invalidate();
            } else {
                ret = false;
            }
        }
        return (ret);
    }

    /**
     * Maps a touch in view pixels to a cell index, or -1 outside the board or on its border, since
     * both bounds are strict. For a board at (0, 200) with side 600 and a touch at (450, 250):
     * column = 450 * 3 / 600 = 2, row = 50 * 3 / 600 = 0, so pos = 2.
     */
    public int touchToGridPos(int x, int y) {
        boolean inGrid = mGridX < x && x < mGridX + mGridExtentX && mGridY < y && y < mGridY + mGridExtentY;
        int pos = -1;
        if (inGrid) {
            int horizontal = (x - mGridX) * 3 / mGridExtentX;
            int vertical = (y - mGridY) * 3 / mGridExtentY;
            pos = vertical * 3 + horizontal;
        }
        return (pos);
    }

    /**
     * Drops the cached animation drawable and turns a GROW state into its still mark. Other states
     * keep their value.
     */
    private void unAnimatePos(int pos) {
        mGridDrawable[pos] = null;
        switch (mGrid[pos]) {
            case GRID_X_GROW:
                mGrid[pos] = GRID_X;
                break;
            case GRID_O_GROW:
                mGrid[pos] = GRID_O;
                break;

        }
    }
}
