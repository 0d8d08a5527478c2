/*
 * Enumerates the error codes handed to ad listeners, each paired with a fixed human-readable
 * message that toString returns.
 */
package com.calrorel.sdk.model.dto.provider.enumeration;

/**
 * Describe AdListener error codes
 */
public enum AErrorCode {


    NO_FILL("No ads found."),
    INVALID_INIT_PROCEDURE("AirAdsSdk initialization was executed in "),
    INVALID_INIT_DETAILS("Publisher id or App id is null. Please call GaltaLin.init(application, \"x-mediate publisher_id\", \"x-mediate app_id\"). For more details check documentation"),
    BAD_REQUEST("Bad Ad Request."),
    INVALID_AD_SIZE("Unable to load Ad. Please Enter valid ad size"),
    PERSISTENCE_ERROR("Persistence operation wasn`t proceeded successfuly"),
    NO_CONNECTION("No internet connection detected."),
    AD_LOADING("Ad is loading up. Try again in a few minutes."),
    AD_SHOWING("Ad is showing up. Try again in a few minutes."),
    SERVER_ERROR("Unable to connect to GaltaLin server."),
    SERVER_NO_DATA("Unable to serve ad due to GaltaLin server return no data."),
    CANCELLED("Ad request was cancelled."),
    UNSPECIFIED("Unspecified error.");

    /**
     * Text fixed per constant at construction; it is what callers see when a code is printed or
     * concatenated into a string.
     */
    private final String message;

    AErrorCode(String message) {
        this.message = message;
    }

    /**
     * Returns the message instead of the constant name, so logging NO_FILL shows "No ads found.";
     * name() still yields the identifier.
     */
    public final String toString() {
        return this.message;
    }

}
