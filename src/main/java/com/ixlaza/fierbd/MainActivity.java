/*
 * Shows the dashboard site in a WebView and switches the screen between a loading layout, the page
 * and an error layout with a retry button. onCreate sets up the views and the WebView, then
 * waitForUserIdThenStart checks once a second for ApplicationClass.userId and loads the dashboard
 * only after it is set. The WebViewClient callbacks share loadFailed: onReceivedError sets it,
 * onPageStarted clears it, and onPageFinished reads it to decide whether the page is shown.
 * Redirect links open outside the app, and login or register links on the dashboard host are
 * reloaded with the id added.
 */
package com.ixlaza.fierbd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

public class MainActivity extends AppCompatActivity {

    /**
     * Any value works as long as onRequestPermissionsResult matches the same one.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 1;
    private WebView webview;
    private LinearLayout errorLayout, loadingLayout;
    private LottieAnimationView initialLottie, loadingAnimationOnly;
    private TextView errorMessage;
    private Button btnRetry;
    /**
     * Reset at each page start, so a retry that succeeds shows the page again.
     */
    private boolean loadFailed;

    /**
     * Serves both as the first page loaded and as the scheme and host that isDashboardHost
     * compares against.
     */
    private final String DASHBOARD_URL = "https://app.example/dashboard";

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older releases skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_POST_NOTIFICATIONS);
            }
        }

        webview = findViewById(R.id.myWebView);
        loadingLayout = findViewById(R.id.loadingLayout);
        initialLottie = findViewById(R.id.initialLottie);
        loadingAnimationOnly = findViewById(R.id.loadingAnimationOnly);
        errorLayout = findViewById(R.id.errorLayout);
        errorMessage = findViewById(R.id.errorMessage);
        btnRetry = findViewById(R.id.btnRetry);

        WebSettings settings = webview.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Blocks http resources embedded in https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page is laid out at its viewport meta width and first shown zoomed out to fit the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Shows the full loading layout again and reloads the current URL; onPageStarted then
        // clears loadFailed for the new attempt.
        btnRetry.setOnClickListener(v -> {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            initialLottie.playAnimation();
            webview.reload();
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                showError("Load failed: " + description);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A load reports onPageStarted before any error, so clearing the flag here leaves
                // it describing only the latest load.
                loadFailed = false;
                loadingAnimationOnly.setVisibility(View.VISIBLE);
                loadingAnimationOnly.playAnimation();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingAnimationOnly.cancelAnimation();
                loadingAnimationOnly.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // onPageFinished still runs after an error, so this check keeps the failed page
                // from covering the error layout.
                if (!loadFailed) {
                    webview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with this text on any host goes to an external app through ACTION_VIEW,
                // and the WebView does not navigate.
                if (url.contains("redirect?url=")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Login and register pages get the push subscription id appended as a query parameter.
                if (isDashboardHost(url) && (url.contains("/login") || url.contains("/register"))) {
                    // With no id yet, the link loads unchanged through the return false below.
                    if(ApplicationClass.userId != null) {
                        String separator = url.contains("?") ? "&" : "?";
                        String modifiedUrl = url + separator + "one_signal=" + ApplicationClass.userId;
                        view.loadUrl(modifiedUrl);
                        return true;
                    }
                }
                return false;
            }
        });

        waitForUserIdThenStart();
    }

    private boolean isDashboardHost(String url) {
        Uri target = Uri.parse(url);
        Uri dashboard = Uri.parse(DASHBOARD_URL);
        return dashboard.getScheme() != null && dashboard.getScheme().equalsIgnoreCase(target.getScheme())
                && dashboard.getHost() != null && dashboard.getHost().equalsIgnoreCase(target.getHost());
    }

    /**
     * Hides every other view and stops both animations, so the error layout is all that shows,
     * whatever state the load was in.
     */
    private void showError(String message) {
        webview.setVisibility(View.GONE);
        loadingAnimationOnly.cancelAnimation();
        loadingAnimationOnly.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        initialLottie.cancelAnimation();
        errorMessage.setText(message);
        errorLayout.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty id is treated as missing. Each new retry is scheduled only while the activity is
     * not destroyed, but a retry already posted still runs once.
     */
    private void waitForUserIdThenStart() {
        if (ApplicationClass.userId != null && !ApplicationClass.userId.isEmpty()) {
            loadingLayout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(DASHBOARD_URL);
        } else if (!isDestroyed()) {
            new Handler().postDelayed(this::waitForUserIdThenStart, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is none.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS) {
            // Only the first result is read because one permission was requested; an empty array,
            // as from a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Notification permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Notification permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
