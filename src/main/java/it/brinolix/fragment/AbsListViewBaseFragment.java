package it.brinolix.fragment;

import android.widget.AbsListView;

/**
 * An image screen built around one list or grid.
 */
public abstract class AbsListViewBaseFragment extends BaseFragment {

    protected AbsListView listView;
}
