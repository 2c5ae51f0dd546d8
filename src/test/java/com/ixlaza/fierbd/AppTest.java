/*
 * Robolectric tests that start the app as a launcher would, through StartApp.launch, and check the
 * notification channel, the push id, the WebView settings and its loading, error, link and back
 * handling, and the permission toasts. setUp clears the shared static ApplicationClass.userId
 * before each test and makes Lottie parse inline. launch() must run before any use of activity,
 * webView or client. After launch the choreographer is paused, so main-looper work runs only as a
 * test moves the clock, here in one-second steps through oneSecond().
 */
package com.ixlaza.fierbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The address the activity loads once it has a push id, and the one the tests pass to the
     * client callbacks.
     */
    private static final String DASHBOARD = "https://app.example/dashboard";

    /**
     * These three fields are set only by launch(), so they stay null in a test that does not call
     * it.
     */
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        ApplicationClass.userId = null; // left by an earlier test's start
        LottieTask.EXECUTOR = Runnable::run; // Lottie parses on the calling thread
    }

    /**
     * The client is read from the WebView's shadow, so it is the WebViewClient the activity
     * installed during setup, and the tests drive it by calling its callbacks directly.
     */
    private void launch() throws ClassNotFoundException {
        activity = StartApp.launch();
        webView = activity.findViewById(R.id.myWebView);
        client = shadowOf(webView).getWebViewClient();
        ShadowChoreographer.setPaused(true); // from here frames come only as the test moves the clock
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // one frame
    }

    /**
     * Runs every main-looper task due within the next second; the tests rely on the push id
     * arriving and the dashboard loading inside this window.
     */
    private static void oneSecond() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as hidden.
     */
    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startCreatesChannelAndTakesPushId() {
        // No activity is launched here, so the channel "7777" comes from the application that
        // Robolectric created for this test.
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("7777");
        assertEquals("High Priority Notifications", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("Shows important notifications as popup with sound.", channel.getDescription());
        assertTrue(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());

        // The push id only appears after looper time passes.
        oneSecond();
        assertNotNull(ApplicationClass.userId);
        // The push id is compared with the subscription id rather than a fixed string, because the
        // OneSignal stub makes a new random UUID on each init.
        assertEquals(OneSignal.getUser().getPushSubscription().getId(), ApplicationClass.userId);
    }

    @Test
    public void mainScreenWaitsForPushIdThenLoadsDashboard() throws Exception {
        // This is set before launch so that the activity sees an empty, non-null id when it is
        // created.
        ApplicationClass.userId = "";
        launch();
        // Robolectric grants no permissions by default, so the activity asks for
        // POST_NOTIFICATIONS with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getDisplayZoomControls());
        LottieAnimationView initialLottie = activity.findViewById(R.id.initialLottie);
        LottieAnimationView loadingAnimationOnly = activity.findViewById(R.id.loadingAnimationOnly);
        // Both compositions are already there right after launch only because setUp made
        // LottieTask run on the calling thread.
        assertNotNull(initialLottie.getComposition());
        assertNotNull(loadingAnimationOnly.getComposition());
        assertTrue(initialLottie.isAnimating());

        // An empty push id counts as none: the loading layout stays and nothing loads.
        assertTrue(visible(R.id.loadingLayout));
        assertFalse(visible(R.id.myWebView));
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // After one second the id has arrived, so the loading layout gives way to the WebView and
        // the dashboard loads.
        oneSecond();
        assertFalse(visible(R.id.loadingLayout));
        assertTrue(visible(R.id.myWebView));
        assertEquals(DASHBOARD, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void grantedNotificationPermissionIsNotAskedAgain() throws Exception {
        // The permission is granted before launch, so the activity finds it already held and
        // requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pageLoadShowsThenHidesLoadingAnimation() throws Exception {
        launch();
        LottieAnimationView loadingAnimationOnly = activity.findViewById(R.id.loadingAnimationOnly);
        client.onPageStarted(webView, DASHBOARD, null);
        assertTrue(visible(R.id.loadingAnimationOnly));
        assertTrue(loadingAnimationOnly.isAnimating());

        client.onPageFinished(webView, DASHBOARD);
        assertFalse(visible(R.id.loadingAnimationOnly));
        assertFalse(loadingAnimationOnly.isAnimating());
        assertFalse(visible(R.id.loadingLayout));
        assertTrue(visible(R.id.myWebView));
    }

    @Test
    public void loadErrorShowsMessageAndRetryReloads() throws Exception {
        launch();
        client.onPageStarted(webView, DASHBOARD, null);
        // The error text shown is "Load failed: " followed by the description passed here.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", DASHBOARD);
        client.onPageFinished(webView, DASHBOARD); // a failed load still finishes
        // The error layout must survive the onPageFinished that follows, so finishing a page does
        // not clear an error.
        assertTrue(visible(R.id.errorLayout));
        assertFalse(visible(R.id.myWebView));
        assertFalse(visible(R.id.loadingLayout));
        assertFalse(visible(R.id.loadingAnimationOnly));
        assertEquals("Load failed: net::ERR_NAME_NOT_RESOLVED",
                ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString());
        assertEquals("Load failed: net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnRetry).performClick();
        assertFalse(visible(R.id.errorLayout));
        assertTrue(visible(R.id.loadingLayout));
        assertTrue(((LottieAnimationView) activity.findViewById(R.id.initialLottie)).isAnimating());
        // Retry reloads the current page exactly once instead of loading an address again.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // A clean start and finish after the retry brings the WebView back.
        client.onPageStarted(webView, DASHBOARD, null);
        client.onPageFinished(webView, DASHBOARD);
        assertTrue(visible(R.id.myWebView));
    }

    @Test
    public void redirectLinkOpensOutside() throws Exception {
        launch();
        String link = "https://app.example/redirect?url=https://other.example/page";
        // Returning true keeps the WebView from loading the link, and the whole link, not the
        // inner url parameter, goes out in an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginAndRegisterOnDashboardGetPushId() throws Exception {
        launch();
        // Before the push id exists, login is left to the WebView unchanged.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/login"));

        oneSecond();
        String id = ApplicationClass.userId;
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app.example/login"));
        // A URL without a query gets "?one_signal=" plus the id; one that has a query, as with
        // register below, gets "&one_signal=" instead.
        assertEquals("https://app.example/login?one_signal=" + id, shadowOf(webView).getLastLoadedUrl());
        // The uppercase host still matches, so the host comparison ignores case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://APP.example/register?ref=mail"));
        assertEquals("https://APP.example/register?ref=mail&one_signal=" + id, shadowOf(webView).getLastLoadedUrl());

        // Links are not rewritten if the host differs, the scheme is http, or the path is neither
        // login nor register.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://other.example/login"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://app.example/login"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/settings"));
    }

    @Test
    public void backGoesBackInWebViewThenFinishes() throws Exception {
        launch();
        // With two history entries, the first back press steps back once; the second comes when no
        // earlier entry remains, so the activity finishes.
        shadowOf(webView).pushEntryToHistory(DASHBOARD);
        shadowOf(webView).pushEntryToHistory("https://app.example/settings");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswerIsToasted() throws Exception {
        launch();
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        // The toast text follows the grant result for request code 1: granted gives one message,
        // denied the other.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Notification permission granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied", ShadowToast.getTextOfLatestToast());
    }
}
