/*
 * Builds, from each subject's XML, an ordered list of questions with their marks, then tracks a
 * session over them: which subject and question is open, the answer chosen for each, the seconds
 * spent and which questions were viewed. The constructor fills one SubjectQuestions per subject
 * and then opens the first subject. selectSubjectIndex, selectQuestion and navigate move the
 * cursor, and setUserAnswer, getUserAnswer and recordSecond act on whatever question it points at.
 * Score totals are cached in each SubjectQuestions and are refreshed only by recomputeAll, so
 * getScores, getMarks, getTimes, getViews and getAttempted must follow it to be current.
 */
package app.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.TextNormalizer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import quiz.model.Question;

/**
 * The objective twin of ExamController: one SubjectQuestions per subject element, in the given
 * order. Unless appActivated, only the first drillCount questions of a subject can be opened.
 */
public class ObjectiveData {
    /**
     * Subject names in input order. collect and selectSubjectIndex reach subjectSets through this
     * array, so it fixes the order of every per-subject array returned below.
     */
    public String[] subjectNames;
    /**
     * When false, question numbers above drillCount cannot be opened by selectQuestion or
     * navigate.
     */
    public boolean appActivated;
    public int drillCount;
    public final ExamMode.Type settings;
    /**
     * Keyed by subject name. If two subject elements share a name, the later one replaces the
     * earlier entry while subjectNames keeps both names, so both names point at the later set.
     */
    private LinkedHashMap<String, SubjectQuestions> subjectSets = new LinkedHashMap<String, SubjectQuestions>();
    /**
     * The subject that every current-question method acts on; the constructor's
     * selectSubjectIndex(0) sets it, so an empty subject array makes the constructor throw there.
     */
    private SubjectQuestions currentSet;

    /**
     * One subject's questions; index is 1-based like SubjectSet. answers hold the chosen option
     * number ("" when unanswered), seconds the ticks spent on each question.
     */
    public static class SubjectQuestions {
        public String subject;
        public int groupCount;
        private List<Question> questions = new ArrayList<Question>();
        private List<Double> marks = new ArrayList<Double>();
        private String[] answers;
        private int[] seconds;
        private boolean[] viewed;
        /**
         * A 1-based cursor starting at 1, so the first time a subject is selected, its first
         * question opens. For a subject with no questions, opening or reading index 1 throws.
         */
        private int index = 1;
        /**
         * Written only by recompute, so they stay 0 until recomputeAll runs.
         */
        private double score, totalMarks, time, views, attempted;
        /**
         * Labels "1".."n", built on the first call to getQuestions and then reused.
         */
        private String[] numbers;

        public String[] getQuestions() {
            if (numbers == null) {
                numbers = new String[questions.size()];
                for (int i = 0; i < numbers.length; i++) { numbers[i] = "" + (i + 1); }
            }
            return numbers;
        }

        private Question current() { return questions.get(index - 1); }

        /**
         * Callers keep number within 1..size. selectSubjectIndex reopens the current index, so
         * reselecting a subject marks that question viewed again.
         */
        private void open(int number) {
            index = number;
            viewed[number - 1] = true;
        }

        /**
         * An empty answer never counts. Otherwise both sides are trimmed and compared ignoring
         * case, so " 2 " matches an answer of "2".
         */
        private boolean isCorrect(int i) { return answers[i].length() > 0 && answers[i].trim().equalsIgnoreCase(questions.get(i).answer.trim()); }

        /**
         * Rebuilds every total from zero rather than adding to it, so repeated calls give the same
         * figures. Example: marks 1 and 2, first unanswered, second answered correctly, gives
         * totalMarks 3, score 2 and attempted 1.
         */
        private void recompute() {
            score = 0; totalMarks = 0; time = 0; views = 0; attempted = 0;
            for (int i = 0; i < questions.size(); i++) {
                totalMarks += marks.get(i);
                if (isCorrect(i)) { score += marks.get(i); }
                if (answers[i].length() > 0) { attempted++; }
                if (viewed[i]) { views++; }
                time += seconds[i];
            }
        }
    }

