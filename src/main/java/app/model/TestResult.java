/*
 * Builds, stores and reloads one test result, and turns it into feedback text, charts and HTML
 * tables. A result is made in one of two ways. From a finished QuizSession, it fills per-subject
 * objective and theory arrays, saves them as an XML string through AppConfig and may record a new
 * best score. From a stored Jsoup element, it parses the comma-separated tags back into the same
 * arrays. Both paths end in populateObjective or populateTheory, which derive speeds, fill the
 * series, label and total maps keyed by four titles, and add to the running totals. The report,
 * chart and table methods all read what those populate steps produced.
 */
package app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Element;

/**
 * Within each part, index i of every array, label and series refers to the same subject,
 * subjectNames[i]. The obj fields hold the objective part and the theory fields hold the theory
 * part.
 */
public class TestResult {
    public double timeAllowed;
    public double timeSpent;
    /**
     * Starts at 0 and is increased by populateObjective and populateTheory, so a result with both
     * parts holds the combined score; totalMarks and totalAttempted grow the same way.
     */
    public double totalScore;
    public double totalMarks;
    public double totalAttempted;
    public Double[] objViews;
    public Double[] objScores;
    public Double[] objTimes;
    public Double[] objAttempted;
    public Double[] objMarks;
    /**
     * Attempted questions per minute for each subject, computed by scaleValues inside
     * populateObjective; it is neither saved to nor read from the XML.
     */
    public Double[] objSpeeds;
    public Double[] objQuestionCounts;
    public Double[] objCategories;
    /**
     * These titles are the keys of objectiveSeries, objectiveLabels and objectiveTotals, and their
     * order sets the order of the charts in buildCharts.
     */
    private String[] objectiveTitles = new String[]{"Score", "Time Spent", "Attempted Question", "Speed"};
    private Map<String, Double[]> objectiveSeries = new HashMap<>();
    private Map<String, String[]> objectiveLabels = new HashMap<>();
    private Map<String, String> objectiveTotals = new HashMap<>();
    /**
     * Null until objective data is loaded or parsed; hasObjective tests only this field.
     */
    public String[] objectiveSubjects = null;
    public Double[] theoryViews;
    public Double[] theoryScores;
    public Double[] theoryTimes;
    public Double[] theoryAttempted;
    public Double[] theoryMarks;
    public Double[] theoryQuestionCounts;
    /**
     * Filled from getGradableCounts or from the gq tag, and written back under gq.
     */
    public Double[] theoryGq;
    public Double[] theorySpeeds;
    private String[] theoryTitles = new String[]{"Score", "Time Spent", "Attempted Question", "Speed"};
    private HashMap<String, Double[]> theorySeries = new HashMap<>();
    private HashMap<String, String[]> theoryLabels = new HashMap<>();
    private HashMap<String, String> theoryTotals = new HashMap<>();
    public String[] theorySubjects = null;
    /**
     * For each subject, an ordered map from topic key to a two-element array of score then marks.
     * topicFeedback and buildTopicRankings rely on insertion order, treating the first entry as
     * best and ranking the rest in order.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> topicScores = new LinkedHashMap<>();
    /**
     * Set true by the session constructor when updateBestScore reports a new best; isSaved
     * recomputes it from the stored preferences.
     */
    public boolean resultSaved = false;

    private String userName;


    public static enum ChartType {
        Column_Chart,
        Bar_Chart,
        Pie_Chart,
        Doughnut_Chart,
        Funnel_Chart,
        Table, Radar_Chart
    }
    /**
     * Used by getReportView when it receives a null type, so the HTML table is the fallback view.
     */
    private ChartType defaultChartType = ChartType.Table;
    /**
     * Null until getReportView assigns it; buildCharts reads it and is reached only through
     * getReportView.
     */
    private ChartType chartType;

    /**
     * The data arrays are filled before saving because resultXml and the best-score check both
     * read totals that the populate steps accumulate.
     */
    public TestResult(Context context, QuizSession session) {
        this.timeAllowed = session.totalTime;
        this.timeSpent = session.getElapsedTime();
        this.userName = session.getName();
        // Detailed mode supplies the objective arrays and exam mode the theory arrays; a session
        // can supply both, and with neither, both subject arrays stay null.
        if (session.isDetailedMode()) {
            this.loadObjectiveData(session.questions);
        }
        if (session.isExamMode()) {
            this.loadTheoryData(session.examController);
        }
        // Must be set before resultXml, which calls getClass on topicScores while serializing it.
        this.topicScores = session.getSubjectStatistics();

        // A false return only shows a toast; the object stays fully usable for the report views.
        boolean saved = AppConfig.addResult(context, resultXml());
        if (!saved) {
            Toast.makeText(context, context.getString(R.string.result_not_saved), Toast.LENGTH_LONG).show();
        }

        AppPreferences prefs = AppPreferences.getInstance();
        // The total score is passed as a float and the elapsed time is truncated to an int. Only
        // when a new best is reported are the time and user name also stored and resultSaved set.
        if (prefs.updateBestScore((float) totalScore, (int) timeSpent)) {
            prefs.setBestTime((int) timeSpent);
            prefs.setBestUser(this.userName);
            this.resultSaved = true;
        }

    }

    /**
     * Rebuilds a stored result from a res element written by resultXml; the saving and best-score
     * steps of the session constructor do not run here.
     */
    public TestResult(Element element) {
        this.parseElement(element);
    }

    /**
     * Shorthand for buildTag with no attributes.
     */
    private String wrapTag(Object value, String tagName) {
        return buildTag(value, tagName, null);
    }

