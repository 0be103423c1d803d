/*
 * Each screen is built from the intent that the screen before it started: StartActivity,
 * SelectExamActivity, SubjectActivity, ExamActivity and ExamResultActivity. The screens share the
 * chosen exam, the running QuizSession and the TestResult through UiState's static fields, which
 * the tests read and clear directly. The helpers must run in order: openSubjects, then openExam,
 * then answer as often as needed, then submit. Saved results are read back with
 * TestResult.loadResults, and error reports and other posts are checked on TestSupport's server.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.QuizSession;
import app.model.TestResult;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FileUtils;
import com.qualera.gen.UiState;
import com.qualera.gen.Utils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The practice exam driven through the screens from StartActivity on the shipped sample package
 * (row 0: objective part, row 1: theory part). The static helpers are meant for reuse.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamTest {

    /** StartActivity practice card -> SelectExamActivity -> row. */
    public static SubjectActivity openSubjects(int row) {
        // This call is made only for its effect, so the server exists before any screen posts to
        // it.
        TestSupport.server();
        // AppConfig.loadConfig makes the empty result and bookmark files once per JVM; files are fresh per test.
        for (String name : new String[]{AppConfig.resultsFile, AppConfig.bookmarksFile}) {
            // A file is filled with the empty XML only when it is still empty, so content written
            // earlier in the same test is kept.
            File file = FileUtils.createFile(RuntimeEnvironment.getApplication(), name);
            if (file.length() == 0) FileUtils.writeFileText(file, AppConfig.emptyXml);
        }
        // Unlike HomeTest.home, StartActivity is built here without a splash intent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.practiceExamCard.performClick();
        SelectExamActivity select = Robolectric.buildActivity(SelectExamActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // The row's view holder must already be laid out after setup. Clicking it chooses that
        // exam and starts SubjectActivity.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(SubjectActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /** Opens the exam of the row with the default subjects; each of typed goes into the time box in turn. */
    public static ExamActivity openExam(int row, String... typed) {
        SubjectActivity subjects = openSubjects(row);
        subjects.findViewById(R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
        // Each value replaces the one before it in the time box, so only the last value stays.
        for (String minutes : typed) ((EditText) subjects.findViewById(R.id.exam_time_box)).setText(minutes);
        subjects.findViewById(R.id.start_button).performClick();
        return Robolectric.buildActivity(ExamActivity.class, shadowOf(subjects).getNextStartedActivity()).setup().get();
    }

    /** Answers the current question right or wrong through the screen. */
    public static void answer(ExamActivity exam, boolean right) {
        QuizSession session = UiState.currentSession;
        if (session.isDetailedMode()) {
            quiz.model.Question q = session.questions.getCurrentQuestion();
            // Answer indexes count from 1. The wrong pick is the next option around, which always
            // differs from the right one: with 4 options, answer 2 gives 3 and answer 4 gives 4 %
            // 4 + 1 = 1.
            int pick = right ? q.getAnswerIndex() : q.getAnswerIndex() % q.options.length + 1;
            ((RadioGroup) exam.findViewById(R.id.options_group)).getChildAt(pick - 1).performClick();
        } else {
            // In theory mode the answer is typed: the question's finalAnswer when right, and the
            // literal "wrong" otherwise.
            app.model.Question q = session.examController.getSubjectSet(session.getCurrentSubject()).getCurrentQuestion();
            ((EditText) exam.findViewById(R.id.answer_box)).setText(right ? q.finalAnswer : "wrong");
        }
    }

    /** Submits and returns the result screen. */
    public static ExamResultActivity submit(ExamActivity exam) {
        exam.findViewById(R.id.submit_button).performClick();
        return Robolectric.buildActivity(ExamResultActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
    }

    /** Objective run: question 1 right, question 2 wrong; the result is saved and shown. */
    public static ExamResultActivity runObjectiveExam() {
        ExamActivity exam = openExam(0);
        answer(exam, true);
        // Next moves to question 2 before the wrong answer is given.
        exam.findViewById(R.id.next_button).performClick();
        answer(exam, false);
        return submit(exam);
    }

    /** Theory run: question 1a right (FINAL), then question 2 wrong (FINAL). */
    public static ExamResultActivity runTheoryExam() {
        ExamActivity exam = openExam(1);
        answer(exam, true);
        exam.findViewById(R.id.next_button).performClick();
        // Two Next clicks are needed to get from 1a to question 2.
        exam.findViewById(R.id.next_button).performClick();
        answer(exam, false);
        return submit(exam);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** After process death the shared selected exam, session and result are gone: each screen closes. */
    @Test
    public void examScreensCloseWithoutTheirSharedState() {
        SubjectActivity subjects = openSubjects(0);
        Intent intent = subjects.getIntent();
        // Clearing these fields is how the test stands in for the statics being lost. Each screen
        // is then expected to finish in setup instead of running without them.
        UiState.selectedExam = null;
        UiState.currentSession = null;
        UiState.currentResult = null;
        // SubjectActivity is recreated from its original intent. The other two screens are built
        // with no intent at all.
        assertTrue(Robolectric.buildActivity(SubjectActivity.class, intent).setup().recreate().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ExamActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ExamResultActivity.class).setup().get().isFinishing());
    }

    /** A question with spaces, plus, equals and ampersand reaches the error report whole. */
    @Test
    public void errorReportSendsTheWholeQuestion() {
        ExamActivity exam = openExam(0);
        // Plus, equals, ampersand and spaces all have meaning in form encoding, so an exact match
        // shows the text arrived whole.
        String question = "Is 2 + 2 = 4 & 3 + 3 = 6?";
        int reports = TestSupport.server().stored("error_report").size();
        com.qualera.gen.FeedbackHelper.showErrorReportDialog(exam, question);
        android.app.AlertDialog report = (android.app.AlertDialog) latestDialog();
        // Report reason 1 is picked before the positive button sends the report.
        report.getListView().performItemClick(null, 1, 1);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.server().stored("error_report").size() > reports);
        List<java.util.Map<String, String>> sent = TestSupport.server().stored("error_report");
        // The newest error_report record is the one this test sent.
        assertEquals(question, sent.get(sent.size() - 1).get("question"));
    }

    @Test
    public void selectExamListsBothPartsAndRowOpensSubjects() {
        SubjectActivity subjects = openSubjects(1);
        // Row 1 of the list is the exam in slot 2.
        assertEquals(2, UiState.selectedExam.slot);
        assertEquals("SSCE - Theory", subjects.getSupportActionBar().getSubtitle().toString());
        LinearLayout rows = subjects.findViewById(R.id.subjects_container);
        assertEquals(2, rows.getChildCount());
        // A theory section offers its papers only: 2021 and 2022, no RANDOM or ALL.
        Spinner years = rows.getChildAt(0).findViewById(R.id.subset_spinner);
        assertEquals(2, years.getAdapter().getCount());
        assertEquals("2022", years.getSelectedItem().toString());
    }

    @Test
    public void startWithoutSubjectShowsDialogAndStartsNothing() {
        SubjectActivity subjects = openSubjects(0);
        LinearLayout rows = subjects.findViewById(R.id.subjects_container);
        // The subject checks start ticked, so one click on each clears every subject.
        for (int i = 0; i < rows.getChildCount(); i++) rows.getChildAt(i).findViewById(R.id.subject_check).performClick();
        Button start = subjects.findViewById(R.id.start_button);
        start.performClick();
        ShadowLooper.idleMainLooper();
        // The first Start click only turns to page 1 and relabels the button Start. The second
        // click shows the no-subject dialog.
        assertEquals(1, ((ViewPager) subjects.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(subjects.getString(R.string.start), start.getText().toString());
        start.performClick();
        assertEquals(subjects.getString(R.string.no_subject_selected), text(latestDialog().findViewById(android.R.id.message)));
        // Nothing was started, so the activity's shadow has no intent to give.
        assertEquals(null, shadowOf(subjects).getNextStartedActivity());
    }

    @Test
    public void objectiveRunAnswersMovesBookmarksReportsAndSavesResult() {
        ExamActivity exam = openExam(0);
        QuizSession session = UiState.currentSession;
        assertEquals(4, ((RadioGroup) exam.findViewById(R.id.options_group)).getChildCount());
        assertTrue(text(exam.findViewById(R.id.question_title)).startsWith("1. "));
        answer(exam, true);
        exam.findViewById(R.id.next_button).performClick();
        assertTrue(text(exam.findViewById(R.id.question_title)).startsWith("2. "));
        answer(exam, false);
        exam.findViewById(R.id.previous_button).performClick();
        // Back on question 1, the checked radio id equals the 1-based answer index, because the
        // option buttons are numbered that way.
        assertEquals(session.questions.getCurrentQuestion().getAnswerIndex(),
                ((RadioGroup) exam.findViewById(R.id.options_group)).getCheckedRadioButtonId());
        ((Spinner) exam.findViewById(R.id.subject_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Mathematics", session.getCurrentSubject());
        answer(exam, true);

        exam.findViewById(R.id.bookmark_button).performClick();
        assertEquals(exam.getString(R.string.bookmark_just_added), text(latestDialog().findViewById(android.R.id.message)));
        // The bookmark id is "Objective\" followed by the question id, and it is the first entry
        // in the bookmark file.
        assertEquals("Objective\\" + session.questions.getCurrentQuestion().id, AppConfig.getBookmarks(exam).get(0).attr("id"));

        int reports = TestSupport.server().stored("error_report").size();
        exam.findViewById(R.id.report_error_button).performClick();
        android.app.AlertDialog report = (android.app.AlertDialog) latestDialog();
        // Reason 0 is picked here, then the report is sent and the new record awaited.
        report.getListView().performItemClick(null, 0, 0);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.server().stored("error_report").size() > reports);

        TestResult[] told = new TestResult[1];
        // The listener is set just before submitting, to capture the result that is passed to it.
        session.listener = result -> told[0] = result;
        ExamResultActivity shown = submit(exam);
        assertNotNull(shown);
        // The result passed to the listener is the same object that the result screen reads from
        // UiState.
        assertSame(told[0], UiState.currentResult);
        // The result is read back from slot 1. Two right answers, question 1 and the Mathematics
        // question, give a score of 2 out of 8 marks.
        TestResult saved = TestResult.loadResults("", 1).get(0);
        assertEquals(2.0, saved.totalScore, 0);
        assertEquals(8.0, saved.totalMarks, 0);
    }

    @Test
    public void theoryRunGradesAnswersAndSavesResult() {
        runTheoryExam();
        // Theory question ids join subject, paper year and question number with backslashes.
        assertEquals("English Language\\2022\\1a",
                UiState.currentSession.examController.getSubjectSet("English Language").getQuestions()[0].id);
        // Slot 2 holds the theory results. The single run saves one result, and its score of 1
        // comes from the one right final answer.
        List<TestResult> saved = TestResult.loadResults("", 2);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).hasTheory());
        assertEquals(1.0, saved.get(0).totalScore, 0);
        assertEquals("English Language", saved.get(0).theorySubjects[0]);
    }

    @Test
    public void freeLimitStopsTheoryPastThreeAndActivateOpensProAct() {
        ExamActivity exam = openExam(1);
        // Two Next clicks reach question 2, the same path that runTheoryExam takes.
        for (int i = 0; i < 2; i++) exam.findViewById(R.id.next_button).performClick();
        assertTrue(text(exam.findViewById(R.id.question_title)).startsWith("2. "));
        answer(exam, true);
        // Next is refused on question 2 for an unactivated app. The title stays on 2, and the
        // limit dialog shows instead.
        exam.findViewById(R.id.next_button).performClick();
        assertTrue(text(exam.findViewById(R.id.question_title)).startsWith("2. "));
        AlertDialog limit = (AlertDialog) latestDialog();
        assertEquals(AppConfig.notActivatedPracticeMessage, text(limit.findViewById(android.R.id.message)));
        // The positive button of the limit dialog starts ProActActivity.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ProActActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeOutFinishesSavesAndOpensResult() {
        // The last value typed is an overlong number, but the run still ends after about 60
        // seconds: the 1 minute typed first is what holds.
        ExamActivity exam = openExam(0, "1", "0", "99999999999");
        answer(exam, true);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        int left = UiState.currentSession.timeLeft;
        // After 30 seconds of idle time, 30 or 31 seconds remain, depending on how the timer's
        // ticks fall.
        assertTrue(left >= 30 && left <= 31);
        assertEquals(Utils.formatShortDuration(left), text(exam.findViewById(R.id.time_left)));
        assertFalse(exam.isFinishing());
        // 31 more seconds run out the minute. The exam finishes, opens the result screen and saves
        // 60 seconds spent with the one right answer.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(exam.isFinishing());
        assertEquals(ExamResultActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
        TestResult saved = TestResult.loadResults("", 1).get(0);
        assertEquals(60.0, saved.timeSpent, 0);
        assertEquals(1.0, saved.totalScore, 0);
    }

    @Test
    public void resultShowsDialsTablesChartsSpeaksAndShares() {
        ExamResultActivity result = runObjectiveExam();
        assertEquals(View.VISIBLE, result.findViewById(R.id.best_score_title).getVisibility());
        // The summary chart has two children for this run.
        assertEquals(2, ((LinearLayout) result.findViewById(R.id.summary_chart)).getChildCount());
        assertEquals(View.VISIBLE, result.findViewById(R.id.topic_result_container).getVisibility());
        LinearLayout container = result.findViewById(R.id.result_container);
        // The result first shows in a WebView. The pie chart option replaces it with a scrolling
        // row holding one card per chart title.
        assertTrue(container.getChildAt(0) instanceof android.webkit.WebView);
        result.findViewById(R.id.pie_chart_radio_btn).performClick();
        LinearLayout cards = container.getChildAt(0).findViewById(R.id.container);
        assertTrue(container.getChildAt(0) instanceof HorizontalScrollView);
        assertEquals(((String[]) UiState.currentResult.getChartData().get("title")).length, cards.getChildCount());

        // Earlier speech is shut down, so the last TextToSpeech instance is the one this click
        // creates.
        Utils.stopAndShutdownTts();
        result.findViewById(R.id.summary_speech_box).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is fired here with SUCCESS, so the queued summary can be spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals(UiState.currentResult.getSummary(), tts.getLastSpokenText());
        // Pausing the screen stops the speech.
        result.onPause();
        assertTrue(tts.isStopped());
        // A tap while speaking stops the speech and frees the button; so does a speech error.
        View speech = result.findViewById(R.id.summary_speech_box);
        for (int round = 0; round < 2; round++) {
            speech.performClick();
            // A few looper tasks are run, at most 10, until the button's tag shows that speech has
            // begun.
            for (int i = 0; i < 10 && speech.getTag() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotNull(speech.getTag());
            // Round 0 stops speech with a second tap. Round 1 reports an utterance error. Either
            // way the tag is cleared.
            if (round == 0) speech.performClick();
            else tts.getUtteranceProgressListener().onError("speech");
            assertNull(speech.getTag());
            ShadowLooper.idleMainLooper();
        }

        result.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND carrying the text and an
        // attached stream URI.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.examName + " Practice Result."));
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
