/*
 * Shows the picture categories read from the assets file, together with the buttons for the
 * player's two lists. onCreateView loads the categories first, then hands them to TypeAdapter,
 * which builds one cell per category. Tapping a category opens ImageActivity on the grid screen,
 * carrying the category's position, its images file and its title. The two buttons open
 * ImageActivity on the in-progress list and on the completed list. All three destinations get
 * their intent from openScreen, which sets only the screen type.
 */
package it.brinolix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.brinolix.puzzle.ImageActivity;
import it.brinolix.puzzle.ImageTypeClass;
import it.brinolix.puzzle.R;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.util.ArrayList;

/**
 * ImageActivity's default screen: the picture categories listed in the assets, and the way to the
 * player's puzzles in progress and completed.
 */
public class ImageTypeListFragment extends AbsListViewBaseFragment {

	/** Assets file with the categories: id, imagePath, text, fileImages. */
	public static final String TYPES_FILE = "categories.json";

	/**
	 * Indexed by grid position both in TypeAdapter and in the tap handler. An unreadable file
	 * gives an empty list, so the grid shows no cells.
	 */
	private ArrayList<ImageTypeClass> types;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_image_type, container, false);
		// Must be loaded before setAdapter, since the grid calls getCount as soon as it has an
		// adapter.
		types = Utility.getImagesTypeClassFromJSon(getActivity(), TYPES_FILE);

		listView = (GridView) rootView.findViewById(R.id.grid);
		listView.setAdapter(new TypeAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundManager.getInstance(getContext()).playSound(4);
				// In the tests, tapping position 1 sends imagesfile "colours.json" and titlelist
				// "Colours", and the grid screen shows that title.
				Intent intent = openScreen(ImageGridFragment.INDEX);
				intent.putExtra("listimageposition", position);
				intent.putExtra("imagesfile", types.get(position).getFileImages());
				intent.putExtra("titlelist", types.get(position).getText());
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.btnInProgress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(getContext()).playSound(4);
				startActivity(openScreen(ImageListFragment.INDEX));
			}
		});
		rootView.findViewById(R.id.btnCompleted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(getContext()).playSound(4);
				startActivity(openScreen(ImageCompletedFragment.INDEX));
			}
		});
		return rootView;
	}

	/** An ImageActivity intent for the screen of the given type. */
	private Intent openScreen(int type) {
		Intent intent = new Intent(getActivity(), ImageActivity.class);
		// ImageActivity chooses its screen from this key. The tests open this categories screen
		// with 0, and the INDEX constants of the other fragments select theirs.
		intent.putExtra("it.luclab.TYPE_IMAGE_POSITION", type);
		return intent;
	}

	private class TypeAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final DisplayImageOptions options;

		TypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = thumbnailOptions();
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell gets both its text and its image set again below, so it never shows
			// the category it held before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_image_type, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(types.get(position).getText());
			ImageLoader.getInstance().displayImage(types.get(position).getImagePath(), imageView, options);
			return convertView;
		}
	}
}