    /**
     * Builds one element as text, turning each attribute into ' key="value" ' from the value's
     * toString in map iteration order. For example, value "1,2" with tag sc and no attributes
     * gives "<sc >1,2</sc>", with a space before '>' because the attribute text is empty.
     */
    private String buildTag(Object value, String tagName, Map<String, Object> attributes) {
        String attributeXml = "";
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                Object att = attributes.get(key);
                attributeXml += String.format(" %s=\"%s\" ", key, att);
            }
        }

        return String.format("<%1$s %2$s>%3$s</%1$s>", tagName, attributeXml, value);
    }



    /**
     * Picks one closing paragraph from the score ratio, testing bands from highest to lowest so
     * the first threshold met wins. For example, 13 of 20 gives 0.65, which fails 0.8 and 0.7 and
     * lands in the "good" band.
     */
    private String conclusion() {
        double scorePerc = totalScore / totalMarks;
        String feedback = "";
        if (scorePerc >= 0.8)
            feedback += " In conclusion, you performed excellently. Keep it up!";
        else if (scorePerc >= 0.7)
            feedback += " In conclusion, your performance is very good. Keep it up!";
        else if (scorePerc >= 0.6)
            feedback += " In conclusion, your performance is good. However, you can perform better by working on your weaknesses. I wish you the very best.";
        else if (scorePerc >= 0.5)
            feedback += " In conclusion, you performed averagely. However, you can perform better by working on your weaknesses. I wish you the very best.";
        else if (scorePerc >= 0.4)
            feedback += " In conclusion, your performance is poor. You need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
        else
            feedback += " In conclusion, your performance is very poor. To be frank with you, I am not happy with your performance. You really need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
        // The thank-you line is appended whichever band was chosen.
        feedback += " Thank you.";
        return feedback;
    }


    /**
     * Builds topic advice per subject: a best/worst sentence from the first and last topic keys,
     * then up to three weak topics whose score-to-marks ratio is under 0.4.
     */
    private String topicFeedback() {
        String topicFeedback = "";

        if (this.topicScores == null || this.topicScores.size() == 0) return topicFeedback;

        // Subjects are handled in the map's insertion order, and their sentences are concatenated.
        for (String subj: this.topicScores.keySet()) {
            LinkedHashMap<String, Double[]> topics = this.topicScores.get(subj);
            List<String> weakTopics = new ArrayList<>();
            int safe = 2;
            // A subject needs at least two topics to have a distinct first and last entry; smaller
            // maps add no text.
            if (topics.size() < safe) continue;
            Object[] keys = topics.keySet().toArray();
            String topicA = keys[0].toString();
            String topicB = keys[keys.length - 1].toString();
            double scoreA = topics.get(topicA)[0];
            double scoreB = topics.get(topicA)[1];
            double scoreC = topics.get(topicB)[0];
            double scoreD = topics.get(topicB)[1];

            // Keeps only the text after the last colon for display, so a key like "A:B" shows as
            // "B"; a key without a colon is kept whole.
            topicA = topicA.split(":")[topicA.split(":").length - 1];
            topicB = topicB.split(":")[topicB.split(":").length - 1];
            // The best/worst sentence is added only when the first topic's raw score is strictly
            // higher than the last one's; equal scores give no sentence.
            if (scoreA > scoreC) {
                topicFeedback += String.format(" In %1$s, you had your best score in %2$s and your worst score in %3$s. ", subj, topicA, topicB);
            }

            // At most n weak topics are gathered; c counts them and the loop stops once c reaches
            // n.
            int n = 3;
            int c = 0;
            // The values array has the same order as keys, so index i pairs each key with its own
            // scores.
            Object[] values = topics.values().toArray();
            // topics are ranked best first, so weak ones are collected from the end
            for (int i = keys.length - 1; i >= 0; --i) {
                String selectedTopic = keys[i].toString();
                selectedTopic = selectedTopic.split(":")[selectedTopic.split(":").length - 1];
                Double[] scores = (Double[]) values[i];
                double sco = scores[0];
                double marks = scores[1];
                // A ratio under 0.4 marks the topic weak; for example, 3 of 10 gives 0.3 and is
                // added. With zero marks the division gives infinity or NaN, and neither is below
                // 0.4.
                if (sco / marks < 0.4) {
                    ++c;
                    weakTopics.add(selectedTopic);
                }
                if (c == n) break;
            }


            // Weak topics are collected from the end, so the first one listed is the
            // lowest-ranked.
            if (weakTopics.size() == 1) {
                topicFeedback += String.format(" I wish to suggest a topic you should start working on %1$s. You really need to improve on %2$s. ", subj, weakTopics.get(0));
            } else if (weakTopics.size() == 2) {
                topicFeedback += String.format(" I wish to suggest two topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ", subj, weakTopics.get(0), weakTopics.get(1));
            } else if (weakTopics.size() > 2) {
                // With three weak topics the first two are joined by "; " and the last follows
                // "and", so A, B, C reads "A; B; and C".
                topicFeedback += String.format(" I wish to suggest some topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ", subj, Utils.join(weakTopics.subList(0, weakTopics.size() - 1), "; "), weakTopics.get(weakTopics.size() - 1));
            }
        }

        return topicFeedback;
    }

    /**
     * Adds a note about unused time only when the score ratio is under 0.7 and less than 70% of
     * the allowed time was spent. For example, 30 of 60 gives 0.5 and the text "50%"; a rounded
     * share below 1 reads "less than 1".
     */
    private String timeFeedback() {
        double scorePerc = this.totalScore / this.totalMarks;
        if (scorePerc >= 0.7) return "";

        double timerPerc = this.timeSpent / this.timeAllowed;
        String timeFeedback = "";
        if (timerPerc < 0.7) {
            int usedTimePerc = (int) Math.round(100 * this.timeSpent / this.timeAllowed);
            timeFeedback += String.format(" I observed that you spent %s%% of the time provided. You might have performed better if you had used up the time given to you. ", (usedTimePerc < 1 ? "less than 1" : usedTimePerc));
        }
        return timeFeedback;
    }

    /**
     * Renders the series as an HTML table. The header row has "Subject" plus one column per series
     * key, then comes one row per subject and a final row of totals. Columns follow the key set of
     * series, whose order a HashMap does not fix, but every row uses the same iteration, so cells
     * stay under their headers.
     */
    private String buildHtmlTable(String[] subjects, Map<String, Double[]> series, Map<String, String> totals) {
        Set<String> columns = series.keySet();
        String tableHtml = "";

        String headerTemplate = "<th %2$s>%1$s</th>";
        String headerAttr = "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";

        String rowTemplate = "<tr>%s</tr>";
        String cellTemplate = "<td %2$s>%1$s</td>";
        String cellAttr = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";
        String headerRow = String.format(headerTemplate, "Subject", headerAttr);
        for (String h : columns) {
            headerRow += String.format(headerTemplate, h, headerAttr);
        }
        tableHtml += String.format(rowTemplate, headerRow);

        int j = 0;
        for (String subject : subjects) {
            // Spaces in subject names become line breaks so long names wrap inside the first
            // column.
            String row = String.format(cellTemplate, subject.trim().replace(" ", "<br>"), cellAttr);
            for (String column : columns) {
                // Reads the value at the subject's index j, so every series array must be at least
                // as long as subjects.
                Double dd = series.get(column)[j];
                String num = Utils.formatNumber(dd);
                // A column whose lowercased name contains "time " is shown as a duration instead
                // of a number; "Time Spent" matches because of the space after "time".
                if (column.toLowerCase().contains("time ")) num = Utils.formatShortDuration(dd.intValue());
                row += String.format(cellTemplate, num, cellAttr);
            }
            tableHtml += String.format(rowTemplate, row);
            j++;
        }

        // The totals row starts with an empty cell under Subject; each total is looked up by the
        // same column key, and a missing key prints as "null".
        String totalRow = "<th> </th>";
        for (String h : columns) {
            String val = totals.get(h);
            totalRow += String.format(headerTemplate, val, cellAttr);
        }
        tableHtml += String.format(rowTemplate, totalRow);

        // The percent sign is doubled because the template passes through String.format.
        String tableTemplate = "<table cellspacing='0' style='border-collapse: collapse;position:relative;width:100%%;font-size:10px;font-family:verdana;'>%s</table>";
        return String.format(tableTemplate, tableHtml);
    }

    /**
     * Reads the user, ttm and ttmp attributes, then an optional obj and theory child, each of
     * which fills its arrays and runs its populate step. Double.valueOf throws
     * NumberFormatException if ttm or ttmp is not a number.
     */
    private void parseElement(Element element) {
        this.userName = element.attr("user");
        this.timeSpent = Double.valueOf(element.attr("ttm"));
        this.timeAllowed = Double.valueOf(element.attr("ttmp"));

        ArrayList objective = element.getElementsByTag("obj");
        // Only the first obj element is used; getElementsByTag searches all descendants.
        if (objective.size() > 0) {Element obj = (Element) objective.get(0); this.parseObjectiveXml(obj);}

        ArrayList theory = element.getElementsByTag("theory");
        if (theory.size() > 0) {Element th = (Element) theory.get(0); this.parseTheoryXml(th);}

        ArrayList subTopics = element.getElementsByTag("sctop");
        // Reset first, so a result without exactly one sctop element ends with an empty map rather
        // than the previous value.
        this.topicScores = new LinkedHashMap<>();
        if (subTopics.size() == 1) {
            Element scTop = (Element) subTopics.get(0);
            Gson gson = new Gson();
            LinkedHashMap<String, LinkedTreeMap<String, Double[]>> result =  new LinkedHashMap<>();
            result =  gson.fromJson(scTop.text(), result.getClass());
            this.topicScores = Utils.toDoubleArrayMap(result);
        }
    }

    /**
     * Loads every stored result under AppConfig's results root, in reverse of the stored order
     * because each match is inserted at index 0. A blank name matches all users; otherwise names
     * are compared trimmed and case-insensitively. resultType 1 keeps only results with objective
     * data, 2 only those with theory data, and any other value keeps all.
     */
    public static List<TestResult> loadResults(String name, int resultType) {
        List<TestResult> results = new ArrayList<>();
        ArrayList resultElements = AppConfig.getResultsRoot(AppController.getInstance().getApplicationContext()).children();

        name = name.trim().toLowerCase();

        for (Element resultElement : (ArrayList<Element>) resultElements) {
            if (resultElement == null) continue;
            String nm = resultElement.attr("user").toLowerCase().trim();
            if (name.length() > 0 && !nm.equals(name)) continue;

            TestResult result = new TestResult(resultElement);
            if (resultType == 1 && !result.hasObjective()) continue;
            if (resultType == 2 && !result.hasTheory()) continue;
            results.add(0, result);
        }
        return results;
    }

    /**
     * Finds the subjects with the highest and lowest scores and describes them, keeping the first
     * subject on ties because comparisons are strict. For example, scores 8 and 3, each out of 10,
     * give a best ratio of 0.8 ("excellently") and a worst of 0.3 ("really poor").
     */
    private String bestWorstFeedback(Double[] scores, Double[] marks, String[] subjects) {
        String feedback = "";
        // lowest starts at -1 as an "unset" marker, so the first score always becomes the minimum.
        // highest starts at 0, so when all scores are zero or negative, bestSubject stays empty.
        double lowest = -1, highest = 0f;
        String worstSubject = "", bestSubject = "";
        double bestMarks = 0, worstMarks = 0;
        int c = 0;
        for (double k: scores) {
            if (k > highest) {
                bestSubject = subjects[c];
                bestMarks = marks[c];
                highest = k;
            }
            if (k < lowest || lowest < 0) {
                worstSubject = subjects[c];
                worstMarks = marks[c];
                lowest = k;
            }
            c++;
        }
        // Equal extremes, such as all scores equal or all zero, mean there is no distinct best and
        // worst, so nothing is said.
        if (highest == lowest) return feedback;
        feedback += String.format(" You had your best score in %1$s and your worst score in %2$s. ", bestSubject, worstSubject);
        // Each ratio uses the marks of the same subject that gave the extreme score.
        if (highest / bestMarks >= 0.7)
            feedback += String.format(" You performed excellently well in %s. ", bestSubject);
        if (lowest / worstMarks < 0.4)
            feedback += String.format(" Your performance in %s is really poor. ", worstSubject);

        return feedback;
    }

    /**
     * The "In objective questions." and "In theory questions." prefixes are added only when both
     * parts produced text, so a single part reads without a prefix.
     */
    private String subjectFeedback() {
        String objectiveFeedback = "", theoryFeedback = "";

        if (hasObjective()) {
            objectiveFeedback = bestWorstFeedback(objScores, objMarks, objectiveSubjects);
        }
        if (hasTheory()) {
            theoryFeedback = bestWorstFeedback(theoryScores, theoryMarks, theorySubjects);
        }

        if (objectiveFeedback.length() > 0 && theoryFeedback.length() > 0) {
            objectiveFeedback = "In objective questions. " + objectiveFeedback;
            theoryFeedback = "In theory questions. " + theoryFeedback;
        }

        return objectiveFeedback +  theoryFeedback;
    }

    /**
     * Inflates one chart_result layout per title and sets its heading to the title with its total.
     * It then adds a chart 500 pixels high, built from that title's series and labels. Bar_Chart
     * uses createBarChart, and every other non-table type goes to createChart.
     */
    private View buildCharts(Context context, Map<String, Double[]> series, Map<String, String[]> labels, String[] titles, Map<String, String> totals) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout chartContainer = new LinearLayout(context);
        chartContainer.setOrientation(LinearLayout.VERTICAL);

        ChartRenderer renderer = new ChartRenderer(context);

        for (String title: titles) {

            // Inflating with a null parent ignores the layout's own root parameters; the container
            // supplies MATCH_PARENT by WRAP_CONTENT when it adds the view.
            LinearLayout chartView = (LinearLayout) inflater.inflate(R.layout.chart_result, null);
            TextView chartTitle = (TextView) chartView.findViewById(R.id.chart_title);

            // Totals are looked up by title, so the totals map needs every title as a key.
            chartTitle.setText(String.format("%s (%s)", title, totals.get(title)));

            LinearLayout chartArea = (LinearLayout) chartView.findViewById(R.id.chart_area);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
            View chartElement;

            if (chartType.equals(ChartType.Bar_Chart)) chartElement = renderer.createBarChart(series.get(title), labels.get(title), "");
            else chartElement = renderer.createChart(series.get(title), labels.get(title), "");

            chartArea.addView(chartElement, params);

            chartContainer.addView(chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return chartContainer;
    }


    /**
     * Returns scores[i] * scale / times[i] for each subject, rounded to one decimal, with 0 where
     * the time is 0 instead of infinity or NaN. For example, 12 attempted over a time of 240 with
     * scale 60 gives 3.0. times must be at least as long as scores.
     */
    private Double[] scaleValues(Double[] scores, Double[] times, double scale) {
        int n = scores.length;
        Double[] result = new Double[n];
        for (int i = 0; i < n; i++) {
            double val = 0;
            val = times[i] == 0 ? 0 : (scores[i] * scale / times[i]);
            result[i] = Utils.roundTo(val, 1);
        }
        return result;
    }

    /**
     * Derives speeds and fills the three objective maps under the four titles, then adds this
     * part's sums to the overall totals. Because it adds rather than assigns, each part's populate
     * step must run only once per result.
     */
    private void populateObjective() {
        objSpeeds = scaleValues(objAttempted, objTimes, 60);

        objectiveSeries.put(objectiveTitles[0], objScores);
        objectiveSeries.put(objectiveTitles[1], objTimes);
        objectiveSeries.put(objectiveTitles[2], objAttempted);
        objectiveSeries.put(objectiveTitles[3], objSpeeds);

        // Score labels nest joinPairs: subject and score are joined by ": ", then that text and
        // the marks by "/", giving "subject: score/marks".
        objectiveLabels.put(objectiveTitles[0], joinPairs(joinPairs(objectiveSubjects, objScores, ": "), objMarks, "/"));
        // formatDurations converts the whole times array at once, so the second half of each pair
        // is already text.
        objectiveLabels.put(objectiveTitles[1], joinPairs(objectiveSubjects, Utils.formatDurations(objTimes), ": "));
        objectiveLabels.put(objectiveTitles[2], joinPairs(objectiveSubjects, objAttempted, ": "));
        objectiveLabels.put(objectiveTitles[3], joinPairs(objectiveSubjects, objSpeeds, ": "));

        // percentageSuffix appends a rescaled score only when the marks do not sum to exactly 100.
        objectiveTotals.put(objectiveTitles[0], String.format("Total: %s/%s%s",
                Utils.formatNumber(Utils.sum(objScores)), Utils.formatNumber(Utils.sum(objMarks)), percentageSuffix(objScores, objMarks)));
        objectiveTotals.put(objectiveTitles[1], String.format("Total: %s", Utils.formatShortDuration((int) Utils.sum(objTimes))));
        objectiveTotals.put(objectiveTitles[2], String.format("Total: %s/%s",
                Utils.formatNumber(Utils.sum(objAttempted)), Utils.formatNumber(Utils.sum(objQuestionCounts))));
        // The average is 60 times the overall attempted count divided by the overall time, not the
        // mean of the per-subject speeds.
        objectiveTotals.put(objectiveTitles[3], String.format("Average: %s", Utils.formatNumber(Utils.roundTo(60 * Utils.sum(objAttempted) / Utils.sum(objTimes), 1))));

        this.totalScore += Utils.sum(objScores);
        this.totalMarks += Utils.sum(objMarks);
        this.totalAttempted += Utils.sum(objAttempted);
    }

    /**
     * Theory counterpart of populateObjective with the same titles, except the attempted labels
     * also show the question count as "subject: attempted/count".
     */
    private void populateTheory() {
        theorySpeeds = scaleValues(theoryAttempted, theoryTimes, 60);

        theorySeries.put(theoryTitles[0], theoryScores);
        theorySeries.put(theoryTitles[1], theoryTimes);
        theorySeries.put(theoryTitles[2], theoryAttempted);
        theorySeries.put(theoryTitles[3], theorySpeeds);

        theoryLabels.put(theoryTitles[0], joinPairs(joinPairs(theorySubjects, theoryScores, ": "), theoryMarks, "/"));
        theoryLabels.put(theoryTitles[1], joinPairs(theorySubjects, Utils.formatDurations(theoryTimes), ": "));
        theoryLabels.put(theoryTitles[2], joinPairs(joinPairs(theorySubjects, theoryAttempted, ": "), theoryQuestionCounts, "/"));
        theoryLabels.put(theoryTitles[3], joinPairs(theorySubjects, theorySpeeds, ": "));

        theoryTotals.put(theoryTitles[0], String.format("Total: %s/%s%s",
                Utils.formatNumber(Utils.sum(theoryScores)), Utils.formatNumber(Utils.sum(theoryMarks)), percentageSuffix(theoryScores, theoryMarks)));
        theoryTotals.put(theoryTitles[1], String.format("Total: %s", Utils.formatShortDuration((int) Utils.sum(theoryTimes))));
        theoryTotals.put(theoryTitles[2], String.format("Total: %s/%s",
                Utils.formatNumber(Utils.sum(theoryAttempted)), Utils.formatNumber(Utils.sum(theoryQuestionCounts))));
        theoryTotals.put(theoryTitles[3], String.format("Average: %s", Utils.formatNumber(Utils.roundTo(60 * Utils.sum(theoryAttempted) / Utils.sum(theoryTimes), 1))));

        this.totalScore += Utils.sum(theoryScores);
        this.totalMarks += Utils.sum(theoryMarks);
        this.totalAttempted += Utils.sum(theoryAttempted);
    }

    /**
     * Copies the objective arrays from the session data before populateObjective, which reads them
     * all.
     */
    private void loadObjectiveData(ObjectiveData data) {
        this.objectiveSubjects = data.subjectNames;
        this.objScores = data.getScores();
        this.objMarks = data.getMarks();
        this.objTimes = data.getTimes();
        this.objQuestionCounts = data.getQuestionCounts();
        this.objViews = data.getViews();
        this.objAttempted = data.getAttempted();
        this.objCategories = data.getCategories();

        this.populateObjective();
    }



    /**
     * Each tag is read from its first match and split on commas in the order it was written; a
     * missing tag makes get(0) throw IndexOutOfBoundsException.
     */
    private void parseObjectiveXml(Element element) {
        this.objectiveSubjects = element.getElementsByTag("subj").get(0).text().split(",");
        this.objScores = Utils.toDoubleArrayFromStrings(element.getElementsByTag("sc").get(0).text().split(","));
        this.objMarks = Utils.toDoubleArrayFromStrings(element.getElementsByTag("mrk").get(0).text().split(","));
        this.objTimes = Utils.toDoubleArrayFromStrings(element.getElementsByTag("tm").get(0).text().split(","));
        this.objQuestionCounts = Utils.toDoubleArrayFromStrings(element.getElementsByTag("nq").get(0).text().split(","));
        this.objViews = Utils.toDoubleArrayFromStrings(element.getElementsByTag("vw").get(0).text().split(","));
        this.objAttempted = Utils.toDoubleArrayFromStrings(element.getElementsByTag("at").get(0).text().split(","));
        this.objCategories = Utils.toDoubleArrayFromStrings(element.getElementsByTag("cat").get(0).text().split(","));

        this.populateObjective();
    }

    /**
     * Maps the controller's figures onto theory fields: earned marks as scores, possible marks as
     * marks, seconds spent as times, answered counts as attempted and attempted counts as views.
     */
    private void loadTheoryData(ExamController data) {
        this.theorySubjects = data.subjectNames;
        this.theoryScores = data.getEarnedMarks();
        this.theoryMarks = data.getPossibleMarks();
        this.theoryTimes = data.getSecondsSpent();
        this.theoryQuestionCounts = data.getTotalSubQuestions();
        this.theoryViews = data.getAttemptedCounts();
        this.theoryAttempted = data.getAnsweredCounts();
        this.theoryGq = data.getGradableCounts();

        populateTheory();
    }

    /**
     * Same parsing as parseObjectiveXml, with gq read in place of cat.
     */
    private void parseTheoryXml(Element element) {
        this.theorySubjects = element.getElementsByTag("subj").get(0).text().split(",");
        this.theoryScores = Utils.toDoubleArrayFromStrings(element.getElementsByTag("sc").get(0).text().split(","));
        this.theoryMarks = Utils.toDoubleArrayFromStrings(element.getElementsByTag("mrk").get(0).text().split(","));
        this.theoryTimes = Utils.toDoubleArrayFromStrings(element.getElementsByTag("tm").get(0).text().split(","));
        this.theoryQuestionCounts = Utils.toDoubleArrayFromStrings(element.getElementsByTag("nq").get(0).text().split(","));
        this.theoryViews = Utils.toDoubleArrayFromStrings(element.getElementsByTag("vw").get(0).text().split(","));
        this.theoryAttempted = Utils.toDoubleArrayFromStrings(element.getElementsByTag("at").get(0).text().split(","));
        this.theoryGq = Utils.toDoubleArrayFromStrings(element.getElementsByTag("gq").get(0).text().split(","));

        populateTheory();
    }


    /**
     * When the marks do not total exactly 100, returns the score rescaled to 100 per subject as "
     * (x/y)". For example, two subjects with 30 out of 50 give 30 * 2 * 100 / 50 = 120, so "
     * (120/200)". Marks totalling 100 give an empty string.
     */
    private String percentageSuffix(Double[] scores, Double[] marks) {
        String suffix = "";
        double total = Utils.sum(scores);
        double mark = Utils.sum(marks);
        int l = scores.length;
        if (mark != 100) {
            suffix = String.format(" (%s/%s)",
                    Utils.formatNumber(Utils.roundTo(total * l * 100 / mark, 0)), 100 * l);
        }
        return suffix;
    }


    /**
     * Pairs source[i] and target[i] as text with the separator between them, after
     * Utils.stripTrailingZero on each. The result length follows source, so target must be at
     * least as long.
     */
    private <T, R> String[] joinPairs(T[] source, R[] target, String separator) {
        int n = source.length;
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = Utils.stripTrailingZero(source[i].toString()) + separator + Utils.stripTrailingZero(target[i].toString());
        }
        return result;
    }

    /**
     * Writes the objective arrays as comma-joined child tags inside an obj element;
     * parseObjectiveXml finds tags by name, so their order here does not affect reading.
     */
    private String objectiveXml() {
        String xml = "";

        String marks = wrapTag(Utils.joinArray(objMarks, ","), "mrk");
        String scores = wrapTag(Utils.joinArray(objScores, ","), "sc");
        String times = wrapTag(Utils.joinArray(objTimes, ","), "tm");
        String subjects = wrapTag(Utils.joinStrings(objectiveSubjects, ","), "subj");
        String attempts = wrapTag(Utils.joinArray(objAttempted, ","), "at");
        String lengths = wrapTag(Utils.joinArray(objQuestionCounts, ","), "nq");
        String views = wrapTag(Utils.joinArray(objViews, ","), "vw");

        String categories = wrapTag(Utils.joinArray(objCategories, ","), "cat");

        xml += subjects + marks + scores + lengths + attempts + categories + views + times;

        xml = wrapTag(xml, "obj");

        return xml;
    }

    /**
     * Builds the complete res element: optional obj and theory children, the topic scores as JSON
     * inside sctop, and summary attributes. The date attribute holds the current time in
     * milliseconds.
     */
    private String resultXml() {
        String xml = "";
        if (hasObjective()) {
            xml += objectiveXml();
        }
        if (hasTheory()) {
            xml += theoryXml();
        }


        Gson gson = new Gson();
        // Passing the runtime class makes Gson write the nested maps in insertion order, which the
        // reloaded rankings keep.
        String json = gson.toJson(this.topicScores, this.topicScores.getClass());

        xml += Utils.toXmlElement(json, "sctop", true);


        Map<String, Object> attributes = new HashMap<>();
        // tsc, tat and tmrk repeat the totals; parseElement reads only user, ttm and ttmp and
        // rebuilds the rest through the populate steps.
        attributes.put("tsc", this.totalScore);
        attributes.put("ttm", this.timeSpent);
        attributes.put("ttmp", this.timeAllowed);
        attributes.put("tat", this.totalAttempted);
        attributes.put("tmrk", this.totalMarks);
        attributes.put("date", new Timestamp(System.currentTimeMillis()).getTime());
        attributes.put("user", this.userName);

        xml = buildTag(xml, "res", attributes);

        return xml;
    }

    /**
     * Theory counterpart of objectiveXml, writing gq where the objective part writes cat.
     */
    private String theoryXml() {
        String marks = wrapTag(Utils.joinArray(theoryMarks, ","), "mrk");
        String scores = wrapTag(Utils.joinArray(theoryScores, ","), "sc");
        String times = wrapTag(Utils.joinArray(theoryTimes, ","), "tm");
        String subjects = wrapTag(Utils.joinStrings(theorySubjects, ","), "subj");
        String attempts = wrapTag(Utils.joinArray(theoryAttempted, ","), "at");
        String lengths = wrapTag(Utils.joinArray(theoryQuestionCounts, ","), "nq");
        String views = wrapTag(Utils.joinArray(theoryViews, ","), "vw");
        String gq = wrapTag(Utils.joinArray(theoryGq, ","), "gq");

        String data = subjects + marks + scores + lengths + attempts + gq + views  + times;

        return wrapTag(data, "theory");
    }

    /**
     * Assembles the report in a fixed order: greeting and totals, subject best/worst, topic
     * advice, time advice, then the conclusion. The middle parts return empty strings when they
     * have nothing to add, so those sections drop out.
     */
    public String getSummary() {
        String report = "Hello Friend! I am your personal assistant. I want to tell you how you performed in this test. ";
        // The totals are passed as raw doubles, so they print in Java's default form, for example
        // 12.0.
        report += String.format("Your total score is %1$s out of %2$s. You spent %3$s.", this.totalScore, this.totalMarks, Utils.formatLongDuration((int)this.timeSpent));

        report += this.subjectFeedback();
        report += this.topicFeedback();
        report += this.timeFeedback();
        report += this.conclusion();

        return report;
    }

    public double getScorePercent() {
        return 100*this.totalScore/this.totalMarks;
    }

    /**
     * Values of 1% or more are rounded to whole numbers and smaller ones keep one decimal, so 45.6
     * shows as 46% and 0.46 as 0.5%.
     */
    public String getScorePercentText() {
        double perc = this.getScorePercent();
        return Utils.formatNumber(Utils.roundTo(perc, perc >= 1 ? 0 : 1)) + "%";
    }

    public double getTimePercent() {
        return 100*this.timeSpent/this.timeAllowed;
    }

    /**
     * Same rounding rule as getScorePercentText, applied to the share of allowed time.
     */
    public String getTimePercentText() {
        double perc = this.getTimePercent();
        return Utils.formatNumber(Utils.roundTo(perc, perc >= 1 ? 0 : 1)) + "%";
    }

    /**
     * Returns the objective maps whenever objective data exists and otherwise the theory maps,
     * never both. The returned maps are the fields themselves, so a caller that changes them
     * changes this result.
     */
    public Map<String, Object> getChartData() {
        String[] titles;
        Map<String, String[]> xdata = new HashMap<>();
        Map<String, Double[]> ydata = new HashMap<>();
        String[] subjects;
        Map<String, String> totals;

        if (this.hasObjective()) {
            titles = this.objectiveTitles;
            xdata = this.objectiveLabels;
            ydata = this.objectiveSeries;
            subjects = this.objectiveSubjects;
            totals = this.objectiveTotals;
        } else {
            titles = this.theoryTitles;
            xdata = this.theoryLabels;
            ydata = this.theorySeries;
            subjects = this.theorySubjects;
            totals = this.theoryTotals;
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ydata", ydata);
        data.put("xdata", xdata);
        data.put("subject", subjects);
        data.put("title", titles);
        data.put("total", totals);

        return data;
    }

    /**
     * chartType is set first because buildCharts reads it. The method then builds either the
     * charts or, for Table, the HTML table loaded into a new WebView. Like getChartData, it shows
     * the objective part whenever that part exists.
     */
    public View getReportView(Context context, ChartType type) {
        this.chartType = type != null ? type : this.defaultChartType;

        String[] titles;
        Map<String, String[]> xdata = new HashMap<>();
        Map<String, Double[]> ydata = new HashMap<>();
        String[] subjects;
        Map<String, String> totals;

        if (this.hasObjective()) {
            titles = this.objectiveTitles;
            xdata = this.objectiveLabels;
            ydata = this.objectiveSeries;
            subjects = this.objectiveSubjects;
            totals = this.objectiveTotals;
        } else {
            titles = this.theoryTitles;
            xdata = this.theoryLabels;
            ydata = this.theorySeries;
            subjects = this.theorySubjects;
            totals = this.theoryTotals;
        }

        if (this.chartType != ChartType.Table) {
            return this.buildCharts(context, ydata, xdata, titles, totals);
        } else {
            String resultContent = this.buildHtmlTable(subjects, ydata, totals);

            WebView html = new WebView(context);
            ArrayUtils.loadHtml(html, resultContent);
            return html;
        }
    }

    /**
     * Builds a three-row HTML summary of score, time and speed. For a single part, the score cell
     * switches to that part's percentageSuffix form, which is empty when its marks total 100.
     */
    public String buildSummaryTable() {
        double score = Utils.roundTo(100 * this.totalScore / this.totalMarks, 2);
        String scoreText = String.format("%1$s/%2$s (%3$s%%)", Utils.formatNumber(this.totalScore), Utils.formatNumber(this.totalMarks), score);
        // with both parts present the combined percentage text is kept
        if (this.hasObjective() && !this.hasTheory()) {
            scoreText = String.format("%s/%s%s",
                    Utils.formatNumber(this.totalScore), Utils.formatNumber(this.totalMarks), this.percentageSuffix(objScores, objMarks));
        } else if (!this.hasObjective()) {
            scoreText = String.format("%s/%s%s",
                    Utils.formatNumber(this.totalScore), Utils.formatNumber(this.totalMarks), this.percentageSuffix(theoryScores, theoryMarks));
        }
        // The time share is rounded to two decimals for its cell.
        double timescore = Utils.roundTo(100 * this.timeSpent / this.timeAllowed, 2);
        // Speed is 60 times the attempted count over timeSpent, for example 60 * 30 / 600 = 3.0,
        // rounded to one decimal.
        double speed = Utils.roundTo(60 * this.totalAttempted / this.timeSpent, 1);

        String timeText = String.format("%1$s/%2$s (%3$s%%)",
                Utils.formatShortDuration((int)this.timeSpent), Utils.formatShortDuration((int)this.timeAllowed), Utils.formatNumber(timescore));
        String speedText = Utils.formatNumber(speed);
        String rankText = "";

        // The templates share one argument list by position: 1 is the label style, 2 the value
        // style, 3 to 5 the score, time and speed texts, and 6 the rank text, which is empty.
        String scoreTag = "<td %1$s>Total Score</td> <td %2$s>%3$s</td>";
        String timeTag = "<td %1$s>Total Time Spent</td> <td %2$s>%4$s</td>";
        String speedTag = "<td %1$s>Speed <br>(Attempted Question Per Minute)%6$s</td> <td %2$s>%5$s</td>";

        String headerAttr = "style='font-family:verdana;padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
        String dataAttr = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";

        String htmlTable =
                "<tr> " + scoreTag + " </tr> <tr> " + timeTag + " </tr>" +
                        "<tr> " + speedTag + " </tr>";

        htmlTable = String.format(htmlTable,
                headerAttr, dataAttr, scoreText, timeText, speedText, rankText);

        String tableTemplate = "<table cellspacing='0' style='border-collapse:collapse;width:100%%;font-size:12px;font-family:verdana;'> %s </table>";

        htmlTable = String.format(tableTemplate, htmlTable);

        return htmlTable;
    }

    /**
     * Renders one table per subject, listing its topics in stored order with ranks starting at 1
     * and scores and marks rounded to whole numbers. If every topic name across all subjects is
     * empty, the output is dropped and an empty string is returned.
     */
    public String buildTopicRankings() {
        if (this.topicScores == null || this.topicScores.size() == 0) return "";
        String rankingHtml = "";
        String topicNameTemplate = "<p style='font-size:16px;font-weight:bold;color:green;width:100%%;'>%s</p>";
        String rankTable = "<tr><th %1$s>Rank</th><th %1$s>Topic</th><th %1$s>Score</th></tr>";
        String attrs = "style='font-size:12px;font-family:verdana;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'";
        String rankRowTemplate = "<tr><td %1$s>%2$s</td><td %1$s>%3$s</td><td %1$s>%4$s / %5$s</td></tr>";
        String rowAttr = "style='font-size:12px;font-family:verdana;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'";
        String tableTemplate = "<table cellspacing='0' style='border-collapse:collapse;width:100%%;'> %s </table>";

        boolean empty = true;
        for (String subject : this.topicScores.keySet()) {
            rankingHtml += String.format(topicNameTemplate, subject);
            String tableRows = String.format(rankTable, attrs);
            LinkedHashMap<String, Double[]> s = this.topicScores.get(subject);
            int r = 0;
            for (String name : s.keySet()) {
                r++;
                Double[] topicStats = s.get(name);
                double score =  Math.round(topicStats[0]);
                double marks =  Math.round(topicStats[1]);
                String rankRow = String.format(rankRowTemplate, rowAttr, r, name, Utils.formatNumber(score), Utils.formatNumber(marks));
                tableRows += rankRow;
                // A single non-empty topic name anywhere is enough to keep the output.
                if (name.length() > 0) empty = false;
            }
            rankingHtml += String.format(tableTemplate, tableRows);
            rankingHtml += "<br/>";
        }

        if (empty) {
            rankingHtml = "";
        } else {
            rankingHtml = String.format("<div style='width:100%%;font-family:verdana;'> %1$s </div>", rankingHtml);
        }

        return rankingHtml;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * A part counts as present exactly when its subject array is set; the other arrays are not
     * checked.
     */
    public boolean hasObjective() {
        return this.objectiveSubjects != null;
    }

    public boolean hasTheory() {
        return this.theorySubjects != null;
    }

    // true when this result matches the stored best score and time
    public boolean isSaved() {
        // Compares the float score and the truncated time with the stored best values and
        // overwrites resultSaved with the outcome, so a value the constructor set true can become
        // false.
        AppPreferences prefs = AppPreferences.getInstance();
        float hiscore = prefs.getBestScore();
        float score = (float) this.totalScore;
        int bestTime = prefs.getBestTime();
        int time = (int) this.timeSpent;
        this.resultSaved = false;
        if (score == hiscore && time == bestTime) {
            this.resultSaved = true;
        }
        return this.resultSaved;
    }

    /**
     * Flattens one part into string entries: totals under total_score, total_mark and total_time,
     * plus per-subject lists joined by separator. With percentage set, it works on cloned arrays
     * and turns each subject into a whole-number percentage out of 100, so 7 of 20 becomes 35 of
     * 100, leaving the fields unchanged.
     */
    public LinkedTreeMap<String, String> toTreeMap(Double[] scores, Double[] marks, Double[] times, String[] subjects, boolean percentage, String separator) {
        LinkedTreeMap<String, String> result = new LinkedTreeMap<>();

        int n = scores.length;
        if (percentage) {
            scores = scores.clone();
            marks = marks.clone();
            for (int i = 0; i < n; i++) {
                scores[i] = Utils.roundTo(100 * scores[i] / marks[i], 0);
                marks[i] = 100d;
            }
        }

        Double tscore = Utils.sum(scores);
        Double tmark = Utils.sum(marks);

        result.put("total_score", tscore.toString());
        result.put("total_mark", tmark.toString());
        result.put("total_time", String.valueOf(Utils.sum(times)));

        result.put("subject_names", Utils.joinStrings(subjects, separator));
        result.put("subject_scores", Utils.joinArray(scores, separator));
        result.put("subject_marks", Utils.joinArray(marks, separator));
        result.put("subject_times", Utils.joinArray(times, separator));

        return result;
    }

    /**
     * Passes the obj arrays straight to toTreeMap, so it needs objective data to be present.
     */
    public LinkedTreeMap<String, String> toObjectiveMap(boolean percentage, String separator) {
        return this.toTreeMap(objScores, objMarks, objTimes, objectiveSubjects, percentage, separator);
    }
}
