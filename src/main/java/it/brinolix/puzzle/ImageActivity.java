/*
 * Shows one image-browsing fragment, chosen by an index passed in the launching intent. Each
 * branch first looks for a fragment already registered under its tag and creates one only if none
 * is found. It hands the fragment the extras it needs, then puts it in the activity's content area
 * under that tag.
 */
package it.brinolix.puzzle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import it.brinolix.fragment.ImageCompletedFragment;
import it.brinolix.fragment.ImageGridFragment;
import it.brinolix.fragment.ImageListFragment;
import it.brinolix.fragment.ImageSelectedFragment;
import it.brinolix.fragment.ImageTypeListFragment;

public class ImageActivity extends FragmentActivity {

    public final int REQUEST_TYPE_PUZZLE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getActionBar().hide();

        // Missing extras default to 0, which leads into the switch below.
        int type_fragment = getIntent().getIntExtra("it.luclab.TYPE_IMAGE_POSITION", 0);
        int position = getIntent().getIntExtra("listimageposition", 0);

        String assetsDir = getIntent().getStringExtra("imagesfile");
        String titleList = getIntent().getStringExtra("titlelist");

        String TAG = "";
        Fragment fragment = null;

        // The INDEX values must be distinct compile-time constants to serve as case labels.
        switch (type_fragment) {
            case ImageListFragment.INDEX:
                TAG = ImageListFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                if (fragment == null)
                    fragment = new ImageListFragment();

                // Arguments are set even on a reused fragment, replacing its previous bundle.
                Bundle arguments = new Bundle();
                arguments.putInt("listimageposition", position);

                fragment.setArguments(arguments);

                break;

            case ImageGridFragment.INDEX:

                TAG = ImageGridFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                if (fragment == null)
                    fragment = new ImageGridFragment();

                Bundle arguments2 = new Bundle();
                arguments2.putInt("listimageposition", position);
                arguments2.putString("imagesfile", assetsDir);
                arguments2.putString("titlelist", titleList);

                fragment.setArguments(arguments2);

                break;

            case ImageSelectedFragment.INDEX:

                TAG = ImageSelectedFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new ImageSelectedFragment();

                    // Receives the whole extras bundle, and only when newly created; a reused
                    // fragment keeps its earlier arguments.
                    fragment.setArguments(getIntent().getExtras());
                }

                break;

            case ImageCompletedFragment.INDEX:

                TAG = ImageCompletedFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                if (fragment == null)
                    fragment = new ImageCompletedFragment();

                break;

            default:

                // Looks up ImageListFragment's tag but creates an ImageTypeListFragment under it,
                // so a fragment found here may be of either class.
                TAG = ImageListFragment.class.getSimpleName();
                fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                if (fragment == null)
                    fragment = new ImageTypeListFragment();

                break;
        }

        // Registering the tag lets a later onCreate find this fragment through findFragmentByTag.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commit();
    }
}
