/*
 * Shows the settings screen with a sound toggle saved to PuzzlePref and pushed to SoundManager, a
 * version label, a credits block with tappable links, and a button that opens ConsentActivity. A
 * clear button asks for confirmation, then wipes the image loader's caches and the saved puzzle
 * progress keys. Immersive mode is reapplied on resume, when focus returns and when the clear
 * dialog closes.
 */
package it.brinolix.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.brinolix.utility.SoundManager;

public class SettingActivity extends Activity {
    private SharedPreferences mPrefs;
    /**
     * Uses the same file and keys as MainActivity, so the isSound value written here is what
     * MainActivity reads in its next onCreate.
     */
    private SharedPreferences preferences;
    /**
     * Screen width in pixels, used only to size the clear dialog.
     */
    private float sw;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        preferences = getSharedPreferences("PuzzlePref", Context.MODE_PRIVATE);
        setContentView(R.layout.setting_layout);
        ToggleButton chekSound = (ToggleButton) findViewById(R.id.chekSound);
        // Shows the stored sound switch, defaulting to on when it was never written.
        chekSound.setChecked(preferences.getBoolean("isSound", true));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sw = metrics.widthPixels;

        //TextView textversion
        TextView tv = (TextView) findViewById(R.id.textVersion);
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the label ends with "v " and
            // nothing after it.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        tv.setText("Mosaic Puzzle\n" + "  v " + version);

        //links
        TextView textlicense = (TextView) findViewById(R.id.textCredit);
        textlicense.setText(Html.fromHtml(
                "<p style=\"text-align: center;\"><strong>Developed by Example Games:</strong></p>"
                        + "<p style=\"text-align: center;\"><a href=\"http://games.example\">games.example</a></p>"
                        + "<p style=\"text-align: center;\"><strong>Graphics:</strong></p>"
                        + "<p style=\"text-align: center;\"><a href=\"https://www.vecteezy.com\">www.vecteezy.com</a></p>"

                        + "<p style=\"text-align: center;\"><a href=\"https://www.flickr.com\">www.flickr.com</a></p>"
                        + "<p style=\"text-align: center;\"><strong>Credits:</strong></p>"
                        + "<p style=\"text-align: center;\">Using Universal Image Loader </p>"
                        + "<p style=\"text-align: center;\">(c) 2011-2013, Example Author</p>"
                        + "<p style=\"text-align: center;\"><strong>Sound:</strong></p>"
                        + "<p style=\"text-align: center;\"><a href=\"http://www.freesound.org\" "
                        + ">www.freesound.org</a></p>"
        ));
        // Without a link movement method, the anchors from Html.fromHtml are drawn as links but do
        // nothing when tapped.
        textlicense.setMovementMethod(LinkMovementMethod.getInstance());

        //button
        Button btnclear=(Button) findViewById(R.id.clearButton);
        Button btnConsent=(Button) findViewById(R.id.consentButton);
        btnConsent.setTextColor(Color.WHITE);
        btnclear.setTextColor(Color.WHITE);

        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(SettingActivity.this).playSound(4);
                createClearDialog();


            }
        });

        btnConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(SettingActivity.this).playSound(4);
                Intent intent= new Intent(SettingActivity.this,ConsentActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Plays the click, saves the toggle's new checked state synchronously with commit, then
     * updates SoundManager so the change applies at once.
     */
    public void onCheckSound(View v) {
        SoundManager.getInstance(SettingActivity.this).playSound(4);
        ToggleButton sound = (ToggleButton) v;
        boolean isSound = sound.isChecked();
        preferences.edit().putBoolean("isSound", isSound).commit();
        SoundManager.getInstance(SettingActivity.this).setSound(isSound);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars may have come back while another screen or dialog was in front, so they are hidden
        // on every resume.
        hideSystemUI();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or the link target closes, reapplies
        // immersive mode.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds a confirmation dialog from the shared layout; Yes clears the caches and progress, and
     * both buttons dismiss it and hide the bars again.
     */
    private final void createClearDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // sw is a float here, so the width rounds rather than truncates: 1081 * 3 / 4 = 810.75
        // gives 811, where MainActivity's int math gives 810.
        layoutParams.width = Math.round(sw *3 / 4);
        dialog.getWindow().setAttributes(layoutParams);

        TextView text = (TextView) dialog.findViewById(R.id.tv_title);
        text.setText("Clear disk cashe ?");


        Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnno = (Button) dialog.findViewById(R.id.btn_no);

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(SettingActivity.this).playSound(4);
                // The clearing runs before the dialog closes, so the toast appears once the work
                // is done.
                deleteImages();
                dialog.dismiss();
                hideSystemUI();
            }
        });

        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(SettingActivity.this).playSound(4);
                dialog.dismiss();
                hideSystemUI();
            }
        });
        // Not cancelable, so only the two buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Empties both caches of the shared ImageLoader and removes the puzzleunder and
     * puzzlecompleted entries, since putString with a null value acts as remove; each edit is
     * committed separately and synchronously.
     */
    private void deleteImages() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        preferences.edit().putString("puzzleunder", null).commit();
        preferences.edit().putString("puzzlecompleted", null).commit();
        Toast.makeText(getApplicationContext(), "Memory Cache Cleared", Toast.LENGTH_LONG).show();

    }
}
