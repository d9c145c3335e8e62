/*
 * Runs the game's launcher screen. onCreate reads preferences and the sound setting, configures
 * the shared image loader, and runs the ad-consent check on each launch until the consentinit flag
 * is stored. It then sizes the top bar and its square buttons from the screen height and wires the
 * buttons to the settings, store, share, social page and play screens. There are two ads: a banner
 * loaded once, and an interstitial shown from onResume when one is ready and reloaded after each
 * close. Back opens a quit dialog, and the system bars are hidden again whenever the window
 * regains focus.
 */
package it.brinolix.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import it.luclab.consentsdk.ConsentSDK;
import it.brinolix.UILApplication;
import it.brinolix.utility.SoundManager;
import it.brinolix.utility.Utility;

import java.io.File;

public class MainActivity extends Activity {

    /**
     * Screen width and height in pixels, read once in onCreate; sw also sizes the centre image and
     * both dialogs.
     */
    private int sw;
    private int sh;
    /**
     * Font from the assets folder, kept static so other classes can read it; it stays null until
     * this onCreate has run once in the process.
     */
    public static Typeface typeFace;
    /**
     * Side length in pixels shared by the top bar height, every square icon button and the play
     * button height.
     */
    private int mSideImageTool;
    /**
     * Opens the same PuzzlePref file as SettingActivity; it holds the sound switch and the consent
     * flags consentinit and euarea.
     */
    private SharedPreferences preferences;
    /**
     * Loaded in onCreate, shown from onResume when ready, and reloaded after every close.
     */
    private PublisherInterstitialAd interstitialAd;
    private PublisherAdView adView;

    /**
     * Stays null unless the consent check in onCreate runs.
     */
    private ConsentSDK consentSDK = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
        getActionBar().hide();
        SoundManager.getInstance(this);
        // The sound switch defaults to on when the isSound key was never written.
        SoundManager.getInstance(this).setSound(preferences.getBoolean("isSound", true));
        UILApplication.initImageLoader(this);
        setContentView(R.layout.main);

        //init of image loader
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Decoded images are capped at 480 by 800, and one size per image is kept in an LRU memory
        // cache of 2*1024*1024 = 2,097,152 bytes. Downloaded files go to the app cache directory
        // under hash-code names, and debug logs are written.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        // Callers of ImageLoader.getInstance() get this configured singleton; onDestroy here and
        // the clear-cache action in SettingActivity both act on it.
        ImageLoader.getInstance().init(config);

        //init of consent
        if(!preferences.getBoolean("consentinit", false))
        {
            // consentinit is set only by the consent dialog's Set button, so users outside the
            // area, who never see that dialog, are checked again on every launch.
            initConsentSDK(this);
            consentSDK.checkConsent2(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {                 //if is EE show dialog
                    // True means the request is in the EEA or its location is unknown, so the
                    // consent dialog is shown; otherwise only euarea=false is saved.
                    if (isRequestLocationInEeaOrUnknown) {
                        createConsentDialog();
                    } else {
                        preferences.edit().putBoolean("euarea",false).apply();
                    }
                }
            });
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sw = metrics.widthPixels;
        sh = metrics.heightPixels;
        // Integer division happens before Math.round, so the value is already truncated: sh=1920
        // gives 160, and sh=1000 gives 1000/12 = 83.
        mSideImageTool = Math.round(sh * 1 / 12);

        // Menu Top
        RelativeLayout viewMenu = (RelativeLayout) findViewById(R.id.layoutmenu);
        ViewGroup.LayoutParams layoutParams = viewMenu.getLayoutParams();
        // The top bar is exactly one button side tall, so the square icons fill its height.
        layoutParams.height = mSideImageTool;
        viewMenu.setLayoutParams(layoutParams);

