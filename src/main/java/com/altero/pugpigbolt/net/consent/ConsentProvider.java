/*
 * App reads the stored Status at start and feeds the request's true or false answer to
 * Analytics.setEnabled.
 */
package com.altero.pugpigbolt.net.consent;

import android.app.Activity;

import com.altero.pugpigbolt.util.IRunnableWith;

/** Asks the user for consent and keeps the answer. */
public interface ConsentProvider {

    enum Status { unknown, obtained }

    void requestConsentInfoUpdate(Activity activity, IRunnableWith<Boolean> completion);

    Status getConsentStatus();

    String getConsentData(String key);

    void reset();
}
