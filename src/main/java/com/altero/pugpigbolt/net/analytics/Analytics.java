/*
 * Fans each call out to every registered provider in the order added; App registers them in
 * onCreate.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Hands screens, user info and the consent answer on to each provider. */
public class Analytics {

    private final List<AnalyticsProvider> providers = new ArrayList<>();

    public void addProvider(AnalyticsProvider provider) { providers.add(provider); }

    public void setEnabled(boolean enabled) {
        // AppTest matches this exact message, so its wording is asserted.
        App.getLog().i("Analytics enabled %s", enabled);
        providers.forEach(p -> p.setEnabled(enabled));
    }

    public void setScreen(Activity activity, String screenId, Map<String, String> dimensions) { providers.forEach(p -> p.setScreen(activity, screenId, dimensions)); }

    public void setUserInfo(Map<String, String> attributes, Map<String, List<String>> emails) { providers.forEach(p -> p.setUserInfo(attributes, emails)); }

    public static class Dimension {
        /** The value, or null when the map or key is missing. */
        public static String stringValue(String key, Map<String, String> dimensions) {
            // setScreen can receive a null map, as TabContainerActivity sends for its tabs, and
            // this accepts it.
            return dimensions == null ? null : dimensions.get(key);
        }
    }
}
