/*
 * Asserts nothing. It builds whatever activity the manifest marks as launcher, lets queued
 * main-looper work run, then hands the decor view to printTexts and screenshot. The two static
 * helpers are package-visible and work on any activity or view.
 */
package com.yw.blaupunkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.support.AppSettings;
import standin.TrackingServer;

/**
 * Starts the app under Robolectric: the stand-in server on a free 127.0.0.1 port, the
 * server-address setting pointed at it, and the manifest's launcher activity. Prints the texts on
 * screen and writes target/StartApp.png. Run it with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose the free port. getAddress reports the port that was
        // actually bound, and it must be stored before the activity is built.
        TrackingServer server = TrackingServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(context).setServerAddress(server.getAddress());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the launch intent, so whatever launcher the manifest declares
        // is the one started.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work posted during setup so the printed texts and the screenshot show the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        printTexts(activity.getWindow().getDecorView());
        screenshot(activity, "target/StartApp.png");
        server.stop();
    }

    /**
     * Depth-first walk that prints only TextViews on screen, each with its hint; a missing hint
     * prints as null.
     */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText() + " " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
        // fixes. A zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
