package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

/** Stand-in for the OneTrust SDK's reason a UI is shown. */
public class OTUIDisplayReason {
}
