/*
 * Checks the static `Platform` bridge: the error toast, share and URL intents, the review
 * fallback, and locale, device and version strings. Each test starts the game in `@Before`, and
 * `nextStarted()` reads from that activity's shadow the intents it launched. Results are checked
 * on the started intents, the latest toast, or plain return values compared with `Build` fields
 * and the app's version data.
 */
package com.meltetro.instantwar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meltetro.host.Device;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private InstantWar game;

    @Before
    public void start() {
        Device.boot();
        game = Device.startGame();
    }

    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void errorToastShareChooserAndUrl() {
        Platform.showSystemError("Connection lost");
        // The toast can only be read once queued main-thread work has run.
        Device.idle();
        assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());

        Platform.sendMessage("Join my army", "Instant War");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, with the real send intent in `EXTRA_INTENT`.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Join my army", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Instant War", send.getStringExtra(Intent.EXTRA_SUBJECT));

        Platform.openURL("https://example.com/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void reviewFallsBackToTheWebPageWithoutAStoreApp() {
        // With activity checking on, starting an intent nothing resolves fails. The only
        // registered handler is a browser for https view intents, so the review must fall back to
        // the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        Platform.showReviewPopup();

        assertEquals("https://play.google.com/store/apps/details?id=com.meltetro.instantwar", nextStarted().getDataString());
    }

    @Test
    public void localeDeviceAndVersions() {
        // The three locale strings come from the default locale, giving "fr", "CA" and "fr_CA" for
        // Canadian French.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr", Platform.getCurrentLanguageCode());
        assertEquals("CA", Platform.getCurrentCountryCode());
        assertEquals("fr_CA", Platform.getCurrentLocaleIdentifier());
        assertEquals(Build.MODEL, Platform.getDeviceModel());
        assertEquals(Build.MANUFACTURER, Platform.getDeviceBrand());
        assertEquals(Build.DEVICE, Platform.getDeviceFirmware());
        // The game version is "1.0" and the build version is "1", both taken from the app's
        // version data.
        assertEquals("1.0", Platform.getGameVersion());
        assertEquals("1", Platform.getBuildVersion());
        assertEquals("com.meltetro.instantwar", Platform.getBundleID());
    }
}
