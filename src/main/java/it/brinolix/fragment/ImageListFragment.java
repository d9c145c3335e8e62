/*
 * Lists the player's unfinished games as a grid and resumes the one tapped. Each onResume rebuilds
 * the games list from the JSON array stored under "puzzleunder" in the PuzzlePref preferences and
 * then notifies GameAdapter. GameAdapter and the click listener both read the games field on every
 * call, so they always see the list the last onResume loaded. onCreateView must run before
 * onResume, because onResume notifies the adapter that onCreateView creates. A tap starts
 * PuzzleActivity with the game's picture URLs and board size, and with a flag asking for the saved
 * game to be restored.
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

import it.brinolix.puzzle.HorizontalImageData;
import it.brinolix.puzzle.PuzzleActivity;
import it.brinolix.puzzle.R;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The puzzles left unfinished, saved under "puzzleunder"; a tap resumes one.
 */
public class ImageListFragment extends AbsListViewBaseFragment {
	/**
	 * The value that ImageTypeListFragment puts in "it.luclab.TYPE_IMAGE_POSITION" to have
	 * ImageActivity show this screen.
	 */
	public static final int INDEX = 1;

	/**
	 * onResume swaps in a new list rather than changing this one. It starts empty, so the grid has
	 * no cells until the first onResume.
	 */
	private ArrayList<HorizontalImageData> games = new ArrayList<HorizontalImageData>();
	private BaseAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
		((TextView) rootView.findViewById(R.id.txtlabelgrid)).setText(R.string.in_progress);

		listView = (GridView) rootView.findViewById(R.id.grid);
		adapter = new GameAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundManager.getInstance(getContext()).playSound(4);
				Intent intent = new Intent(getActivity(), PuzzleActivity.class);
				intent.putExtra("it.luclab.URL_IMAGE", games.get(position).getUrl());
				intent.putExtra("it.luclab.URL_IMAGE_MIN", games.get(position).getUrlMin());
				intent.putExtra("it.luclab.SIZE_IMAGE", games.get(position).getSize());
				// The flag set to true marks this start as a resume of the saved game, not a new
				// puzzle on the same picture.
				intent.putExtra("it.luclab.PUZZLE_RESTORE", true);
				startActivity(intent);
			}
		});
		return rootView;
	}

	/** Reads the list again on every return, since a resumed game may have been saved or solved. */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The default "[]" gives an empty array when nothing is saved, so the grid shows no
			// cells instead of failing to parse.
			JSONArray array = new JSONArray(getActivity().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE)
					.getString("puzzleunder", "[]"));
			games = Utility.getImagesDataClassFromJSon(getContext(), array);
		} catch (JSONException e) {
			// If the stored text is malformed, games keeps the list from the previous resume, and
			// the adapter is still notified below.
			e.printStackTrace();
		}
		// This must follow the swap of games so that the grid's positions match the list the tap
		// handler indexes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * A non-static inner class, so getCount and getView read the fragment's current games field
	 * rather than a copy.
	 */
	private class GameAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final DisplayImageOptions options;

		GameAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			options = thumbnailOptions();
		}

		@Override
		public int getCount() {
			return games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The winner mark and delete button are hidden only when a cell is first inflated.
				// Recycled cells keep them hidden because this adapter never shows them.
				convertView = inflater.inflate(R.layout.grid_complete_view, parent, false);
				convertView.findViewById(R.id.winnerhorizontal).setVisibility(View.GONE);
				convertView.findViewById(R.id.buttondelete).setVisibility(View.GONE);
			}
			HorizontalImageData game = games.get(position);
			((TextView) convertView.findViewById(R.id.texttimehorizontal)).setText(game.getTimeString());
			((TextView) convertView.findViewById(R.id.textsizehorizzontal)).setText(game.getSize() + "x" + game.getSize());
			ImageLoader.getInstance().displayImage(game.getUrlMin(),
					(ImageView) convertView.findViewById(R.id.imageHorizontal), options);
			return convertView;
		}
	}
}