    /**
     * Each element is {@code <xml><subject/><season/><totalque/><totalgrp/>queset*</xml>}; at most
     * questionCounts[i] questions are kept. shuffleQuestions shuffles the order of the question
     * groups (grp), keeping each group's questions together; shuffleOptions shuffles the options.
     * An answeredData entry, when not null, holds the comma-separated answers to restore.
     */
    public ObjectiveData(Element[] subjectXml, Integer[] questionCounts, String[] imgDirs, boolean shuffleQuestions,
                         boolean shuffleOptions, ExamMode.Type settings, List<String> answeredData, List<String[]> subjectTopics) {
        this.settings = settings;
        subjectNames = new String[subjectXml.length];
        for (int i = 0; i < subjectXml.length; i++) {
            SubjectQuestions set = new SubjectQuestions();
            set.subject = ArrayUtils.getChildText(subjectXml[i], "subject").trim();
            // Parsed with Integer.valueOf, so a missing or non-numeric totalgrp throws. The value
            // is only reported by getCategories and is not compared with the grp attributes read
            // below.
            set.groupCount = Integer.valueOf(ArrayUtils.getChildText(subjectXml[i], "totalgrp").trim());
            // When topic lists are given, only queset elements whose top text appears in this
            // subject's list are kept.
            String[] topics = subjectTopics == null ? null : subjectTopics.get(i);
            // Groups are keyed by the grp attribute in order of first appearance. getAttribute
            // returns an empty string when grp is absent, so all such elements share one group.
            LinkedHashMap<String, List<Element>> groups = new LinkedHashMap<String, List<Element>>();
            NodeList children = subjectXml[i].getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                // Only direct queset children are read; text nodes and other tags are skipped.
                if (child.getNodeType() != Node.ELEMENT_NODE || !((Element) child).getTagName().equals("queset")) { continue; }
                Element e = (Element) child;
                if (topics != null && !ArrayUtils.contains(topics, ArrayUtils.getChildText(e, "top").trim())) { continue; }
                String group = e.getAttribute("grp");
                if (!groups.containsKey(group)) { groups.put(group, new ArrayList<Element>()); }
                groups.get(group).add(e);
            }
            List<String> order = new ArrayList<String>(groups.keySet());
            // Only the group order is shuffled; questions inside a group keep document order.
            if (shuffleQuestions) { Collections.shuffle(order); }
            for (String group : order) {
                for (Element e : groups.get(group)) {
                    // Once the cap is reached, this break only leaves the current group, but every
                    // later group breaks on its first element, so nothing more is added. Example:
                    // with a cap of 3 and two groups of 2, unshuffled, the result is both
                    // questions of the first group and the first of the second.
                    if (set.questions.size() >= questionCounts[i]) { break; }
                    set.questions.add(new Question(e, true, shuffleOptions, imgDirs[i], ""));
                    // Added together with its question, so marks stay index-aligned with
                    // questions. A mrk value that is not a number makes the constructor throw.
                    set.marks.add(Double.valueOf(ArrayUtils.getChildText(e, "mrk").trim()));
                }
            }
            // Every per-question array is sized to the count actually kept, not to totalque.
            int n = set.questions.size();
            set.answers = new String[n];
            Arrays.fill(set.answers, "");
            String saved = answeredData == null ? null : answeredData.get(i);
            if (saved != null) {
                // The -1 limit keeps trailing empty fields, so "2,,3," gives four parts and a
                // blank stays blank in its slot. Parts beyond n are ignored, and missing ones stay
                // "".
                String[] parts = saved.split(",", -1);
                for (int j = 0; j < n && j < parts.length; j++) { set.answers[j] = parts[j].trim(); }
            }
            set.seconds = new int[n];
            // Seconds and viewed flags always start at zero and false; only answers are restored.
            set.viewed = new boolean[n];
            subjectSets.put(set.subject, set);
            subjectNames[i] = set.subject;
        }
        // Opens the first subject at question 1 and marks that question viewed.
        selectSubjectIndex(0);
    }

    public String getCurrentSubject() { return currentSet.subject; }

    /**
     * index is a position in subjectNames. The subject keeps its own cursor, which is reopened.
     */
    public void selectSubjectIndex(int index) {
        currentSet = subjectSets.get(subjectNames[index]);
        currentSet.open(currentSet.index);
    }

    /**
     * LinkedHashMap.get gives null for a subject name that was not loaded.
     */
    public SubjectQuestions getSubjectSet(String subject) { return subjectSets.get(subject); }

    public Question getCurrentQuestion() { return currentSet.current(); }

    /**
     * ans is the chosen option number, 1-based as in Question.answer; "" clears the answer.
     */
    public void setUserAnswer(String ans) { currentSet.answers[currentSet.index - 1] = ans; }

    /**
     * Gives "" for an unanswered question.
     */
    public String getUserAnswer() { return currentSet.answers[currentSet.index - 1]; }

    /**
     * Must run before the per-subject getters below, since every one of them except
     * getQuestionCounts and getCategories reads the cached totals.
     */
    public void recomputeAll() {
        for (SubjectQuestions set : subjectSets.values()) { set.recompute(); }
    }

    public String getCurrentSolution() { return TextNormalizer.normalizeText(currentSet.current().explanation); }

    /**
     * The correct option's letter (A, B, ...), or the answer text of a one-option question.
     */
    public String getAnswerHint() {
        Question q = currentSet.current();
        // (char) (64 + n) maps option 1 to 'A', 2 to 'B' and so on. A one-option question has no
        // letters, so its answer text is returned instead.
        return q.optionCount == 1 ? q.answer : String.valueOf((char) (64 + q.getAnswerIndex()));
    }

    /**
     * A bookmark entry in the form the bookmark readers take: id, tm and user attributes and one
     * item holding the question's HTML.
     */
    public String getReportHtml(String userName) {
        // The id is "Objective", a backslash and the question id. tm is the current time in
        // milliseconds, and the question's HTML sits inside a CDATA section.
        Question q = currentSet.current();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return String.format("<bm id=\"%s\" tm=\"%s\" user=\"%s\"><item><![CDATA[%s]]></item></bm>",
                "Objective\\" + q.id, String.valueOf(now.getTime()), userName, q.toHtml());
    }

    public String getCurrentQuestionTitle() {
        return currentSet.index + ". " + TextNormalizer.normalizeText(currentSet.current().text);
    }

    /**
     * For each subject, maps each question topic to {marks earned, marks available, question
     * count}. Correctness is worked out here, so unlike getScores it does not need recomputeAll.
     * Example: two questions of topic T worth 1 and 2, only the first right, give T -> {1.0, 3.0,
     * 2.0}.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getTopicScoreMap() {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> map = new LinkedHashMap<String, LinkedHashMap<String, Double[]>>();
        for (SubjectQuestions set : subjectSets.values()) {
            LinkedHashMap<String, Double[]> topics = new LinkedHashMap<String, Double[]>();
            for (int i = 0; i < set.questions.size(); i++) {
                String key = set.questions.get(i).topic;
                double earned = set.isCorrect(i) ? set.marks.get(i) : 0;
                if (topics.containsKey(key)) {
                    topics.get(key)[0] += earned;
                    topics.get(key)[1] += set.marks.get(i);
                    topics.get(key)[2] += 1;
                } else { topics.put(key, new Double[]{earned, set.marks.get(i), 1.0}); }
            }
            map.put(set.subject, topics);
        }
        return map;
    }

    /**
     * Numbers above drillCount are refused silently unless activated; the current one is kept.
     */
    public void selectQuestion(String subject, int number) {
        SubjectQuestions set = subjectSets.get(subject);
        // currentSet changes to this subject even when the number is then refused, so the subject
        // switches but keeps its own cursor.
        currentSet = set;
        if (!appActivated && number > drillCount) { return; }
        // Numbers out of range, including 0 and negatives, are ignored.
        if (number > 0 && number <= set.questions.size()) { set.open(number); }
    }

    /**
     * Like selectQuestion, but a move past drillCount without activation shows a dialog offering
     * activation and returns false.
     */
    public boolean navigate(int offset, final Context ctx) {
        // Example: at question 5 with drillCount 5 and not activated, an offset of +1 gives 6 and
        // the dialog shows, while -1 gives 4 and moves normally.
        int next = currentSet.index + offset;
        // Checked before the range check, so moving past the last question when drillCount is
        // below the paper's length shows the dialog rather than just returning false.
        if (!appActivated && next > drillCount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.hmm));
            builder.setMessage(AppConfig.notActivatedPracticeMessage);
            // With cancel disabled, back and outside taps do not close the dialog, so one of its
            // two buttons must.
            builder.setCancelable(false);
            builder.setPositiveButton(ctx.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ctx.startActivity(new Intent(ctx, ProActActivity.class));
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return false;
        }
        // Returns false with no change at either end of the paper.
        if (next < 1 || next > currentSet.questions.size()) { return false; }
        currentSet.open(next);
        return true;
    }

    /**
     * One call per second of the session; the second is booked to the current question.
     */
    public void recordSecond() { currentSet.seconds[currentSet.index - 1]++; }

    /**
     * Picks one figure from a SubjectQuestions. collect applies it to each subject in subjectNames
     * order, so every getter below returns one value per name, in input order.
     */
    private interface Stat { double of(SubjectQuestions set); }

    private Double[] collect(Stat stat) {
        Double[] values = new Double[subjectNames.length];
        for (int i = 0; i < subjectNames.length; i++) { values[i] = stat.of(subjectSets.get(subjectNames[i])); }
        return values;
    }

    public Double[] getScores() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return set.score; }
        });
    }
    public Double[] getMarks() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return set.totalMarks; }
        });
    }
    public Double[] getTimes() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return set.time; }
        });
    }
    /**
     * Counts the questions kept after topic filtering and the questionCounts cap, and needs no
     * recompute.
     */
    public Double[] getQuestionCounts() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return (double) set.questions.size(); }
        });
    }
    public Double[] getViews() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return set.views; }
        });
    }
    public Double[] getAttempted() {
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return set.attempted; }
        });
    }
    /**
     * The number of question groups (totalgrp) of each subject's paper.
     */
    public Double[] getCategories() {
        // Reports the parsed totalgrp value, not the number of grp groups read.
        return collect(new Stat() {
            @Override
            public double of(SubjectQuestions set) { return (double) set.groupCount; }
        });
    }
}
