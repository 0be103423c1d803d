/*
 * Exercises the challenge screens end to end under Robolectric, with Joda-Time's clock fixed at
 * chosen instants around the round schedule. open() fixes the clock, clicks the start screen's
 * challenge card and builds ChallengeActivity from the recorded intent. tab() switches the pager
 * and returns the matching fragment's view, and round() expands a round so its one-second refresh
 * can run. Settings live in static AppConfig state, so freshStart reloads them and reaches the
 * query server before each test, and resetClock restores the system clock after it. Steps that go
 * over the network are awaited with TestSupport.waitFor rather than a fixed idle.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.challenge.AboutFragment;
import app.challenge.ChallengeData;
import app.challenge.ChallengeNotificationFragment;
import app.challenge.ChallengeRegisterFragment;
import app.challenge.ChallengeScoreboardFragment;
import app.challenge.CompetitionFragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.google.android.material.tabs.TabLayout;
import com.qualera.gen.AppConfig;
import com.qualera.gen.Messages;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The challenge (app/duc.txt: rounds on 16, 23 and 30 Jan 2027 at 10:00 local, one hour each) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * Half an hour into the second round's hour, in the default time zone, which matches the
     * schedule's local times; round 2 then has 1800 s left.
     */
    static final long DURING_ROUND_2 = new DateTime(2027, 1, 23, 10, 30).getMillis();
    /**
     * Half an hour into round 1, when its result can still be submitted for 5400 s more.
     */
    static final long DURING_ROUND_1 = new DateTime(2027, 1, 16, 10, 30).getMillis();
    /**
     * Two hours and one second after round 1 starts, just past the end of its availability window
     * at start + 7_200_000 ms, so its scoreboard can be downloaded.
     */
    static final long AFTER_ROUND_1 = new DateTime(2027, 1, 16, 12, 0, 1).getMillis();
    /**
     * The profile as the register form saves it: the name in upper case, and subjects as a JSON
     * string holding an encoded array, not as a nested array.
     */
    static final String PROFILE = "{\"name\":\"ADA OBI\",\"phone\":\"08012345678\",\"network\":\"MTN\",\"state\":\"LAGOS\","
            + "\"gender\":\"FEMALE\",\"subjects\":\"[\\\"English Language\\\",\\\"Mathematics\\\"]\"}";

    @After
    public void resetClock() {
        // Joda-Time's current-time provider is static, so a fixed clock would otherwise carry into
        // the next test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static void idle() {
        // Runs only tasks already due, without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start as in a fresh process (files are new per test); its settings file is named by the config. */
    @Before
    public void freshStart() {
        // AppConfig is static and outlives a test, so its loaded flag is cleared before loadConfig
        // runs against this test's application.
        AppConfig.loaded = false;
        AppConfig.loadConfig(RuntimeEnvironment.getApplication());
        // Reaches the shared query server before any screen queries it; tests call it again later
        // to read what was posted or to set a notice.
        TestSupport.server();
    }

    /** Fixes the clock, then Start card -> ChallengeActivity. */
    static ChallengeActivity open(long now) {
        // The clock is fixed before any activity is built, so round states computed during setup
        // see this instant.
        DateTimeUtils.setCurrentMillisFixed(now);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The click only records the intent under Robolectric and nothing launches, so
        // ChallengeActivity is built by hand from that intent.
        start.challengeCard.performClick();
        return Robolectric.buildActivity(ChallengeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    static View tab(ChallengeActivity challenge, int index, Class<? extends Fragment> type) {
        ((ViewPager) challenge.findViewById(R.id.viewpager)).setCurrentItem(index, false);
        // The short idle lets the pager attach the fragment for the page that
        // setCurrentItem(index, false) switched to without animation.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The fragment is found by type among all attached ones, since the pager may keep
        // neighbouring pages too; a missing one fails with an AssertionError.
        for (Fragment f : challenge.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Expands a round on the Competition tab and lets its one-second refresh run. */
    static View round(View competition, int round) {
        ExpandableListView rounds = competition.findViewById(R.id.expandable_list_view);
        // Groups are zero-based, so round n is group n - 1.
        rounds.expandGroup(round - 1);
        // 1100 ms lets the one-second refresh fire at least once before the status is read.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The list itself is returned, so a caller's findViewById searches every visible row, not
        // one round's child.
        return rounds;
    }

    static String text(View parent, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if no such view is shown.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Map<String, String> result(String name, String score, String time) {
        Map<String, String> r = new LinkedHashMap<>();
        // A round 1 result over two subjects of 100 marks each: English gets the given score and
        // time, Mathematics gets zero, the total mark is 200 and sent is false.
        String[] kv = {"total_score", score, "total_mark", "200", "total_time", time, "subject_names", "English Language,Mathematics",
                "subject_scores", score + ",0", "subject_marks", "100,100", "subject_times", time + ",0", "sent", "false",
                "name", name, "phone", "08099999999", "network", "GLO", "gender", "MALE", "state", "KANO", "round", "1"};
        // Steps by two through alternating keys and values; the LinkedHashMap keeps that order
        // when serialised.
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** Posts a round result to the stand-in as another device would. */
    static void postResult(String pk, Map<String, String> result) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + "/mobile_query.php").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only data is URL-encoded and pk is sent raw, so pk must already be form-safe, as
            // device-b and device-c are.
            out.write(("location=competition_round_result&pk=" + pk + "&data="
                    + URLEncoder.encode(AppConfig.gson.toJson(result), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; an error status throws an IOException instead of
        // returning, and a success reply must carry flag "1".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"flag\":\"1\""));
    }

    @Test
    public void challengeCardOpensTheFiveTabs() {
        ChallengeActivity challenge = open(DURING_ROUND_2);
        TabLayout tabs = challenge.findViewById(R.id.tabs);
        // Later tests address tabs by these indices, with Competition at 2 and Scoreboard at 3, so
        // this order matters.
        String[] titles = {"About", "Register", "Competition", "Scoreboard", "Notification"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals("SSCE Challenge", challenge.getTitle().toString());
        // The About text shows that the first page's fragment is attached and filled.
        assertTrue(text(tab(challenge, 0, AboutFragment.class), R.id.about).startsWith("The SSCE Challenge has three weekly rounds"));
    }

    @Test
    public void tabsKeepTheirDataWhenTheScreenIsRecreated() {
        DateTimeUtils.setCurrentMillisFixed(DURING_ROUND_2);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.challengeCard.performClick();
        // recreate() tears the activity down and rebuilds it from saved state, as a rotation
        // would, so the About tab must still be filled afterwards.
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().recreate().get();
        assertTrue(text(tab(challenge, 0, AboutFragment.class), R.id.about).startsWith("The SSCE Challenge has three weekly rounds"));
    }

    @Test
    public void registerRefusesARepeatedSubjectAndSavesTheProfile() {
        View form = tab(open(DURING_ROUND_2), 1, ChallengeRegisterFragment.class);
        LinearLayout subjects = form.findViewById(R.id.subject_box);
        Spinner compulsory = (Spinner) subjects.getChildAt(0), second = (Spinner) subjects.getChildAt(1);
        // The first spinner is the compulsory subject, locked to English Language.
        assertFalse(compulsory.isEnabled());
        assertEquals("English Language", compulsory.getSelectedItem());
        // Item 1 of the second spinner is English Language again, which the form must refuse and
        // reset to position 0.
        second.setSelection(1);
        // The spinner reports a selection through a posted callback, so the looper runs it before
        // the toast is read.
        idle();
        assertEquals("English Language Already Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, second.getSelectedItemPosition());
        second.setSelection(2);
        ((EditText) form.findViewById(R.id.full_name)).setText("Ada Obi");
        ((EditText) form.findViewById(R.id.phone_number)).setText("08012345678");
        ((Spinner) form.findViewById(R.id.phone_network)).setSelection(1);
        ((Spinner) form.findViewById(R.id.states)).setSelection(25);
        ((Spinner) form.findViewById(R.id.gender)).setSelection(2);
        // Lets the last selections' callbacks run before saving.
        idle();
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        // Compared as maps so the key order of the stored JSON does not matter; the typed name
        // comes back upper-cased, and the chosen items as MTN, LAGOS and FEMALE.
        assertEquals(AppConfig.gson.fromJson(PROFILE, Map.class), AppConfig.gson.fromJson(AppConfig.getSetting("c_sk"), Map.class));
    }

    @Test
    public void competeStartsTheRoundUnderWayAndSubmitsTheResult() {
        // Stored first so the Compete button is not refused as unregistered.
        AppConfig.putSetting("c_sk", PROFILE);
        ChallengeActivity challenge = open(DURING_ROUND_2);
        View round2 = round(tab(challenge, 2, CompetitionFragment.class), 2);
        // Half an hour into a one-hour round leaves 3600 - 1800 = 1800 seconds.
        assertEquals("On Going\n(Time Left: " + com.qualera.gen.Utils.formatTime(1800) + ")", text(round2, R.id.status));
        Button compete = round2.findViewById(R.id.compete_button);
        assertEquals("Compete Now", compete.getText().toString());
        compete.performClick();
        // Starting the exam completes asynchronously, so the test polls for the intent instead of
        // reading it at once.
        TestSupport.waitFor(() -> shadowOf(challenge).peekNextStartedActivity() != null);
        Intent exam = shadowOf(challenge).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // The session gets only the round's remaining 1800 s, not the full hour.
        assertEquals(1800, com.qualera.gen.UiState.currentSession.timeLeft);

        // Submitting at once is enough; the result is sent in the background and marked sent in
        // the c_rk setting.
        Robolectric.buildActivity(ExamActivity.class, exam).setup().get().findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor(() -> AppConfig.getSetting("c_rk").contains("\"sent\":\"true\""));
        List<Map<String, String>> posted = TestSupport.server().stored("competition_round_result");
        // The server keeps earlier posts, so the last entry is this device's.
        Map<String, String> mine = posted.get(posted.size() - 1);
        assertEquals(AppConfig.productKey, mine.get("pk"));
        assertEquals("2", mine.get("round"));
        assertEquals("ADA OBI", mine.get("name"));
        assertEquals("Successful Submission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void competeShowsEachRoundsStatusAndRefusesTheUnregistered() {
        View competition = tab(open(DURING_ROUND_2), 2, CompetitionFragment.class);
        View list = round(competition, 1);
        // Round 1 finished a week earlier, so it shows Ended and offers no button.
        assertEquals("Ended", text(list, R.id.status));
        assertEquals(View.GONE, list.findViewById(R.id.compete_button).getVisibility());
        round(competition, 3);
        assertEquals("Pending", text(list, R.id.status));
        assertFalse(list.findViewById(R.id.compete_button).isEnabled());
        // From half past ten to round 3's start at ten a week later is 7 days less 30 minutes,
        // shown as 6d 23h 30m 00s.
        assertEquals("Compete in 6d 23h 30m 00s ", text(list, R.id.compete_button));
        // No profile is stored after a fresh start, so competing in the live round is refused.
        round(competition, 2).findViewById(R.id.compete_button).performClick();
        assertEquals("Not Registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** A collapsed round is no longer refreshed; a round expanded at the screen's edge waits for its view. */
    @Test
    @Config(qualifiers = "h270dp")
    public void onlyAShownExpandedRoundIsRefreshed() {
        // At 270dp only part of the list fits, so round 3's child lies past the screen's edge when
        // it is expanded.
        View competition = tab(open(DURING_ROUND_2), 2, CompetitionFragment.class);
        ExpandableListView rounds = (ExpandableListView) round(competition, 2);
        TextView status = rounds.findViewById(R.id.status);
        // Collapsing round 2's group stops its refresh while the status view keeps its last text.
        rounds.collapseGroup(1);
        // An hour and a half past round 2's start its in-progress hour is over, so a refreshed
        // status would no longer read On Going.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 1, 23, 11, 30).getMillis());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(status.getText().toString().startsWith("On Going"));
        round(competition, 3);
        // Round 3's child has no view yet and round 2's group is collapsed, so no status view is
        // found.
        assertNull(rounds.findViewById(R.id.status));
    }

    @Test
    public void roundStatusFollowsTheClock() {
        DateTimeUtils.setCurrentMillisFixed(DURING_ROUND_2);
        ChallengeData data = new ChallengeData();
        long start = data.startTime(2).getMillis();
        assertEquals(new DateTime(2027, 1, 23, 10, 0).getMillis(), start);
        // Probes each boundary: a round is in progress for exactly its hour, from start to start +
        // 3_599_999. It is available from before it starts until start + 7_200_000 inclusive, an
        // hour past its end.
        long[] at = {start - 1, start, start + 3_599_999, start + 3_600_000, start + 7_200_000, start + 7_200_001};
        String[] expected = {"upcoming available", "in-progress available", "in-progress available", "available", "available", ""};
        for (int i = 0; i < at.length; i++) {
            DateTimeUtils.setCurrentMillisFixed(at[i]);
            String status = ((data.isUpcoming(2) ? "upcoming " : "") + (data.isInProgress(2) ? "in-progress " : "")
                    + (data.isAvailable(2) ? "available" : "")).trim();
            assertEquals("at +" + (at[i] - start) + " ms", expected[i], status);
        }
        DateTimeUtils.setCurrentMillisFixed(start + 600_000);
        // 600_000 ms is 10 minutes in, so 3600 - 600 = 3000 seconds remain.
        assertEquals(3000, data.remainingSeconds(2));
    }

    @Test
    public void saveChecksEachFieldInTheCodesOrder() {
        View form = tab(open(DURING_ROUND_2), 1, ChallengeRegisterFragment.class);
        String[] refusals = {"The name you provided is invalid. Please correct it and retry.",
                "You provided an invalid mobile number. Please correct it.", "You provided an invalid phone network.",
                "The state you provided is not valid. Please correct it before you retry.", "You provided an invalid gender."};
        // fixes[i] repairs the field refused at step i, so each click reveals the next check in
        // the order the code checks fields.
        Runnable[] fixes = {() -> ((EditText) form.findViewById(R.id.full_name)).setText("Ada Obi"),
                () -> ((EditText) form.findViewById(R.id.phone_number)).setText("08012345678"),
                () -> ((Spinner) form.findViewById(R.id.phone_network)).setSelection(1),
                () -> ((Spinner) form.findViewById(R.id.states)).setSelection(1),
                () -> ((Spinner) form.findViewById(R.id.gender)).setSelection(1)};
        ((EditText) form.findViewById(R.id.phone_number)).setText("0801");
        // The short number 0801 is set first, so the phone check still fails once the name is
        // fixed.
        for (int i = 0; i < refusals.length; i++) {
            form.findViewById(R.id.saveButton).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused save stores nothing, and the profile setting stays empty.
            assertEquals("", AppConfig.getSetting("c_sk"));
            fixes[i].run();
        }
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
    }

    /** The app submits its stored result, two other devices post theirs; the board ranks by score, then time. */
    @Test
    @Config(qualifiers = "h800dp")
    public void scoreboardDownloadsAFinishedRoundInRankOrderAndSharesARow() throws Exception {
        // A profile and an unsent round 1 result of 100 marks in 900 s are stored before the
        // screen opens; the result's phone is changed to match the profile.
        AppConfig.putSetting("c_sk", PROFILE);
        Map<String, String> mine = result("ADA OBI", "100", "900");
        mine.put("phone", "08012345678");
        AppConfig.putSetting("c_rk", AppConfig.gson.toJson(Map.of("1", mine)));
        ChallengeActivity during = open(DURING_ROUND_1);
        Button submit = round(tab(during, 2, CompetitionFragment.class), 1).findViewById(R.id.compete_button);
        // Half an hour in, 7200 - 1800 = 5400 s remain of round 1's availability window, and the
        // stored unsent result is offered for submission.
        assertEquals("Submit Result Now (" + com.qualera.gen.Utils.formatTime(5400) + ")", submit.getText().toString());
        submit.performClick();
        TestSupport.waitFor(() -> AppConfig.getSetting("c_rk").contains("\"sent\":\"true\""));
        // BAYO scores 150, while CHIDI and ADA OBI both score 100, so the lower time ranks first
        // between them. CHIDI's 600 s beats 900 s, and this device ends 3 of 3.
        postResult("device-b", result("BAYO", "150", "1200"));
        postResult("device-c", result("CHIDI", "100", "600"));

        ChallengeActivity after = open(AFTER_ROUND_1);
        // The h800dp height lets every scoreboard row be laid out, so getChildAt finds them.
        ListView list = tab(after, 3, ChallengeScoreboardFragment.class).findViewById(R.id.list_view);
        // No rank is known until the board is downloaded.
        assertEquals("Rank: -", text(list.getChildAt(0), R.id.rank_box));
        list.getChildAt(1).performClick();
        // Row 1 is round 2, which has not started at this clock.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("This round has not commenced."));
        list.getChildAt(0).performClick();
        // Confirming the dialog downloads the board, which then opens its own screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(after).peekNextStartedActivity() != null);
        assertEquals("Rank: 3 of 3", text(list.getChildAt(0), R.id.rank_box));

        ChallengeScoreboardActivity board = Robolectric.buildActivity(ChallengeScoreboardActivity.class,
                shadowOf(after).getNextStartedActivity()).setup().get();
        assertEquals("Your Rank: 3 of 3", text(board.findViewById(android.R.id.content), R.id.rank_box));
        RecyclerView rows = board.findViewById(R.id.recyclerView);
        // Lets the RecyclerView lay out its rows before they are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String[] names = {"BAYO", "CHIDI", "ADA OBI"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(String.valueOf(i + 1), text(rows.getChildAt(i), R.id.rank_box));
            assertEquals("Name: " + names[i], text(rows.getChildAt(i), R.id.item1_box));
        }
        rows.getChildAt(0).findViewById(R.id.click_layout).performClick();
        // The share goes through a chooser whose EXTRA_INTENT carries the actual text intent.
        Intent share = shadowOf(board).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // BAYO's 1200 s shows as 20m 0s, and his score is shown against the 200 total.
        assertEquals("Position: 1\nName: BAYO\nState: KANO\nScore: 150/200\nTime: 20m 0s\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationShowsTheStoredNoticeAndRefreshes() {
        View page = tab(open(DURING_ROUND_2), 4, ChallengeNotificationFragment.class);
        WebView web = page.findViewById(R.id.webview);
        // No notice is stored after a fresh start, so the fallback message is loaded.
        assertEquals(Messages.unavailableMessage, shadowOf(web).getLastLoadData().data);
        String notice = "<p>Round 2 is under way.</p>";
        TestSupport.server().setNotice(notice);
        page.findViewById(R.id.refresh).performClick();
        // Waits until the fetched notice is saved under c_not, then checks that the web view shows
        // it.
        TestSupport.waitFor(() -> notice.equals(AppConfig.getSetting("c_not")));
        assertEquals(notice, shadowOf(web).getLastLoadData().data);
        // The refresh button is enabled again once the fetch completes.
        assertTrue(page.findViewById(R.id.refresh).isEnabled());
    }
}
