/*
 * Base for one analytics service; Analytics forwards enable, screen and user-info calls to each
 * subclass.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/** One analytics service, fed by Analytics. */
public abstract class AnalyticsProvider {

    /**
     * Stores neither argument, so each subclass keeps its own config and enabled state.
     */
    protected AnalyticsProvider(Object config, boolean enabled) {
    }

    public abstract void setEnabled(boolean enabled);
    public abstract void setScreen(Activity activity, String screenId, Map<String, String> dimensions);
    public abstract void sendEvent(String category, String action, String label, Map<String, String> dimensions);
    public abstract void setUserInfo(Map<String, String> attributes, Map<String, List<String>> emails);
}
