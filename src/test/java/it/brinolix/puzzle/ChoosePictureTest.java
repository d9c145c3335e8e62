/*
 * Drives the picture-choosing flow through real activities under Robolectric: from categories, to
 * a category's grid, to the selected picture with its size slider, and on to PuzzleActivity. Each
 * ImageActivity is built from an intent whose "it.luclab.TYPE_IMAGE_POSITION" picks the screen,
 * and 0 gives the categories. Taps go through the grid's item click, and the test reads back the
 * intent that the screen started. Pictures load in the background, so waitUntil polls for loaders
 * to finish. Native graphics mode makes decoded sizes and pixel colours real.
 */
package it.brinolix.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import it.brinolix.fragment.ImageCompletedFragment;
import it.brinolix.fragment.ImageGridFragment;
import it.brinolix.fragment.ImageListFragment;
import it.brinolix.fragment.ImageSelectedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoosePictureTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so the fragment's grid exists
     * and has its cells before the test taps.
     */
    static ImageActivity open(Intent intent) {
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    static Intent screen(int type) {
        return new Intent().putExtra("it.luclab.TYPE_IMAGE_POSITION", type);
    }

    /**
     * ImageActivity places its screen fragment in the content container, which is why the fragment
     * is found under that id.
     */
    static Fragment shown(ImageActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The id argument is the position, matching the adapters whose getItemId returns the position.
     * This returns null if the tap started nothing.
     */
    static Intent tap(ImageActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The category screen's tap on position: the grid screen that it opens. */
    static ImageActivity category(int position) {
        // Opens the categories screen, taps the category at position, and builds the grid screen
        // from the intent that the tap produced.
        return open(tap(open(screen(0)), position));
    }

    /**
     * The same URL serves as both the full picture and the thumbnail. A link of "" tests the case
     * where the picture has no author link.
     */
    static Intent selectedPicture(String url, String link) {
        return screen(ImageSelectedFragment.INDEX).putExtra("it.luclab.URL_IMAGE", url)
                .putExtra("it.luclab.URL_IMAGE_MIN", url).putExtra("it.luclab.AUTHOR", "Someone")
                .putExtra("it.luclab.LINK_AUTHOR", link);
    }

    @Test
    public void categoriesOpenTheirOwnPictures() throws Exception {
        final ImageActivity types = open(screen(0));
        final GridView grid = types.findViewById(R.id.grid);
        // The test assets list two categories, and "Shapes" comes first.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Shapes", ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Waits until cell 1 shows a decoded bitmap of the expected width, meaning the loaded
        // cover has replaced the loading stub.
        waitUntil(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable()).getBitmap().getWidth() == 160);

        Intent colours = tap(types, 1);
        // Tapping a category asks ImageActivity for the grid screen and passes that category's
        // images file along.
        assertEquals(ImageGridFragment.INDEX, colours.getIntExtra("it.luclab.TYPE_IMAGE_POSITION", 0));
        assertEquals("colours.json", colours.getStringExtra("imagesfile"));
        ImageActivity colourGrid = open(colours);
        assertEquals("Colours", ((TextView) colourGrid.findViewById(R.id.txtlabelgrid)).getText().toString());
        Intent picture = tap(colourGrid, 0);
        assertEquals("assets://images/colours/triangle.png", picture.getStringExtra("it.luclab.URL_IMAGE"));

        // Tapping position 1 of the first category opens its second picture on the
        // selected-picture screen.
        Intent shape = tap(category(0), 1);
        assertEquals("assets://images/shapes/diamond.png", shape.getStringExtra("it.luclab.URL_IMAGE"));
        assertEquals(ImageSelectedFragment.INDEX, shape.getIntExtra("it.luclab.TYPE_IMAGE_POSITION", 0));
    }

    @Test
    public void categoriesScreenOpensThePlayersLists() {
        ImageActivity types = open(screen(0));
        types.findViewById(R.id.btnInProgress).performClick();
        Intent inProgress = shadowOf(types).getNextStartedActivity();
        // Each button opens ImageActivity on its own list fragment.
        assertTrue(shown(open(inProgress)) instanceof ImageListFragment);
        types.findViewById(R.id.btnCompleted).performClick();
        Intent completed = shadowOf(types).getNextStartedActivity();
        assertTrue(shown(open(completed)) instanceof ImageCompletedFragment);
    }

    @Test
    public void gridShowsThumbnailsAndOpensTheSelectedPictureForAResult() throws Exception {
        ImageActivity gridScreen = category(0);
        final GridView grid = gridScreen.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Each cell hides its progress view once its load ends, so the wait covers both cells.
        waitUntil(() -> grid.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE
                && grid.getChildAt(1).findViewById(R.id.progress).getVisibility() == View.GONE);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.image);
        // The picture, sampled down for the cell, not the 64 px loading stub.
        assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() > 64);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The grid opens the selected-picture screen for a result, so the player's choice comes
        // back to the grid screen.
        ShadowActivity.IntentForResult forResult = shadowOf(gridScreen).getNextStartedActivityForResult();
        // The picture's author and link come from the category's assets JSON.
        assertEquals("https://example.org/shapes/circle", forResult.intent.getStringExtra("it.luclab.LINK_AUTHOR"));
        assertEquals("Circle on teal", forResult.intent.getStringExtra("it.luclab.AUTHOR"));
    }

    @Test
    public void selectedPictureSliderAndStartReturnTheChoice() throws Exception {
        final ImageActivity selected = open(selectedPicture("assets://images/shapes/circle.png", "https://example.org/a"));
        assertEquals("Someone", ((TextView) selected.findViewById(R.id.txtAuthor)).getText().toString());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.linkView).getVisibility());
        selected.findViewById(R.id.linkView).performClick();
        // The link button opens the author link as the data of the started intent.
        assertEquals("https://example.org/a", shadowOf(selected).getNextStartedActivity().getDataString());

        // The slider and the Start button act only after the picture has loaded. The failure test
        // below shows them doing nothing when the load fails.
        waitUntil(() -> selected.findViewById(R.id.progress).getVisibility() == View.GONE);
        SeekBar slider = selected.findViewById(R.id.slider);
        TextView label = selected.findViewById(R.id.visual);
        // The label is the slider progress plus 3: progress 0 gives "3x3", 17 gives "20x20", and 1
        // gives "4x4".
        assertEquals("3x3", label.getText().toString());
        slider.setProgress(17);
        assertEquals("20x20", label.getText().toString());
        slider.setProgress(1);
        assertEquals("4x4", label.getText().toString());
        Bitmap preview = ((BitmapDrawable) ((ImageView) selected.findViewById(R.id.image)).getDrawable()).getBitmap();
        // At 4x4, the preview's grid lines fall at every quarter of its width. The point (quarter,
        // quarter/2) lies on the first inner vertical line and must be white.
        int quarter = preview.getWidth() / 4;
        assertEquals(0xFFFFFFFF, preview.getPixel(quarter, quarter / 2));

        selected.findViewById(R.id.btnStart).performClick();
        // Start finishes the screen with a result that carries the chosen size and the picture
        // URL.
        assertTrue(selected.isFinishing());
        Intent result = shadowOf(selected).getResultIntent();
        assertEquals(4, result.getIntExtra("it.luclab.SIZE_IMAGE", 0));
        assertEquals("assets://images/shapes/circle.png", result.getStringExtra("it.luclab.URL_IMAGE"));
    }

    @Test
    public void selectedPictureWithoutLinkHidesTheLinkButton() {
        ImageActivity selected = open(selectedPicture("assets://images/shapes/diamond.png", ""));
        assertEquals(View.GONE, selected.findViewById(R.id.linkView).getVisibility());
    }

    @Test
    public void pictureThatFailsToLoadLeavesStartAndSliderInert() throws Exception {
        // The asset does not exist, but the progress view is still hidden once the load fails.
        final ImageActivity selected = open(selectedPicture("assets://images/missing.png", ""));
        waitUntil(() -> selected.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((SeekBar) selected.findViewById(R.id.slider)).setProgress(5);
        // Progress 5 would give "8x8", but the label stays at "3x3" because no picture was loaded.
        assertEquals("3x3", ((TextView) selected.findViewById(R.id.visual)).getText().toString());
        selected.findViewById(R.id.btnStart).performClick();
        assertFalse(selected.isFinishing());
        assertNull(shadowOf(selected).getResultIntent());
    }

    @Test
    public void startAtFourByFourOpensThatPuzzleOfThePicture() throws Exception {
        ImageActivity gridScreen = category(1);
        GridView grid = gridScreen.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult forResult = shadowOf(gridScreen).getNextStartedActivityForResult();

        final ImageActivity selected = open(forResult.intent);
        waitUntil(() -> selected.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((SeekBar) selected.findViewById(R.id.slider)).setProgress(1);
        selected.findViewById(R.id.btnStart).performClick();
        // The shadow hands the selected screen's result, with result code 200, back to the grid
        // screen as its activity result.
        shadowOf(gridScreen).receiveResult(forResult.intent, 200, shadowOf(selected).getResultIntent());

        // On receiving the result, the grid screen starts PuzzleActivity with the chosen picture
        // and size.
        Intent puzzleIntent = shadowOf(gridScreen).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzleIntent.getComponent().getClassName());
        final PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, puzzleIntent).setup().get();
        final GameView board = puzzle.findViewById(R.id.game_view);
        // The board's bitmap is set only after a background load, so the test waits for it before
        // checking size and pixels.
        waitUntil(() -> board.mBitmap != null);
        assertEquals(4, board.mSize);
        assertEquals("4x4", ((TextView) puzzle.findViewById(R.id.textsize)).getText().toString());
        // The orange band of the picture crosses the middle of the board; its top is dark blue.
        assertEquals(0xFFFF8A65, board.mBitmap.getPixel(board.mBitmap.getWidth() / 2, board.mBitmap.getHeight() / 2));
        // Five pixels below the top of the board, at its horizontal middle, the colour must be the
        // picture's dark blue.
        assertEquals(0xFF1A237E, board.mBitmap.getPixel(board.mBitmap.getWidth() / 2, 5));
        assertNotNull(board.mPuzzle);
    }
}
