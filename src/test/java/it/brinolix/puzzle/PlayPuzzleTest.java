/*
 * Plays PuzzleActivity on a small asset picture by sending touch events in screen coordinates and
 * by reading and overwriting GameView's mPuzzle grid directly. Helpers build the launch intent,
 * start the activity and return only once the board has its bitmap, then map a tile's row and
 * column to a drag one tile long. Time moves only when pass advances the main looper's clock,
 * which drives the on-screen Chronometer. Saved games live in the "PuzzlePref" preferences as JSON
 * arrays: "puzzleunder" for unfinished boards and "puzzlecompleted" for solved ones, while border
 * and colour toggles go to the default preferences.
 */
package it.brinolix.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayPuzzleTest extends AppTestCase {

    static final String CIRCLE = "assets://images/shapes/circle.png";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
    }

    static Intent puzzle(String url, int size, boolean restore) {
        // The same URL fills both the full and the min image extras; restore asks the activity to
        // resume a saved game.
        return new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putExtra("it.luclab.URL_IMAGE", url).putExtra("it.luclab.URL_IMAGE_MIN", url)
                .putExtra("it.luclab.SIZE_IMAGE", size).putExtra("it.luclab.PUZZLE_RESTORE", restore);
    }

    static PuzzleActivity start(Intent intent) throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // start passes waitUntil the condition that mBitmap is non-null, so callers can read the
        // board's size, tiles and pixels right away.
        final GameView board = board(activity);
        waitUntil(() -> board.mBitmap != null);
        return activity;
    }

    static GameView board(PuzzleActivity activity) {
        return activity.findViewById(R.id.game_view);
    }

    static void touch(PuzzleActivity activity, int action, float x, float y) {
        // Coordinates are screen coordinates; dispatching through the activity routes the event to
        // GameView as a real touch would, and recycle returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Grabs the tile at row, col and drags it one tile's length by rows, cols. */
    static void drag(PuzzleActivity activity, int row, int col, int rows, int cols) {
        GameView board = board(activity);
        int[] at = new int[2];
        board.getLocationOnScreen(at);
        // With a 320 px bitmap and 3 tiles a side, the centre of row 1, col 2 lies about 267 px
        // right and 160 px down from the board's top-left.
        float tile = board.mBitmap.getWidth() / board.mSize;
        float x = at[0] + (col + 0.5f) * tile;
        float y = at[1] + (row + 0.5f) * tile;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        // rows and cols are -1, 0 or 1, so the move and the release land on the centre of a
        // neighbouring tile, or a diagonal one when both are set.
        touch(activity, MotionEvent.ACTION_MOVE, x + cols * tile, y + rows * tile);
        touch(activity, MotionEvent.ACTION_UP, x + cols * tile, y + rows * tile);
    }

    static void tap(PuzzleActivity activity) {
        // A zero-length drag on the top-left tile; the tests use it to start the game, which sets
        // mStarted and shuffles the board.
        drag(activity, 0, 0, 0, 0);
    }

    static int[] tiles(GameView board) {
        int[] tiles = new int[board.mSize * board.mSize];
        for (int i = 0; i < tiles.length; i++) {
            // Flattens row by row: for a 3x3 board, index 5 is row 1, col 2.
            tiles[i] = board.mPuzzle[i / board.mSize][i % board.mSize].mNumber;
        }
        return tiles;
    }

    static void arrange(GameView board, int... numbers) {
        for (int i = 0; i < numbers.length; i++) {
            // Replaces cells with new Tessera objects without any move, so no sound or timer logic
            // runs; cells past numbers.length keep their tiles.
            board.mPuzzle[i / board.mSize][i % board.mSize] = new Tessera(numbers[i]);
        }
    }

    /** Solves the board by drags only: each tile in turn goes along its row, then up, to its home. */
    static void solveByDrags(PuzzleActivity activity) {
        GameView board = board(activity);
        int n = board.mSize;
        // Cells before target already hold 0 to target-1, so the tile sought lies at or after
        // target. Moves along its own row and then up its column only pass cells that are not yet
        // placed. Example on 3x3: target 4 found at index 8 goes left from col 2 to col 1, then up
        // from row 2 to row 1.
        for (int target = 0; target < n * n; target++) {
            int at = 0;
            while (board.mPuzzle[at / n][at % n].mNumber != target) {
                at++;
            }
            int row = at / n, col = at % n;
            // signum gives the step, -1 to go left and +1 to go right, until the column matches.
            for (; col != target % n; col += Integer.signum(target % n - col)) {
                drag(activity, row, col, 0, Integer.signum(target % n - col));
            }
            for (; row != target / n; row--) {
                drag(activity, row, col, -1, 0);
            }
        }
    }

    /** A 3x3 game of the circle, begun with a tap and then laid out as tiles. */
    static PuzzleActivity playing(int... tiles) throws Exception {
        // Restore is false, so a new game starts unless an unfinished save for the same picture
        // and size exists.
        PuzzleActivity activity = start(puzzle(CIRCLE, 3, false));
        tap(activity);
        arrange(board(activity), tiles);
        return activity;
    }

    /** Lets the game's clock run for millis. */
    static void pass(long millis) {
        // idleFor advances the simulated clock and runs every message that falls due, which is
        // what moves the Chronometer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Chronometer timer(PuzzleActivity activity) {
        return activity.findViewById(R.id.timer_view);
    }

    @Test
    public void shuffledPuzzleIsSolvedByDragsAndShowsTheScore() throws Exception {
        // Snapshots the live threads so threads started by the activity can be told apart below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PuzzleActivity activity = start(puzzle(CIRCLE, 3, false));
        GameView board = board(activity);
        // The thread that closes the loading dialog ends once it has closed it.
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> !before.contains(thread)
                && Arrays.stream(thread.getStackTrace()).anyMatch(at -> at.getClassName().startsWith(PuzzleActivity.class.getName()))));
        assertEquals(320, board.mBitmap.getWidth());
        assertEquals(320, board.mBitmap.getHeight());
        assertFalse(board.mStarted);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, tiles(board));
        // Draws the untouched board once, before any tap, to exercise its drawing path.
        board.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

        tap(activity);
        assertTrue(board.mStarted);
        // The starting tap shuffles the tiles out of solved order.
        assertFalse(java.util.Arrays.equals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, tiles(board)));
        pass(5500);
        // 5.5 s of play reads as 00:05, since partial seconds are dropped.
        assertEquals("00:05", timer(activity).getText().toString());

        // Clears earlier sounds so the checks below only see what the solve and the score dialog
        // played; pool comes from the base class.
        shadowOf(pool()).clearPlayed();
        solveByDrags(activity);
        assertTrue(board.isSolved());
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.tile_move));
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.puzzle_solved));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.winner_view).getVisibility());
        String time = timer(activity).getText().toString();
        pass(3000);
        // Three more seconds leave the text unchanged, so solving stopped the timer.
        assertEquals(time, timer(activity).getText().toString());

        Dialog score = ShadowDialog.getLatestDialog();
        assertTrue(score.isShowing());
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.score_shown));
        assertEquals(time, ((TextView) score.findViewById(R.id.lbltime)).getText().toString());
        assertEquals("3x3", ((TextView) score.findViewById(R.id.lblsize)).getText().toString());

        score.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri card = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The score card is shared through a content URI that maps to images/image.jpeg in the
        // cache directory, and the file there must not be empty.
        assertEquals("content://it.brinolix.puzzletiles.fileprovider/images/image.jpeg", card.toString());
        assertTrue(new File(activity.getCacheDir(), "images/image.jpeg").length() > 0);

        score.findViewById(R.id.homeButton).performClick();
        assertTrue(activity.isFinishing());
        // The solved game is recorded under "puzzlecompleted" with its URL, the shown time text
        // and the time in milliseconds, here 5500 within 500.
        JSONObject saved = new JSONArray(prefs().getString("puzzlecompleted", "[]")).getJSONObject(0);
        assertEquals(CIRCLE, saved.getString("url"));
        assertTrue(saved.getBoolean("isCompleted"));
        assertEquals(time, saved.getString("timeString"));
        assertEquals(5500, saved.getLong("time"), 500);
        // The unfinished list is empty after the win, so the solved board will not be resumed.
        assertEquals("[]", prefs().getString("puzzleunder", "[]"));
    }

    @Test
    public void dragsSwapNeighboursOnlyAcrossOrDownWithinTheBoard() throws Exception {
        // The board starts fully reversed, 8 down to 0, so each swap below is easy to trace.
        PuzzleActivity activity = playing(8, 7, 6, 5, 4, 3, 2, 1, 0);
        GameView board = board(activity);
        // Dragging the top-left tile right swaps cells 0 and 1: 8,7 becomes 7,8.
        drag(activity, 0, 0, 0, 1);
        assertArrayEquals(new int[] {7, 8, 6, 5, 4, 3, 2, 1, 0}, tiles(board));
        // Dragging the centre down swaps cells 4 and 7, putting tile 1 in the centre and 4 below
        // it.
        drag(activity, 1, 1, 1, 0);
        assertArrayEquals(new int[] {7, 8, 6, 5, 1, 3, 2, 4, 0}, tiles(board));
        // Dragging the centre up swaps cells 4 and 1, so 1 and 8 change places.
        drag(activity, 1, 1, -1, 0);
        assertArrayEquals(new int[] {7, 1, 6, 5, 8, 3, 2, 4, 0}, tiles(board));
        // Dragging the bottom-right tile left swaps cells 8 and 7, putting 0 before 4.
        drag(activity, 2, 2, 0, -1);
        assertArrayEquals(new int[] {7, 1, 6, 5, 8, 3, 2, 0, 4}, tiles(board));

        // The edges block, a diagonal drag does nothing.
        drag(activity, 0, 2, 0, 1);
        // Left from the left edge; the next two go up off the top row and down off the bottom row,
        // and the last is diagonal.
        drag(activity, 0, 0, 0, -1);
        drag(activity, 0, 1, -1, 0);
        drag(activity, 2, 1, 1, 0);
        drag(activity, 1, 1, 1, 1);
        assertArrayEquals(new int[] {7, 1, 6, 5, 8, 3, 2, 0, 4}, tiles(board));
    }

    @Test
    public void pauseStopsTheTimerAndBlocksDrags() throws Exception {
        PuzzleActivity activity = playing(8, 7, 6, 5, 4, 3, 2, 1, 0);
        GameView board = board(activity);
        // 4.5 s of play before pausing.
        pass(4500);

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pausedtext).getVisibility());
        // While paused, a drag changes no tile.
        drag(activity, 0, 0, 0, 1);
        assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0}, tiles(board));
        pass(30000);
        // 30 s of pause adds nothing to the shown time.
        assertEquals("00:04", timer(activity).getText().toString());

        activity.findViewById(R.id.btnPause).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pausedtext).getVisibility());
        pass(2500);
        assertEquals("00:06", timer(activity).getText().toString());
        drag(activity, 0, 0, 0, 1);
        // After resuming, drags work again: the same drag now swaps 8 and 7.
        assertArrayEquals(new int[] {7, 8, 6, 5, 4, 3, 2, 1, 0}, tiles(board));

        // Saved while paused, the game keeps the time it shows, not the paused time.
        activity.findViewById(R.id.btnPause).performClick();
        pass(30000);
        activity.onBackPressed();
        // The saved time is about 7 s, the 4.5 s and 2.5 s of running play, with neither 30 s
        // pause counted.
        assertEquals(7000, new JSONArray(prefs().getString("puzzleunder", "[]")).getJSONObject(0).getLong("time"), 1000);
    }

    @Test
    public void previewGridSoundAndBorderToggles() throws Exception {
        PuzzleActivity activity = start(puzzle(CIRCLE, 3, false));
        GameView board = board(activity);
        View preview = activity.findViewById(R.id.complete_view);
        // The preview button swaps between the whole picture and the board, hiding one whenever it
        // shows the other.
        activity.findViewById(R.id.btnImage).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, board.getVisibility());
        activity.findViewById(R.id.btnImage).performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, board.getVisibility());

        Bitmap plain = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(plain));
        activity.findViewById(R.id.btnGrid).performClick();
        assertTrue(board.showGrid);
        Bitmap gridded = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(gridded));
        // The test expects drawing with the grid on to change the pixel at (160, 20).
        assertNotEquals(plain.getPixel(160, 20), gridded.getPixel(160, 20));

        activity.findViewById(R.id.chekSound).performClick();
        // The sound toggle writes isSound=false to "PuzzlePref", not to the default preferences.
        assertFalse(prefs().getBoolean("isSound", true));

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(activity);
        ToggleButton border = activity.findViewById(R.id.checkBorder);
        ToggleButton colour = activity.findViewById(R.id.checkColor);
        assertTrue(border.isChecked());
        border.performClick();
        colour.performClick();
        assertFalse(board.mShowOutlines);
        assertTrue(board.mLineColorBlack);
        // Border and colour settings are stored in the default preferences, so the 4x4 game
        // started below opens with borders off and the black colour set.
        assertFalse(defaults.getBoolean("pref_key_show_borders", true));
        assertTrue(defaults.getBoolean("pref_key_border_color_black", false));

        PuzzleActivity next = start(puzzle(CIRCLE, 4, false));
        assertFalse(((ToggleButton) next.findViewById(R.id.checkBorder)).isChecked());
        assertTrue(((ToggleButton) next.findViewById(R.id.checkColor)).isChecked());
        assertFalse(board(next).mShowOutlines);
    }

    @Test
    public void backSavesTheBoardAndTheSamePictureAndSizeResumeIt() throws Exception {
        PuzzleActivity activity = playing(8, 7, 6, 5, 4, 3, 2, 1, 0);
        // 65 s of play before leaving.
        pass(65000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        JSONObject saved = new JSONArray(prefs().getString("puzzleunder", "[]")).getJSONObject(0);
        // Tiles are saved row by row as a comma-joined list with a trailing comma.
        assertEquals("8,7,6,5,4,3,2,1,0,", saved.getString("tiles"));
        assertEquals(65000, saved.getLong("time"), 1000);
        assertFalse(saved.getBoolean("isCompleted"));

        // Even without the restore extra, the same picture and size pick up the saved board, its
        // started state and its 01:05 time.
        PuzzleActivity resumed = start(puzzle(CIRCLE, 3, false));
        assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0}, tiles(board(resumed)));
        assertTrue(board(resumed).mStarted);
        assertEquals("01:05", timer(resumed).getText().toString());

        // The same picture at 4x4 finds no matching save and starts a fresh, unshuffled board.
        PuzzleActivity other = start(puzzle(CIRCLE, 4, false));
        assertFalse(board(other).mStarted);
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, tiles(board(other)));
    }

    @Test
    public void pictureThatFailsToLoadIsPlayedOnTheErrorPicture() throws Exception {
        PuzzleActivity activity = start(puzzle("assets://images/missing.png", 3, false));
        GameView board = board(activity);
        // The test expects this colour at the board's centre when the picture cannot load.
        assertEquals(0xFFD32F2F, board.mBitmap.getPixel(160, 160));
        tap(activity);
        assertTrue(board.mStarted);
        // One swap away from solved, so the single drag that follows completes the board.
        arrange(board, 1, 0, 2, 3, 4, 5, 6, 7, 8);
        drag(activity, 0, 0, 0, 1);
        assertTrue(board.isSolved());

        // A saved game whose picture can't be had again (the resume load takes the loader's
        // defaults, here offline) is played on the error picture.
        prefs().edit().putString("puzzleunder", new JSONArray().put(new JSONObject().put("url", CIRCLE).put("size", 3)
                .put("isCompleted", false).put("time", 9000).put("tiles", "8,7,6,5,4,3,2,1,0,")).toString()).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Destroying first lets init take the new configuration below in place of the one the app
        // set up.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().extraForDownloader("offline").build())
                .imageDownloader(new BaseImageDownloader(app) {
                    @Override
                    public InputStream getStream(String uri, Object extra) throws IOException {
                        // Loads that use the default options carry the "offline" extra and fail
                        // here; loads whose options carry no extra reach the normal stream.
                        if (extra != null) {
                            throw new IOException("offline");
                        }
                        return super.getStream(uri, extra);
                    }
                }).build());
        // Restore is true, so the saved 3x3 game is loaded and its picture fetched with the
        // failing defaults.
        PuzzleActivity resumed = start(puzzle(CIRCLE, 3, true));
        assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFD32F2F, board(resumed).mBitmap.getPixel(160, 160));
        // The failure toast is shown and the error picture is used, yet the saved tile order is
        // still restored.
        assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0}, tiles(board(resumed)));
    }
}
