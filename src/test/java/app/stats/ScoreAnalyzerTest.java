/*
 * Saves four results to an emptied results store before each test and checks the score series and
 * clusters ScoreAnalyzer builds from them for one user. Only objective results count, and names
 * compare without case or surrounding spaces, so the first and the last save belong to the user
 * under test while the other name and the theory result are left out. Series pair labels 1, 2, …
 * with values; clusters group scores from high to low.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.qualera.gen.AppConfig;
import com.qualera.gen.FileUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Series and clusters from saved results: only this user's objective results, oldest first. */
@RunWith(RobolectricTestRunner.class)
public class ScoreAnalyzerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Incremented on each save, so every result gets a distinct date that grows in save order.
     */
    private int date = 1000;

    /** Saves one result as TestResult writes it (newest is prepended). */
    private void save(String user, String part, String subjects, String scores, String marks, String times, String topics) {
        // One "1" per subject, so each per-subject list has as many entries as there are subjects:
        // "English,Maths" gives "1,1".
        String ones = String.join(",", java.util.Collections.nCopies(subjects.split(",").length, "1"));
        String body = "<subj>" + subjects + "</subj><sc>" + scores + "</sc><mrk>" + marks + "</mrk><tm>" + times
                + "</tm><nq>" + ones + "</nq><vw>" + ones + "</vw><at>" + ones + "</at><cat>" + ones + "</cat><gq>" + ones + "</gq>";
        AppConfig.addResult(ctx, "<res user=\"" + user + "\" date=\"" + (date++) + "\" ttm=\"60\" ttmp=\"600\"><" + part + ">"
                + body + "</" + part + "><sctop><![CDATA[" + topics + "]]></sctop></res>");
    }

    @Before
    public void saveResults() {
        // Overwriting the store with empty XML keeps results from earlier tests out.
        FileUtils.writeFileText(FileUtils.createFile(ctx, AppConfig.resultsFile), AppConfig.emptyXml);
        save("Ada Obi", "obj", "English,Maths", "30,10", "40,40", "120,0", "{\"English\":{\"Lexis\":[6,10],\"Oral\":[2,10]}}");
        save("Ben Obi", "obj", "English", "40", "40", "60", "{}");
        save("Ada Obi", "theory", "Maths", "5", "10", "60", "{}");
        save(" ADA obi ", "obj", "Maths", "20", "40", "60", "{\"Maths\":{\"Algebra\":[4,10]}}");
    }

    private static void assertSeries(List<Double> labels, List<Double> values, Pair<List<Double>, List<Double>> series) {
        assertEquals(labels, series.first);
        assertEquals(values, series.second);
    }

    private static String text(List<List<Pair<String, Double>>> clusters) {
        StringBuilder sb = new StringBuilder();
        for (List<Pair<String, Double>> cluster : clusters) {
            sb.append("|");
            for (Pair<String, Double> item : cluster) sb.append(item.first).append("=").append(item.second).append(" ");
        }
        return sb.toString();
    }

    @Test
    public void seriesTakeThisUsersObjectiveResultsOldestFirstInEachMode() {
        ScoreAnalyzer analyzer = new ScoreAnalyzer("ada obi");
        assertTrue(analyzer.hasRecords());
        assertFalse(new ScoreAnalyzer("Chi").hasRecords());
        assertEquals(Arrays.asList("English", "Maths"), analyzer.getAllKeys());
        assertSeries(Arrays.asList(1.0), Arrays.asList(75.0), analyzer.getSeries("English", 2));
        // Mode 1 gives raw scores oldest first, 10 then 20, though the store keeps the newest
        // first; mode 3 below turns them into 10 × 60 / 1 = 600 and 20 × 60 / 60 = 20.
        assertSeries(Arrays.asList(1.0, 2.0), Arrays.asList(10.0, 20.0), analyzer.getSeries("Maths", 1));
        // mode 3: per 60 time units, a time of 0 counting as 1
        assertSeries(Arrays.asList(1.0, 2.0), Arrays.asList(600.0, 20.0), analyzer.getSeries("Maths", 3));
        // Mode 2 is the percent of marks: 10 / 40 = 25 and 20 / 40 = 50.
        assertSeries(Arrays.asList(1.0, 2.0), Arrays.asList(25.0, 50.0), analyzer.getSeries("Maths", 2));
        // The text follows the last series requested: the mean 37.5 is shown without its fraction.
        assertEquals("37%", analyzer.getPercentText());
        // Overall, the first result is (30 + 10) / (40 + 40) = 50% and the second 20 / 40 = 50%.
        assertSeries(Arrays.asList(1.0, 2.0), Arrays.asList(50.0, 50.0), analyzer.getOverallSeries(2));
        assertEquals("50%", analyzer.getPercentText());
    }

    @Test
    public void clustersGroupHighToLowDropEmptyGroupsAndNeedTwoTopics() {
        Map<String, Double> scores = new LinkedHashMap<>();
        for (String[] s : new String[][]{{"a", "90"}, {"d", "10"}, {"c", "50"}, {"b", "85"}, {"e", "15"}})
            scores.put(s[0], Double.valueOf(s[1]));
        ScoreAnalyzer analyzer = new ScoreAnalyzer("Ada Obi");
        assertEquals("|a=90.0 b=85.0 |c=50.0 |e=15.0 d=10.0 ", text(analyzer.clusterScores(scores)));
        Map<String, Double> same = new LinkedHashMap<>();
        same.put("x", 5.0);
        same.put("y", 5.0);
        // Equal scores leave a single group, since groups that would be empty are dropped.
        assertEquals("|x=5.0 y=5.0 ", text(analyzer.clusterScores(same)));
        // subjects by their mean over this user's results: English 75, Maths (25 + 50) / 2
        assertEquals("|English=75.0 |Maths=37.5 ", text(analyzer.clusterByItem(2)));
        // Lexis at 6 / 10 = 60 and Oral at 2 / 10 = 20 fall into different groups.
        assertEquals("|Lexis=60.0 |Oral=20.0 ", text(analyzer.clusterBySubject("English", 2)));
        // Maths has only the Algebra topic, and one topic is not enough to cluster.
        assertEquals("", text(analyzer.clusterBySubject("Maths", 2)));
    }
}
