/*
 * Each resume runs App's once-per-launch step and reports a Tab View, or for an http(s) intent a
 * Content View with URL and page extras as dimensions; it then offers the intent's URI to the
 * deep-link handlers, and new intents are offered too.
 */
package com.altero.pugpigbolt.ui.tabs;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.DeeplinkHandler;

import java.util.HashMap;
import java.util.Map;

/** The app's main screen: its tabs, or the content at the URL its intent carries. */
public class TabContainerActivity extends AppCompatActivity {

    //--- Properties ---
    private Uri deepLink;  // the link last offered to the handlers, once, while in the foreground


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // openDeepLink reads getIntent(), so this must come first.
        setIntent(intent);
        openDeepLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before setScreen, so the first screen is reported after user info.
        App.onLaunch(this);
        Map<String, String> dimensions = null;
        if (isViewingContent()) {
            dimensions = new HashMap<>();
            dimensions.put("pugpigURL", getIntent().getDataString());
            for (String key : new String[] { "pugpigEditionName", "pugpigPageName", "pugpigAuthor", "pugpigSection" }) {
                dimensions.put(key, getIntent().getStringExtra(key));
            }
        }
        App.getAnalytics().setScreen(this, dimensions == null ? "Tab View" : "Content View", dimensions);
        openDeepLink();
    }

    public boolean isViewingContent() {
        String scheme = getIntent().getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private void openDeepLink() {
        Uri uri = getIntent().getData();
        // Compared by reference, so resuming on the same intent offers nothing again while a new
        // intent with an equal URI is offered; while paused this isn't the foreground activity, so
        // the link waits for onResume.
        if (uri != null && uri != deepLink && App.foregroundActivity() == this) {
            deepLink = uri;
            for (DeeplinkHandler handler : App.getDeeplinkHandlers()) {
                if (handler.openUri(this, uri)) break;
            }
        }
    }
}
