package it.brinolix.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.brinolix.utility.ScalingUtilities;
import it.brinolix.utility.ScreenshotUtils;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;
import it.brinolix.utility.ViewDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzleActivity extends Activity {

	// Preferenze di default
	private SharedPreferences mPrefs;
	// Preferenze del puzzle
	private SharedPreferences preferences;
	/** Chiave usata per salvare il tempo */
	private static final String KEY_TIME = "time";
	/** Chiave usata per il salvataggio del url */
	private static final String KEY_URL = "url";
	/** Chiave usata per il salvataggio della grandezza */
	private static final String KEY_PUZZLESIZE = "size";
	/** Definisco il mGameView */
	private GameView mGameView;
	/** Definisco la vista completa del puzzle */
	private ImageView mCompleteView;
	/** Definisco il timer View */
	private Chronometer mTimerView;
	/** Variabile usata per calcolare la dimensione dell'immagine */
	private int mSideImageTool;
	/** Memorizzo gli id delle immagini */
	private int mIdImage;
	/** Dimensione del puzzle */
	private int sizePuzzle;
	private float sw, sh;
	/** Stampe di controllo */
	private Toast mToast;
	/** Url da scaricare */
	private String mUrl, mUrlMin;
	public ViewDialog viewDialog;
	/** TextView usata durante il pause */
	private TextView pausedText;
	ProgressDialog progressDialog;
	private RelativeLayout rootContent;
	private Bitmap croppedBitmap;
	/** Opzioni da usare con la libreria Image loader con i relativi riferimenti */
	private DisplayImageOptions options;
	private boolean isRestore;
	private PublisherAdView adView;
	private PublisherInterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		// Ottengo le shared pref
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This private file holds the sound setting and the saved games, while the
		// default preferences hold border and status-bar options.
		preferences = getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
		setContentView(R.layout.puzzle_layout);
		ToggleButton cbsound = (ToggleButton) findViewById(R.id.chekSound);
		cbsound.setChecked(preferences.getBoolean("isSound", true));

		// ** Definiamo le opzioni da tenere in considerazione **
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

		mGameView = (GameView) findViewById(R.id.game_view);
		mCompleteView = (ImageView) findViewById(R.id.complete_view);
		mGameView.puzzleActivity = this;

		// Estraggo l'url dell'immagine
		Bundle b = getIntent().getExtras();
		// Without extras, mUrl stays null and sizePuzzle stays 0. The defaults here apply only to
		// keys missing from a present bundle.
		if (b != null) {
			isRestore = b.getBoolean("it.luclab.PUZZLE_RESTORE");
			mUrl = b.getString("it.luclab.URL_IMAGE", "drawable://2131165306");
			mUrlMin = b.getString("it.luclab.URL_IMAGE_MIN", "drawable://2131165306");
			sizePuzzle = b.getInt("it.luclab.SIZE_IMAGE", 3);
		}

		// Ottengo la grandezza dello schermo
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		sw = displayMetrics.widthPixels;
		sh = displayMetrics.heightPixels;
		// Calcolo il lato del layout laterale che contiene il layout
		mSideImageTool = Math.round((1.0f * sh / 15.0f));
		// Aggiusto la larghezza della puzzle view
		ViewGroup.LayoutParams lp = mGameView.getLayoutParams();
		// The board is a square as wide as the screen, e.g. 1080x1080 on a 1080x1920 display.
		lp.width = Math.round(sw);
		lp.height = Math.round(sw);
		// Applicazione parametri
		mGameView.setLayoutParams(lp);
		// Misuro il layout
		mGameView.measure(Math.round(sw), Math.round(sw));
		// Applico lo stesso procedimento alla immageComplete Layout
		ViewGroup.LayoutParams icplp = mCompleteView.getLayoutParams();
		icplp.width = Math.round(sw);
		icplp.height = Math.round(sw);
		// Applicazione parametri
		mCompleteView.setLayoutParams(icplp);
		// gameView abbia il focus per gli eventi della tastiera
		mGameView.requestFocus();
		// Ottengo il timerView
		mTimerView = (Chronometer) findViewById(R.id.timer_view);
		// Ottengo il layout del menu
		RelativeLayout menulayout = (RelativeLayout) findViewById(R.id.layoutmenu);
		// Aggiusto l'altezza del layout
		ViewGroup.LayoutParams menulayparam = menulayout.getLayoutParams();
		menulayparam.height = Math.round(mSideImageTool);
		menulayout.setLayoutParams(menulayparam);

		// Ottengo l'immagine dell'ombra
		ImageView shadow = (ImageView) findViewById(R.id.shadowpuzzle);
		// Aggiusto l'altezza del layout
		ViewGroup.LayoutParams shadowlayparam = shadow.getLayoutParams();
		// Shadow height is one twentieth of the screen height, e.g. 1920/20 = 96 px.
		shadowlayparam.height = Math.round(sh / 20.0f);
		shadow.setLayoutParams(shadowlayparam);

		RelativeLayout pausedlayout = (RelativeLayout) findViewById(R.id.relativePaused);
		// Aggiusto l'altezza del layout
		ViewGroup.LayoutParams pausedlayparam = pausedlayout.getLayoutParams();
		pausedlayparam.width = Math.round(sw);
		pausedlayparam.height = Math.round(sh / 20.0f);
		pausedlayout.setLayoutParams(pausedlayparam);
		pausedText = (TextView) findViewById(R.id.pausedtext);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.layoutbuttom);
		// Aggiusto l'altezza del layout
		ViewGroup.LayoutParams lpbtn = bottomLayout.getLayoutParams();
		lpbtn.height = Math.round(sh / 15.0f);
		bottomLayout.setLayoutParams(lpbtn);

		TextView ts = (TextView) findViewById(R.id.textsize);
		ts.setText(sizePuzzle + "x" + sizePuzzle);

		final ToggleButton setSound = (ToggleButton) findViewById(R.id.chekSound);
		final Button btnChangeImage = (Button) findViewById(R.id.btnImage);
		final Button btnGrid = (Button) findViewById(R.id.btnGrid);
		final Button btnPause = (Button) findViewById(R.id.btnPause);
		// Aggiusto il bottone
		ViewGroup.LayoutParams lpimgbtn = btnChangeImage.getLayoutParams();
		lpimgbtn.width = Math.round(mSideImageTool);
		lpimgbtn.height = Math.round(mSideImageTool);
		btnChangeImage.setLayoutParams(lpimgbtn);
		btnChangeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				if (mCompleteView.getVisibility() == View.VISIBLE) {
					mCompleteView.setVisibility(View.GONE);
					mGameView.setVisibility(View.VISIBLE);
				} else {
					mCompleteView.setVisibility(View.VISIBLE);
					mGameView.setVisibility(View.GONE);
				}
			}
		});
		// Aggiusto il bottone
		ViewGroup.LayoutParams lpgridbtn = btnGrid.getLayoutParams();
		lpgridbtn.width = Math.round(mSideImageTool);
		lpgridbtn.height = Math.round(mSideImageTool);
		btnGrid.setLayoutParams(lpgridbtn);

		btnGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				// Inverto il valore
				mGameView.showGrid = !mGameView.showGrid;
				mGameView.redrawRow();
				mGameView.redrawColumn();
			}
		});
		// Aggiusto il bottone
		ViewGroup.LayoutParams lpssbtn = setSound.getLayoutParams();
		// The sound toggle is 20% larger than the other buttons, e.g. 128*1.2 = 153.6, rounded to
		// 154 px.
		lpssbtn.width = Math.round(mSideImageTool * 1.2f);
		lpssbtn.height = Math.round(mSideImageTool * 1.2f);
		setSound.setLayoutParams(lpssbtn);

		// Aggiusto il bottone
		ViewGroup.LayoutParams lppause = btnPause.getLayoutParams();
		lppause.width = Math.round(mSideImageTool);
		lppause.height = Math.round(mSideImageTool);
		btnPause.setLayoutParams(lppause);

		// Gestione del tasto di pause
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				// Inverto lo stato di pausa
				isPaused = !isPaused;
				mGameView.isPaused = isPaused;
				// Pausing affects the timer only once play has begun. On resume the base is moved
				// back by the paused elapsed time, e.g. 45 s paused gives base = now-45000, so
				// counting continues from 45 s.
				if (mGameView.mStarted) {
					pausedText.setVisibility(View.VISIBLE);
					if (isPaused) {
						mTimerView.stop();
						pausedTime = SystemClock.elapsedRealtime() - mGameView.mTimer.getBase();
					} else {
						mTimerView.setBase(SystemClock.elapsedRealtime() - pausedTime);
						mTimerView.start();
					}
					pausedText.setVisibility(isPaused ? View.VISIBLE : View.GONE);
				}
			}
		});
		// Ottengo il bottone dei bordi
		ToggleButton cbBorder = (ToggleButton) findViewById(R.id.checkBorder);
		// Aggiusto il bottone
		ViewGroup.LayoutParams lpbtn1 = cbBorder.getLayoutParams();
		lpbtn1.width = mSideImageTool;
		lpbtn1.height = mSideImageTool;
		cbBorder.setLayoutParams(lpbtn1);
		// Ottengo il bottone del colore dei bordi
		ToggleButton cbColor = (ToggleButton) findViewById(R.id.checkColor);
		// Aggiusto il bottone
		ViewGroup.LayoutParams lpbtn2 = cbColor.getLayoutParams();
		lpbtn2.width = mSideImageTool;
		lpbtn2.height = mSideImageTool;
		cbColor.setLayoutParams(lpbtn2);
		// Check borders
		mGameView.mShowOutlines = mPrefs.getBoolean("pref_key_show_borders", true);
		// Check border color
		mGameView.mLineColorBlack = mPrefs.getBoolean("pref_key_border_color_black", false);
		// Set the togglebuttons to the right position
		cbBorder.setChecked(mGameView.mShowOutlines);
		cbColor.setChecked(mGameView.mLineColorBlack);

		// These listeners make the same preference writes and view updates as onCheckBorder and
		// onCheckColor.
		cbBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				mPrefs.edit().putBoolean("pref_key_show_borders", isChecked).commit();
				mGameView.mShowOutlines = isChecked;
				mGameView.invalidate();
			}
		});

		cbColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				mPrefs.edit().putBoolean("pref_key_border_color_black", isChecked).commit();
				mGameView.mLineColorBlack = isChecked;
				mGameView.invalidate();
			}
		});
		// Stoppo il timer della view
		mTimerView.stop();

		adView = (PublisherAdView) findViewById(R.id.bannerLayout);
		startAdvertising(adView);

		// Visualizzo il progress dialog
		startProgressDialog();
		mGameView.uriImage = mUrl;

		// The target is a sw x sw square. With RGB_565 at 2 bytes per pixel, a 1080 px width needs
		// about 1080*1080*2 = 2.3 MB per bitmap.
		ImageLoader.getInstance().loadImage(mUrl, new ImageSize((int) sw, (int) sw), options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingComplete(String url, View v, Bitmap loadedImage) {
						// An explicit restore request always resumes. Otherwise an unfinished
						// saved entry with the same URL (case-insensitive) and size is resumed
						// instead of starting a new game. A JSON error leaves startNew true, so a
						// new game starts.
						if (!isRestore) {
							boolean startNew = true;
							// Controllo se esiste un gioco identico in
							// preferenze
							try {

								JSONArray jpuzzleu = new JSONArray(preferences.getString("puzzleunder", "[]"));
								for (int i = 0; i < jpuzzleu.length(); i++) {
									JSONObject jobj = jpuzzleu.getJSONObject(i);
									// With & both sides run, so getInt is reached even when the
									// URL differs. An entry missing url, size or isCompleted
									// throws and ends the scan.
									boolean identic = jobj.getString(KEY_URL).equalsIgnoreCase(url)
											& jobj.getInt(KEY_PUZZLESIZE) == sizePuzzle;
									if (identic & !jobj.getBoolean("isCompleted")) {
										startNew = false;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (startNew) {
								// Crops the centred square of side sw, so the board and the
								// preview match pixel for pixel.
								croppedBitmap = ScalingUtilities.resizeAndCropCenter(loadedImage, (int) sw, false);
								mGameView.newGame(null, mTimerView, croppedBitmap, sizePuzzle);
								mCompleteView.setImageBitmap(croppedBitmap);
							} else {
								restoreGame(mUrl, sizePuzzle);
							}
						} else {
							restoreGame(mUrl, sizePuzzle);
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Every failure type falls through to loadImageError, so a game still
						// starts, using the error image.
						switch (failReason.getType()) {

						default:
							loadImageError();
							break;
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Graficamente imposto l'immagine di sfondo
		if (mGameView.mImageSource == Utility.IMAGE_CUSTOM) {
			mCompleteView.setImageBitmap(Utility.getImageFromUri(this,
					Uri.parse(mPrefs.getString("pref_key_image", "")), (int) sw, (int) sw));
		}
		interstitialAd = new PublisherInterstitialAd(this);

		// Defining the ad unit id
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		// After an interstitial closes, a fresh one is requested, because a loaded interstitial
		// can be shown only once.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
			}
		});
		
		hideSystemUI();

	}

	public void onCheckBorder(View v) {
		boolean isChecked = ((ToggleButton) v).isChecked();
		mPrefs.edit().putBoolean("pref_key_show_borders", isChecked).commit();
		mGameView.mShowOutlines = isChecked;
		mGameView.invalidate();
	}

	public void onCheckColor(View v) {
		boolean isChecked = ((ToggleButton) v).isChecked();
		mPrefs.edit().putBoolean("pref_key_border_color_black", isChecked).commit();
		mGameView.mLineColorBlack = isChecked;
		mGameView.invalidate();
	}

	public void onCheckSound(View v) {
		SoundManager.getInstance(this).playSound(4);
		boolean isChecked = ((ToggleButton) v).isChecked();
		// Stored in the puzzle preferences, not the default ones, and read back in onCreate to set
		// the toggle.
		preferences.edit().putBoolean("isSound", isChecked).commit();
		SoundManager.getInstance(this).setSound(isChecked);
	}

	/**
	 * Starts a playable game on the error drawable scaled to the board size, so a failed load
	 * never leaves the board empty.
	 */
	private void loadImageError() {
		Bitmap error = ScalingUtilities.resizeImageBitMap(PuzzleActivity.this, R.drawable.ic_error, (int) sw,
				(int) sw);
		mGameView.newGame(null, mTimerView, error, sizePuzzle);
		mCompleteView.setImageBitmap(error);
	}

	/** Controllo il tasto indietro per uscire dall'applicazione */
	@Override
	public void onBackPressed() {
		// Salvo la partita se non è stata ancora completata
		if (mStarted & !mGameView.isSolved()) {
			saveGame(false);
		}
		// Cancello la cache della libreria image loader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();

		finish();
		super.onBackPressed();

	}

	private long mTime;
	private boolean mStarted = false;
	private boolean isPaused = false;
	private long pausedTime;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
			hideSystemUI();

	}

	/**
	 * Gestisce l'evento dei tocchi alla view. Se lo schermo viene toccato per
	 * la prima volta, viene chiamato il metodo move nella vista
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);

		// Touches outside a vertical band around the board are ignored. On a 1080x1920 screen with
		// a 3x3 puzzle the band runs from 960-540+3 = 423 to 960+540+9 = 1509 px.
		if ((event.getY() < sh / 2 - sw / 2 + sizePuzzle)
				| (event.getY() > sh / 2 + sw / 2 + sizePuzzle * 3)) {
			return false;
		}

		if (mGameView.mPuzzle == null) {
			return false;
		}

		if (mCompleteView.getVisibility() == View.VISIBLE) {
			return false;
		}

		// First move
		if (!mStarted) {
			mStarted = true;
			mGameView.move();

			mTimerView.setBase(SystemClock.elapsedRealtime());
			mTimerView.start();
		}
		// Once solved, touches are no longer consumed.
		if (mGameView.isSolved() || !mStarted) {
			return false;
		}

		// DOWN grabs a tile, MOVE drags only while a tile is held, UP releases. Any other action
		// is left unconsumed.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mGameView.grabTile(event.getX(), event.getY());
			mGameView.isTouch = true;
			mGameView.redrawRect();
			break;

		case MotionEvent.ACTION_MOVE:
			if (mGameView.isTouch)
				mGameView.dragTile(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_UP:
			mGameView.isTouch = false;
			mGameView.redrawRect();
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/* Chiamato al termine dell'activity */
	@Override
	public void finish() {
		// Both board bitmaps must be non-null here, and GameView must not draw them after they are
		// recycled.
		mGameView.mBitmap.recycle();
		mGameView.mBitmapGrid.recycle();

		// Cancello la cache della libreria image loader
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Verifico la state bar
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_statusbar", true)) {
			// The mask covers only FLAG_FULLSCREEN, so this branch just clears that flag, while
			// the else branch sets it.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Eseguo lo start del timer, unless the clock is stopped by a pause or the solve
		mTimerView.setBase(SystemClock.elapsedRealtime() - (isPaused | mGameView.isSolved() ? pausedTime : mTime));
		if (mStarted & !isPaused & !mGameView.isSolved()) {
			mTimerView.start();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_show_statusbar", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		mTimerView.setBase(SystemClock.elapsedRealtime() - mTime);
		if (mStarted) {
			mTimerView.start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (!mGameView.isSolved()) {
			// Elapsed time is captured only while unsolved, so the final time is not overwritten
			// after completion.
			mTime = SystemClock.elapsedRealtime() - mTimerView.getBase();
		}
		mTimerView.stop();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroyDrawingCache();
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Toast.makeText(PuzzleActivity.this, "Sorry,insufficient memory for this game", Toast.LENGTH_LONG).show();
		super.onLowMemory();
	}

	private void startAdvertising(PublisherAdView adView) {
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * 
	 * Salvo tutti i dati della partita in sharredpreferences. Se la partita è
	 * stata completata salvo nelle preferenza "puzzlecompleted" altrimenti
	 * "puzzleunder". Restituisco sempre true.
	 */
	private boolean saveGame(boolean isCompleted) {
		// Returns true in every case. A JSON error is only printed and leaves the stored lists
		// unchanged.
		ImageClass puzzle = new ImageClass();
		puzzle.setUrlMinSize(mUrlMin);
		puzzle.setUrl(mUrl);
		// A stopped clock (paused or solved) saves the time it shows, not the time since it stopped.
		puzzle.setTime(isPaused | mGameView.isSolved() ? pausedTime : SystemClock.elapsedRealtime() - mGameView.mTimer.getBase());
		puzzle.setTimeString(mGameView.mTimer.getText().toString());
		puzzle.setCompleted(isCompleted);
		int tmpSize = mGameView.mSize;
		puzzle.setSize(mGameView.mSize);
		puzzle.isCompleted = isCompleted;
		int[] tessere = new int[tmpSize * tmpSize];
		int c = 0;
		// Tiles are flattened with x outer and y inner, so cell [x][y] lands at index x*size+y; on
		// 3x3, [1][2] goes to 5. restoreGame rebuilds the grid in the same order, so both loops
		// must stay in step.
		for (int x = 0; x < tmpSize; x++) {
			for (int y = 0; y < tmpSize; y++) {
				tessere[c] = mGameView.mPuzzle[x][y].mNumber;
				c++;
			}
		}
		puzzle.setTiles(tessere);
		// Converto in json
		JSONObject puzzleSave = Utility.imageClassToJSon(puzzle);

		JSONArray puzzleunder, puzzlecompleted;
		// Controllo che la partita non sia già stata giocata
		try {
			puzzleunder = new JSONArray(preferences.getString("puzzleunder", "[]"));
			puzzlecompleted = new JSONArray(preferences.getString("puzzlecompleted", "[]"));
			boolean isAdd = true;
			int ii = 0;

			// Controllo se esiste un gioco identico in preferenze
			for (int i = 0; i < puzzleunder.length(); i++) {
				JSONObject jobj = puzzleunder.getJSONObject(i);
				boolean identic = jobj.getString(KEY_URL).equalsIgnoreCase(puzzle.getUrl())
						& jobj.getInt(KEY_PUZZLESIZE) == puzzle.getSize();
				if (identic & !jobj.getBoolean("isCompleted")) {
					jobj.put(KEY_TIME, puzzle.getTime());
					jobj.put("isCompleted", puzzle.isCompleted());
					jobj.put("timeString", puzzle.getTimeString());
					jobj.put("tiles", puzzleSave.getString("tiles"));
					isAdd = false;
					ii = i;
				}
			}
			// Altrimenti inserisco il puzzle
			if (isAdd) {
				if (isCompleted) {
					puzzlecompleted.put(puzzlecompleted.length(), puzzleSave);
				} else {
					puzzleunder.put(puzzleunder.length(), puzzleSave);
				}
			} else {
				// Se al momento del caricamento il puzzle già esisteva vuol
				// dire che non è stato ancora completato quindi se viene anche
				// completato devo eliminare l'elemento in preferenze.
				if (isCompleted) {
					puzzlecompleted.put(puzzlecompleted.length(), puzzleSave);
					puzzleunder = Utility.removeJSONObject(puzzleunder, ii);
				}
			}

			// Both arrays are rewritten on every save, even when only one changed, each with its
			// own synchronous commit.
			preferences.edit().putString("puzzleunder", puzzleunder.toString()).commit();
			preferences.edit().putString("puzzlecompleted", puzzlecompleted.toString()).commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Questo metodo serve per il caricamento da preferenze di un puzzle
	 * esistente e non completato. Può capitare che lo stesso url con stessa
	 * dimensione e non completato sia in preferenze, allora invece di iniziare
	 * una nuova partita riprendo quella salvata.
	 */

	private boolean restoreGame(String url, int size) {
		JSONArray jpuzzleu;
		// Controllo che la partita non sia già stata giocata
		try {
			jpuzzleu = new JSONArray(preferences.getString("puzzleunder", "[]"));
			for (int i = 0; i < jpuzzleu.length(); i++) {
				JSONObject jobj = jpuzzleu.getJSONObject(i);
				boolean valid = jobj.getString(KEY_URL).equalsIgnoreCase(url);
				valid &= (jobj.getInt(KEY_PUZZLESIZE) == size);
				valid &= (!jobj.getBoolean("isCompleted"));
				if (valid) {
					// "tiles" is a comma-separated list that must hold at least size*size
					// integers. Fewer throws ArrayIndexOutOfBoundsException and a non-numeric item
					// throws NumberFormatException, and neither is caught by the JSONException
					// handler.
					String[] tiles = jobj.getString("tiles").split(",");
					int[] mNumbers = new int[tiles.length];
					for (int v = 0; v < tiles.length; v++) {
						mNumbers[v] = Integer.valueOf(tiles[v]);
					}
					// Dimensioni della griglia
					int[] dimensions = { jobj.getInt(KEY_PUZZLESIZE), jobj.getInt(KEY_PUZZLESIZE) };
					final long time = jobj.getLong(KEY_TIME);
					// *** Carico la griglia in mPuzzle ***
					// Alloco spazio per il puzzle
					final Tessera[][] mPuzzle = new Tessera[dimensions[0]][dimensions[1]];
					int idx = 0;
					for (int x = 0; x < dimensions[0]; x++) {
						for (int y = 0; y < dimensions[1]; y++) {
							int num = mNumbers[idx];
							mPuzzle[x][y] = new Tessera(num);
							idx++;
						}
					}
					// The game is marked started before the image arrives, so the first touch
					// skips mGameView.move() and the saved layout is kept. The timer resumes from
					// the stored time, e.g. 65000 ms gives base = now-65000 and shows 01:05.
					mGameView.mStarted = true;
					mStarted = true;
					mTimerView.setBase(SystemClock.elapsedRealtime() - time);
					mTimerView.start();
					mUrl = url;
					mGameView.uriImage = url;

					// No display options are passed, so this load uses the loader's defaults
					// rather than the options built in onCreate.
					ImageLoader.getInstance().loadImage(url, new ImageSize((int) sw, (int) sw),
							new ImageLoadingListener() {

								public void onLoadingStarted(String imageUri, View view) {
								}

								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									String message = null;
									switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
									}
									Toast.makeText(PuzzleActivity.this, message, Toast.LENGTH_SHORT).show();
									// As a new game does, play the restored board on the error picture.
									onLoadingComplete(imageUri, view, ScalingUtilities.resizeImageBitMap(
											PuzzleActivity.this, R.drawable.ic_error, (int) sw, (int) sw));

								}

								public void onLoadingCancelled(String imageUri, View view) {
								}

								public void onLoadingComplete(String url, View v, Bitmap loadedImage) {

									Bitmap croppedBitmap = ScalingUtilities.resizeAndCropCenter(loadedImage, (int) sw,
											false);
									mGameView.newGame(mPuzzle, mTimerView, croppedBitmap, sizePuzzle);
									mCompleteView.setImageBitmap(croppedBitmap);
								}
							});
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Metodo richiamato quando il gioco è stato completato. Mostro una dialog
	 * contenente il tempo impiegato e la grandezza del puzzle.
	 */
	public void showFinished() {
		final Dialog dialog = new Dialog(this);
		Window dialogwindow = dialog.getWindow();
		dialogwindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// A window feature must be requested before content is set, so this call has to precede
		// setContentView.
		dialogwindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.score_dialog_layout);
		ImageView tname = (ImageView) dialog.findViewById(R.id.timeview);
		ImageView sname = (ImageView) dialog.findViewById(R.id.sizeview);
		tname.setImageDrawable(ScalingUtilities.resizeImage(this,
				getResources().getDrawable(R.drawable.time), mSideImageTool / 2,
				mSideImageTool / 2, false));
		sname.setImageDrawable(ScalingUtilities.resizeImage(this,
				getResources().getDrawable(R.drawable.size), mSideImageTool / 2,
				mSideImageTool / 2, false));

		ImageView complete_view_score = (ImageView) dialog.findViewById(R.id.complete_view_score);
		ImageView view_score_back = (ImageView) dialog.findViewById(R.id.view_score_back);

		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.linearLayoutscore);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The score panel is two thirds of the screen width and three quarters of it high, e.g.
		// 720x810 px on a 1080 px wide screen.
		lp.width = Math.round(sw * 2 / 3);
		TextView lbltime = (TextView) dialog.findViewById(R.id.lbltime);
		TextView lblsize = (TextView) dialog.findViewById(R.id.lblsize);

		// Ottengo la relative layout
		rootContent = (RelativeLayout) dialog.findViewById(R.id.relativeMsgLayout);
		// Setto le sue dimensioni in base alla grandezza dello schermo
		ViewGroup.LayoutParams rf = rootContent.getLayoutParams();
		rf.width = Math.round(sw * 2 / 3);
		rf.height = Math.round(sw * 3 / 4);

		// Setto l'immagine di sfondo alla finestra di dialogo
		complete_view_score.setImageBitmap(ScalingUtilities.resizeImageBitMap(this,
				R.drawable.scoreimagebottom, Math.round(sw * 2 / 3),
				Math.round(sw * 3 / 4)));
		// Setto l'immagine
		view_score_back.setImageDrawable(ScalingUtilities.resizeImage(this,
				mCompleteView.getDrawable(), Math.round(sw * 2 / 3),
				Math.round(sw * 3 / 4), false));

		lbltime.setText(mTimerView.getText().toString());
		lblsize.setText(sizePuzzle + "x" + sizePuzzle);
		Button shareBtn = (Button) dialog.findViewById(R.id.shareButton);
		Button homeBtn = (Button) dialog.findViewById(R.id.homeButton);

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				// Eseguo uno screenshot
				Bitmap myBitmap = ScreenshotUtils.getScreenShot(rootContent);
				Utility.shareImageNoStorage(PuzzleActivity.this, myBitmap);

			}
		});
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(4);
				// Saving as completed comes first, so when closeActivity reaches onBackPressed the
				// solved game is not saved again as unfinished.
				saveGame(true);
				showInterstitial();
				closeActivity();
				// Nascondo la dialog
				dialog.dismiss();
			}

		});
		// Nego la possibilità di chiudere la finestra di dialogo cliccando sui
		// bordi
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Termino l'attività in corso e torno all'activity che mi ha chiamato
	 */
	public void closeActivity() {
		// Eseguo il back
		onBackPressed();
	}

	/** Animazione fade in */
	public void startFadeInAnimation() {
		pausedTime = SystemClock.elapsedRealtime() - mTimerView.getBase();
		final ImageView winner_view = (ImageView) findViewById(R.id.winner_view);
		ViewGroup.LayoutParams lp = winner_view.getLayoutParams();
		lp.width = Math.round(sw / 2);
		lp.height = Math.round(sw / 2);
		winner_view.setLayoutParams(lp);

		// load the animation

		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		// start the animation
		winner_view.startAnimation(animation);
		// The animation starts on the next frame, so the listener set just below still receives
		// onAnimationEnd, which opens the score dialog.
		winner_view.setVisibility(View.VISIBLE);
		SoundManager.getInstance(this).playSound(2);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				SoundManager.getInstance(PuzzleActivity.this).playSound(3);
				// Animazione terminata mostro i punteggi
				showFinished();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sticky immersive mode lets swiped-in bars hide again by themselves. It is reapplied whenever
	 * focus returns.
	 */
	private void hideSystemUI() {

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						// Hide status bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						// Hide nav bar
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	/* Utilizzo la progress dialog */
	public void startProgressDialog() {
		progressDialog = new ProgressDialog(PuzzleActivity.this);

		// The dialog is shown once cancelable, then given a custom layout and made non-cancelable
		// while the image loads.
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();

		progressDialog.setContentView(R.layout.progress_layout);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Creo un thread che chiude la dialog quando l'immagine è pronta
		Thread myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (progressDialog.getProgress() <= progressDialog.getMax()) {
						// Sleep for 200 milliseconds.
						Thread.sleep(200);
						// Chiudo la dialog se il bitmap è stato caricato
						if (mGameView.mBitmap != null) {
							progressDialog.dismiss();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		myThread.start();

	}

	private void showInterstitial() {

		// If no interstitial is loaded yet, nothing is shown and the game closes anyway.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}

}
