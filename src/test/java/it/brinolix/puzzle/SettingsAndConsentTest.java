/*
 * Checks the settings and consent screens under Robolectric. It covers the sound toggle, its
 * stored "isSound" flag and its effect on SoundManager playback, seen through the shadow of
 * pool(). It also checks the version and credits text, the clear-cache confirmation and the
 * consent screen's status text. Settings are read and written directly in the "PuzzlePref"
 * preferences to set up state and check what each click stored.
 */
package it.brinolix.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.brinolix.utility.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndConsentTest extends AppTestCase {

    /**
     * Opens the "PuzzlePref" file that the asserts after each click read the toggle and saved
     * games from.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
    }

    @Test
    public void soundToggleIsStoredAndSilencesTheGame() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton sound = activity.findViewById(R.id.chekSound);
        // With nothing stored, sound starts on.
        assertTrue(sound.isChecked());

        sound.performClick();
        assertFalse(prefs().getBoolean("isSound", true));
        // clearPlayed empties the shadow's record, so the next assert sees only this playSound(1)
        // call, the id that plays tile_move.
        shadowOf(pool()).clearPlayed();
        SoundManager.getInstance(activity).playSound(1);
        assertFalse(shadowOf(pool()).wasResourcePlayed(R.raw.tile_move));

        // The menu reads the same value when it starts.
        prefs().edit().putBoolean("consentinit", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        SoundManager.getInstance(activity).playSound(4);
        assertFalse(shadowOf(pool()).wasResourcePlayed(R.raw.button_click));

        // A second click turns sound back on, and the same id 1 is heard again.
        sound.performClick();
        assertTrue(prefs().getBoolean("isSound", false));
        SoundManager.getInstance(activity).playSound(1);
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.tile_move));
    }

    @Test
    public void versionAndCreditsShow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version text must match exactly, including the newline and two spaces.
        assertEquals("Mosaic Puzzle\n  v 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        TextView credits = activity.findViewById(R.id.textCredit);
        // LinkMovementMethod makes the links tappable; a non-empty getUrls means the credits hold
        // URL spans.
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(credits.getUrls().length > 0);
        assertTrue(credits.getText().toString().contains("Universal Image Loader"));
    }

    @Test
    public void clearCacheAsksFirst() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Seeds both saved-game keys so the test can tell whether clearing ran.
        prefs().edit().putString("puzzleunder", "[{}]").putString("puzzlecompleted", "[{}]").commit();

        activity.findViewById(R.id.clearButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No must close the dialog, keep the stored games and show no toast.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().contains("puzzleunder"));
        assertNull(ShadowToast.getLatestToast());

        // A 4x4 bitmap in ImageLoader's memory cache lets the yes path be seen emptying it.
        ImageLoader.getInstance().getMemoryCache().put("key", android.graphics.Bitmap.createBitmap(4, 4,
                android.graphics.Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.clearButton).performClick();
        // Yes must remove both keys, empty the memory cache and show the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(prefs().contains("puzzleunder"));
        assertFalse(prefs().contains("puzzlecompleted"));
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertEquals("Memory Cache Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentButtonOpensTheConsentScreen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.consentButton).performClick();
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentScreenShowsStatusAsksAndCloses() {
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // ConsentSDK reports through a main-looper Handler, so the looper is idled before the
        // status text is read.
        ShadowLooper.idleMainLooper();
        TextView message = activity.findViewById(R.id.message);
        String prefix = activity.getString(R.string.user_within_eea_msg);
        assertEquals(prefix + "Non-Personalize", message.getText().toString());

        // Blanking the text shows that the settings button writes the status again once its posted
        // callback runs.
        message.setText("");
        activity.findViewById(R.id.consent_setting_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(prefix + "Non-Personalize", message.getText().toString());

        // The exit button must finish the activity.
        activity.findViewById(R.id.consent_exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
