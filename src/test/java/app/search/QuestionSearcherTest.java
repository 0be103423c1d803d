/*
 * Searches the shipped Mathematics questions by keyword and checks both which questions match and
 * their order. found turns the results into "T " or "O " plus each id, so one string comparison
 * covers the kind, the set and the ranking; runSearch returns whether anything matched.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quiz.model.Question;

/** Keyword search of the shipped Mathematics questions (objective and theory). */
@RunWith(RobolectricTestRunner.class)
public class QuestionSearcherTest {

    private static List<String> found(QuestionSearcher searcher) {
        List<String> ids = new ArrayList<>();
        for (Question q : searcher.results) ids.add((q.isTheory() ? "T " : "O ") + q.id);
        return ids;
    }

    @Test
    public void contentWordsMatchWhateverTheirCaseFormOrStopWords() {
        QuestionSearcher searcher = new QuestionSearcher();
        // "The" and "of" are ignored, and "ANGLES" matches whatever its case and form; both kinds
        // of question 3 of 2021 match.
        assertTrue(searcher.runSearch("Mathematics", "Everywhere", "The ANGLES of the Triangle"));
        assertEquals("[T Mathematics\\2021\\3, O Mathematics\\2021\\3]", found(searcher).toString());
        // Stop words alone, blanks, or a word found nowhere all return false, and the results are
        // left empty.
        assertFalse(searcher.runSearch("Mathematics", "Everywhere", "of the and"));
        assertFalse(searcher.runSearch("Mathematics", "Everywhere", "  "));
        assertFalse(searcher.runSearch("Mathematics", "Everywhere", "photosynthesis"));
        assertEquals(0, searcher.results.size());
    }

    @Test
    public void rankingIsSharedTimesDistinctWordsWithTheoryOnePointAhead() {
        QuestionSearcher searcher = new QuestionSearcher();
        // triangle + angle: 2 x 2 = 4 (theory 5); mean alone: 1 (theory 2)
        assertTrue(searcher.runSearch("Mathematics", "Everywhere", "triangle angles mean"));
        // Theory 2022/2 matches only "mean", but its extra point puts it ahead of objective
        // 2021/4.
        assertEquals("[T Mathematics\\2021\\3, O Mathematics\\2021\\3, T Mathematics\\2022\\2, O Mathematics\\2021\\4]",
                found(searcher).toString());
        // the scope limits the text searched: only the topic, or only the question
        assertTrue(searcher.runSearch("Mathematics", "Topic", "geometry"));
        assertEquals("[T Mathematics\\2021\\3, O Mathematics\\2021\\3, O Mathematics\\2022\\3]", found(searcher).toString());
        // The same word appears in no question's own text.
        assertFalse(searcher.runSearch("Mathematics", "Question", "geometry"));
    }
}
