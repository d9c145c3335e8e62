package it.brinolix.fragment;

import android.graphics.Bitmap;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.brinolix.puzzle.R;

/**
 * An image screen built around one list or grid.
 */
public abstract class AbsListViewBaseFragment extends BaseFragment {

    protected AbsListView listView;

    /** How the cells show their pictures: the stub while loading, the error picture on failure. */
    protected static DisplayImageOptions thumbnailOptions() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
