/*
 * Draws a sliding-tile picture puzzle on an image view and turns drag gestures into tile swaps on
 * a square grid. newGame must be called first: it sets the image, board size, tile dimensions and
 * grid overlay, and it either builds a solved board or adopts a supplied one. move then shuffles
 * the board by rotating random rows and columns. Touch code calls grabTile on press and dragTile
 * on each move; once a drag covers one tile along one axis, update swaps the grabbed cell with its
 * neighbour, redraws that band, plays a sound and checks for the solved order. onDraw maps each
 * cell's tile number back to a slice of the image and layers the highlight, grid, numbers and
 * outlines on top.
 */
package it.brinolix.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Chronometer;

import it.brinolix.utility.ScalingUtilities;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.util.Random;

public class GameView extends AppCompatImageView {

    private Context context;

    /**
     * Shared by the board border and by the per-tile shadow on numbers and outlines.
     */
    private static final int SHADOW_RADIUS = 1;

    private int mSizeSqr;
    /**
     * Row-major grid. Each tile's mNumber is its home index, so the board is solved when cell (r,
     * c) holds number r * mSize + c.
     */
    public Tessera[][] mPuzzle;

    boolean mShowNumbers;
    boolean mShowOutlines;
    private int mNumberColor;
    private int mOutlineColor;
    private Paint mPaint;
    private Paint paintYellow;
    private Paint paintBorder;

    /**
     * The cropping and source values below are scratch values that onDraw rewrites for every cell.
     */
    private int tileNumber;

    private float tileWidth;
    private float tileHeight;
    private int xCropOffset;
    private int yCropOffset;
    private int xSrc;
    private int ySrc;

    private int tileNumberg;
    private int xCropOffsetg;
    private int yCropOffsetg;
    private int xSrcg;
    private int ySrcg;


    private float density;
    private SharedPreferences mPrefs;
    private SharedPreferences preferences;

    public Bitmap mBitmap;

    private Rect src, srcg;
    private Rect dst, dstg;

    public Chronometer mTimer;

    private int mIndex;

    /**
     * Row (touchX) and column (touchY) of the grabbed cell, used by onDraw for the highlight;
     * update sets both to -1.
     */
    private int touchX;
    private int touchY;

    private int nRowUp;
    private int nColUp;

    public boolean showGrid;

    /**
     * Pointer position where the current drag step started; a swap fires once the displacement
     * from here reaches one tile.
     */
    private float mInX;
    private float mInY;

    /**
     * Last pointer position, used for the direction of a swap. It is always assigned together with
     * mInX/mInY, so the direction is the sign of the displacement from the step start.
     */
    private float mX;
    private float mY;

    float mOffsetX;
    float mOffsetY;

    public boolean isPaused;

    public Bitmap mBitmapGrid;

    private float factorDensity = 1;

    boolean mShowImage;
    boolean mLineColorBlack = false;

    int mNumberSize;

    /**
     * Stays false until move shuffles the board; while false, onDraw shows the tap prompt.
     */
    boolean mStarted = false;

    public int mImageSource;

    public String uriImage;
    public String uriCustomImage;

    public PuzzleActivity puzzleActivity;

    public int mSize = 0;

    /**
     * Measured size cached by onMeasure; the board border uses w for both sides.
     */
    int w, h;

    boolean isTouch = false;

    Typeface typeFace;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.density = Resources.getSystem().getDisplayMetrics().density;
        // For example, density 3 gives 3 / 2.3 ≈ 1.30, while density 2 is kept as 2.
        if (density > 2) {
            this.factorDensity = density / 2.3f;
        } else
            this.factorDensity = density;

