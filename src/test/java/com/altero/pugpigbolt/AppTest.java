/*
 * Robolectric tests that run the real App and TabContainerActivity against the stub OneTrust and
 * Chartbeat SDKs, judging results by shown dialogs, SharedPreferences values and log lines.
 * Robolectric runs onCreate before each test; relaunch() runs it again on the same Application,
 * restarting the modules while SharedPreferences and the auth field persist. launch() resumes a
 * TabContainerActivity, which triggers App.onLaunch and the app's own consent request, so on a
 * first run the banner is up once it returns.
 */
package com.altero.pugpigbolt;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.modules.AnalyticsChartbeat;
import com.altero.pugpigbolt.modules.AnalyticsOneTrust;
import com.altero.pugpigbolt.net.auth.AuthManager;
import com.altero.pugpigbolt.net.consent.ConsentProvider;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    // A new start of the app's modules, as at process start
    static App relaunch() {
        // Each repeat registers the lifecycle callbacks again; they only assign
        // foregroundActivity, so duplicates change nothing.
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /**
     * setup() runs create through resume, so onLaunch and deep-link handling are done on return.
     */
    static ActivityController<TabContainerActivity> launch(Intent intent) { return Robolectric.buildActivity(TabContainerActivity.class, intent).setup(); }

    static TabContainerActivity launch() { return launch(null).get(); }

    static Intent view(String uri) { return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog buttons call their listener from a message posted to the main looper, so the
        // choice only takes effect after idle().
        idle();
    }

    /**
     * String.matches needs the whole message to match, hence the trailing .* in the patterns.
     */
    static List<String> log(String tag, String regex) { return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(msg -> msg.matches(regex)).collect(Collectors.toList()); }

    static String status() { return App.getSharedPreferences().getString("com.altero.bolt.onetrust.consentstatus", null); }

    static List<Boolean> request(String config, Activity activity) throws Exception {
        List<Boolean> answers = new ArrayList<>();
        // A provider separate from App's, so its answers go to the list, not to Analytics.
        new AnalyticsOneTrust(new BoltConfig.OneTrustConfig(new JSONObject(config))).requestConsentInfoUpdate(activity, answers::add);
        idle();
        return answers;
    }

    //--- Consent ---

    @Test
    public void firstLaunchAsksKeepsAndReadsTheChoice() throws Exception {
        TabContainerActivity activity = launch();
        AlertDialog banner = dialog("Banner");
        List<Boolean> answers = request("{domainIdentifier: 'd', optInStyle: 'preferenceCenter'}", activity);
        click(dialog("Preference Center"), BUTTON_NEUTRAL);
        // Close keeps no choice, so this request answers false and the status stays unknown.
        assertEquals(List.of(false), answers);
        assertEquals("unknown", status());

        click(banner, BUTTON_POSITIVE);
        assertEquals("obtained", status());
        // Only App's provider feeds Analytics, hence one log line.
        assertEquals(List.of("Analytics enabled true"), log("Bolt", "Analytics enabled.*"));
        ConsentProvider consent = App.getConsentProvider();
        assertEquals("1111111111", consent.getConsentData("IABTCF_PurposeConsents"));
        assertEquals("1", consent.getConsentData("IABTCF_gdprApplies"));
        assertEquals("", consent.getConsentData("IABTCF_VendorConsents"));
        relaunch();
        assertEquals(ConsentProvider.Status.obtained, App.getConsentProvider().getConsentStatus());
    }

    @Test
    public void obtainedStatusAnswersAtOnceAndResetAsksAgain() {
        launch();
        click(dialog("Banner"), BUTTON_POSITIVE);
        // With the SDK's data cleared the answer comes first, then the SDK's resets the status
        App.getConsentProvider().reset();
        relaunch();
        ShadowLog.clear();
        launch();
        assertEquals(List.of("Analytics enabled true", "OneTrust started successfully"), log("Bolt", "(Analytics enabled|OneTrust started).*"));
        assertEquals("unknown", status());
        relaunch();
        launch(null).pause().resume();
        idle();
        dialog("Banner");
        // 2 = the first banner plus this one: the launch after reset showed none, and pause/resume
        // adds none since onLaunch runs once per onCreate.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startFailureAndNoActivityAnswerFalse() throws Exception {
        // With no activity the banner can't be shown, and an empty domain makes startSDK fail;
        // both answer false.
        assertEquals(List.of(false), request("{domainIdentifier: 'd'}", null));
        assertEquals(List.of(false), request("{domainIdentifier: ''}", launch()));
        assertEquals(List.of("OneTrust couldn't show banner", "OneTrust failed to initialise: No domain identifier"), log("Bolt", "OneTrust (couldn|failed).*"));
    }

    @Test
    public void deepLinksOpenTheirUiAndLeaveTheStatusAlone() {
        launch();
        click(dialog("Banner"), BUTTON_POSITIVE);
        // onLaunch already ran, so no banner; onResume opens this link's preference center.
        var controller = launch(view("consent://options"));
        click(dialog("Preference Center"), BUTTON_NEUTRAL);
        controller.newIntent(view("onetrust://consent/banner"));
        click(dialog("Banner"), BUTTON_NEUTRAL);
        controller.newIntent(view("onetrust://consent/preferences"));
        click(dialog("Preference Center"), BUTTON_NEUTRAL);
        // Same intent, same Uri object, so nothing reopens: 4 = first banner plus the three links.
        controller.pause().resume();
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertEquals("obtained", status());
        // Only those three exact links are accepted; another scheme, host or path is declined.
        for (String uri : new String[] { "https://options", "consent://options/x", "onetrust://other/banner", "onetrust://consent/other" }) {
            assertFalse(uri, App.getDeeplinkHandlers().get(0).openUri(controller.get(), Uri.parse(uri)));
        }
    }

    //--- Chartbeat ---

    static AnalyticsChartbeat chartbeat(String config) throws Exception { return new AnalyticsChartbeat(new BoltConfig.ChartbeatConfig(new JSONObject(config)), true); }

    static final String NONE = " authors=null sections=null user=anonymous";

    static List<String> tracked(String regex) { return log("ChartbeatTracker", regex); }

    @Test
    public void screenViewsAreTrackedByViewId() throws Exception {
        // Two resumes log two Tab-View lines; userLeftView comes only when the next screen's view
        // id differs.
        launch(null).pause().resume();
        Intent article = view("https://a.example/1").putExtra("pugpigEditionName", "Issue 12")
                .putExtra("pugpigPageName", "/Front Page").putExtra("pugpigAuthor", "Ann").putExtra("pugpigSection", "News");
        launch(article);
        String tabs = "trackView Tab-View title=Tab View" + NONE;
        String page = " title=/Front Page authors=Ann sections=News user=anonymous";
        // Spaces become hyphens in the readable id: Issue 12 gives Issue-12.
        String readable = "trackView news.example.com/Issue-12/Front-Page" + page;
        assertEquals(List.of(tabs, tabs, "userLeftView Tab-View", readable), tracked("(track|userLeft)View.*"));

        ShadowLog.clear();
        AnalyticsChartbeat urlMode = chartbeat("{accountId: '1', viewIdMode: 'url'}");
        App.getAnalytics().addProvider(urlMode);
        // Both providers log through the one static Tracker; an empty pugpigURL makes url mode
        // fall back to the screen id, Content-View.
        urlMode.setScreen(launch(article).get(), "Content View", Map.of("pugpigURL", ""));
        assertEquals(List.of(readable, "trackView https://a.example/1" + page, "userLeftView https://a.example/1",
                "trackView Content-View title=Content View" + NONE), tracked("(track|userLeft)View.*"));
    }

    @Test
    public void userStatusIsReportedAtStart() {
        launch();
        // Set after onCreate, which never reads auth; the expected user types are paid with an
        // active third-party subscription and loggedIn when only authorised.
        relaunch().auth = new AuthManager() {
            @Override public boolean isThirdPartySubscriptionActive() { return true; }
            @Override public boolean isAuthorisedByThirdParty() { return true; }
        };
        launch();
        relaunch().auth = new AuthManager() {
            @Override public boolean isAuthorisedByThirdParty() { return true; }
        };
        launch();
        assertEquals(List.of("setUserType anonymous", "setUserType paid", "setUserType loggedIn"), tracked("setUserType.*"));
    }

    @Test
    public void engagementIsSentOnlyWhileInTheForeground() throws Exception {
        var controller = launch(null);
        // Real sleeps, as the engagement timer runs on its own thread, not on Robolectric's
        // scheduler.
        Thread.sleep(4700);
        idle();
        assertNotEquals(List.of(), tracked("userInteracted"));
        controller.pause();
        idle();
        // Cleared after the pause, so only pings sent while in the background would show.
        ShadowLog.clear();
        Thread.sleep(4700);
        idle();
        assertEquals(List.of(), tracked("userInteracted"));
    }

    /**
     * java.util.Timer names its threads Timer-N, so this counts live timers.
     */
    static long timers() { return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count(); }

    @Test
    public void setupFailureStartsNoTimer() throws Exception {
        long timers = timers();
        // The stub Tracker throws on an empty account id; the provider logs it and starts no
        // timer.
        chartbeat("{accountId: ''}");
        assertEquals(timers, timers());
        assertEquals(List.of("AnalyticsChartbeat - Chartbeat account id is empty"), log("Bolt", "AnalyticsChartbeat - Chartbeat.*"));
    }
}
