/*
 * Checks the question models and scoring on XML fragments built in code. objective() writes a
 * four-option question with a 1-based answer index and a mark, and theory() writes a question
 * whose gpn element names its grading kind. The tests cover option shuffling, a mock paper's score
 * totals, image source rewriting, and how FINAL, CLOSENESS and NONE answers earn marks.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.ExamMode;
import app.model.ObjectiveData;

import com.qualera.gen.ArrayUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** The scoring rules the practice exam rests on: objective options and marks, theory grading kinds. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {
    /**
     * The options in the order objective() writes them, which an unshuffled question keeps.
     */
    private static final String[] OPTIONS = {"three", "five", "six", "seven"};

    private static String objective(int n, int answer, int mark) {
        // The answer element is a 1-based option index, so answer 2 is five; grp and the topic
        // follow n, giving topics T1, T2 and T3.
        return "<queset id=\"Mathematics\\2022\\" + n + "\" grp=\"" + n + "\" nopt=\"4\"><que>Q" + n + "</que>"
                + "<opt>three</opt><opt>five</opt><opt>six</opt><opt>seven</opt><ans>" + answer + "</ans>"
                + "<sol>S</sol><mrk>" + mark + "</mrk><top>T" + n + "</top></queset>";
    }

    private static Element xml(String s) {
        return ArrayUtils.parseXml(s).getDocumentElement();
    }

    private static app.model.Question theory(String gpn, String ans, String sol, String mrk) {
        return new app.model.Question(xml("<queset id=\"M\\2022\\1\"><que>Q</que><top>T</top><sol>" + sol + "</sol><ans>"
                + ans + "</ans><gpn>" + gpn + "</gpn><mrk>" + mrk + "</mrk></queset>"), "", "1");
    }

    @Test
    public void shuffledOptionsKeepTheAnswerOnItsOption() {
        boolean moved = false;
        // Built 30 times so that at least one shuffle is expected to move the answer off position
        // 2.
        for (int i = 0; i < 30; i++) {
            quiz.model.Question q = new quiz.model.Question(xml(objective(1, 2, 1)), true, true, "", "");
            // getAnswerIndex is 1-based and follows the answer's option wherever the shuffle put
            // it.
            assertEquals("five", q.options[q.getAnswerIndex() - 1]);
            String[] sorted = q.options.clone();
            Arrays.sort(sorted);
            // Sorting proves that the shuffle only reorders: no option is lost or repeated.
            assertArrayEquals(new String[]{"five", "seven", "six", "three"}, sorted);
            moved |= q.getAnswerIndex() != 2;
        }
        assertTrue(moved);
        // With shuffling off, the options keep their order and the answer stays the index string
        // "2".
        quiz.model.Question plain = new quiz.model.Question(xml(objective(1, 2, 1)), true, false, "", "");
        assertArrayEquals(OPTIONS, plain.options);
        assertEquals("2", plain.answer);
    }

    @Test
    public void objectiveScoresMarksOfRightAnswersOnly() {
        // Three questions worth 1, 2 and 3 marks, so the paper's total is 6.
        Element paper = xml("<xml><subject>Mathematics</subject><season>2022</season><totalque>3</totalque><totalgrp>3</totalgrp>"
                + objective(1, 2, 1) + objective(2, 3, 2) + objective(3, 4, 3) + "</xml>");
        ObjectiveData data = new ObjectiveData(new Element[]{paper}, new Integer[]{3}, new String[]{""}, false, true,
                ExamMode.Type.Mock, Collections.singletonList(null), null);
        data.appActivated = false;
        data.drillCount = 5;
        // Question 1 gets its right answer.
        data.setUserAnswer(data.getCurrentQuestion().answer);
        data.navigate(1, null);
        // answerIndex % 4 + 1 always names another option (4 becomes 1, any other n becomes n +
        // 1), so question 2 is answered wrongly; question 3 is left blank.
        data.setUserAnswer(String.valueOf(data.getCurrentQuestion().getAnswerIndex() % 4 + 1));
        data.recomputeAll();
        // Only question 1's mark counts, and two of the three questions were attempted.
        assertArrayEquals(new Double[]{1.0}, data.getScores());
        assertArrayEquals(new Double[]{6.0}, data.getMarks());
        assertArrayEquals(new Double[]{2.0}, data.getAttempted());
        assertEquals(1.0, data.getTopicScoreMap().get("Mathematics").get("T1")[0], 0);
        assertEquals(0.0, data.getTopicScoreMap().get("Mathematics").get("T2")[0], 0);
    }

    /** An empty image source stays as it is; a named one is resolved under the images folder. */
    @Test
    public void questionsKeepAnEmptyImageSourceAndResolveTheRest() {
        // The tags arrive as escaped text inside que; the second source's backslash becomes a
        // slash and gains the imgs prefix.
        String html = "&lt;img src=\"\"/&gt;&lt;img src=\"a\\b.png\"/&gt;";
        String expected = "<img src=\"\"/><img src=\"imgs/a/b.png\"/>";
        Element objective = xml(objective(1, 2, 1).replace("<que>Q1</que>", "<que>" + html + "</que>"));
        assertEquals(expected, new quiz.model.Question(objective, true, false, "imgs", "").text);
        Element theory = xml("<queset id=\"M\\2022\\1\"><que>" + html + "</que><top>T</top><sol>S</sol><ans>1</ans>"
                + "<gpn>FINAL</gpn><mrk>1</mrk></queset>");
        assertEquals(expected, new app.model.Question(theory, "imgs", "1").questionHtml);
    }

    @Test
    public void theoryGradesByKind() {
        app.model.Question fin = theory("FINAL", "x = 6", "Working", "3");
        // Case and spaces are ignored, so " X=6 " matches "x = 6" and earns the full 3 marks.
        fin.userAnswer = " X=6 ";
        assertEquals(3.0, fin.getEarnedMarks(), 0);
        fin.userAnswer = "7";
        assertEquals(0.0, fin.getEarnedMarks(), 0);

        // CLOSENESS grades against the sol text: an identical answer earns all 2 marks, a partly
        // similar one earns a fraction, and an empty one earns nothing.
        app.model.Question close = theory("CLOSENESS", "", "linear equation highest power one", "2");
        close.userAnswer = "linear equation highest power one";
        assertEquals(2.0, close.getEarnedMarks(), 0.001);
        close.userAnswer = "linear equation with squares";
        double partial = close.getEarnedMarks();
        assertTrue(partial > 0 && partial < 2);
        close.userAnswer = "";
        assertEquals(0.0, close.getEarnedMarks(), 0);

        // A NONE question earns no marks and offers none as possible, yet its max still reports
        // the mark of 10.
        app.model.Question none = theory("NONE", "", "Marking guide", "10");
        none.userAnswer = "Marking guide";
        assertEquals(0.0, none.getEarnedMarks(), 0);
        assertEquals(0.0, none.getPossibleMarks(), 0);
        assertEquals(10.0, none.getMaxMarks(), 0);
    }
}
