/*
 * Robolectric tests for the offers screen. They check that showOffers launches OffersActivity only
 * after init, that the page URL carries the profile, and how the web view handles progress, market
 * links, the script bridge and back presses. They also check that the activity closes when it is
 * opened before init. Each test first clears the PersonaSdk singleton by reflection, so state
 * cannot leak between tests.
 */
package ly.persona.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This looks up the static field by the name instance, so renaming that field makes every test
     * fail here with NoSuchFieldException.
     */
    @Before
    public void dropSdkInstance() throws Exception {
        // The instance lives on from test to test.
        Field instance = PersonaSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** showOffers starts the activity from a background thread. */
    private Intent showOffers() throws InterruptedException {
        PersonaSdk.showOffers();
        Intent intent = null;
        // Polls up to 500 times, 10 ms apart (about five seconds), and returns null if no activity
        // has been started by then.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private OffersActivity openOffers() throws InterruptedException {
        // Builds the activity from the intent that showOffers produced, so it starts the way the
        // SDK launches it.
        return Robolectric.buildActivity(OffersActivity.class, showOffers()).setup().get();
    }

    @Test
    public void showOffersStartsOffersActivityOnlyAfterInit() throws Exception {
        // Before init, showOffers must start nothing, and its last log line must be the init
        // warning.
        PersonaSdk.showOffers();
        assertNull(shadowOf(app).getNextStartedActivity());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PersonaSdk");
        assertEquals("You should initialize sdk first.", logs.get(logs.size() - 1).msg);

        PersonaSdk.init(app, "app-1", "user-1");
        Intent intent = showOffers();

        assertEquals(OffersActivity.class.getName(), intent.getComponent().getClassName());
        // The mask isolates the NEW_TASK bit, which Android needs for an activity started from the
        // application context rather than an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving the intent shows that OffersActivity is declared in the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
    }

    @Test
    public void offersPageCarriesProfileAndSpinnerHidesPastHalf() throws Exception {
        // The space in "app 1" checks that the encoded appid decodes back unchanged.
        PersonaSdk.init(app, "app 1", "user-1");
        PersonaSdk.getInstance().setGender("f");
        PersonaSdk.getInstance().setDateOfBirth("1990-05-17");
        OffersActivity activity = openOffers();

        Uri url = Uri.parse(shadowOf(activity.offersWebView).getLastLoadedUrl());
        assertEquals("app 1", url.getQueryParameter("appid"));
        assertEquals("user-1", url.getQueryParameter("userid"));
        assertEquals("f", url.getQueryParameter("gender"));
        assertEquals("1990-05-17", url.getQueryParameter("date_of_birth"));
        // Without qualifiers Robolectric runs in en-US, so the country part, US, is sent.
        assertEquals("US", url.getQueryParameter("locale"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), url.getQueryParameter("google_aid"));
        // An unset framework must be absent from the query, not sent empty.
        assertNull(url.getQueryParameter("framework"));

        WebChromeClient chrome = shadowOf(activity.offersWebView).getWebChromeClient();
        // 50 keeps the spinner and 51 hides it, which pins the cut-off at strictly above half.
        chrome.onProgressChanged(activity.offersWebView, 50);
        assertEquals(View.VISIBLE, activity.progress.getVisibility());
        chrome.onProgressChanged(activity.offersWebView, 51);
        assertEquals(View.GONE, activity.progress.getVisibility());

        PersonaSdk.getInstance().setFramework("unity");
        Uri withFramework = Uri.parse(shadowOf(openOffers().offersWebView).getLastLoadedUrl());
        assertEquals("unity", withFramework.getQueryParameter("framework"));
    }

    /**
     * Builds the activity without an intent, which is enough for tests that only drive the web
     * view's handlers.
     */
    private OffersActivity openOffersDirectly() {
        PersonaSdk.init(app, "app-1", "user-1");
        return Robolectric.buildActivity(OffersActivity.class).setup().get();
    }

    @Test
    public void marketLinksLeaveThePage() {
        OffersActivity activity = openOffersDirectly();
        WebViewClient client = shadowOf(activity.offersWebView).getWebViewClient();

        // A true result means the web view does not load the link itself; an ACTION_VIEW intent
        // with the same market URL must follow.
        assertTrue(client.shouldOverrideUrlLoading(activity.offersWebView, "market://details?id=ly.persona"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=ly.persona", view.getDataString());

        // An ordinary https link returns false, stays in the web view and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(activity.offersWebView, "https://offers.example/next"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageScriptClosesTheScreen() {
        // The activity itself is registered as the JavaScript interface named Android, so closeAd
        // is called on it just as page script would call it.
        OffersActivity activity = openOffersDirectly();

        ((OffersActivity) shadowOf(activity.offersWebView).getJavascriptInterface("Android")).closeAd();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        OffersActivity activity = openOffersDirectly();
        ShadowWebView webView = shadowOf(activity.offersWebView);

        // With history, back calls goBack once and keeps the screen open; without history, back
        // finishes the activity.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedBeforeInitShowsErrorAndFinishes() {
        // Because dropSdkInstance cleared the SDK, the activity finds no instance, shows the toast
        // and finishes.
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class).setup().get();

        assertEquals("Error! Please initiate Persona SDK", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
