/*
 * Obtains user consent through the OneTrust headless SDK and keeps the result as a Status that is
 * persisted in the app's shared preferences, so it survives restarts. requestConsentInfoUpdate
 * starts the SDK, then either keeps the stored status, shows the banner or preference centre, or
 * records consent as obtained. When a UI is shown, this object registers as the SDK's event
 * listener and stores the completion, and allSDKViewsDismissed later sets the status and runs that
 * completion once. openUri lets consent deep links reopen the SDK screens, and getConsentData
 * reads individual values from the default preferences.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler;
import com.altero.pugpigbolt.net.consent.ConsentProvider;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.List;

public class AnalyticsOneTrust extends OTEventListener implements ConsentProvider, DeeplinkHandler {

    //--- Properties ---
    final BoltConfig.OneTrustConfig config;
    private final OTPublishersHeadlessSDK otSDK;
    /**
     * The cached consent state; after construction it is changed only through setConsentStatus,
     * which also persists it.
     */
    private ConsentProvider.Status status;
    /**
     * Set only when requestConsentInfoUpdate shows an SDK screen, and cleared once
     * allSDKViewsDismissed has run it.
     */
    private IRunnableWith<Boolean> pendingCompletion;


    public AnalyticsOneTrust( BoltConfig.OneTrustConfig config ) {
        this.config = config;
        OTPublishersHeadlessSDK.enableOTSDKLog(AppUtils.isDebugMode() ? Log.VERBOSE : Log.ERROR);

        SharedPreferences prefs = App.getSharedPreferences();
        // A missing key yields "", for which valueOf throws, so a first launch or an unrecognised
        // stored name starts as unknown.
        String statusStr = prefs.getString("com.altero.bolt.onetrust.consentstatus", "");
        try {
            status = ConsentProvider.Status.valueOf(statusStr);
        } catch (IllegalArgumentException e) {
            status = ConsentProvider.Status.unknown;
        }

        otSDK = new OTPublishersHeadlessSDK(App.getContext());
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, IRunnableWith<Boolean> completion) {
        // Captured before the asynchronous start: if consent was already obtained, the completion
        // runs once here with true, and neither SDK callback runs it again.
        final boolean knownStatus = (status == ConsentProvider.Status.obtained);
        if (knownStatus) {
            completion.run(true);
        }

        otSDK.startSDK(config.location, config.domainIdentifier, config.languageCode, null, new OTCallback() {
            @Override
            public void onSuccess(OTResponse response) {
                App.getLog().i( "OneTrust started successfully" );

                boolean needsToShowBanner = otSDK.shouldShowBanner();
                // Previously obtained consent that the SDK now wants re-shown is reset to unknown
                // and persisted, so the next call takes the banner path; no UI is shown now.
                if (knownStatus) {
                    if (needsToShowBanner) {
                        setConsentStatus(Status.unknown);  // reset to unknown to solicit a new set of options from the user.
                    }
                } else {
                    if (needsToShowBanner) {
                        Activity a = App.foregroundActivity();
                        // The SDK screens need a foreground AppCompatActivity; without one the
                        // completion gets false and the status is left as it was.
                        if (a instanceof AppCompatActivity) {
                            // The listener and the pending completion are set before the UI is
                            // shown, so the dismissal callback can finish the request.
                            otSDK.addEventListener( AnalyticsOneTrust.this );
                            pendingCompletion = completion;
                            AppCompatActivity sca = (AppCompatActivity) a;
                            // Only the banner style shows the banner; any other opt-in style opens
                            // the preference centre.
                            if (config.optInStyle == BoltConfig.OneTrustConfig.OptInStyle.banner) {
                                otSDK.showBannerUI(sca);
                                App.getLog().d("OneTrust showing consent banner UI");
                            } else {
                                otSDK.showPreferenceCenterUI(sca);
                                App.getLog().d("OneTrust showing consent preference center UI");
                            }
                        }
                        else {
                            App.getLog().w("OneTrust couldn't show banner");
                            completion.run(false);
                        }
                    } else {
                        // When the SDK needs no banner, consent is treated as obtained and
                        // persisted.
                        setConsentStatus(ConsentProvider.Status.obtained);
                        App.getLog().d("OneTrust didn't need to show banner");
                        completion.run(true);
                    }
                }
            }

            @Override
            public void onFailure(OTResponse response) {
                App.getLog().w("OneTrust failed to initialise: %s", response.getResponseMessage());
                // Runs the completion with false only when it was not already run with true at the
                // start.
                if (!knownStatus) {
                    completion.run(false);
                }
            }
        });
    }


    @Override
    public ConsentProvider.Status getConsentStatus() {
        return status;
    }

    /** Reads a consent value from the default shared preferences, returning ints as strings
     * and "" when the key is missing or of another type.
     */
    @Override
    public String getConsentData(String key) {
        String val = "";
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        try {
            val = defaultPrefs.getString(key, "");
        } catch (ClassCastException ce) {
            try {
                // The default is compared with the result to tell a missing key from a stored int;
                // if the value is neither a string nor an int, the second ClassCastException
                // leaves "".
                int code = -80085;
                int result = defaultPrefs.getInt(key, code);
                if (result != code) {
                    val = Integer.toString(result);
                }
            } catch (ClassCastException ce2) {
            }
        }
        return val;
    }

    @Override
    public void reset() {
        if (otSDK != null) {
            // Clears the SDK's own data but leaves the cached and persisted status unchanged.
            otSDK.clearOTSDKData();
        }
    }


    //--- DeeplinkHandler ---

    @Override
    public boolean openUri(Context context, Uri uri) {
        boolean handled = false;
        if (otSDK != null) {
            Activity a = App.foregroundActivity();
            if (a instanceof AppCompatActivity) {
                AppCompatActivity sca = (AppCompatActivity) a;
                String scheme = uri.getScheme();
                String host = uri.getHost();
                List<String> segments = uri.getPathSegments();
                if (("consent".equalsIgnoreCase(scheme)) && ("options".equals(host)) && (segments == null || segments.isEmpty())) {
                    otSDK.showPreferenceCenterUI(sca);
                    handled = true;
                } else if ("onetrust".equalsIgnoreCase(scheme)  && (segments != null && segments.size() == 1) && "consent".equals(host)) {
                    String type = segments.get(0);
                    // Any other single segment leaves handled false, so the caller can try other
                    // handlers.
                    switch (type) {
                        case "banner":
                            otSDK.showBannerUI(sca);
                            handled = true;
                            break;
                        case "preferences":
                            otSDK.showPreferenceCenterUI(sca);
                            handled = true;
                            break;
                    }
                }

            }
        }
        return handled;
    }

    //--- Publishing SDK Delegate methods ---

    @Override
    public void onShowBanner(OTUIDisplayReason reason) {
    }

    @Override
    public void onHideBanner() {
    }

    @Override
    public void onBannerClickedAcceptAll() {
    }

    @Override
    public void onBannerClickedRejectAll() {
    }

    @Override
    public void onShowPreferenceCenter(OTUIDisplayReason reason) {
    }

    @Override
    public void onHidePreferenceCenter() {
    }

    @Override
    public void onPreferenceCenterAcceptAll() {
    }

    @Override
    public void onPreferenceCenterRejectAll() {
    }

    @Override
    public void onPreferenceCenterConfirmChoices() {
    }

    @Override
    public void onPreferenceCenterPurposeConsentChanged(String purposeID, int action) {
    }

    @Override
    public void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeID, int action) {
    }

    @Override
    public void onShowVendorList() {
    }

    @Override
    public void onVendorListVendorLegitimateInterestChanged(String vendorId, int action) {
    }

    @Override
    public void onVendorListVendorConsentChanged(String vendorId, int action) {
    }

    @Override
    public void onHideVendorList() {
    }

    @Override
    public void onVendorConfirmChoices() {
    }

    @Override
    public void allSDKViewsDismissed(String ui) {
        // Only acts while a completion is pending, so dismissals of screens opened by openUri do
        // not change the status.
        if (pendingCompletion == null) {
            return;
        }

        Status newStatus;
        // The two close identifiers count as no decision and give unknown and false; any other
        // dismissal is taken as consent obtained.
        if ("Consent Purposes - Close".equals(ui) || "Preference Center - Close".equals(ui)) {
            newStatus = Status.unknown;
        } else {
            newStatus = Status.obtained;
        }
        setConsentStatus(newStatus);
        App.getLog().d("OneTrust consent status %s", status);
        pendingCompletion.run(status == Status.obtained);
        // Cleared so that a later dismissal cannot run the same completion a second time.
        pendingCompletion = null;
    }


    //--- Private helper methods ---

    private void setConsentStatus( Status newStatus )
    {
        // Updates the cache, then writes its name with apply, which saves asynchronously; the
        // constructor reads this name back through valueOf.
        this.status = newStatus;

        SharedPreferences prefs = App.getSharedPreferences();
        prefs.edit().putString("com.altero.bolt.onetrust.consentstatus", status.name()).apply();
    }

}
