package it.brinolix.fragment;

import android.support.v4.app.Fragment;

/**
 * The common parent of the image screens shown in ImageActivity.
 */
public abstract class BaseFragment extends Fragment {
}
