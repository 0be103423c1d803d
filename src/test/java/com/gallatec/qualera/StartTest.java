/*
 * Checks the splash screen's product name and version and the delay before it hands over to the
 * start screen. It also checks that the start screen's practice card names the exam.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsConfigThenOpensStartWithPracticeCard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("SSCE Practice", ((TextView) splash.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.product_version)).getText().toString());

        // Nothing has started after four seconds, but one more second starts StartActivity, so the
        // hand-over comes after 4 and by 5 seconds; the splash then finishes.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The start screen is built from the splash's own intent, and its practice card title
        // contains the exam name, SSCE.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertNotNull(start.practiceExamCard);
        TextView title = start.practiceExamCard.findViewById(R.id.title);
        assertTrue(title.getText().toString().contains(AppConfig.examName));
        assertEquals("SSCE", AppConfig.examName);
    }
}
