/*
 * Shows one chosen image as a screen-wide square, lets the player pick a grid size from 3x3 to
 * 20x20 and returns the choice to the calling activity. onCreateView reads the URLs and author
 * data from the arguments, sizes the views and starts an ad. It then loads the full image
 * asynchronously. Only after a successful load is loadingError cleared, the square crop kept in
 * bmp, and the slider and start button enabled. The start button puts the URLs and size in a
 * result intent and finishes the host activity. onDestroy frees the bitmap and the ad view.
 */
package it.brinolix.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import it.brinolix.puzzle.R;
import it.brinolix.utility.ScalingUtilities;
import it.brinolix.utility.SoundManager;

/**
 * Grid-size picker; its INDEX constant is what ImageGridFragment passes as the image type extra.
 */
public class ImageSelectedFragment extends BaseFragment {
	public static final int INDEX = 4;
	private View imageLayout;
	private DisplayImageOptions options;
	/**
	 * size, sw, sh, url and urlMin are static, so they are shared with any other instance and
	 * reset each time onCreateView runs.
	 */
	private static int size;
	private static int sw;
	private static int sh;
	private Bitmap bmp;
	private static String url;
	private static String urlMin;
	private TextView sizeView;
	/**
	 * Starts true so the slider and start button stay inert until the image has loaded; a failed
	 * load sets it back to true.
	 */
	private boolean loadingError = true;
	private TextView authorView;
	private PublisherAdView adView;
	private String author;
	private String linkAuthor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a URL argument, a built-in drawable URI is shown instead.
		url = getArguments().getString("it.luclab.URL_IMAGE", "drawable://2131165306");
		urlMin = getArguments().getString("it.luclab.URL_IMAGE_MIN", "");
		// An empty or missing small URL falls back to the full URL, so the result always carries a
		// non-empty small URL.
		if(urlMin.isEmpty()){
			urlMin = url;
		}
		author = getArguments().getString("it.luclab.AUTHOR", "Unknown Author");
		linkAuthor = getArguments().getString("it.luclab.LINK_AUTHOR", "");
		// Matches the slider's starting progress of 0, which maps to 3x3.
		size = 3;
		// Get Screen Width
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sw = Math.round(metrics.widthPixels);
		sh = Math.round(metrics.heightPixels);

