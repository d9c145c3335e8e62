/*
 * Shows a grid of puzzle images loaded from a JSON list and starts the pick-then-play flow when
 * one is tapped. onCreateView reads the list file name and title from the fragment arguments,
 * sizes the header views from the screen size, loads the static IMAGES list and attaches
 * ImageAdapter, which loads each thumbnail with Universal Image Loader. A tap opens ImageActivity
 * for the chosen image. When that returns data, onActivityResult passes its extras unchanged to
 * PuzzleActivity. Immersive full-screen flags are applied on view creation and on every resume.
 */
package it.brinolix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.brinolix.puzzle.ImageActivity;
import it.brinolix.puzzle.ImageClass;
import it.brinolix.puzzle.PuzzleActivity;
import it.brinolix.puzzle.R;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.util.ArrayList;

/**
 * Grid screen; listView comes from AbsListViewBaseFragment and is assigned here before anything
 * uses it.
 */
public class ImageGridFragment extends AbsListViewBaseFragment {
	private View rootView;
	public static final int INDEX = 2;
	/**
	 * Request code for the image picker; onActivityResult matches on it, while REQUESTGAME is only
	 * passed when the puzzle is launched.
	 */
	public static final int REQUESTSEL = 200;
	public static final int REQUESTGAME = 201;
	public static final int GAMECOMPLETED = 202;
	private int sw;
	private int sh;
	/**
	 * Static, so it holds the value from the most recently created instance; it stays 0 when the
	 * arguments lack "listimageposition".
	 */
	public static int typePuzzle;

