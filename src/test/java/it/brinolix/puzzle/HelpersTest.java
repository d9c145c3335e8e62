/*
 * Tests the Utility helpers, DataUtil's board files and ViewDialog under Robolectric, each against
 * a plain Activity used as the context. game() builds a 2x2 saved game, and board() lays numbers
 * into a square of Tessera row by row. The JSON tests check that both readers accept what
 * imageClassToJSon writes. The bitmap tests trace cover scaling and merging through concrete sizes
 * and pixels. The sharing tests check the chooser intents and the files behind them.
 */
package it.brinolix.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.brinolix.utility.Utility;
import it.brinolix.utility.ViewDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest extends AppTestCase {

    /**
     * JUnit makes a new test object for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static ImageClass game() {
        ImageClass game = new ImageClass();
        game.setUrl("assets://images/shapes/circle.png");
        game.setUrlMinSize("assets://images/shapes/circle.png");
        game.setSize(2);
        game.setTime(61000);
        game.setTimeString("01:01");
        game.setTiles(new int[] {3, 1, 2, 0});
        return game;
    }

    /**
     * The side is the square root of the count, so 9 numbers give 3x3. Number i goes to row i/3,
     * column i%3, which puts index 3 at [1][0].
     */
    private static Tessera[][] board(int... numbers) {
        int size = (int) Math.sqrt(numbers.length);
        Tessera[][] board = new Tessera[size][size];
        for (int i = 0; i < numbers.length; i++) {
            board[i / size][i % size] = new Tessera(numbers[i]);
        }
        return board;
    }

    @Test
    public void savedGameJsonIsReadBackByBothReaders() throws Exception {
        JSONObject json = Utility.imageClassToJSon(game());
        // The tiles are joined with a comma after each one, the last one included.
        assertEquals("3,1,2,0,", json.getString("tiles"));
        JSONArray array = new JSONArray().put(json);
        // Both readers must give the same single game from the same array.
        for (ArrayList<HorizontalImageData> read : java.util.Arrays.asList(
                Utility.getImagesDataFromJSon(activity, array), Utility.getImagesDataClassFromJSon(activity, array))) {
            assertEquals(1, read.size());
            assertEquals("assets://images/shapes/circle.png", read.get(0).getUrl());
            assertEquals(2, read.get(0).getSize());
            assertEquals("01:01", read.get(0).getTimeString());
            assertFalse(read.get(0).isComplete());
        }
        // A malformed entry ends the reading; those before it are kept.
        array.put(new JSONObject().put("url", "x"));
        // The second entry has only a url. Reading stops there and keeps the one game before it.
        assertEquals(1, Utility.getImagesDataFromJSon(activity, array).size());
        assertEquals(1, Utility.getImagesDataClassFromJSon(activity, array).size());

        JSONArray less = Utility.removeJSONObject(new JSONArray("[\"a\",\"b\",\"c\"]"), 1);
        assertEquals("[\"a\",\"c\"]", less.toString());
        // An index past the end, here 7 for three entries, leaves the array whole.
        assertEquals(3, Utility.removeJSONObject(new JSONArray("[\"a\",\"b\",\"c\"]"), 7).length());
        // 3723000 ms is 3600000 + 120000 + 3000, that is 1 h 2 min 3 s, which gives "01:02:03".
        assertEquals("01:02:03", Utility.getDateFromMillis(3723000));
    }

    @Test
    public void assetListsAreReadAndAnUnreadableFileGivesNone() {
        ArrayList<ImageTypeClass> types = Utility.getImagesTypeClassFromJSon(activity, "categories.json");
        assertEquals(2, types.size());
        assertEquals("colours.json", types.get(1).getFileImages());
        ArrayList<ImageClass> pictures = Utility.getImagesClassFromJSon(activity, "shapes.json");
        assertEquals(2, pictures.size());
        assertEquals("Diamond on brown", pictures.get(1).getAuthor());
        assertEquals("", pictures.get(1).getLinkAuthor());
        // A missing assets file gives an empty list, not an exception.
        assertTrue(Utility.getImagesClassFromJSon(activity, "none.json").isEmpty());
        assertTrue(Utility.getImagesTypeClassFromJSon(activity, "none.json").isEmpty());
    }

    @Test
    public void picturesAreDecodedToCoverTheBoxAndDrawn() throws Exception {
        File file = new File(activity.getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Covering a 100x100 box scales by max(100/200, 100/400) = 0.5, so 200x400 becomes
        // 100x200.
        Bitmap cover = Utility.getImageFromUri(activity, Uri.fromFile(file), 100, 100);
        assertEquals(100, cover.getWidth());
        assertEquals(200, cover.getHeight());
        // A picture already at the box's cover size comes back as decoded, not recycled.
        assertFalse(Utility.getImageFromUri(activity, Uri.fromFile(file), 200, 400).isRecycled());
        // A file that does not exist gives null.
        assertNull(Utility.getImageFromUri(activity, Uri.fromFile(new File(file.getParent(), "none.png")), 100, 100));

        Bitmap resource = Utility.getImageFromResource(activity, R.drawable.scoreimagebottom, 120, 120);
        assertEquals(120, resource.getWidth());
        // The width becomes 120 and the height follows the drawable's own proportions.
        assertEquals(135, resource.getHeight());

        Bitmap text = Utility.drawTextToBitmap(activity, R.drawable.scoreimagebottom, "01:01");
        // The result is mutable, so more can be drawn on it. Null text gives null instead of a
        // bitmap.
        assertTrue(text.isMutable());
        assertNull(Utility.drawTextToBitmap(activity, R.drawable.scoreimagebottom, null));

        FrameLayout big = new FrameLayout(activity);
        big.layout(0, 0, 300, 200);
        View small = new View(activity);
        small.setBackgroundColor(0xFFFF0000);
        small.layout(0, 0, 100, 50);
        Bitmap merged = Utility.mergeView(big, small);
        // The merged bitmap takes the size of big.
        assertEquals(300, merged.getWidth());
        assertEquals(0xFFFF0000, merged.getPixel(150, 100));
        // Red at big's centre and transparent at (10, 10) show that small is not drawn at the
        // origin.
        assertEquals(0, merged.getPixel(10, 10));
        // A null first view gives null.
        assertNull(Utility.mergeView(null, small));
    }

    @Test
    public void sharingStartsAChooserWithTheTextOrPicture() throws Exception {
        Utility.shareTextUrl(activity, "Mosaic Puzzle", "https://example.org/game");
        // The started intent is the chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/game", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Mosaic Puzzle", text.getStringExtra(Intent.EXTRA_SUBJECT));

        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Utility.shareImage(activity, picture);
        Intent stored = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // shareImage writes a JPEG to ShareImage/image.jpeg in external storage and shares it by
        // file Uri.
        File shared = new File(Environment.getExternalStorageDirectory(), "ShareImage/image.jpeg");
        assertEquals(Uri.fromFile(shared), stored.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeFile(shared.getPath()));

        // shareImageNoStorage shares through the FileProvider content Uri and must grant read
        // access on it. AppTestCase resets the provider between tests.
        Utility.shareImageNoStorage(activity, picture);
        Intent cached = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://it.brinolix.puzzletiles.fileprovider/images/image.jpeg",
                cached.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((cached.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void toastImmersiveModeAndDefaultPreferences() {
        // Message index 0 shows the game-finished label in the custom toast layout.
        Utility.customToast(activity, 0, Toast.LENGTH_LONG);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(R.string.label_game_finished),
                ((TextView) toast.getView().findViewById(R.id.customToastText)).getText().toString());

        View view = new View(activity);
        Utility.applyImmersiveMode(view);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
                view.getSystemUiVisibility());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_show_borders", false).commit();
        // Restoring the defaults removes the stored value instead of writing the default back.
        Utility.restoreDefaultPreferences(activity);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("pref_key_show_borders"));
    }

    @Test
    public void dataUtilSavesAndLoadsTheBoard() throws Exception {
        // The test gives DataUtil the activity before calling its static methods.
        DataUtil.getInstance(activity);
        activity.deleteFile("PazzleDataf.txt");
        // With the data file deleted, loadData reports false.
        assertFalse(DataUtil.loadData());

        // The first saveData form stores the board numbers, the time and the size, and loadData
        // gives them back.
        assertTrue(DataUtil.saveData(board(8, 7, 6, 5, 4, 3, 2, 1, 0), 42000, 3));
        assertTrue(DataUtil.loadData());
        assertEquals(3, DataUtil.getSize());
        assertEquals(42000, DataUtil.getTimeGame());
        assertArrayEquals(new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0}, DataUtil.getNumTessera());

        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The second saveData form also writes the picture to PazzleImagef.png. It writes the
        // second board's numbers to PazzleColorf.txt as ints from 15 down to 0, while loadData
        // gives back the first board's numbers.
        assertTrue(DataUtil.saveData(picture, board(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15),
                board(15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0), 5000, 4));
        assertEquals(8, BitmapFactory.decodeFile(activity.getFileStreamPath("PazzleImagef.png").getPath()).getWidth());
        try (DataInputStream colours = new DataInputStream(activity.openFileInput("PazzleColorf.txt"))) {
            for (int colour = 15; colour >= 0; colour--) {
                assertEquals(colour, colours.readInt());
            }
        }
        assertTrue(DataUtil.loadData());
        assertEquals(4, DataUtil.getSize());
        assertEquals(5000, DataUtil.getTimeGame());
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, DataUtil.getNumTessera());
    }

    @Test
    public void viewDialogShowsAndHidesTheProgress() {
        ViewDialog viewDialog = new ViewDialog(activity);
        viewDialog.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_text).getVisibility());
        assertEquals("Aspetta....", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        assertTrue(((ProgressBar) dialog.findViewById(R.id.progress_bar)).isIndeterminate());
        // hideDialog dismisses the same dialog that showDialog opened.
        viewDialog.hideDialog();
        assertFalse(dialog.isShowing());
    }
}
