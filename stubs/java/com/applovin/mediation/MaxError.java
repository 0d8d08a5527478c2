/* Stand-in for an AppLovin MAX error: what went wrong. */
package com.applovin.mediation;

public final class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MaxError{" + message + "}";
    }
}
