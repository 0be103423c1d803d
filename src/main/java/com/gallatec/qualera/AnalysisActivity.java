/*
 * Shows a learner's test performance as charts. onCreate counts the visit and builds a
 * ScoreAnalyzer for the name stored in AppPreferences. With no records it shows a message and
 * stops. Otherwise it fills a spinner whose first entry is the overall view, followed by the
 * analyzer's keys. Each selection calls showAnalysis, which clears the chart container and
 * rebuilds it: a dotted line chart of the score series, then one bar chart per cluster. The static
 * getUsageCounts and recordUsage read and bump this screen's counter in AppPreferences.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ChartRenderer;
import app.model.ChartSettings;
import app.stats.ScoreAnalyzer;
import app.workings.PlotSeries;

public class AnalysisActivity extends AppCompatActivity {
    private ScoreAnalyzer analyzer;
    private TextView summaryView;
    private LinearLayout chartContainer;
    /**
     * AppPreferences key for this screen's open count; every activity here keeps its own key, so
     * counts never mix.
     */
    private static String usageKey = "usage_analysis";

    /**
     * Returns a map with exactly one entry, this screen's key and its stored count.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    /**
     * Adds one to the stored count; onCreate calls it each time it runs.
     */
    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * The toolbar's back arrow closes the activity with finish instead of navigating to a declared
     * parent.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        setupToolbar(getString(R.string.performance_analysis_title));
        recordUsage();
        AppPreferences prefs = AppPreferences.getInstance();
        // Other name first, then surname, trimmed: "Ada" and "" give "Ada ", which trims to "Ada";
        // two empty names give "".
        analyzer = new ScoreAnalyzer((prefs.getOtherName() + " " + prefs.getSurname()).trim());
        summaryView = findViewById(R.id.summary_text);
        chartContainer = findViewById(R.id.chart_container);
        // Without records the spinner is never given an adapter or listener, so no chart is ever
        // drawn.
        if (!analyzer.hasRecords()) {
            summaryView.setText(R.string.analysis_no_results);
            return;
        }
        List<String> items = analyzer.getAllKeys();
        // Inserting at index 0 shifts every key one place, so spinner position p shows
        // items.get(p), and position 0 stands for the overall view.
        items.add(0, getString(R.string.analysis_overall));
        Spinner spinner = findViewById(R.id.subject_spinner);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(ArrayUtils.createAdapter(this, items));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 becomes a null subject, which showAnalysis reads as overall. Android
                // also reports the initial selection, so the overall view draws without a tap.
                showAnalysis(position == 0 ? null : items.get(position));
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Overall (subject null): the total score of each test and the subjects grouped by their
     * average; for one subject: its score in each test and its topics grouped. Scores in percent.
     */
    private void showAnalysis(String subject) {
        // The two lists of the pair go to PlotSeries.add below in the same order, as the line
        // chart's two arrays.
        Pair<List<Double>, List<Double>> series = subject == null ? analyzer.getOverallSeries(2) : analyzer.getSeries(subject, 2);
        summaryView.setText(getString(R.string.analysis_average, analyzer.getPercentText()));
        List<List<Pair<String, Double>>> clusters = subject == null ? analyzer.clusterByItem(2) : analyzer.clusterBySubject(subject, 2);
        ChartRenderer renderer = new ChartRenderer(this);
        // Clearing first makes a new selection replace the charts instead of stacking them under
        // the old ones.
        chartContainer.removeAllViews();
        PlotSeries plot = new PlotSeries();
        ChartSettings style = new ChartSettings();
        style.dotted = true;
        // Passing a zero-length array makes toArray allocate arrays sized exactly to each list.
        plot.add(series.first.toArray(new Double[0]), series.second.toArray(new Double[0]), ChartRenderer.SeriesKind.Line, getString(R.string.analysis_score_series), style);
        addChart(renderer.render(plot));
        // Clusters come highest first.
        for (int i = 0; i < clusters.size(); i++) {
            List<Pair<String, Double>> cluster = clusters.get(i);
            Double[] values = new Double[cluster.size()];
            String[] labels = new String[cluster.size()];
            for (int j = 0; j < cluster.size(); j++) {
                labels[j] = cluster.get(j).first;
                values[j] = cluster.get(j).second;
            }
            // Cluster titles count from 1: the cluster at i = 0 is titled with 1.
            addChart(renderer.createBarChart(values, labels, getString(R.string.analysis_cluster, i + 1)));
        }
    }

    /**
     * Every chart takes the full width and a fixed height of 500 pixels, since LayoutParams sizes
     * are in pixels.
     */
    private void addChart(View chart) {
        chartContainer.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
    }
}