        init();
    }

    private void init() {

        setFocusable(true);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Display options come from the default preferences, read in updateInstantPrefs; the image
        // source comes from the "PuzzlePref" store.
        preferences = getContext().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);

        mShowNumbers = false;
        mShowOutlines = true;
        mNumberColor = Color.WHITE;
        mOutlineColor = Color.WHITE;
        showGrid = false;

        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        typeFace = MainActivity.typeFace;

        mImageSource = preferences.getInt("sourceImage", Utility.IMAGE_DEFAULT);

        src = new Rect();
        dst = new Rect();

        srcg = new Rect();
        dstg = new Rect();

        paintYellow = new Paint();
        paintYellow.setStyle(Paint.Style.FILL);
        paintYellow.setColor(Color.YELLOW);
        // An alpha of 70 out of 255 keeps the highlight translucent, so the tile image shows
        // through.
        paintYellow.setAlpha(70);
        paintYellow.setAntiAlias(true);

        paintBorder = new Paint();
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setColor(Color.YELLOW);
        paintBorder.setShadowLayer(SHADOW_RADIUS, 2, 2, Color.BLACK);
        paintBorder.setStrokeWidth(10);
        paintBorder.setAntiAlias(true);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = getMeasuredWidth();
        h = getMeasuredHeight();

    }

    public void newGame(Tessera[][] playboard, Chronometer chronometer, Bitmap image, int type_puzzle) {

        mSize = type_puzzle;
        mBitmap = image;
        mTimer = chronometer;

        mSolved = false;

        // Both dimensions come from the bitmap width, so tiles are square. The integer division
        // drops the remainder, e.g. 1000 / 3 = 333.
        tileWidth = (mBitmap.getWidth() / mSize);
        tileHeight = (mBitmap.getWidth() / mSize);

        Bitmap tmpgrid = BitmapFactory.decodeResource(getResources(), R.drawable.grid);
        int tw = tmpgrid.getWidth();

        int th = tmpgrid.getHeight();

        // Integer division. With factorDensity 1 and a grid image 360 px wide, divider is 360 / 18
        // = 20. For mSize 4, offset is 16 * 20 = 320, so the crop is 40 px square.
        float divider = tw / Math.round(18 * factorDensity);

        int offset = Math.round((20 - mSize) * divider);

        // The crop takes a square from the top-left using th for both sides. It is then scaled to
        // the image width so that grid slices line up with image tiles.
        Bitmap newbmp = Bitmap.createBitmap(tmpgrid, 0, 0, th - offset, th - offset);

        newbmp = ScalingUtilities.resizeImageBitMap(newbmp,
                mBitmap.getWidth(), mBitmap.getWidth(), true);

        mBitmapGrid = newbmp;
        tmpgrid.recycle();

        // A null board starts in the solved order; shuffling is left to move.
        if (playboard == null) {

            mSizeSqr = mSize * mSize;
            mPuzzle = null;

            mPuzzle = new Tessera[mSize][mSize];
            int fig = 0;

            for (int row = 0; row < mSize; row++) {
                for (int col = 0; col < mSize; col++) {
                    mPuzzle[row][col] = new Tessera(fig);
                    fig++;
                }
            }
            invalidate(0, 1, getRight(), getBottom() + 1);

        } else {
            mPuzzle = playboard;

            // The supplied array is treated as square, and its row count overrides type_puzzle: 5
            // rows gives 25 and then 5.
            mSizeSqr = mPuzzle.length * mPuzzle.length;
            mSize = (int) Math.sqrt(mSizeSqr);
            invalidate(0, 1, getRight(), getBottom() + 1);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (mBitmap != null) {

            float x = 0;
            float y = 0;
            for (int row = 0; row < mSize; row++) {
                for (int col = 0; col < mSize; col++) {
                    // The crop offsets centre the bitmap on the view. A bitmap 200 px wider than
                    // the view gives xCropOffset 100; a smaller bitmap gives a negative offset.
                    xCropOffset = (mBitmap.getWidth() - getWidth()) / 2;
                    yCropOffset = (mBitmap.getHeight() - getHeight()) / 2;

                    tileNumber = mPuzzle[row][col].mNumber;
                    // The home cell of the tile number picks the source slice. With mSize 4, tile
                    // 6 has column 2 and row 1, so xSrc = 2 * tileWidth.
                    xSrc = (int) ((tileNumber % mSize) * tileWidth) + xCropOffset;
                    ySrc = (int) ((tileNumber / mSize) * tileHeight) + yCropOffset;

                    src.set(xSrc, ySrc, (int) (xSrc + tileWidth), (int) (ySrc + tileHeight));
                    dst.set((int) x, (int) y, (int) (x + tileWidth), (int) (y + tileHeight));

                    canvas.drawBitmap(mBitmap, src, dst, mPaint);

                    // The touchX >= 0 test is evaluated first, so the -1 reset never indexes the
                    // array. The cell comparison is by reference, against the tile currently in
                    // the grabbed cell.
                    if (touchX >= 0 && isTouch & mPuzzle[touchX][touchY] == mPuzzle[row][col])
                        canvas.drawRect(dst, paintYellow);

                    // The grid is drawn only until the puzzle is solved, so the finished picture
                    // shows plain.
                    if (showGrid & !isSolved()) {

                        xCropOffsetg = (mBitmapGrid.getWidth() - getWidth()) / 2;
                        yCropOffsetg = (mBitmapGrid.getHeight() - getHeight()) / 2;

                        tileNumberg = mPuzzle[row][col].mNumber;
                        // The same mapping applied to the grid bitmap, so each grid slice travels
                        // with its tile.
                        xSrcg = (int) ((tileNumberg % mSize) * tileWidth) + xCropOffsetg;
                        ySrcg = (int) ((tileNumberg / mSize) * tileHeight) + yCropOffsetg;

                        srcg.set(xSrcg, ySrcg, (int) (xSrcg + tileWidth), (int) (ySrcg + tileHeight));
                        dstg.set((int) x, (int) y, (int) (x + tileWidth), (int) (y + tileHeight));

                        canvas.drawBitmap(mBitmapGrid, srcg, dstg, mPaint);
                    }

                    // The shadow applies only to the numbers and outlines; it is cleared below so
                    // the next tile's image is drawn without it.
                    mPaint.setShadowLayer(SHADOW_RADIUS, 1, 1, Color.BLACK);

                    if (mShowNumbers) {
                        mPaint.setColor(mNumberColor);
                        // mNumberSize is set only by updateInstantPrefs and stays 0 until that
                        // method is called.
                        mPaint.setTextSize(mNumberSize);

                        // Center text in tile
                        canvas.drawText(String.valueOf(mPuzzle[row][col].mNumber),
                                x + (tileWidth / 2), y + (tileHeight / 2), mPaint);
                    }
                    if (mShowOutlines) {
                        // Four segments: top, left, right and bottom. The right and bottom edges
                        // are inset by 1 px to stay inside the tile.
                        float pts[] = {x, y, (x + tileWidth - 1), y,
                                x, y, x, (y + tileHeight - 1),
                                (x + tileWidth - 1), y, (x + tileWidth - 1), (y + tileHeight - 1),
                                x, (y + tileHeight - 1), (x + tileWidth - 1), (y + tileHeight - 1)};

                        // mLineColorBlack takes precedence over mOutlineColor.
                        if (mLineColorBlack)
                            mPaint.setColor(Color.BLACK);
                        else
                            mPaint.setColor(mOutlineColor);

                        canvas.drawLines(pts, mPaint);
                    }
                    mPaint.setShadowLayer(0.0f, 0, 0, 0);
                    x += tileWidth;
                }
                y += tileHeight;
                x = 0;
            }

            // Square border around the whole board
            float x2 = w;
            // The height also uses the measured width, so the border is a square.
            float y2 = w;

            float pts[] = {0, 0, x2, 0,
                    0, 0, 0, y2,
                    x2, 0, x2, y2,
                    0, y2, x2, y2};
            canvas.drawLines(pts, paintBorder);

            if (!mStarted) {
                Paint p = new Paint();
                p.setTextSize(60);
                p.setColor(Color.BLACK);
                p.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC));
                // The text is drawn twice, first black 5 px further left and then white, which
                // gives a shadow effect.
                canvas.drawText("Tap to continue", getWidth() / 2 - 140, getHeight() / 2, p);
                p.setColor(Color.WHITE);
                canvas.drawText("Tap to continue", getWidth() / 2 - 135, getHeight() / 2, p);
            }
        }
    }

    /**
     * Expects raw screen coordinates and subtracts the view's screen position. Out-of-range points
     * clamp to the nearest edge cell. Example: view at (0, 200), tile 250, touch (600, 260) gives
     * col 2, row 0, index 2.
     */
    private int getCellIndex(float x, float y) {

        int[] l = new int[2];
        getLocationOnScreen(l);

        int col = (int) ((x - l[0]) / tileWidth);
        int row = (int) ((y - l[1]) / tileHeight);

        if (col >= mSize) {
            col = mSize - 1;
        } else if (col < 0) {
            col = 0;
        }

        if (row >= mSize) {
            row = mSize - 1;
        } else if (row < 0) {
            row = 0;
        }

        return (mSize * row) + col;
    }

    public void redrawRect() {

        // Invalidates both the row band and the column band of cell mIndex, each with a 1 px
        // margin.
        int y1 = ((mIndex / mSize) * (int) tileHeight);
        int x1 = ((mIndex % mSize) * (int) tileWidth);

        invalidate(0, y1 - 1, getRight(), y1 + (int) tileHeight + 1);
        invalidate(x1 - 1, 0, x1 + (int) tileWidth + 1, getBottom());
    }

    public void redrawRow() {

        int y1 = ((mIndex / mSize) * (int) tileHeight);
        invalidate(0, y1 - 1, getRight(), y1 + (int) tileHeight + 1);
    }

    public void redrawColumn() {
        int x1 = ((mIndex % mSize) * (int) tileWidth);
        invalidate(x1 - 1, 0, x1 + (int) tileWidth + 1, getBottom());
    }

    private void update(float xMove, float yMove) {

        // mIndex is not changed by swaps, so every later step in the same drag acts on the same
        // cell position.
        nRowUp = Math.round(mIndex / mSize);
        nColUp = Math.round(mIndex % mSize);

        // Clears the grab highlight once a move step is taken.
        touchX = -1;
        touchY = -1;

        int intTileWidth = (int) tileWidth;
        int intTileHeight = (int) tileHeight;

        /** Controllo se sto muovendo in orizzontale */
        if (Math.abs(yMove - mInY) < intTileHeight && Math.abs(xMove - mInX) >= intTileWidth) {

            /** Controllo verso dove sto muovendo */
            if (xMove - mX > 0) {
                /** Controllo se posso muovere */
                if (nColUp + 1 < mSize) {
                    Tessera temp = mPuzzle[nRowUp][nColUp];
                    mPuzzle[nRowUp][nColUp] = mPuzzle[nRowUp][nColUp + 1];
                    mPuzzle[nRowUp][nColUp + 1] = temp;
                }
            /** Controllo se sto muovendo verso sinistra */
            } else {
                /** Controllo se posso muovere */
                if (nColUp - 1 >= 0) {
                    Tessera temp = mPuzzle[nRowUp][nColUp];
                    mPuzzle[nRowUp][nColUp] = mPuzzle[nRowUp][nColUp - 1];
                    mPuzzle[nRowUp][nColUp - 1] = temp;
                }
            }
            // Both swapped cells share a row, so redrawing that one band is enough.
            redrawRow();
        /** Controllo se sto muovendo verticalmente */
        } else if (Math.abs(yMove - mInY) >= intTileHeight && Math.abs(xMove - mInX) < intTileWidth) {
            /** Controllo verso dove sto muoendo */
            if (yMove - mY > 0) {
                /** Controllo se posso muovere */
                if (nRowUp + 1 < mSize) {
                    Tessera temp = mPuzzle[nRowUp][nColUp];
                    mPuzzle[nRowUp][nColUp] = mPuzzle[nRowUp + 1][nColUp];
                    mPuzzle[nRowUp + 1][nColUp] = temp;
                }
            /** Controllo se sto muovendo verso sopra */
            } else {
                /** Controllo se posso muovere */
                if (nRowUp - 1 >= 0) {
                    Tessera temp = mPuzzle[nRowUp][nColUp];
                    mPuzzle[nRowUp][nColUp] = mPuzzle[nRowUp - 1][nColUp];
                    mPuzzle[nRowUp - 1][nColUp] = temp;
                }
            }
            // Both swapped cells share a column.
            redrawColumn();
        }

        // The sound plays on every call, including at an edge where no swap happens.
        SoundManager.getInstance(context).playSound(1, 2, 0);

        checkSolved();
        isTouch = false;
    }

    /**
     * Must run before dragTile, because it sets mIndex and the start points that dragTile measures
     * from.
     */
    public void grabTile(float xMove, float yMove) {
        mIndex = getCellIndex(xMove, yMove);
        touchX = Math.round(mIndex / mSize);
        touchY = Math.round(mIndex % mSize);

        mX = xMove;
        mY = yMove;
        mInX = xMove;
        mInY = yMove;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    public void dragTile(float xMove, float yMove) {

        int intTileWidth = (int) tileWidth;
        int intTileHeight = (int) tileHeight;

        if (!isPaused) {

            // Vertical only when the drag covers at least one tile vertically and less than one
            // tile horizontally; a drag past both thresholds does nothing.
            if (Math.abs(yMove - mInY) >= intTileHeight && Math.abs(xMove - mInX) < intTileWidth) {
                mOffsetY += yMove - mY;
                if (mOffsetY > 0) {

                    // An offset beyond one tile is clamped to one tile; otherwise it is reset to
                    // 0. Either way, the start point is then moved to the current position, so the
                    // next swap needs another full tile.
                    if (Math.abs(mOffsetY) > intTileHeight) {
                        mOffsetY = intTileHeight;
                    } else {
                        mOffsetY = 0;
                    }
                    update(xMove, yMove);
                    // mX is not moved here, so it stays equal to mInX.
                    mY = yMove;
                    mInY = yMove;
                } else {
                    if (Math.abs(mOffsetY) > intTileHeight) {
                        mOffsetY = -intTileHeight;
                    } else {
                        mOffsetY = 0;
                    }
                    update(xMove, yMove);
                    mY = yMove;
                    mInY = yMove;
                }
            } else if (Math.abs(yMove - mInY) < intTileHeight && Math.abs(xMove - mInX) >= intTileWidth) {
                mOffsetX += xMove - mX;
                if (mOffsetX > 0) {
                    if (Math.abs(mOffsetX) > intTileWidth) {
                        mOffsetX = intTileWidth;
                    } else {
                        mOffsetX = 0;
                    }
                    update(xMove, yMove);
                    mX = xMove;
                    mInX = xMove;
                } else {
                    if (Math.abs(mOffsetX) > intTileWidth) {
                        mOffsetX = -intTileWidth;
                    } else {
                        mOffsetX = 0;
                    }
                    update(xMove, yMove);
                    mX = xMove;
                    mInX = xMove;
                }
            }
        }
    }

    public void updateInstantPrefs() {
        mShowImage = mPrefs.getBoolean("pref_key_show_image", true);
        // parseInt throws NumberFormatException if the stored value is not an integer.
        mNumberSize = Integer.parseInt(mPrefs.getString("pref_key_number_size", "20"));
        requestLayout();
    }

    /**
     * Reset by newGame and latched by checkSolved; once true, later checks return at once.
     */
    private boolean mSolved;


    /**
     * Requires mTimer (set in newGame) and puzzleActivity to be non-null before the board reaches
     * the solved order.
     */
    private boolean checkSolved() {

        if (isSolved())
            return true;
        boolean ret = true;
        int fig = 0;
        for (int x = 0; x < mSize; x++) {
            for (int y = 0; y < mSize; y++) {
                // After the first mismatch the comparisons stop, but fig keeps counting.
                if (ret) {
                    if (mPuzzle[x][y].mNumber != fig) {
                        ret = false;
                    }
                }
                fig++;
            }
        }

        if (ret) {
            mSolved = true;
            invalidate();
            mTimer.stop();
            puzzleActivity.startFadeInAnimation();
        }
        return ret;
    }

    public boolean isSolved() {
        return mSolved;
    }

    /**
     * Flattens the board row by row, so position i = row * mSize + col. The array holds the same
     * Tessera objects as the board.
     */
    public Tessera[] getPuzzle() {
        Tessera[] arr = new Tessera[mSize * mSize];
        int i = 0;
        for (int col = 0; col < mSize; col++) {
            for (int row = 0; row < mSize; row++) {
                arr[i] = mPuzzle[col][row];
                i++;
            }
        }
        return arr;
    }

    public void move() {
        Random rand = new Random();
        int dim = mSize;

        if (mPuzzle != null) {
            for (int i = 0; i < dim * 100; i++) {
                // nextInt(dim - 1) returns 0 to dim - 2, so the last row and column are never
                // chosen, and dim must be at least 2 because nextInt(0) throws.
                int rand_row = rand.nextInt(dim - 1);
                Tessera temp = mPuzzle[rand_row][dim - 1];
                // Rotates the row right by one: [a, b, c, d] becomes [d, a, b, c].
                for (int x = dim - 2; x >= 0; x--)
                    mPuzzle[rand_row][x + 1] = mPuzzle[rand_row][x];
                mPuzzle[rand_row][0] = temp;
                redrawRow();
                rand_row = rand.nextInt(dim - 1);
                // The same rotation applied down a column.
                temp = mPuzzle[dim - 1][rand_row];
                for (int x = dim - 2; x >= 0; x--)
                    mPuzzle[x + 1][rand_row] = mPuzzle[x][rand_row];
                mPuzzle[0][rand_row] = temp;
                redrawColumn();
            }
            // Set only when a board exists; it hides the tap prompt.
            mStarted = true;
        }
    }
}
