/*
 * Stand-in for the ad-consent service (not served here; see README, "Stand-ins").
 * The consent server can't be reached, so the user's location counts as unknown, which the
 * callers treat like one inside the EEA; no consent form can load, so a request records and
 * reports non-personalised ads. Answers are stored, as the service does, and read back by the
 * static checks.
 */
package it.luclab.consentsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentSDK {

    public static final int NON_PERSONALIZED = 0;
    public static final int PERSONALIZED = 1;

    private static final String PREFS = "consent_sdk";
    private static final String KEY_WITHIN_EEA = "user_within_eea";
    private static final String KEY_ADS_PREFERENCE = "ads_preference";

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public interface ConsentStatusCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String logTag;
    private String privacyPolicyUrl;
    private String publisherId;

    private ConsentSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Asks where the user is; the answer (unknown) is stored and reported on the main thread. */
    public void checkConsent(final ConsentCallback callback) {
        prefs(context).edit().putBoolean(KEY_WITHIN_EEA, true).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true);
            }
        });
    }

    /** The first-launch check: the same question as checkConsent. */
    public void checkConsent2(ConsentCallback callback) {
        checkConsent(callback);
    }

    /** Records the consent that can be had without the form (non-personalised) and reports it. */
    public void requestConsent(final ConsentStatusCallback callback) {
        prefs(context).edit().putInt(KEY_ADS_PREFERENCE, NON_PERSONALIZED).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(isUserLocationWithinEea(context), NON_PERSONALIZED);
            }
        });
    }

    public static boolean isConsentPersonalized(Context context) {
        return prefs(context).getInt(KEY_ADS_PREFERENCE, NON_PERSONALIZED) == PERSONALIZED;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return prefs(context).getBoolean(KEY_WITHIN_EEA, false);
    }

    public static class Builder {
        private final ConsentSDK consentSDK;

        public Builder(Context context) {
            consentSDK = new ConsentSDK(context);
        }

        public Builder addCustomLogTag(String tag) {
            consentSDK.logTag = tag;
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            consentSDK.privacyPolicyUrl = url;
            return this;
        }

        public Builder addPublisherId(String id) {
            consentSDK.publisherId = id;
            return this;
        }

        public ConsentSDK build() {
            return consentSDK;
        }
    }
}
