/*
 * Drives the In progress and Completed grids of ImageActivity under Robolectric, checking what
 * each cell shows and what its controls start or change. Unfinished games are made by playing a
 * board through the PlayPuzzleTest helpers and pressing back. Completed games are seeded as a JSON
 * array under "puzzlecompleted" before the activity is built. Deleting or opening a game is
 * checked against both the grid adapter and that stored array.
 */
package it.brinolix.puzzle;

import static it.brinolix.puzzle.PlayPuzzleTest.CIRCLE;
import static it.brinolix.puzzle.PlayPuzzleTest.board;
import static it.brinolix.puzzle.PlayPuzzleTest.pass;
import static it.brinolix.puzzle.PlayPuzzleTest.playing;
import static it.brinolix.puzzle.PlayPuzzleTest.prefs;
import static it.brinolix.puzzle.PlayPuzzleTest.start;
import static it.brinolix.puzzle.PlayPuzzleTest.tiles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import it.brinolix.fragment.ImageCompletedFragment;
import it.brinolix.fragment.ImageListFragment;
import it.brinolix.utility.Utility;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersListsTest extends AppTestCase {

    /**
     * Builds ImageActivity with the fragment index as the type extra and runs setup, so the chosen
     * list has loaded its stored games before the test reads the grid.
     */
    static ImageActivity list(int type) {
        return Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("it.luclab.TYPE_IMAGE_POSITION", type)).setup().get();
    }

    /**
     * Reads the text of a cell's child view by id; the id must name a TextView or the cast throws.
     */
    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** The Completed screen over two solved games, stored as PuzzleActivity stores them. */
    static ImageActivity completedList() {
        // Array order sets grid order: position 0 is the 3x3 CIRCLE game at 01:10 and position 1
        // the 5x5 band game at 04:20, which the later tests rely on.
        JSONArray games = new JSONArray().put(Utility.imageClassToJSon(completed(CIRCLE, 3, "01:10")))
                .put(Utility.imageClassToJSon(completed("assets://images/colours/band.png", 5, "04:20")));
        // commit writes synchronously, so the value is in place before list() builds the activity
        // that reads it.
        prefs().edit().putString("puzzlecompleted", games.toString()).commit();
        return list(ImageCompletedFragment.INDEX);
    }

    /**
     * Builds a solved game record, with the same url used for the thumbnail and a tiles array of
     * size*size entries (9 for size 3, 25 for size 5).
     */
    static ImageClass completed(String url, int size, String time) {
        ImageClass game = new ImageClass();
        game.setUrl(url);
        game.setUrlMinSize(url);
        game.setSize(size);
        game.setTimeString(time);
        game.setCompleted(true);
        game.setTiles(new int[size * size]);
        return game;
    }

    @Test
    public void inProgressListsUnfinishedGamesAndResumesOne() throws Exception {
        // Leaves a 3x3 board unsolved, lets 7500 ms pass, which the list shows as 00:07, and
        // presses back, which must store the game so the list finds exactly one entry.
        PuzzleActivity game = playing(2, 1, 0, 5, 4, 3, 8, 7, 6);
        pass(7500);
        game.onBackPressed();

        ImageActivity inProgress = list(ImageListFragment.INDEX);
        GridView grid = inProgress.findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        assertEquals("00:07", text(cell, R.id.texttimehorizontal));
        assertEquals("3x3", text(cell, R.id.textsizehorizzontal));

        // Tapping the cell must start PuzzleActivity with the restore flag; starting that intent
        // here checks that tile order and timer come back unchanged.
        grid.performItemClick(cell, 0, 0);
        Intent resume = shadowOf(inProgress).getNextStartedActivity();
        assertTrue(resume.getBooleanExtra("it.luclab.PUZZLE_RESTORE", false));
        PuzzleActivity resumed = start(resume);
        assertArrayEquals(new int[] {2, 1, 0, 5, 4, 3, 8, 7, 6}, tiles(board(resumed)));
        assertEquals("00:07", ((TextView) resumed.findViewById(R.id.timer_view)).getText().toString());
    }

    @Test
    public void completedListsGamesWithBadgeAndOpensAndSharesTheScoreCard() throws Exception {
        ImageActivity done = completedList();
        GridView grid = done.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Child 1 is the second stored game, the 5x5 one at 04:20, so the badge is checked on a
        // game that is not first.
        View cell = grid.getChildAt(1);
        assertEquals("04:20", text(cell, R.id.texttimehorizontal));
        assertEquals("5x5", text(cell, R.id.textsizehorizzontal));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.winnerhorizontal).getVisibility());

        cell.findViewById(R.id.scorehorizontal).performClick();
        // The score dialog is shown through the main looper, so it is idled before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("5x5", ((TextView) score.findViewById(R.id.lblsize)).getText().toString());
        assertEquals("04:20", ((TextView) score.findViewById(R.id.lbltime)).getText().toString());
        score.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser; the real share intent sits inside EXTRA_INTENT, and its stream
        // must be the file-provider URI of the score-card image.
        Intent share = shadowOf(done).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://it.brinolix.puzzletiles.fileprovider/images/image.jpeg",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
        // Home must dismiss the score dialog.
        score.findViewById(R.id.homeButton).performClick();
        assertFalse(score.isShowing());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheGame() throws Exception {
        ImageActivity done = completedList();
        GridView grid = done.findViewById(R.id.grid);

        // Answering no must leave both the adapter count and the stored array at 2.
        grid.getChildAt(0).findViewById(R.id.buttondelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete puzzle?", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.btn_no).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // The "[]" default makes a missing key parse as an empty array, which would fail the
        // count.
        assertEquals(2, new JSONArray(prefs().getString("puzzlecompleted", "[]")).length());

        // Answering yes on child 0 removes the 01:10 game, so only the 04:20 entry stays in the
        // grid and in storage.
        grid.getChildAt(0).findViewById(R.id.buttondelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        JSONArray left = new JSONArray(prefs().getString("puzzlecompleted", "[]"));
        assertEquals(1, left.length());
        assertEquals("04:20", left.getJSONObject(0).getString("timeString"));
    }
}