		getActivity().getActionBar().hide();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLayout = inflater.inflate(R.layout.image_selected, container, false);
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress);
		final RelativeLayout layoutTrave = (RelativeLayout) imageLayout.findViewById(R.id.layoutTrave);
		final Button buttonStart = (Button) imageLayout.findViewById(R.id.btnStart);
		// Resize Shadow
		ImageView shadowView = (ImageView) imageLayout.findViewById(R.id.shadowselected);
		ViewGroup.LayoutParams params = shadowView.getLayoutParams();
		params.height = Math.round(sh / 20);
		shadowView.setLayoutParams(params);
		// Resize traveselected view
		ImageView traveView = (ImageView) imageLayout.findViewById(R.id.traveselected);
		params = traveView.getLayoutParams();
		params.width = Math.round(sw);
		params.height = Math.round(sh / 20);
		traveView.setLayoutParams(params);
		// Resize labelselected view
		ImageView labelView = (ImageView) imageLayout.findViewById(R.id.labelselected);
		params = labelView.getLayoutParams();
		params.width = Math.round(sw / 3);
		params.height = Math.round(sh / 15);
		labelView.setLayoutParams(params);
		TextView txtlabelView = (TextView) imageLayout.findViewById(R.id.txtlabelselcted);

		// Resize ImageView ( width*width)
		params = imageView.getLayoutParams();
		// Square view as wide as the screen, the same side length the loaded bitmap is cropped to.
		params.width = Math.round(sw);
		params.height = Math.round(sw);
		imageView.setLayoutParams(params);

		params = layoutTrave.getLayoutParams();
		params.height = Math.round(sh / 15);
		layoutTrave.setLayoutParams(params);
		authorView = (TextView) imageLayout.findViewById(R.id.txtAuthor);
		adView = (PublisherAdView) imageLayout.findViewById(R.id.bannerLayout2);
		// Requests the banner as soon as its view is found; onDestroy tears it down.
		startAdvertising(adView);
		sizeView = (TextView) imageLayout.findViewById(R.id.visual);

		sizeView.setText(Integer.toString(size) + "x" + Integer.toString(size));
		authorView.setText(author);
		
		ImageButton linkView = (ImageButton) imageLayout.findViewById(R.id.linkView);
		params = linkView.getLayoutParams();
		params.width = Math.round(sh / 12);
		params.height =  Math.round(sh / 12);
		linkView.setLayoutParams(params);
		// The link button appears only when an author link was supplied, so the click below never
		// parses an empty link.
		if(linkAuthor.isEmpty())
			linkView.setVisibility(View.GONE);
		else
			linkView.setVisibility(View.VISIBLE);
			
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundManager.getInstance(getContext()).playSound(4);
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkAuthor));
				startActivity(viewIntent);
			}
		});
		buttonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until the image has loaded, so a result is never sent for an image that
				// failed.
				if (!loadingError) {
					SoundManager.getInstance(getContext()).playSound(4);
					startPuzzleActivity();
				}
			}
		});
		SeekBar loadSlider = (SeekBar) imageLayout.findViewById(R.id.slider);
		// Grid sizes range from 3x3 to 20x20
		loadSlider.setMax(17);
		loadSlider.setProgress(0);
		loadSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!loadingError) {
					// Progress 0..17 maps to sizes 3..20, e.g. progress 5 shows "8x8" and sets
					// size to 8.
					sizeView.setText(Integer.toString(progress + 3) + "x" + Integer.toString(progress + 3));
					size = 3 + progress;
					// Redraws from the stored crop each time, passing it, the new size and its
					// width to drawRectOnBitmap.
					imageView.setImageBitmap(ScalingUtilities.drawRectOnBitmap(bmp, size, bmp.getWidth()));
				}
			}
		});
		ImageSize targetSize = new ImageSize(sw, sw);
		ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setProgress(0);
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
				loadingError = true;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingError = false;
				// Cropped once to sw so the slider redraws from this copy instead of reloading;
				// the initial display uses size 3.
				bmp = ScalingUtilities.resizeAndCropCenter(loadedImage, sw, false);
				// Setting image
				imageView.setImageBitmap(ScalingUtilities.drawRectOnBitmap(bmp, 3, bmp.getWidth()));
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				spinner.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				spinner.setProgress(Math.round(100.0f * current / total));
			}
		});

		hideSystemUI();
		return imageLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled here because the fragment created it; it must not be drawn after this.
		if (bmp != null)
			bmp.recycle();
		if (adView != null) {
			adView.destroyDrawingCache();
			adView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideSystemUI();
		// Clears the loader's shared in-memory cache on every resume, so images shown elsewhere
		// will be decoded again.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Sends back the full URL, the small URL and the chosen size, with restore set to false, and
	 * closes the host activity.
	 */
	private void startPuzzleActivity() {
		Intent returnIntent = new Intent();
		Bundle b = new Bundle();
		b.putString("it.luclab.URL_IMAGE", url);
		b.putString("it.luclab.URL_IMAGE_MIN", urlMin);
		b.putInt("it.luclab.SIZE_IMAGE", size);
		b.putBoolean("it.luclab.PUZZLE_RESTORE", false);
		returnIntent.putExtras(b);
		// Result code 200 equals REQUESTSEL; ImageGridFragment checks only the request code and
		// the presence of data, not this value.
		getActivity().setResult(200, returnIntent);
		getActivity().finish();
	}

	private void startAdvertising(PublisherAdView adView) {
		// Default request with no targeting options.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates; this fragment starts no activity for a result itself.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called from onCreateView and from every onResume.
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
