/*
 * Shows the player's completed puzzles in a grid, read from a JSON array saved in the "PuzzlePref"
 * shared preferences under "puzzlecompleted" and parsed into the static COMPLETED list that the
 * adapter and click handlers index by grid position. Each cell's delete and score icons pass their
 * click on to the grid's item listener, which branches on the icon's view id. Delete asks for
 * confirmation, removes the entry from the stored JSON, re-parses the list and refreshes the
 * adapter. Score opens a dialog with the puzzle image, size and time, and Share posts a screenshot
 * of that dialog's panel. All sizes come from the screen metrics captured in onCreateView, so the
 * other methods depend on it having run first.
 */
package it.brinolix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import it.brinolix.puzzle.HorizontalImageData;
import it.brinolix.puzzle.R;
import it.brinolix.utility.ScalingUtilities;
import it.brinolix.utility.ScreenshotUtils;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageCompletedFragment extends AbsListViewBaseFragment {
    public static final int INDEX = 5;

    private View rootView;
    private SharedPreferences preferences;
    /**
     * Replaced as a whole each time the stored JSON is parsed, never edited in place. The same
     * grid position indexes this list and, on delete, the stored JSON array.
     */
    private static ArrayList<HorizontalImageData> COMPLETED;
    private String imagesFile;
    private String titleList;
    private ImageAdapter imageAdapter;

    /**
     * Screen width and height in pixels, set in onCreateView; every size in the grid and dialogs
     * is derived from them.
     */
    private int sw, sh;
    /**
     * One fifteenth of the screen width, e.g. 1080 / 15 = 72; the score dialog's icons use half of
     * it, 36.
     */
    private int mSideImageTool;
    /**
     * Set each time the score dialog opens and read by its Share button, so it always points at
     * the panel of the latest dialog.
     */
    private RelativeLayout rootContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fr_image_grid, container, false);
	preferences = getActivity().getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);

	DisplayMetrics metrics = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

	sw = metrics.widthPixels;
	sh = metrics.heightPixels;
	// The integer division happens before Math.round, so the fraction is already truncated.
	mSideImageTool = Math.round(1 * sw / 15);
	ImageView travegridView = (ImageView) rootView.findViewById(R.id.travegrid);
	LayoutParams params = travegridView.getLayoutParams();
	// Full-width strip one twentieth of the screen height tall, e.g. 1920 / 20 = 96.
	params.width = Math.round(sw);
	params.height = Math.round(sh / 20);
	travegridView.setLayoutParams(params);

	ImageView labelgridView = (ImageView) rootView.findViewById(R.id.labelgrid);
	LayoutParams params1 = labelgridView.getLayoutParams();
	// For a 1080x1920 screen the label becomes 360 wide and 128 tall.
	params1.width = Math.round(sw / 3);
	params1.height = Math.round(sh / 15);
	labelgridView.setLayoutParams(params1);
	TextView labelText = (TextView) rootView.findViewById(R.id.txtlabelgrid);

	ImageView shadowgridView = (ImageView) rootView.findViewById(R.id.shadowgrid);
	LayoutParams params2 = shadowgridView.getLayoutParams();
	params2.height = Math.round(sh / 20);
	shadowgridView.setLayoutParams(params2);

	listView = (GridView) rootView.findViewById(R.id.grid);

	// Receives the clicks that the adapter forwards from the cell icons, where view is the icon
	// itself, so its id picks the action. Any other view only plays the sound.
	listView.setOnItemClickListener(new OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		SoundManager.getInstance(getContext()).playSound(4);
		long id = view.getId();
		if (id == R.id.buttondelete) {
		    createDeleteDialog(pos);

		} else if (id == R.id.scorehorizontal) {
		    // loadImageSync blocks the main thread until the image is loaded or taken from the
		    // cache.
		    Bitmap bmp = ImageLoader.getInstance().loadImageSync(COMPLETED.get(pos).getUrlMin());
		    showShareCompleted(bmp, COMPLETED.get(pos).getSize(), COMPLETED.get(pos).getTimeString());
		}
	    }
	});

	labelText.setText("Completed");

	try {
	    // The "[]" default yields an empty list when nothing has been stored. If parsing throws,
	    // COMPLETED keeps whatever value it had before.
	    JSONArray array = new JSONArray(preferences.getString("puzzlecompleted", "[]"));
	    COMPLETED = Utility.getImagesDataFromJSon(getContext(), array);

	} catch (JSONException e) {
	    e.printStackTrace();
	}

	imageAdapter = new ImageAdapter(getActivity());
	listView.setAdapter(imageAdapter);
	hideSystemUI();
	return rootView;
    }

    @Override
    public void onResume() {
	super.onResume();
	hideSystemUI();
    }

    // //////////////////////////////sHOW COMPLETED ///////////////
    private void showShareCompleted(final Bitmap result, final int size, final String time) {

	final Dialog dialog = new Dialog(getActivity());

	Window window = dialog.getWindow();
	// Call order matters here: requestFeature must come before setContentView, or Android throws
	// an AndroidRuntimeException.
	window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	window.requestFeature(Window.FEATURE_NO_TITLE);

	dialog.setContentView(R.layout.score_dialog_layout);

	ImageView timeview = (ImageView) dialog.findViewById(R.id.timeview);
	ImageView sizeview = (ImageView) dialog.findViewById(R.id.sizeview);

	timeview.setImageDrawable(ScalingUtilities.resizeImage(getActivity(), getResources().getDrawable(R.drawable.time),
		mSideImageTool / 2, mSideImageTool / 2, false));
	sizeview.setImageDrawable(ScalingUtilities.resizeImage(getActivity(), getResources().getDrawable(R.drawable.size),
		mSideImageTool / 2, mSideImageTool / 2, false));

	ImageView completeback = (ImageView) dialog.findViewById(R.id.complete_view_score);
	ImageView backView = (ImageView) dialog.findViewById(R.id.view_score_back);
	LinearLayout linearScore = (LinearLayout) dialog.findViewById(R.id.linearLayoutscore);

	LayoutParams params = linearScore.getLayoutParams();
	// The panel is two thirds of the screen width, e.g. 720 on a 1080-pixel screen.
	params.width = Math.round(2 * sw / 3);
	linearScore.setLayoutParams(params);

	TextView timeTxt = (TextView) dialog.findViewById(R.id.lbltime);
	TextView sizeText = (TextView) dialog.findViewById(R.id.lblsize);

	rootContent = (RelativeLayout) dialog.findViewById(R.id.relativeMsgLayout);

	LayoutParams params1 = rootContent.getLayoutParams();
	params1.width = Math.round(2 * sw / 3);
	// The height is also derived from the width (3/4 of 1080 = 810), so the panel keeps its
	// proportions whatever the screen height.
	params1.height = Math.round(3 * sw / 4);
	rootContent.setLayoutParams(params1);

	// The frame artwork and the puzzle image are scaled to the same 720x810-style box so they line
	// up on top of each other.
	completeback.setImageBitmap(ScalingUtilities.resizeImageBitMap(getActivity(), R.drawable.scoreimagebottom,
		Math.round(2 * sw / 3), Math.round(3 * sw / 4)));

	backView.setImageBitmap(ScalingUtilities.resizeImageBitMap(result, Math.round(2 * sw / 3), Math.round(3 * sw / 4),
		false));

	// A size of 4 is shown as "4x4".
	sizeText.setText(size + "x" + size);

	timeTxt.setText(time + "");

	Button btnShare = (Button) dialog.findViewById(R.id.shareButton);
	Button btnHome = (Button) dialog.findViewById(R.id.homeButton);

	btnShare.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		SoundManager.getInstance(getContext()).playSound(4);
		// Capturing the laid-out panel shares the image together with its time and size labels,
		// not just the raw bitmap.
		Bitmap image = ScreenshotUtils.getScreenShot(rootContent);

		Utility.shareImageNoStorage(getActivity(), image);
	    }
	});
	btnHome.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		SoundManager.getInstance(getContext()).playSound(4);
		dialog.dismiss();
		hideSystemUI();
	    }
	});
	// Because the dialog can't be cancelled, it only closes through Home, which also restores
	// immersive mode.
	dialog.setCancelable(false);
	dialog.show();
    }

    // //////////DIALG /////////
    private final void createDeleteDialog(final int position) {
	final Dialog dialog = new Dialog(getActivity());
	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.dialog_layout);

	TextView title = (TextView) dialog.findViewById(R.id.tv_title);
	title.setText("Delete puzzle?");

	Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
	Button btnNo = (Button) dialog.findViewById(R.id.btn_no);

	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	// Width is set through the window attributes, here three quarters of the screen width.
	params.width = Math.round(3 * sw / 4);
	dialog.getWindow().setAttributes(params);

	btnYes.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		SoundManager.getInstance(getContext()).playSound(4);
		// The stored array is shortened first and then parsed again, so COMPLETED and the stored
		// data stay the same length.
		deletePuzzle(position);

		try {
		    JSONArray array = new JSONArray(preferences.getString("puzzlecompleted", "[]"));
		    COMPLETED = Utility.getImagesDataFromJSon(getContext(), array);

		} catch (JSONException e) {
		    e.printStackTrace();
		}
		dialog.dismiss();
		// Runs after COMPLETED has been replaced, so getCount returns the new size when the grid
		// redraws.
		imageAdapter.notifyDataSetChanged();
		listView.invalidate();
		hideSystemUI();

	    }
	});
	btnNo.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		SoundManager.getInstance(getContext()).playSound(4);
		dialog.dismiss();
		hideSystemUI();
	    }
	});
	dialog.setCancelable(false);
	dialog.show();
    }

    private void deletePuzzle(int pos) {
	try {
	    JSONArray array = new JSONArray(preferences.getString("puzzlecompleted", "[]"));
	    // If the stored string fails to parse, nothing is written and the entry stays.
	    JSONArray arraynew = Utility.removeJSONObject(array, pos);
	    // commit writes before returning, and the Yes handler's re-read right after this call sees
	    // the shortened array.
	    preferences.edit().putString("puzzlecompleted", arraynew.toString()).commit();

	} catch (JSONException e) {
	    e.printStackTrace();
	}

    }

    // Immersive sticky fullscreen
    private void hideSystemUI() {
	// The LAYOUT flags lay the content out as if the bars were hidden, so it does not jump when
	// they appear. With sticky immersive, a swipe shows the bars only for a moment before they
	// hide again.
	getActivity().getWindow().getDecorView()
		.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    // //////////////////////////////ADAPTER ///////////////
    private class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private DisplayImageOptions options;

	private Context context;

	ImageAdapter(Context context) {

	    this.context = context;
	    inflater = LayoutInflater.from(context);

	    // Placeholders cover loading, an empty URI and a failed load. Images are cached in memory
	    // and on disk, and RGB_565 drops alpha to use half the memory of ARGB_8888.
	    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
		    .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
		    .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
	    // Follows COMPLETED, so the grid changes size only when that list is replaced and the
	    // adapter is notified.
	    return COMPLETED.size();
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
	    final Holder holder;

	    // Cells are square, a third of the screen width, e.g. 360 on a 1080-pixel screen.
	    int cellSide = Math.round((sw) / 3);
	    // Sizing and view lookups run only when a cell is first inflated. Recycled cells get their
	    // Holder back from the tag.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.grid_complete_view, parent, false);
		holder = new Holder();

		holder.textTime = (TextView) convertView.findViewById(R.id.texttimehorizontal);
		holder.textSize = (TextView) convertView.findViewById(R.id.textsizehorizzontal);
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageHorizontal);
		holder.imageDelete = (ImageView) convertView.findViewById(R.id.buttondelete);
		holder.imageScore = (ImageView) convertView.findViewById(R.id.winnerhorizontal);
		holder.imageScoreHorizontal = (ImageView) convertView.findViewById(R.id.scorehorizontal);

		RelativeLayout relativeFrame = (RelativeLayout) convertView.findViewById(R.id.relativeFrame);
		RelativeLayout relativeHorizontal = (RelativeLayout) convertView.findViewById(R.id.relativeHorizontal);

		LayoutParams paramsFrame = relativeFrame.getLayoutParams();
		paramsFrame.width = cellSide;
		paramsFrame.height = cellSide;
		relativeFrame.setLayoutParams(paramsFrame);

		LayoutParams paramsHorizontal = relativeHorizontal.getLayoutParams();
		int value = cellSide / 10;
		// The inner frame is 10% smaller and square, e.g. 360 - 36 = 324.
		paramsHorizontal.height = paramsHorizontal.width = cellSide - value;

		relativeHorizontal.setLayoutParams(paramsHorizontal);

		LayoutParams paramsText = holder.imageDelete.getLayoutParams();
		// The delete icon is a quarter of the cell side, e.g. 90.
		paramsText.width = (Math.round((sw) / 3)) / 4;
		paramsText.height = (Math.round((sw) / 3)) / 4;
		holder.imageDelete.setLayoutParams(paramsText);

		convertView.setTag(holder);
	    } else {
		holder = (Holder) convertView.getTag();
	    }

	    // The listeners are set again on every bind because a recycled cell shows a new position.
	    // A listener from an earlier bind would act on the wrong puzzle.
	    holder.imageDelete.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Passes the icon view to performItemClick so the fragment's item listener can tell
		    // delete from score by the view's id.
		    SoundManager.getInstance(getContext()).playSound(4);
		    ((GridView) parent).performItemClick(v, position, 0);
		}
	    });

	    holder.imageScoreHorizontal.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    SoundManager.getInstance(getContext()).playSound(4);
		    ((GridView) parent).performItemClick(v, position, 0);
		}
	    });

	    holder.textTime.setText(COMPLETED.get(position).getTimeString());
	    holder.textSize.setText(COMPLETED.get(position).getSize() + "x" + COMPLETED.get(position).getSize());

	    // The thumbnail is decoded near cell size and then center-cropped to an exact square of
	    // the same side.
	    ImageSize targetSize = new ImageSize(Math.round((sw) / 3), Math.round((sw) / 3));

	    Bitmap thumbnail = ImageLoader.getInstance().loadImageSync(COMPLETED.get(position).getUrlMin(), targetSize, options);

	    holder.imageView.setImageBitmap(ScalingUtilities.resizeAndCropCenter(thumbnail, Math.round((sw) / 3), false));

	    // The completion badge is shown only for entries whose isComplete() is true.
	    holder.imageScore.setVisibility((!COMPLETED.get(position).isComplete()) ? View.GONE : View.VISIBLE);

	    convertView.setBackgroundColor(COMPLETED.get(position).getmBackgroundColor());

	    return convertView;
	}
    }

    /**
     * Caches each cell's child views so recycled cells skip the findViewById calls.
     */
    static class Holder {
	TextView textTime, textSize;
	ImageView imageView;
	ImageView imageDelete;
	ImageView imageScore, imageScoreHorizontal;

    }

}