	/**
	 * Shared by the adapter and the click listener, which both index it by grid position, so it
	 * must be loaded before setAdapter and must not change while the grid shows it.
	 */
	private static ArrayList<ImageClass> IMAGES;
	private String imagesFile;
	private String titleList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_image_grid, container, false);

		// Get Screen Width
		DisplayMetrics metrics = new DisplayMetrics();
		// Width and height in pixels; all the view sizes below are fractions of these.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = metrics.widthPixels;
		sh = metrics.heightPixels;
		// travegrid;labelgrid;txtlabelgrid;shadowgrid

		ImageView traveView = (ImageView) rootView.findViewById(R.id.travegrid);
		// Resize travegrid view
		ViewGroup.LayoutParams params = traveView.getLayoutParams();
		// The sizes use integer division, so sh / 20 is already whole before Math.round; on a
		// 1080x1920 screen the bar is 1080x96, the label 360x128 and the shadow 96 high.
		params.width = Math.round(sw);
		params.height = Math.round(sh / 20);
		traveView.setLayoutParams(params);

		ImageView labelView = (ImageView) rootView.findViewById(R.id.labelgrid);
		// Resize labelgrid view
		params = labelView.getLayoutParams();
		params.width = Math.round(sw / 3);
		params.height = Math.round(sh / 15);
		labelView.setLayoutParams(params);

		TextView txtlabelView = (TextView) rootView.findViewById(R.id.txtlabelgrid);

		ImageView shadowView = (ImageView) rootView.findViewById(R.id.shadowgrid);
		// Resize shadowgrid view
		params = shadowView.getLayoutParams();
		params.height = Math.round(sh / 20);
		shadowView.setLayoutParams(params);

		listView = (GridView) rootView.findViewById(R.id.grid);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundManager.getInstance(getContext()).playSound(4);
				// The image position argument is always 1, not the tapped position; the tapped
				// entry supplies only the URLs and author data.
				startImagePagerActivity(1, IMAGES.get(position).getUrl(), IMAGES.get(position).getUrlMinSize(), IMAGES.get(position).getAuthor(),
						IMAGES.get(position).getLinkAuthor());
			}
		});

		// Without arguments, imagesFile stays null and the title label keeps its layout text.
		Bundle b = getArguments();
		if (b != null) {
			typePuzzle = b.getInt("listimageposition", 0);
			imagesFile = b.getString("imagesfile");
			titleList = b.getString("titlelist");
			txtlabelView.setText(titleList);
		}

		// Loaded before the adapter is set, because getCount and getView read IMAGES directly.
		IMAGES = Utility.getImagesClassFromJSon(getActivity(), imagesFile);
		listView.setAdapter(new ImageAdapter(getActivity()));
		hideSystemUI();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the full-screen flags each time the fragment comes back to the foreground, not
		// only when its view is first created.
		hideSystemUI();
	}

	/**
	 * Serves grid cells straight from IMAGES; getItem returns null, so callers must read entries
	 * from IMAGES by position.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;
		private DisplayImageOptions options;
		private LayoutInflater inflater;

		ImageAdapter(Context c) {
			context = c;

			inflater = LayoutInflater.from(context);

			// Stub, empty and error drawables cover the loading, empty-URI and failure states;
			// RGB_565 uses 2 bytes per pixel instead of 4.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return IMAGES.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Sizing runs only for a newly inflated cell, because a recycled cell keeps the layout
			// params it was given earlier.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.colorView = (ImageView) convertView.findViewById(R.id.colorbackgrid);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
				// Resize imageview view. Squared
				ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
				// Three cells per screen width: at 1080 px the image is 350 px square inside a 360
				// px coloured square, leaving a 5 px frame on each side.
				params.width = Math.round(sw / 3 - 10);
				params.height = Math.round(sw / 3 - 10);
				holder.imageView.setLayoutParams(params);
				// Resize colorbackgrid view.
				params = holder.colorView.getLayoutParams();
				params.width = Math.round(sw / 3);
				params.height = Math.round(sw / 3);
				holder.colorView.setLayoutParams(params);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Always loads the smaller URL; the listener shows the cell's progress bar while
			// loading and hides it when loading fails or completes.
			ImageLoader.getInstance().displayImage(IMAGES.get(position).getUrlMinSize(), holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setProgress(0);
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.urlMin = imageUri;
					holder.progressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Converts bytes to a percentage in float math, e.g. 512 of 2048 gives 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The ID is the position itself, matching the index into IMAGES.
			return position;
		}
	}

	/**
	 * Cached through the cell's tag so getView skips findViewById on recycled cells.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView colorView;
		ProgressBar progressBar;
		String urlMin;
	}

	/**
	 * Packs the image data into extras and opens ImageActivity; the result comes back through
	 * onActivityResult under REQUESTSEL.
	 */
	protected void startImagePagerActivity(int position, String url, String urlmin, String author, String linkAuthor) {
		Intent intent = new Intent(getActivity(), ImageActivity.class);
		intent.putExtra("it.luclab.TYPE_IMAGE_POSITION", ImageSelectedFragment.INDEX);
		intent.putExtra("it.luclab.IMAGE_POSITION", position);
		intent.putExtra("it.luclab.URL_IMAGE", url);
		intent.putExtra("it.luclab.URL_IMAGE_MIN", urlmin);
		intent.putExtra("it.luclab.AUTHOR", author);
		intent.putExtra("it.luclab.LINK_AUTHOR", linkAuthor);
		startActivityForResult(intent, REQUESTSEL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any picker return that carries data starts the puzzle, whatever its result code; a
		// return without data does nothing.
		if (requestCode == REQUESTSEL && data != null) {
			Intent intent = new Intent(getActivity(), PuzzleActivity.class);
			// The picker's extras are copied unchanged, so the keys it sets are the ones
			// PuzzleActivity receives.
			intent.putExtras(data.getExtras());
			startActivityForResult(intent, REQUESTGAME);
		}
	}

	private final void alertDialogMissing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIconAttribute(android.R.attr.smallIcon);
		builder.setMessage(R.string.alert_missing_image);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SoundManager.getInstance(getContext()).playSound(2);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Called from both onCreateView and onResume.
	 */
	private void hideSystemUI() {
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				// Hide the nav bar and status bar
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						// Sticky basically.
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
