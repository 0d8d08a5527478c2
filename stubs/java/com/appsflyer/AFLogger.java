/* Stand-in for AppsFlyer's logger levels. */
package com.appsflyer;

public final class AFLogger {
    public enum LogLevel {
        INFO
    }
}
