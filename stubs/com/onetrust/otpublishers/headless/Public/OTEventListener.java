package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

/** Stand-in for the OneTrust SDK's UI event listener. */
public abstract class OTEventListener {
    public abstract void onShowBanner(OTUIDisplayReason reason);
    public abstract void onHideBanner();
    public abstract void onBannerClickedAcceptAll();
    public abstract void onBannerClickedRejectAll();
    public abstract void onShowPreferenceCenter(OTUIDisplayReason reason);
    public abstract void onHidePreferenceCenter();
    public abstract void onPreferenceCenterAcceptAll();
    public abstract void onPreferenceCenterRejectAll();
    public abstract void onPreferenceCenterConfirmChoices();
    public abstract void onPreferenceCenterPurposeConsentChanged(String purposeID, int action);
    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String purposeID, int action);
    public abstract void onShowVendorList();
    public abstract void onVendorListVendorLegitimateInterestChanged(String vendorId, int action);
    public abstract void onVendorListVendorConsentChanged(String vendorId, int action);
    public abstract void onHideVendorList();
    public abstract void onVendorConfirmChoices();
    public abstract void allSDKViewsDismissed(String ui);
}
