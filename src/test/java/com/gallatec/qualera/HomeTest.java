/*
 * Robolectric tests of the launch path: the splash screen, the StartActivity home screen with its
 * cards and info carousel, back handling with the drawer, and the rating prompt. The static
 * helpers are also imported by the leaderboard and menu tests. passSplash waits for the splash's
 * "usage" post on TestSupport.server() and then advances the clock, so the splash starts the next
 * screen. home then builds StartActivity from that intent. posted compares against a record count
 * taken before the action, so it sees only records added after that point.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.*;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FileUtils;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Names for the framework's positive, negative and neutral dialog button ids, so tests can say
     * which answer they give.
     */
    static final int YES = android.R.id.button1, NO = android.R.id.button2, LATER = android.R.id.button3;

    /** Runs the splash with the stand-in up (until its usage post is stored) and returns the intent its timer starts. */
    static Intent passSplash() {
        // The count is taken before the splash is built, so posted returns this launch's record
        // and not one left by an earlier launch in the same process.
        int before = TestSupport.server().stored("usage").size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The usage post is awaited first. The 5-second idle after it runs the splash's delayed
        // start, and next() then takes the intent that start produced.
        posted("usage", before);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return next();
    }

    /**
     * Draining the main looper after setup runs work that was posted while the activity was
     * created, before any caller asserts on the screen.
     */
    static ActivityController<StartActivity> home(Intent fromSplash) {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, fromSplash).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** Clicks a dialog button (android.R.id.button1..3, in framework and AppCompat dialogs alike). */
    static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Click handlers may post more work, so the looper is drained before the caller checks
        // dialogs, intents or finishing state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next() {
        // Each call takes the oldest started intent that has not been read yet, or returns null
        // when none is left. Two calls in a row therefore never return the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the stand-in holds more than count records for the location; returns the first new one. */
    static Map<String, String> posted(String location, int count) {
        // The index of the first new record equals the old count. For example, with 3 usage
        // records before the action, the wait lasts until there are 4 and get(3) returns the new
        // one.
        TestSupport.waitFor(() -> TestSupport.server().stored(location).size() > count);
        return TestSupport.server().stored(location).get(count);
    }

    @Test
    public void splashPostsUsageAndBackStopsItsTimer() {
        int before = TestSupport.server().stored("usage").size();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Map<String, String> usage = posted("usage", before);
        // The usage record carries the app's product key under "pk" and the counters under "uc".
        assertEquals(AppConfig.productKey, usage.get("pk"));
        assertTrue(usage.get("uc").contains("usage_start"));

        // Back is pressed and the activity is destroyed before its delay runs out. The 6-second
        // idle then goes past the 5 seconds that passSplash needs, and a null next() shows that no
        // screen was started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(next());
    }

    @Test
    public void eachHomeCardOpensItsScreen() {
        StartActivity s = home(passSplash()).get(); // every card's asset is in the sample data
        View[] cards = {s.practiceExamCard, s.examinerCard, s.searchCard, s.analysisCard, s.literatureCard,
                s.challengeCard, s.careerGuideCard, s.schoolAdviserCard, s.dictionaryCard, s.moreCard,
                s.virtualAgentCard, s.activateCard};
        // The screens are listed in the same order as the cards, so index i pairs each card with
        // the activity it must open.
        Class<?>[] screens = {SelectExamActivity.class, ExaminerActivity.class, QuestionSearchActivity.class,
                AnalysisActivity.class, LiteratureActivity.class, ChallengeActivity.class, CareerGuideActivity.class,
                SchoolAdviserActivity.class, DictionaryActivity.class, WebsiteActivity.class,
                VirtualAssistantActivity.class, ProActActivity.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(View.VISIBLE, cards[i].getVisibility());
            cards[i].performClick();
            // next() takes each intent as it is checked, so every later card is judged only by its
            // own start.
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void carouselStepsThroughTheAssetPairs() {
        StartActivity start = home(passSplash()).get();
        String info = "\n" + FileUtils.readAssetText(start, "app/info.txt");
        TextView question = start.findViewById(R.id.question_box), answer = start.findViewById(R.id.answer_box);
        String first = question.getText().toString();
        // info.txt holds alternating question and answer lines, so the pair count is half the line
        // count. For example, 6 lines give 3 pairs.
        int pairs = info.trim().split("\n").length / 2;
        for (int i = 1; i <= pairs; i++) {
            // The first five characters of the answer box are skipped before it is matched against
            // the answer line from the asset.
            assertTrue(info.contains("\n" + question.getText() + "\n" + answer.getText().toString().substring(5) + "\n"));
            start.findViewById(R.id.next_info).performClick();
            // Only the last Next wraps back to the first question. With 3 pairs, the clicks at i=1
            // and i=2 show other questions, and the click at i=3 shows the first one again.
            assertEquals(i == pairs, first.equals(question.getText().toString()));
        }
        // From the first pair, Previous wraps to the last pair, and Next then returns to the
        // first.
        start.findViewById(R.id.previous_info).performClick();
        assertNotEquals(first, question.getText().toString());
        start.findViewById(R.id.next_info).performClick();
        assertEquals(first, question.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenExitsPostingUsage() {
        StartActivity start = home(passSplash()).get();
        // The drawer is opened without animation, so it is fully open before back is pressed.
        start.drawerLayout.openDrawer(Gravity.START, false);
        // With the drawer open, back closes it instead of finishing the activity.
        start.onBackPressed();
        // The close is animated, so the test steps up to 100 frames of 20 ms each, about 2 seconds
        // of clock time, and stops as soon as the drawer reports closed.
        for (int frame = 0; frame < 100 && start.drawerLayout.isDrawerOpen(Gravity.START); frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            start.drawerLayout.computeScroll(); // each frame drawn steps the drawer's closing slide
        }
        assertFalse(start.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(start.isFinishing());

        // A second back press, with the drawer now closed, finishes the activity and sends one
        // more usage record.
        int before = TestSupport.server().stored("usage").size();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        // After the single launch in this test, the counters text must hold usage_start at 1 in
        // JSON form.
        assertTrue(posted("usage", before).get("uc").contains("\"usage_start\":1"));
    }

    /** The rating dialog comes on every fifth launch until the user rates or says never; Later keeps it. */
    @Test
    public void ratingDialogOnEveryFifthLaunch() {
        // One splash intent is reused for every home launch in this test.
        Intent intent = passSplash();
        AppPreferences prefs = AppPreferences.getInstance();
        for (int button : new int[]{LATER, YES, NO}) {
            // Each round first resets the two counters, so that the next launch is the fourth one,
            // whose back press finishes at once.
            prefs.addToInt("rate_app", 0, false);
            prefs.addToInt("usage_start", 3, true);
            StartActivity fourth = home(intent).get();
            fourth.onBackPressed();
            assertTrue(fourth.isFinishing());

            // On the fifth launch, back shows the rating dialog instead of finishing. Any of the
            // three buttons then closes the app.
            StartActivity fifth = home(intent).get();
            fifth.onBackPressed();
            assertFalse(fifth.isFinishing());
            click(ShadowDialog.getLatestDialog(), button);
            assertTrue(fifth.isFinishing());
            // Later leaves rate_app at 0, so the prompt can come back. Yes and No both store 1.
            assertEquals(button == LATER ? 0 : 1, (int) prefs.getIntValue("rate_app"));
            Intent store = next();
            // Only Yes starts an activity, whose data is a market: URI. After No or Later, next()
            // returns null, which the null check allows for.
            assertEquals(button == YES, store != null && store.getDataString().startsWith("market:"));
        }
        // The last round ended with No, so rate_app is 1. Adding 4 makes the following launch the
        // tenth, and even that launch finishes on back without a prompt.
        prefs.addToInt("usage_start", 4, true);
        StartActivity tenth = home(intent).get();
        tenth.onBackPressed();
        assertTrue(tenth.isFinishing());
    }
}
