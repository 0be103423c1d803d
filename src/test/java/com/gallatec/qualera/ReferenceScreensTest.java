/*
 * Opens each reference screen by clicking its card on a freshly set-up StartActivity, then drives
 * that screen's widgets and checks what it shows. The screens covered are the dictionary,
 * literature, examiners' reports, career guide, school adviser and virtual assistant. open and
 * next build the target screen from the intent that was actually started. select fires the spinner
 * listener itself, shows searches the whole view tree, and speechStartsAndStops reaches the speech
 * engine held in a static field of Utils. Screens that load in the background are awaited with
 * TestSupport.waitFor before their contents are checked.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.games.HangmanGame;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Each reference screen driven from the home screen's card on the shipped assets (not activated). */
@RunWith(RobolectricTestRunner.class)
public class ReferenceScreensTest {

    /**
     * Builds a fresh StartActivity on each call, clicks the card the function picks from it, and
     * returns the screen that click started, already set up.
     */
    static <T extends Activity> T open(Function<StartActivity, View> card, Class<T> screen) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        card.apply(start).performClick();
        return next(start, screen);
    }

    /**
     * Fails unless the started screen has the expected class; the new screen is built with the
     * very intent that was started, so its extras reach it.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, so posted UI updates take effect before
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Types the term and presses search, then lets posted work run; the same view ids serve the
     * dictionary and the career guide.
     */
    static void search(Activity a, String term) {
        ((EditText) a.findViewById(R.id.dictionary_term_entry_box)).setText(term);
        a.findViewById(R.id.dictionary_search_btn).performClick();
        idle();
    }

    /**
     * Besides setSelection, the listener is called directly with the position, passed again as the
     * id, so the screen reacts at once; the looper is then idled for anything the listener posts.
     */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        if (spinner.getOnItemSelectedListener() != null)
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    /**
     * Walks the view tree depth first and returns true at the first TextView whose text contains
     * the string; matching is by substring, so a longer message also counts.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static String html(WebView webView) {
        // Reads the HTML most recently passed to loadDataWithBaseURL on this WebView.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Speech starts (the entry is spoken, the button marks it) and a second press stops it. */
    static void speechStartsAndStops(Activity a, String expectedStart) throws Exception {
        // The looper is idled first so the screen is ready before the speech button is pressed.
        idle();
        a.findViewById(R.id.dictionary_speech_btn).performClick();
        // The TextToSpeech instance sits in a private static field of Utils and is read by
        // reflection so that its shadow can be driven.
        Field f = Utils.class.getDeclaredField("tts");
        f.setAccessible(true);
        ShadowTextToSpeech tts = shadowOf((TextToSpeech) f.get(null));
        // The engine's init callback is fired by hand with SUCCESS, and only then is the entry
        // spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText().startsWith(expectedStart));
        // At most ten single tasks run until the button gets a tag, which marks speech as running;
        // the assertion after the loop fails if it never does.
        for (int i = 0; i < 10 && a.findViewById(R.id.dictionary_speech_btn).getTag() == null; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(a.findViewById(R.id.dictionary_speech_btn).getTag());
        // A second press must stop the engine and clear the tag.
        a.findViewById(R.id.dictionary_speech_btn).performClick();
        assertTrue(tts.isStopped());
        assertEquals(null, a.findViewById(R.id.dictionary_speech_btn).getTag());
    }

    static String sharedText(Activity a) {
        // The share button starts a chooser, and the shared text sits in the intent wrapped inside
        // the chooser's EXTRA_INTENT.
        a.findViewById(R.id.dictionary_share_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void dictionarySuggestsSearchesCorrectsLocksSpeaksAndShares() throws Exception {
        DictionaryActivity a = open(s -> s.dictionaryCard, DictionaryActivity.class);
        // The words load in the background; the main container turns visible once they are in, and
        // the suggestion list then holds 12 entries.
        TestSupport.waitFor(() -> a.findViewById(R.id.dictionary_main_container).getVisibility() == View.VISIBLE);
        assertEquals(12, ((android.widget.AutoCompleteTextView) a.findViewById(R.id.dictionary_term_entry_box)).getAdapter().getCount());
        // A second dictionary screen opened before the first one's words arrive leaves the first its own context.
        DictionaryActivity first = Robolectric.buildActivity(DictionaryActivity.class).create().get();
        // The second screen is only created and not kept; loading its words must not rebind the
        // first screen's adapter to another context.
        Robolectric.buildActivity(DictionaryActivity.class).create();
        TestSupport.waitFor(() -> first.findViewById(R.id.dictionary_main_container).getVisibility() == View.VISIBLE);
        assertSame(first, ((android.widget.ArrayAdapter<?>) ((android.widget.AutoCompleteTextView)
                first.findViewById(R.id.dictionary_term_entry_box)).getAdapter()).getContext());

        // Surrounding spaces are trimmed and the term upper-cased, and the meaning stacks the
        // general and the mathematics entries under their headings.
        search(a, " adjacent ");
        assertEquals("ADJACENT", text(a, R.id.dictionary_term_title_label));
        String meaning = text(a, R.id.dictionary_definition_box);
        assertTrue(meaning.contains("GENERAL DICTIONARY\r\nLying next to"));
        assertTrue(meaning.contains("MATHEMATICS DICTIONARY\r\nIn a right-angled triangle"));
        // Speech reads the title, a full stop, then the meaning; the shared text starts with the
        // title on its own line.
        speechStartsAndStops(a, "ADJACENT. ");
        assertTrue(sharedText(a).startsWith("ADJACENT\n"));

        // A misspelling is replaced by the nearest word, and the meaning is prefixed with a note
        // naming both spellings.
        search(a, "abundent");
        assertEquals("ABUNDANT", text(a, R.id.dictionary_term_title_label));
        assertTrue(text(a, R.id.dictionary_definition_box).startsWith("Note: 'ABUNDENT' does not exist in my dictionary. It seems you intend to type 'ABUNDANT'."));

        // DILIGENT gives the activation notice in place of a meaning, while XYLOPHONE is reported
        // as absent from the dictionary.
        search(a, "diligent");
        assertTrue(text(a, R.id.dictionary_definition_box).contains("You need to activate this app to view the meaning of 'DILIGENT'"));

        search(a, "xylophone");
        assertTrue(text(a, R.id.dictionary_definition_box).startsWith("Oops! 'XYLOPHONE' is not in my dictionary."));
    }

    @Test
    public void literatureListsBooksAndOpensTheChosenOne() {
        LiteratureActivity list = open(s -> s.literatureCard, LiteratureActivity.class);
        RecyclerView books = list.findViewById(R.id.recyclerView);
        // The RecyclerView creates its item views only once measured and laid out; the size given
        // leaves room for both books.
        books.measure(0, 0);
        books.layout(0, 0, 1000, 2000);
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("The Merchant of Venice", ((TextView) books.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // Clicking the second item opens that book, with its title in the toolbar and its content
        // running author then themes, separated by blank lines.
        books.getChildAt(1).performClick();

        LiteratureContentActivity book = next(list, LiteratureContentActivity.class);
        assertEquals("The Merchant of Venice", ((Toolbar) book.findViewById(R.id.toolbar)).getTitle().toString());
        String content = text(book, R.id.content);
        assertTrue(content.startsWith("Author\nWilliam Shakespeare"));
        assertTrue(content.contains("\n\nThemes\nMercy and justice"));
        assertFalse(content.contains("Achebe"));
    }

    @Test
    public void examinersReportKeepsValidYearAndLocksObservations() {
        ExaminerActivity picker = open(s -> s.examinerCard, ExaminerActivity.class);
        Spinner subject = picker.findViewById(R.id.subject), year = picker.findViewById(R.id.year);
        // There are two subjects, and English Language, at position 0, has two years.
        assertEquals(2, subject.getCount());
        select(subject, 0);
        assertEquals(2, year.getCount());
        select(year, 0);
        select(subject, 1); // Mathematics has no 2021: the year list is refilled with 2022 only
        assertEquals("2022", year.getSelectedItem().toString());
        // English and its first year are chosen again before proceeding, so the report opens for
        // English Language.
        select(subject, 0);
        select(year, 0);
        picker.findViewById(R.id.proceed).performClick();

        ExaminerContentActivity report = next(picker, ExaminerContentActivity.class);
        assertEquals("English Language", report.getIntent().getStringExtra("subject"));
        // The report loads in the background, and the progress bar is gone once the question list
        // is filled.
        TestSupport.waitFor(() -> report.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        Spinner questions = report.findViewById(R.id.questions);
        assertEquals("1", questions.getItemAtPosition(0));
        assertEquals("2", questions.getItemAtPosition(1));
        WebView page = report.findViewById(R.id.webview);
        // Question 1 shows the activation notice while question 2 shows its text, both read from
        // the page's last loaded HTML.
        select(questions, 0);
        assertTrue(html(page).contains("Please activate this app to view question"));
        select(questions, 1);
        assertTrue(html(page).contains("the plural of the word \"child\""));
    }

    @Test
    public void careerGuideFindsAdviceIgnoringCaseRejectsUnknownSpeaksAndShares() throws Exception {
        CareerGuideActivity a = open(s -> s.careerGuideCard, CareerGuideActivity.class);
        // Three careers are offered as suggestions.
        assertEquals(3, ((android.widget.AutoCompleteTextView) a.findViewById(R.id.dictionary_term_entry_box)).getAdapter().getCount());
        // Case and extra spaces are ignored; the title shows the stored key's own spelling, and
        // the advice begins with the faculty.
        search(a, "  medicine and SURGERY ");
        assertEquals("Medicine and Surgery", text(a, R.id.dictionary_term_title_label));
        assertTrue(text(a, R.id.dictionary_definition_box).startsWith("FACULTY: Medicine (College of Health Sciences)\n\nINTRODUCTION"));
        speechStartsAndStops(a, "Medicine and Surgery. FACULTY");
        assertTrue(sharedText(a).startsWith("Medicine and Surgery\n"));

        // An unknown career shows the not-found message somewhere on screen and leaves the
        // previous result in place.
        search(a, "Astrology");
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.course_not_found)));
        assertEquals("Medicine and Surgery", text(a, R.id.dictionary_term_title_label));
    }

    @Test
    public void schoolAdviserFiltersAdvisesListsInstitutionsAndGoesBack() {
        SchoolAdviserActivity a = open(s -> s.schoolAdviserCard, SchoolAdviserActivity.class);
        // The course spinner is created and filled in the background, hence waiting until it
        // exists and holds items; three degree courses are counted, with Accounting first.
        TestSupport.waitFor(() -> a.courseSpinner != null && a.courseSpinner.getCount() > 0);
        assertEquals("Universities", a.degreeSpinner.getSelectedItem().toString());
        assertEquals("Total: 3", text(a, R.id.total_course));
        assertEquals("Accounting", a.courseSpinner.getItemAtPosition(0));
        // Letter positions start at 1 for A, so 26 is Z and 3 is C; position 0 comes before the
        // letters.
        Spinner letters = a.findViewById(R.id.filter_select);
        select(letters, 26); // Z: no course, so the snackbar and the full list
        assertTrue(shows(a.getWindow().getDecorView(), "No course starts with Z"));
        assertEquals(3, a.courseSpinner.getCount());
        // Filtering by C leaves Computer Science as the only course, already selected.
        select(letters, 3); // C
        assertEquals(1, a.courseSpinner.getCount());
        assertEquals("Computer Science", a.courseSpinner.getSelectedItem().toString());

        // Advice loads in the background; the 3,300 shown matches the two Computer Science degree
        // figures, 1800 + 1500, written with a thousands comma, and the course becomes the toolbar
        // subtitle.
        a.findViewById(R.id.get_advice).performClick();
        TestSupport.waitFor(() -> text(a, R.id.intro_text).length() > 0);
        assertEquals("Total number of applicants: 3,300", text(a, R.id.intro_text));
        assertEquals("Computer Science", ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
        RecyclerView schools = a.findViewById(R.id.recyclerView);
        schools.measure(0, 0);
        schools.layout(0, 0, 1000, 5000);
        assertEquals(2, schools.getAdapter().getItemCount());
        View first = schools.getChildAt(0);
        assertTrue(shows(first, "Savannah State University"));
        assertTrue(shows(first, "1st Choice: 1000"));
        // The requirement page is a WebView nested two levels inside the first school's detail
        // box, and its HTML carries the activation notice.
        WebView details = (WebView) ((ViewGroup) ((ViewGroup) first.findViewById(R.id.detail_box)).getChildAt(0)).getChildAt(0);
        assertTrue(html(details).contains("You need to activate this app to view requirement."));

        // Pressing back on the advice page returns to page 0 instead of closing the screen.
        a.onBackPressed();
        assertEquals(0, a.currentPage);
        assertFalse(a.isFinishing());
    }

    /**
     * Types a message, presses send and returns the newest line in the chat log.
     */
    static String ask(VirtualAssistantActivity a, String message) {
        ((EditText) a.findViewById(R.id.message_box)).setText(message);
        a.findViewById(R.id.send_button).performClick();
        return lastReply(a);
    }

    /**
     * The chat log's last child is taken as a TextView holding the latest reply.
     */
    static String lastReply(VirtualAssistantActivity a) {
        ViewGroup log = a.findViewById(R.id.chat_log);
        return ((TextView) log.getChildAt(log.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void virtualAssistantPlaysEachGameByTypingAndRecordsUse() {
        VirtualAssistantActivity a = open(s -> s.virtualAgentCard, VirtualAssistantActivity.class);
        // Hangman starts with six guesses, and an answer of digits is rejected as invalid.
        a.findViewById(R.id.hangman_button).performClick();
        assertTrue(lastReply(a).startsWith("Welcome to the game, Hangman!"));
        assertTrue(lastReply(a).contains("You have 6 guesses left"));
        assertTrue(ask(a, "12").startsWith("Oops! You provided an invalid response."));
        // The hidden word varies, so either outcome of guessing e is accepted: a hit keeps six
        // guesses, a miss drops to five.
        String reply = ask(a, "e");
        assertTrue(reply.startsWith("Good guess!") && reply.contains("You have 6 guesses left")
                || reply.startsWith("Oops! Letter 'e' is not in my word.") && reply.contains("You have 5 guesses left"));

        a.findViewById(R.id.word_chain_button).performClick();
        String said = lastReply(a);
        assertTrue(said.startsWith("Welcome to the game, Word Chain!"));
        // The assistant's word sits between 'I say: ' (seven characters, hence the + 7) and the
        // turn prompt.
        String word = said.substring(said.indexOf("I say: ") + 7, said.indexOf(".\r\nIt's your turn."));
        String answer = null;
        // The answer is the last word in the Hangman list that differs from the assistant's word
        // and starts with its last letter.
        for (String w : HangmanGame.loadWords())
            if (!w.equals(word) && w.charAt(0) == word.charAt(word.length() - 1)) answer = w;
        assertTrue(ask(a, answer).contains("\r\nI say: "));
        // An unknown word ends the round with the score from the one valid answer given, 1 point.
        assertTrue(ask(a, "qwzx").startsWith("Ounch! Your word is  not in my dictionary. Your score is 1 points."));

        a.findViewById(R.id.quiz_button).performClick();
        // Quiz answers are a letter from A to D in either case: question 1 accepts b, and a second
        // press of the quiz button brings question 2, where C is wrong.
        assertTrue(lastReply(a).startsWith("QUESTION 1"));
        assertTrue(lastReply(a).contains("Provide your answer by typing any of A, B, C, D"));
        assertEquals("Correct!", ask(a, "b"));
        a.findViewById(R.id.quiz_button).performClick();
        assertTrue(lastReply(a).startsWith("QUESTION 2"));
        assertEquals("Wrong. The answer is A.", ask(a, "C"));

        // After three games have been played, the va_us set holds 3 entries, and the usage
        // parameters list word_chain under va.
        assertEquals(3, AppPreferences.getInstance().getStringSet("va_us").size());
        assertTrue(AppConfig.buildUsageParams().get("va").contains("word_chain"));
    }
}
