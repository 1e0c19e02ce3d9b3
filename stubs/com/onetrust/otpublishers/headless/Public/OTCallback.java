package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

/** Stand-in for the OneTrust SDK's start callback. */
public interface OTCallback {
    void onSuccess(OTResponse response);

    void onFailure(OTResponse response);
}
