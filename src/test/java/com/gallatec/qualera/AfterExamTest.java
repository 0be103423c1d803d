/*
 * Runs practice exams through PracticeExamTest, then opens the home screen's result history,
 * bookmarks, analysis and search screens and checks what they show of the saved data. The results
 * and bookmarks stores are emptied before each test, so each test sees only its own runs. Screens
 * are reached from the drawer or a home card and built from the started intent after checking that
 * it targets them. List rows are removed by long-press or cleared with the clear button, each
 * confirmed in a dialog.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FileUtils;
import com.qualera.gen.UiState;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Result history, bookmarks, analysis and search, reached from the home screen after exam runs. */
@RunWith(RobolectricTestRunner.class)
public class AfterExamTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early if the click started a different screen from the one about to be built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        StartActivity start = HomeTest.home(HomeTest.passSplash()).get();
        start.navView.getMenu().performIdentifierAction(item, 0);
        // HomeTest passes the splash screen and builds the home screen before the drawer item is
        // fired.
        return open(screen, HomeTest.next());
    }

    private static <T extends Activity> T fromCard(boolean search, Class<T> screen) {
        StartActivity start = HomeTest.home(HomeTest.passSplash()).get();
        (search ? start.searchCard : start.analysisCard).performClick();
        return open(screen, shadowOf(start).getNextStartedActivity());
    }

    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    /** Long-presses a row (or clicks the clear button) and confirms the dialog. */
    private static void removeAndConfirm(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.item_list);
        // A negative position stands for the clear button instead of a row.
        if (position < 0) screen.findViewById(R.id.clear_button).performClick();
        else list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** One exam run, then a second later (results are told apart by their time). */
    private static void exam(boolean objective) {
        if (objective) PracticeExamTest.runObjectiveExam();
        else PracticeExamTest.runTheoryExam();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The app makes its two stores when it first starts in a process; each test here starts with new files. */
    @Before
    public void emptyStores() {
        Context ctx = RuntimeEnvironment.getApplication();
        FileUtils.writeFileText(FileUtils.createFile(ctx, AppConfig.resultsFile), AppConfig.emptyXml);
        FileUtils.writeFileText(FileUtils.createFile(ctx, AppConfig.bookmarksFile), AppConfig.emptyXml);
    }

    @Test
    public void historyListsResultsNewestFirstOpensOneRemovesOneAndClears() {
        exam(true);
        exam(false);
        ResultHistoryActivity history = fromDrawer(R.id.resultsMenu, ResultHistoryActivity.class);
        ListView list = history.findViewById(R.id.item_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: row 0 is the later theory run at 9%, row 1 the objective run at 13%; both
        // cover the same two subjects.
        assertTrue(row(list, 0), row(list, 0).endsWith("\nScore: 9%\nEnglish Language, Mathematics"));
        assertTrue(row(list, 1), row(list, 1).endsWith("\nScore: 13%\nEnglish Language, Mathematics"));

        // Clicking a row loads it into UiState.currentResult and starts the result screen with the
        // history source extra.
        list.performItemClick(null, 1, 1);
        Intent shown = shadowOf(history).getNextStartedActivity();
        assertEquals(ExamResultActivity.historyExtra, shown.getStringExtra(ExamResultActivity.sourceExtra));
        assertTrue(UiState.currentResult.hasObjective());
        assertEquals(8.0, UiState.currentResult.totalMarks, 0);
        open(ExamResultActivity.class, shown);

        // Removing a row also removes the result from the store.
        removeAndConfirm(history, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Score: 13%"));
        assertEquals(1, AppConfig.getResults(history).size());
        removeAndConfirm(history, -1);
        assertEquals(0, list.getAdapter().getCount());
        // Once the list is empty, the empty text is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_text).getVisibility());
        assertEquals(0, AppConfig.getResults(history).size());
    }

    @Test
    public void historyShowsOnlyThisUsersResults() {
        HomeTest.passSplash();
        // Name matching ignores case and surrounding spaces, so the third run counts as the first
        // user's, while the run under another first name is left out.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setOtherName("Ada");
        prefs.setSurname("Obi");
        exam(true);
        prefs.setOtherName("Ben");
        exam(true);
        prefs.setOtherName(" ada");
        prefs.setSurname("OBI ");
        exam(false);
        ResultHistoryActivity history = fromDrawer(R.id.resultsMenu, ResultHistoryActivity.class);
        ListView list = history.findViewById(R.id.item_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the matching theory run at 9%, row 1 the first objective run at 13%.
        assertTrue(row(list, 0).contains("Score: 9%"));
        assertTrue(row(list, 1).contains("Score: 13%"));
    }

    @Test
    public void bookmarksFromExamsAreListedWithContentRemovedAndCleared() {
        ExamActivity objective = PracticeExamTest.openExam(0);
        // The first two objective questions are bookmarked; the second one's text is kept as plain
        // text, parsed from its HTML with Jsoup.
        objective.findViewById(R.id.bookmark_button).performClick();
        objective.findViewById(R.id.next_button).performClick();
        objective.findViewById(R.id.bookmark_button).performClick();
        String question = org.jsoup.Jsoup.parse(UiState.currentSession.questions.getCurrentQuestion().text).text();
        ExamActivity theory = PracticeExamTest.openExam(1);
        // One more bookmark, from a theory exam, is made last.
        theory.findViewById(R.id.bookmark_button).performClick();

        BookmarkActivity bookmarks = fromDrawer(R.id.bookmarksMenu, BookmarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.item_list);
        assertEquals(3, list.getAdapter().getCount());
        // Newest first, so the theory bookmark heads the list, with its kind and subject shown as
        // a path.
        assertTrue(row(list, 0), row(list, 0).startsWith("Theory > English Language > "));
        // The next row is the later objective bookmark, showing the question as plain text without
        // tags.
        assertTrue(row(list, 1), row(list, 1).startsWith("Objective > ") && row(list, 1).contains(question)
                && !row(list, 1).contains("<"));
        // Removing a row also removes it from the store, leaving the two objective bookmarks.
        removeAndConfirm(bookmarks, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("Objective > "));
        assertEquals(2, AppConfig.getBookmarks(bookmarks).size());
        removeAndConfirm(bookmarks, -1);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, AppConfig.getBookmarks(bookmarks).size());
    }

    @Test
    public void analysisSaysSoWithoutResultsThenChartsSeriesAndClusters() {
        AnalysisActivity none = fromCard(false, AnalysisActivity.class);
        // With no results, the summary says so and the subject spinner is hidden.
        assertEquals(none.getString(R.string.analysis_no_results), ((TextView) none.findViewById(R.id.summary_text)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.subject_spinner).getVisibility());

        exam(true);
        exam(true);
        AnalysisActivity analysis = fromCard(false, AnalysisActivity.class);
        Spinner subjects = analysis.findViewById(R.id.subject_spinner);
        // Two objective runs fill the spinner with three entries, with English Language at
        // position 1.
        assertEquals(3, subjects.getAdapter().getCount());
        assertEquals("English Language", subjects.getAdapter().getItem(1));
        // Draining the looper lets the spinner's first selection fill the summary and the charts.
        ShadowLooper.idleMainLooper();
        TextView summary = analysis.findViewById(R.id.summary_text);
        LinearLayout charts = analysis.findViewById(R.id.chart_container);
        assertEquals("Average score: 12%", summary.getText().toString());
        // Over both runs the average is 12% and three charts are drawn.
        assertEquals(3, charts.getChildCount());
        subjects.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Choosing English Language raises the average to 25% and redraws the charts.
        assertEquals("Average score: 25%", summary.getText().toString());
        assertTrue(charts.getChildCount() >= 2);
    }

    @Test
    public void searchRefusesEmptyKeywordListsMatchesLocksThemAndOffersRecentSearches() {
        QuestionSearchActivity search = fromCard(true, QuestionSearchActivity.class);
        AutoCompleteTextView keyword = search.findViewById(R.id.keyword_box);
        TextView status = search.findViewById(R.id.status_text);
        search.findViewById(R.id.search_button).performClick();
        // An empty keyword sets an error on the box, and the status stays empty, so no search ran.
        assertEquals(search.getString(R.string.search_keyword_required), keyword.getError().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("", status.getText().toString());

        ((Spinner) search.findViewById(R.id.subject_spinner)).setSelection(1);
        // The subject chosen just above takes effect once the looper is drained.
        ShadowLooper.idleMainLooper();
        keyword.setText("triangle angles");
        search.findViewById(R.id.search_button).performClick();
        TestSupport.waitFor(() -> status.getText().length() > 0);
        // Two matches, the theory question first.
        assertEquals("2 questions found", status.getText().toString());
        RecyclerView results = search.findViewById(R.id.results_list);
        // A RecyclerView creates its view holders only when laid out, so it is measured and laid
        // out by hand.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Theory", ((TextView) first.findViewById(R.id.subtitle)).getText().toString());
        first.performClick();
        // Opening a result while the app is locked shows this dialog instead of the question.
        android.app.AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please activate this app to view question", shadowOf(locked).getMessage().toString());
        assertFalse(AppConfig.isAppActivated());

        // A new search screen offers the earlier keywords as a recent search, stored upper-cased.
        ListAdapter recent = ((AutoCompleteTextView) fromCard(true, QuestionSearchActivity.class)
                .findViewById(R.id.keyword_box)).getAdapter();
        assertEquals("TRIANGLE ANGLES", recent.getItem(0));
    }
}
