/*
 * Contract for push notifications: request registration and handle intents passed in through
 * onNewIntent.
 */
package com.meltetro.instantwar.interfaces;

import android.content.Intent;

public interface IPushNotificationsManager {

    void onNewIntent(Intent intent);

    void requestRegistration();

}
