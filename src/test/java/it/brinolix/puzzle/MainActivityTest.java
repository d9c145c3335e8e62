/*
 * Drives MainActivity after setting or removing the "consentinit" flag in the "PuzzlePref"
 * preferences, which decides whether a first-launch consent dialog appears. Each test starts the
 * menu through startMenu or an explicit build, then clicks views and reads what Robolectric
 * recorded: the next started intent, the latest dialog, and whether the activity is finishing.
 * Intents are taken one at a time from the shadow's queue, so clicks and reads must alternate.
 */
package it.brinolix.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.brinolix.fragment.ImageTypeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    /**
     * The same file the first-launch tests read back after the consent choice, so writes here and
     * reads by the app meet.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
    }

    private static MainActivity startMenu(boolean consentDone) {
        // commit writes synchronously, so the flag is already stored when onCreate runs on the
        // next line.
        prefs().edit().putBoolean("consentinit", consentDone).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work such as a dialog being shown, so the assertions see the state after
        // start-up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the next recorded intent off the queue; a click that starts nothing gives null and
        // makes the caller's dereference throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuStartsWithPlayBannerAndTools() {
        MainActivity activity = startMenu(true);
        Button play = activity.findViewById(R.id.playButton);
        assertEquals("Play", play.getText().toString());
        assertTrue(activity.findViewById(R.id.bannerLayout) instanceof PublisherAdView);
        for (int id : new int[] {R.id.btnSettings, R.id.btnMore, R.id.btnFace, R.id.btnShare, R.id.btnStars}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With consent already done, no dialog of any kind is shown at start.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void playOpensTheCategoriesScreen() {
        MainActivity activity = startMenu(true);
        Intent play = clickAndGetStarted(activity, R.id.playButton);
        assertEquals(ImageActivity.class.getName(), play.getComponent().getClassName());
        // Builds the categories screen from the very intent the click produced, so its extras
        // reach ImageActivity.
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, play).setup().get();
        assertTrue(images.getSupportFragmentManager().getFragments().get(0) instanceof ImageTypeListFragment);
    }

    @Test
    public void toolButtonsOpenSettingsLinksAndShare() {
        MainActivity activity = startMenu(true);
        assertEquals(SettingActivity.class.getName(),
                clickAndGetStarted(activity, R.id.btnSettings).getComponent().getClassName());
        // These three buttons each open an http link with ACTION_VIEW.
        for (int id : new int[] {R.id.btnMore, R.id.btnStars, R.id.btnFace}) {
            Intent view = clickAndGetStarted(activity, id);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("http"));
        }
        Intent chooser = clickAndGetStarted(activity, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; its text must carry a store
        // details link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("store/apps/details"));
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = startMenu(true);
        activity.onBackPressed();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to quit?",
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // No closes the dialog and leaves the menu running.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back press shows a fresh dialog; exits from the base class must report true
        // once Yes is clicked.
        activity.onBackPressed();
        final Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(exits(() -> again.findViewById(R.id.btn_yes).performClick()));
    }

    @Test
    public void firstLaunchSetOpensConsentAndIsNotAskedAgain() {
        // Removing the key, rather than setting it to false, simulates a first launch.
        prefs().edit().remove("consentinit").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.consent_dialog),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Exit", ((Button) dialog.findViewById(R.id.btn_no)).getText().toString());
        assertEquals("Set", ((Button) dialog.findViewById(R.id.btn_yes)).getText().toString());

        // Set starts ConsentActivity and stores the flag as true, so a later start with the flag
        // set shows no dialog.
        dialog.findViewById(R.id.btn_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getBoolean("consentinit", false));

        // Clears the latest dialog so the null check below reflects only the new start.
        ShadowDialog.reset();
        startMenu(true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstLaunchExitEndsTheAppAndAsksAgainNextTime() {
        prefs().edit().remove("consentinit").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(exits(() -> dialog.findViewById(R.id.btn_no).performClick()));
        // Exit leaves the key absent, so the next launch asks again.
        assertFalse(prefs().contains("consentinit"));
    }
}
