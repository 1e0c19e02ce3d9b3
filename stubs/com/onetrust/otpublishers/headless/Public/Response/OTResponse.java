package com.onetrust.otpublishers.headless.Public.Response;

/** Stand-in for the OneTrust SDK's response. */
public class OTResponse {
    private final String message;

    public OTResponse(String message) {
        this.message = message;
    }

    public String getResponseMessage() {
        return message;
    }
}
