package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OneTrust headless SDK, which needs OneTrust's servers: a plain dialog, and the
 * choice kept under the IAB TCF keys of the default SharedPreferences.
 */
public class OTPublishersHeadlessSDK {

    private final Context context;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) { this.context = context; }

    /**
     * Empty here, so the level is ignored, while OneTrust's SDK sets its log level from it.
     */
    public static void enableOTSDKLog(int level) {}

    /** Answers later on the main thread, as the real SDK does after its network call. */
    public void startSDK(String location, String domainIdentifier, String languageCode, Object params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(domainIdentifier)) {
                callback.onFailure(new OTResponse("No domain identifier"));
            } else {
                callback.onSuccess(new OTResponse("Started"));
            }
        });
    }

    public boolean shouldShowBanner() { return !prefs().contains("IABTCF_PurposeConsents"); }

    public void clearOTSDKData() { prefs().edit().remove("IABTCF_gdprApplies").remove("IABTCF_PurposeConsents").apply(); }

    public void addEventListener(OTEventListener listener) { listeners.add(listener); }

    public void showBannerUI(AppCompatActivity activity) { show(activity, "Banner"); }

    public void showPreferenceCenterUI(AppCompatActivity activity) { show(activity, "Preference Center"); }

    private void show(AppCompatActivity activity, String title) {
        // One '1' or '0' per TCF purpose; Close keeps no choice
        new AlertDialog.Builder(activity).setTitle(title)
                .setPositiveButton("Allow All", (d, w) -> dismissed(d, title + " - Allow All", "1111111111"))
                .setNegativeButton("Reject All", (d, w) -> dismissed(d, title + " - Reject All", "0000000000"))
                .setNeutralButton("Close", (d, w) -> dismissed(d, title + " - Close", null))
                .show();
    }

    private void dismissed(DialogInterface dialog, String ui, String purposeConsents) {
        if (purposeConsents != null) {
            prefs().edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", purposeConsents).apply();
        }
        dialog.dismiss();
        for (OTEventListener listener : listeners) {
            listener.allSDKViewsDismissed(ui);
        }
    }

    private SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(context); }
}
