/*
 * Starts the optional modules named in bolt_config.json and hands them out through static
 * accessors on the one Application instance. onCreate makes a OneTrust consent provider that is
 * also the first deep-link handler. It then makes an Analytics hub whose Chartbeat provider starts
 * enabled only when there is no consent provider or consent is already obtained. The first
 * TabContainerActivity resume calls onLaunch, which sends empty user info and then asks for
 * consent, switching analytics on or off with the answer. Lifecycle callbacks track the resumed
 * activity, which deep-link handling checks.
 */
package com.altero.pugpigbolt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.modules.AnalyticsChartbeat;
import com.altero.pugpigbolt.modules.AnalyticsOneTrust;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler;
import com.altero.pugpigbolt.net.auth.AuthManager;
import com.altero.pugpigbolt.net.consent.ConsentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Creates the modules that the config names and tracks the foreground activity for them. */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    //--- Properties ---
    private static App instance;
    private static final Logger log = new Logger();
    private Activity foregroundActivity;
    private ConsentProvider consentProvider;
    private List<DeeplinkHandler> deeplinkHandlers;
    private Analytics analytics;
    /**
     * Package-private and not final; onCreate never reassigns it, so AppTest's replacement made
     * after onCreate lasts.
     */
    AuthManager auth = new AuthManager();
    /**
     * Set by every onCreate and cleared by the first onLaunch after it.
     */
    private boolean launching;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        launching = true;

        // An unreadable config throws IllegalStateException out of onCreate.
        BoltConfig config = BoltConfig.load(this);
        deeplinkHandlers = new ArrayList<>();
        if (config.oneTrust != null) {
            AnalyticsOneTrust oneTrust = new AnalyticsOneTrust(config.oneTrust);
            consentProvider = oneTrust;
            deeplinkHandlers.add(oneTrust);
        }
        // With status unknown the provider starts disabled until the consent request answers.
        boolean enabled = consentProvider == null || consentProvider.getConsentStatus() == ConsentProvider.Status.obtained;
        analytics = new Analytics();
        if (config.chartbeat != null) {
            analytics.addProvider(new AnalyticsChartbeat(config.chartbeat, enabled));
        }
    }

    /** Once per launch, when the first TabContainerActivity is in the foreground. */
    public static void onLaunch(Activity activity) {
        if (instance.launching) {
            // Cleared before the calls below, so later resumes skip this block, even while consent
            // is pending.
            instance.launching = false;
            getAnalytics().setUserInfo(Collections.emptyMap(), Collections.emptyMap());
            if (instance.consentProvider != null) {
                // The bound method reference keeps this Analytics, even if a later onCreate
                // replaces it.
                instance.consentProvider.requestConsentInfoUpdate(activity, getAnalytics()::setEnabled);
            }
        }
    }

    //--- Accessors ---
    public static Context getContext() { return instance; }
    public static SharedPreferences getSharedPreferences() { return instance.getSharedPreferences("app", MODE_PRIVATE); }
    public static Logger getLog() { return log; }
    public static Activity foregroundActivity() { return instance.foregroundActivity; }
    public static AuthManager getAuth() { return instance.auth; }
    public static ConsentProvider getConsentProvider() { return instance.consentProvider; }
    public static List<DeeplinkHandler> getDeeplinkHandlers() { return instance.deeplinkHandlers; }
    public static Analytics getAnalytics() { return instance.analytics; }

    //--- ActivityLifecycleCallbacks ---
    @Override public void onActivityResumed(Activity activity) { foregroundActivity = activity; }
    /**
     * Only the recorded activity clears it, so a late pause can't wipe a newer resumed one.
     */
    @Override public void onActivityPaused(Activity activity) { if (foregroundActivity == activity) foregroundActivity = null; }
    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    public static class Logger {
        /**
         * String.format always runs, so a literal % must be written %%.
         */
        public void d(String format, Object... args) { Log.d("Bolt", String.format(format, args)); }
        public void i(String format, Object... args) { Log.i("Bolt", String.format(format, args)); }
        public void w(String format, Object... args) { Log.w("Bolt", String.format(format, args)); }
    }
}
