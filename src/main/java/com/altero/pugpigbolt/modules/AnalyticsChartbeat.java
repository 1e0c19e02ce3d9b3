/*
 * Reports screen views to the Chartbeat tracker. The constructor sets up the tracker with the
 * configured account and domain. It then starts a timer that, every 4.5 seconds while an activity
 * is in the foreground, signals user interaction on the main thread. setScreen derives a view id
 * and a title from the screen id and dimensions, reports leaving the previous view when the id
 * changes, then tracks the new view with its author and section. setUserInfo maps the current auth
 * state to a paid, logged-in or anonymous user.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartbeat.androidsdk.Tracker;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsChartbeat extends AnalyticsProvider
{
    private final static String LOG_TAG = "AnalyticsChartbeat";

    //--- Properties ---
    final String domain;
    /**
     * Chooses how content view ids are built: "readable" joins the domain with edition and page
     * names, "url" uses the page URL, and any other value keeps the sanitised screen id.
     */
    final String viewIdMode;
    /**
     * The view id last passed to trackView; null until the first setScreen, so no leave event is
     * sent for the first view.
     */
    String currentViewId = null;


    public AnalyticsChartbeat( BoltConfig.ChartbeatConfig config, boolean enabled )
    {
        super(config, enabled);
        domain = config.domain;
        viewIdMode = config.viewIdMode;

        // If setup throws, the constructor logs and returns early, so neither the debug flag nor
        // the interaction timer is set.
        try {
            Tracker.setupTracker(config.accountId, domain, App.getContext());
        } catch (Exception e) {
            App.getLog().w("%s - %s", LOG_TAG, e.getLocalizedMessage());
            return;
        }
        Tracker.DEBUG_MODE = AppUtils.isDebugMode();

        // The timer runs on its own thread, so each tick posts userInteracted to the main looper;
        // a tick with no foreground activity sends nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity a = App.foregroundActivity();
                if (a != null) {
                    new Handler(Looper.getMainLooper()).post(() -> Tracker.userInteracted());
                }
            }
        }, 4500, 4500 );

        App.getLog().i("%s - initialised.", LOG_TAG);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }


    @Override
    public void setScreen(Activity activity, String screenId, Map<String, String> dimensions )
    {
        // The view id is taken from the original screenId before screenId is replaced as the
        // title, e.g. " Home  Page " becomes "Home-Page".
        String viewId = sanitiseString(screenId);
        String pageName = Analytics.Dimension.stringValue("pugpigPageName", dimensions);
        String editionName = Analytics.Dimension.stringValue("pugpigEditionName", dimensions);
        if (!TextUtils.isEmpty(pageName)) {
            screenId = pageName;
        } else if (!TextUtils.isEmpty(editionName)) {
            screenId = editionName;
        }
        String author = Analytics.Dimension.stringValue("pugpigAuthor", dimensions);
        String section = Analytics.Dimension.stringValue("pugpigSection", dimensions);

        // Content-specific ids only apply when a TabContainerActivity reports it is showing
        // content; in "url" mode an empty URL keeps the sanitised screen id.
        if (activity instanceof TabContainerActivity && ((TabContainerActivity)activity).isViewingContent()) {
            if ("readable".equals(viewIdMode)) {
                viewId = buildContentId(editionName, pageName);
            } else if ("url".equals(viewIdMode)) {
                String url = Analytics.Dimension.stringValue("pugpigURL", dimensions);
                if (!TextUtils.isEmpty(url)) {
                    viewId = url;
                }
            }
        }

        // TextUtils.equals treats two nulls as equal, so repeated calls for the same view send no
        // leave event and only the first change from null skips it.
        if (!TextUtils.equals(viewId, currentViewId)) {
            if (currentViewId != null) {
                Tracker.userLeftView(currentViewId);
            }
            currentViewId = viewId;
        }

        Tracker.setAuthors(author);
        Tracker.setSections(section);
        Tracker.trackView(activity, viewId, screenId);
    }

    @Override
    public void sendEvent(String category, String action, String label, Map<String, String> dimensions )
    {
    }

    @Override
    public void setUserInfo(Map<String, String> attributes, Map<String, List<String>> emails)
    {
        // The maps are ignored; the state comes from App.getAuth(), and a subscription takes
        // precedence over third-party login.
        if (App.getAuth().hasActiveStoreSubscriptions() || App.getAuth().isThirdPartySubscriptionActive()) {
            Tracker.setUserPaid();
        } else if (App.getAuth().isAuthorisedByThirdParty()) {
            Tracker.setUserLoggedIn();
        } else {
            Tracker.setUserAnonymous();
        }
    }


    //--- Helpers ---

    private String buildContentId( String... values )
    {
        // Empty or null parts are skipped and one leading slash is dropped, e.g. domain
        // "example.com", edition "Spring Issue", page "/cover story" gives
        // "example.com/Spring-Issue/cover-story".
        StringBuilder sb = new StringBuilder();
        sb.append(domain);
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                sb.append("/");
                if (v.startsWith("/")) {
                    v = v.substring(1);
                }
                v = sanitiseString(v);
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * Trims, then turns each run of whitespace into one hyphen; null is returned unchanged.
     */
    private String sanitiseString(String s) {
        if (s != null) {
            s = s.trim();
            s = s.replaceAll("\\s+", "-");
        }
        return s;
    }

}
