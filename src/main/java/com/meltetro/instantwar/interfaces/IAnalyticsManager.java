/*
 * Contract for sending a named analytics event with its parameters packed in an Android Bundle.
 */
package com.meltetro.instantwar.interfaces;

import android.os.Bundle;

public interface IAnalyticsManager {
    void logEvent(String eventName, Bundle params);
}
