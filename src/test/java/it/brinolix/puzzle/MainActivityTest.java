package it.brinolix.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainMenuStartsWithPlayBannerAndTools() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button play = activity.findViewById(R.id.playButton);
        assertEquals("Play", play.getText().toString());
        assertTrue(activity.findViewById(R.id.bannerLayout) instanceof PublisherAdView);
        for (int id : new int[] {R.id.btnSettings, R.id.btnMore, R.id.btnFace, R.id.btnShare, R.id.btnStars}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
