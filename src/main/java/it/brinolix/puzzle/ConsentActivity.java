/*
 * Shows the user's ad-consent state and lets them change it, as a full-screen, title-less screen.
 * onCreate first builds the ConsentSDK through initConsentSDK, then asks it to check consent and,
 * in its callback, writes the current consent label into the message view and wires the two
 * buttons. Separately, if the SDK reports the user inside the EEA, the same message and consent
 * button are set up directly. The "MosaicPuzzle" preferences record an "euarea" flag for the rest
 * of the app.
 */
package it.brinolix.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import it.luclab.consentsdk.ConsentSDK;

public class ConsentActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private TextView messageTxt;
    private Button btConsent, btClose;
    private ConsentSDK consentSDK = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.activity_consent);
        preferences = getSharedPreferences("MosaicPuzzle", Context.MODE_PRIVATE);
        messageTxt = (TextView) findViewById(R.id.message);
        // Must run before checkConsent, because consentSDK starts as null.
        initConsentSDK(this);
        consentSDK.checkConsent( new ConsentSDK.ConsentCallback(){
            @Override
            public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                // Maps the stored consent to a label, for example personalized consent gives
                // "Personalize", which is appended to the EEA message.
                String strConsent = (ConsentSDK.isConsentPersonalized(ConsentActivity.this)) ? "Personalize" : "Non-Personalize";
                messageTxt.setText(getString(R.string.user_within_eea_msg) + strConsent);
                // Stores true whenever this callback runs, whatever value
                // isRequestLocationInEeaOrUnknown carries.
                preferences.edit().putBoolean("euarea", true).apply();
                btConsent = (Button) findViewById(R.id.consent_setting_btn);
                btClose = (Button) findViewById(R.id.consent_exit_btn);

                btConsent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the SDK's consent request and shows the status it returns.
                        consentSDK.requestConsent( new ConsentSDK.ConsentStatusCallback(){
                            @Override
                            public void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus){
                                String strConsent = "";
                                // Status -1, 0 and 1 each get their own label; any other value
                                // leaves the label empty, so only the base message is shown.
                                switch (consentStatus) {
                                    case -1:
                                        strConsent = "Error accrued";
                                        break;

                                    case 0:
                                        strConsent = "Non-Personalize";
                                        break;

                                    case 1:
                                        strConsent = "Personalized";
                                        break;

                                    default:
                                        break;
                                }
                                messageTxt.setText(getString(R.string.user_within_eea_msg) + strConsent);
                            }
                        });

                    }
                });

                btClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Ends this activity; nothing is saved here.
                        finish();
                    }
                });
            }
        });
        // Runs straight after checkConsent is started, using the location the SDK already reports;
        // if both paths set a click listener on btConsent, the last one set replaces the other.
        if (ConsentSDK.isUserLocationWithinEea(this)) {
            String strConsent = (ConsentSDK.isConsentPersonalized(this)) ? "Personalize" : "Non-Personalize";
            messageTxt.setText(getString(R.string.user_within_eea_msg) + strConsent);
            btConsent = (Button) findViewById(R.id.consent_setting_btn);

            btConsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    consentSDK.requestConsent( new ConsentSDK.ConsentStatusCallback(){
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus){
                            String strConsent = "";
                            // Unlike the handler above, status -1 here shows only the base message
                            // with no label.
                            switch (consentStatus) {
                                case -1:
                                    strConsent = "";
                                    break;

                                case 0:
                                    strConsent = "Non-Personalize";
                                    break;

                                case 1:
                                    strConsent = "Personalized";
                                    break;

                                default:
                                    break;
                            }
                            messageTxt.setText(getString(R.string.user_within_eea_msg) + strConsent);
                            preferences.getBoolean("consentinit", false);
                        }
                    });
                }
            });
        }
    }


    /**
     * Configures the SDK's log tag, privacy policy page and publisher id; every later consentSDK
     * call relies on this instance.
     */
    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(context)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy("http://www.puzzlegames.example/index.php/privacy.html")
                .addPublisherId("pub-XXXXXXXXXXXXXXXX")
                .build();
    }
}
