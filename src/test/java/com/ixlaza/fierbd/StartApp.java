package com.ixlaza.fierbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The README's start command: starts the app under Robolectric as a launcher would, runs the main
// looper until the dashboard loads and prints what the screen shows. It asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The activity class comes from the manifest's launcher entry, so a launcher activity other
     * than MainActivity fails the cast, and a missing launcher entry fails on a null intent.
     */
    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start and resume.
        MainActivity started = (MainActivity) Robolectric.buildActivity(activity, intent).setup().get();
        // A phone's window manager now shows the window; Robolectric's leaves it hidden on SDK 35.
        started.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return started;
    }

    @Test
    public void start() throws ClassNotFoundException {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.myWebView);
        // At most ten seconds of the looper's clock, not real time; it stops at the first loaded
        // URL.
        for (int second = 0; second < 10 && shadowOf(webView).getLastLoadedUrl() == null; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        System.out.println("push id: " + ApplicationClass.userId);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("loading view: " + shown(activity.findViewById(R.id.loadingLayout)));
        System.out.println("error view: " + shown(activity.findViewById(R.id.errorLayout)));
        System.out.println("web view: " + shown(webView));
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
