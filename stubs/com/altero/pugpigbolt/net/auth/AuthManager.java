package com.altero.pugpigbolt.net.auth;

/**
 * Stand-in for the store billing and third-party sign-in behind App.getAuth(): no subscription
 * and no one signed in.
 */
public class AuthManager {

    public boolean hasActiveStoreSubscriptions() { return false; }
    public boolean isThirdPartySubscriptionActive() { return false; }
    public boolean isAuthorisedByThirdParty() { return false; }
}
