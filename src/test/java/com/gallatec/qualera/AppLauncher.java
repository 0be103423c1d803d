/*
 * Runs the app under Robolectric with native drawing as a launch you can watch, not as an
 * assertion suite. It starts a query server on port 8765 and builds the splash screen, then
 * advances the main looper five seconds so the splash screen's delayed launch fires. It builds the
 * next screen from the captured intent, draws each screen's decor view to a PNG under target/, and
 * prints the second screen's visible view tree. The server is stopped in finally, so a failed
 * assertion does not leave the port bound.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.QueryServer;

/**
 * Starts the app as a person would (not a test of surefire's: run it with mvn -q test-compile exec:java@run-app):
 * the query-server stand-in, then SplashActivity, whose 5 s timer opens StartActivity; writes a screenshot of each
 * screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        QueryServer server = QueryServer.start(8765);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            screenshot(splash, "target/launch-1-splash.png");
            // Advancing the paused looper's clock runs the splash timer; without it no intent
            // would be recorded and next would be null below.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
            Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            // Runs tasks posted while StartActivity was set up, so the drawn screen reflects them.
            ShadowLooper.idleMainLooper();
            screenshot(start, "target/launch-2-start.png");
            dump(start.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    static void screenshot(Activity a, String file) throws Exception {
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    static void dump(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so their text is printed too.
        String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