        // button settings
        ImageButton btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        ViewGroup.LayoutParams layoutParamsSet = btnSettings.getLayoutParams();
        // Width and height are both set, making the icon a square of mSideImageTool; the four
        // buttons below repeat this.
        layoutParamsSet.width = mSideImageTool;
        layoutParamsSet.height = mSideImageTool;
        btnSettings.setLayoutParams(layoutParamsSet);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });


        // button more
        ImageButton btnMore = (ImageButton) findViewById(R.id.btnMore);
        ViewGroup.LayoutParams layoutParamslog = btnMore.getLayoutParams();
        layoutParamslog.width = mSideImageTool;
        layoutParamslog.height = mSideImageTool;
        btnMore.setLayoutParams(layoutParamslog);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://market.android.com/search?q=pub:" + "Example Games"));
                startActivity(browserIntent);

            }
        });

        // button fb
        ImageButton btnfb = (ImageButton) findViewById(R.id.btnFace);
        ViewGroup.LayoutParams layoutFaceParams = btnfb.getLayoutParams();
        layoutFaceParams.width = mSideImageTool;
        layoutFaceParams.height = mSideImageTool;
        btnfb.setLayoutParams(layoutFaceParams);
        btnfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/example-games"));
                startActivity(intent);
            }
        });

        // button share
        ImageButton btnshare = (ImageButton) findViewById(R.id.btnShare);
        ViewGroup.LayoutParams layoutShareParams = btnshare.getLayoutParams();
        layoutShareParams.width = mSideImageTool;
        layoutShareParams.height = mSideImageTool;
        btnshare.setLayoutParams(layoutShareParams);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.example.puzzle";
                String title = "Mosaic Puzzle";
                // Passes the store page link and the game title to the Utility share helper;
                // unlike most buttons here it plays no click sound.
                Utility.shareTextUrl(MainActivity.this, title, url);
            }
        });


        // button rate
        ImageButton btnrate = (ImageButton) findViewById(R.id.btnStars);
        ViewGroup.LayoutParams layoutParamsRate = btnrate.getLayoutParams();
        layoutParamsRate.width = mSideImageTool;
        layoutParamsRate.height = mSideImageTool;
        btnrate.setLayoutParams(layoutParamsRate);
        btnrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.puzzle"));
                startActivity(intent);
            }
        });


        // ImageView cente
        ImageView mCenterImgView = (ImageView) findViewById(R.id.imagecenter);
        ViewGroup.LayoutParams layoutParamsCenter = mCenterImgView.getLayoutParams();
        // The centre image is a square as wide as the screen, so a 1080 by 1920 display gives it
        // 1080 by 1080.
        layoutParamsCenter.width = sw;
        layoutParamsCenter.height = sw;
        mCenterImgView.setLayoutParams(layoutParamsCenter);


        // banner advertising
        adView = (PublisherAdView) findViewById(R.id.bannerLayout);
        // The banner gets a single request here; no code in this class reloads it.
        startAdvertising(adView);


        // Created again on every onCreate, replacing the static value other classes read.
        typeFace = Typeface.createFromAsset(this.getResources().getAssets(),
                "fonts/MightyZeo_b.ttf");
        Button btnPlay = (Button) findViewById(R.id.playButton);
        ViewGroup.LayoutParams layoutParamsBtnPlay = btnPlay.getLayoutParams();
        layoutParamsBtnPlay.height = mSideImageTool;
        btnPlay.setLayoutParams(layoutParamsBtnPlay);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                Intent intent=new Intent(MainActivity.this,ImageActivity.class);
                // Tells ImageActivity to start at position 0.
                intent.putExtra("it.luclab.TYPE_IMAGE_POSITION", 0);
                MainActivity.this.startActivity(intent);
            }
        });


        // Initializes the ads SDK with the app id before the interstitial is built and loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad on each close lets a later onResume show one if it has
                // finished loading by then.
                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }
        });


        // Bars are hidden once the layout is built; onWindowFocusChanged and the quit dialog's No
        // button hide them again later.
        hideSystemUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs and other activities take focus and can bring the bars back, so immersive mode
        // is reapplied when focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Only calls the superclass; this activity stores no state of its own in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so each return may show an
        // interstitial. On the first call, the load started in onCreate may still be pending, and
        // then only a log line is written.
        showInterstitial();

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the quit dialog.
        createExitDialog();
    }

    @Override
    protected void onDestroy() {
        // The image memory cache clear and the sound cleanup run together with the banner release,
        // all inside this null check.
        if (adView != null) {
            adView.destroyDrawingCache();
            adView.destroy();
            ImageLoader.getInstance().clearMemoryCache();
            SoundManager.getInstance(this).cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Toast.makeText(this, "Sorry,insufficient memory for this game",
                Toast.LENGTH_LONG).show();
        super.onLowMemory();
    }

    /**
     * Builds the quit dialog from the shared dialog layout, three quarters of the screen wide; Yes
     * ends the process, and No closes the dialog and restores immersive mode.
     */
    private final void createExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // sw is an int, so sw * 3 / 4 truncates before rounding: 1080 gives 810, and 1081 gives
        // 3243 / 4 = 810.
        layoutParams.width = Math.round(sw * 3 / 4);
        dialog.getWindow().setAttributes(layoutParams);

        TextView text = (TextView) dialog.findViewById(R.id.tv_title);
        text.setText("Are you sure you want to quit?");


        Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnno = (Button) dialog.findViewById(R.id.btn_no);

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                dialog.dismiss();
                // Ends the whole process, not only this activity.
                System.exit(0);
                finish();
            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                dialog.dismiss();
                hideSystemUI();
            }
        });
        // Outside taps and Back cannot dismiss it, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startAdvertising(PublisherAdView adView) {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void hideSystemUI() {
        // Hides the status and navigation bars and lays content out beneath them; with the sticky
        // immersive flag, a swipe shows the bars briefly and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showInterstitial() {
        // If no ad has loaded yet, only a debug line is logged and the screen shows without one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

    }

    private void initConsentSDK(Context context) {
        // Sets the log tag, privacy policy page and publisher id; this must run before
        // checkConsent2 is called on consentSDK.
        consentSDK = new ConsentSDK.Builder(context)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy("http://games.example/index.php/privacy.html") // Add your privacy policy url
                .addPublisherId("pub-0000000000000000") // Add your admob publisher id
                .build();
    }

    private void showConsentForm() {
        try{
        // runOnUiThread runs the Runnable at once when already on the UI thread, as it is from the
        // Set button; exceptions raised there reach this catch and are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, ConsentActivity.class);
                startActivity(intent);
            }
        });
        }catch (Exception e)
        {}
    }

    /**
     * Reuses the quit dialog layout with the consent text and relabelled buttons. Because it
     * cannot be cancelled, the user must either open the consent form or leave the app.
     */
    private final void createConsentDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = Math.round(sw * 3 / 4);
        dialog.getWindow().setAttributes(layoutParams);

        TextView text = (TextView) dialog.findViewById(R.id.tv_title);
        text.setText(R.string.consent_dialog);


        Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnno = (Button) dialog.findViewById(R.id.btn_no);
        btnyes.setText("Set");
        btnno.setText("Exit");

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                dialog.dismiss();
                showConsentForm();
                // Consent counts as handled as soon as the form is opened, so onCreate skips the
                // check from then on.
                preferences.edit().putBoolean("consentinit",true).apply();
            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(MainActivity.this).playSound(4);
                dialog.dismiss();
                // Exit ends the process, the same as Yes in the quit dialog.
                System.exit(0);
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
