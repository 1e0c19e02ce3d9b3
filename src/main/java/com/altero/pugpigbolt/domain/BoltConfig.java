/*
 * Reads the bolt_config.json asset once into typed sections, each left null when its key is absent
 * so App skips that module. Missing keys inside a section become empty strings through optString.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;

import org.json.JSONObject;

import java.util.Scanner;

/** The app's settings, from assets/bolt_config.json. An absent section leaves its module out. */
public class BoltConfig {

    public OneTrustConfig oneTrust;
    public ChartbeatConfig chartbeat;

    public static BoltConfig load(Context context) {
        BoltConfig config = new BoltConfig();
        try {
            // The \A (start of input) delimiter makes next() return the whole file as one token;
            // an empty or missing file, bad JSON or an unknown optInStyle all end in the
            // IllegalStateException below.
            JSONObject json = new JSONObject(new Scanner(context.getAssets().open("bolt_config.json")).useDelimiter("\\A").next());
            if (json.has("oneTrust")) config.oneTrust = new OneTrustConfig(json.getJSONObject("oneTrust"));
            if (json.has("chartbeat")) config.chartbeat = new ChartbeatConfig(json.getJSONObject("chartbeat"));
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable bolt_config.json", e);
        }
        return config;
    }

    public static class OneTrustConfig {
        public enum OptInStyle { banner, preferenceCenter }

        public final String location, domainIdentifier, languageCode;
        public final OptInStyle optInStyle;

        public OneTrustConfig(JSONObject json) {
            location = json.optString("location");
            domainIdentifier = json.optString("domainIdentifier");
            languageCode = json.optString("languageCode");
            // Defaults to banner; valueOf is case-sensitive, so anything but banner or
            // preferenceCenter throws IllegalArgumentException.
            optInStyle = OptInStyle.valueOf(json.optString("optInStyle", "banner"));
        }
    }

    public static class ChartbeatConfig {
        public final String accountId, domain, viewIdMode;

        public ChartbeatConfig(JSONObject json) {
            accountId = json.optString("accountId");
            domain = json.optString("domain");
            viewIdMode = json.optString("viewIdMode");
        }
    }
}
