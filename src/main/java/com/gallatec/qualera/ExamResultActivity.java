/*
 * Shows the result of a finished exam held in UiState.currentResult. It draws two progress dials
 * for score and time and loads the summary and topic rankings as HTML into web views. A speech
 * button reads the summary aloud. Two radio buttons switch a lower area between a table report and
 * a row of per-subject charts. onCreate builds the screen once, or finishes at once when no result
 * is present. The radio listener rebuilds only result_container, onPause stops any speech, and
 * each pass through onCreate adds one to a stored usage count.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.model.ChartRenderer;
import app.model.ChartSettings;
import app.model.TestResult;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.BitmapSaver;
import com.qualera.gen.ImageSharer;
import com.qualera.gen.UiState;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Result screen for a finished exam: summary dials, a spoken summary, and per-subject charts or a
 * table, all read from UiState.currentResult.
 */
public class ExamResultActivity extends Activity {
    /**
     * Preference key for the count of times this screen was built; recordResultUsage writes it and
     * getResultUsageMap reads it.
     */
    private static String resultUsageKey = "usage_result";
    /**
     * Intent extra names that callers can set; onCreate reads only sourceExtra.
     */
    public static String sourceExtra = "source";
    public static String examExtra = "exam";
    public static String historyExtra = "history";

    /**
     * Builds one titled card holding a chart for one subject; chartType and title are passed
     * through, but the renderer call uses only data, labels and period.
     */
    private LinearLayout createChartCard(TestResult.ChartType chartType, Double[] data, String[] labels, String period, String title) {
        ChartRenderer loPieChartRenderer = new ChartRenderer(this);
        ChartSettings lpChartSettings = new ChartSettings();
        lpChartSettings.showValues = true;
        lpChartSettings.showLegend = true;
        lpChartSettings.labelSize = 10.0f;
        lpChartSettings.palette = ChartRenderer.defaultPalette;
        lpChartSettings.showPercent = true;
        lpChartSettings.ringWidth = 4.0f;
        lpChartSettings.maxValue = 10.0f;
        lpChartSettings.animated = false;


        View chartView = loPieChartRenderer.render(data,labels,period,"",lpChartSettings);

        LinearLayout llayoutTitleChart = (LinearLayout) getLayoutInflater().inflate(R.layout.container_title,null, false);

        TextView ltitleLabel = (TextView) llayoutTitleChart.findViewById(R.id.title);
        LinearLayout llayoutChart = (LinearLayout) llayoutTitleChart.findViewById(R.id.container);

        ltitleLabel.setText(title);
        // The chart is square, two thirds of the screen width capped at 800 and used as pixels.
        // For example, a width of 1080 gives (1080*2)/3 = 720, while 1440 gives 960, which is
        // capped to 800.
        int sideSize = Math.min(800, (ArrayUtils.screenWidth() * 2) / 3);
        llayoutChart.addView(chartView, new LinearLayout.LayoutParams(sideSize,sideSize));

        return llayoutTitleChart;
    }

    /**
     * Builds a horizontally scrolling row with one chart card per entry of the "title" array in
     * the result's chart data. Each title is also the key that looks up that card's values in
     * "ydata" and its labels in "xdata".
     */
    private View buildDetailView(TestResult.ChartType chartType) {
        HorizontalScrollView rootView = (HorizontalScrollView) getLayoutInflater()
                .inflate(R.layout.exam_detail_result, null, false);
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.container);

        Map<String, Object> dataMap = UiState.currentResult.getChartData();
        Map<String, Double[]> dataY = (Map<String, Double[]>) dataMap.get("ydata");
        Map<String, String[]> dataX = (Map<String, String[]>) dataMap.get("xdata");
        String[] keyArray = (String[]) dataMap.get("title");
        String[] subject = (String[]) dataMap.get("subject");
        // An empty title array leaves the row empty, with no cards.
        int keyCount = keyArray.length;
        for (int loCount = 0; loCount < keyCount; loCount++) {
            String loKey = keyArray[loCount];
            String loPeriod = "";
            String subjectTitle = loKey;
            LinearLayout llayoutChart = createChartCard(chartType, dataY.get(loKey), dataX.get(loKey), loPeriod, subjectTitle);
            // Ids run 0, 100, 200 and so on, so each card in the row gets a distinct id.
            llayoutChart.setId(loCount * 100);
            ll.addView(llayoutChart, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    /**
     * Wraps one circular progress chart of data, with its label text, in a titled container_title
     * card; the chart fills the width and is 450 px high.
     */
    private LinearLayout createSummaryCard(double data, String label, String title) {

        ChartRenderer loCircProgRenderer = new ChartRenderer(this);
        View chartView = loCircProgRenderer.renderProgress(data,label);

        final LinearLayout llayoutTitleChart = (LinearLayout) getLayoutInflater().inflate(R.layout.container_title,null, false);

        TextView ltitleLabel = (TextView) llayoutTitleChart.findViewById(R.id.title);
        LinearLayout llayoutChart = (LinearLayout) llayoutTitleChart.findViewById(R.id.container);
        ltitleLabel.setText(title);
        llayoutChart.addView(chartView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,450));

        return llayoutTitleChart;
    }
    /**
     * Returns a one-entry map from the usage key to the count stored in AppPreferences.
     */
    public  static  Map<String, Integer> getResultUsageMap(){
        AppPreferences loPref = AppPreferences.getInstance();
        Map<String, Integer> loUsageMap= new HashMap<String, Integer>();
        {
            Integer loValue = loPref.getIntValue(resultUsageKey);
            loUsageMap.put(resultUsageKey,loValue);
        }
        return  loUsageMap;
    }

    /**
     * Only the table radio button selects the table report; any other id falls back to the
     * pie-chart row. The table view comes from the result itself, while the chart row is built
     * here.
     */
    private void switchResultView(View radioButton) {
        TestResult.ChartType lType = TestResult.ChartType.Pie_Chart;
        int loResId= radioButton.getId();
        if (loResId == R.id.table_radio_btn)
            lType  = TestResult.ChartType.Table;

        View loView;
        if (lType == TestResult.ChartType.Table)
            loView = UiState.currentResult.getReportView(getApplicationContext(), lType);
        else
            loView = buildDetailView(lType);
        LinearLayout llayoutCharts = (LinearLayout) findViewById(R.id.result_container);
        // Old content is removed first, so the container holds only the view just chosen.
        llayoutCharts.removeAllViews();
        loView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llayoutCharts.addView(loView);

    }

    /**
     * Splits summary_chart evenly between the Score and Time Spent cards. The weight sum is 100
     * and each card has weight 50 with width 0, so the weights alone set the widths, half each.
     */
    private void setupSummaryCharts(){
        LinearLayout llayoutCharts = (LinearLayout) findViewById(R.id.summary_chart);
        llayoutCharts.removeAllViews();
        float totalWidth = 100;
        llayoutCharts.setWeightSum(totalWidth);
        LinearLayout llayoutScoreCard = createSummaryCard(UiState.currentResult.getScorePercent(),UiState.currentResult.getScorePercentText(),"Score");

        LinearLayout llayoutTimeCard =createSummaryCard(UiState.currentResult.getTimePercent(),UiState.currentResult.getTimePercentText(),"Time Spent");
        LinearLayout.LayoutParams leparams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        leparams1.weight=totalWidth/2;

        LinearLayout.LayoutParams leparams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        leparams2.weight= totalWidth/2;

        llayoutCharts.addView(llayoutScoreCard,leparams1);
        llayoutCharts.addView(llayoutTimeCard,leparams2);
        LinearLayout.LayoutParams lopChartContainer = (LinearLayout.LayoutParams) llayoutScoreCard.getLayoutParams();
        lopChartContainer.weight = totalWidth/2 ;
        LinearLayout.LayoutParams lopTimeContainer = (LinearLayout.LayoutParams) llayoutTimeCard.getLayoutParams();
        lopTimeContainer.weight = totalWidth/2 ;
    }

    /**
     * Adds one to the stored usage count under resultUsageKey.
     */
    public static void recordResultUsage(){
        AppPreferences loPref = AppPreferences.getInstance();
        loPref.addToInt(resultUsageKey,1,true);
    }
    /**
     * The button's tag doubles as the playing flag: it is non-null only while speech is active.
     */
    ImageButton speechButton;

    /** Toggle the text-to-speech summary. */
    private void toggleSpeech(){
        // A non-null tag means speech is playing, so a press stops it and resets the button;
        // otherwise the summary starts being read.
        if (speechButton.getTag() != null) {
            setSpeechActive(speechButton, false);
            Utils.stopSpeech();
        }
        else {
            // The listener may be called off the UI thread, so every button change is posted
            // through runOnUiThread. The button turns active when speech actually starts, not at
            // the press.
            UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

                @Override
                public void onDone(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeechActive(speechButton, false);
                        }
                    });
                }

                // An error ends the speech too, so the button returns to idle.
                @Override
                public void onError(String utteranceId) {
                    onDone(utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeechActive(speechButton, true);
                        }
                    });
                }
            };

            String speechText = UiState.currentResult.getSummary();
            Utils.speak(this,speechText, utteranceProgressListener);
        }
    }

    /** Set the speech button state; an active button is tinted and tagged. */
    private void setSpeechActive(ImageButton button, boolean active){
        if(active){
            button.setColorFilter(Color.parseColor("#ff6600"));
            // toggleSpeech reads this tag to decide between stop and start.
            button.setTag(Boolean.TRUE);
        }else{

            button.clearColorFilter();
            button.setTag(null);
        }
    }
    /**
     * Captures summary_layer as a bitmap and shares it with a caption built from the user name and
     * the AppConfig exam name, product name and download link.
     */
    void shareResult(){
        View capView =findViewById(R.id.summary_layer);
        ImageSharer.shareImage( this, BitmapSaver.capture(capView) ,UiState.currentResult.getUserName() + " " + AppConfig.examName + " Practice Result.\nPowered by "+ AppConfig.productName+". You can download this app at "+AppConfig.downloadLink);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        // After process death the shared result is gone, so there is nothing to show.
        if(UiState.currentResult == null){
            finish();
            return;
        }

        Intent caller = getIntent();
        String source = caller.getStringExtra(sourceExtra);

        TextView bestScoreTitle = (TextView)findViewById(R.id.best_score_title);
        // The best-score title is made visible only for a saved result; otherwise it keeps the
        // visibility set in the layout.
        if(UiState.currentResult.isSaved()) {
            bestScoreTitle.setVisibility(View.VISIBLE);
        }
       setupSummaryCharts();

        WebView summaryView = (WebView)findViewById(R.id.summary_result);
        ArrayUtils.loadHtml(summaryView, UiState.currentResult.buildSummaryTable());

        View topicResultContainer = findViewById(R.id.topic_result_container);
        String topicResult = UiState.currentResult.buildTopicRankings();
        // Empty topic rankings hide the whole topic container rather than showing a blank web
        // view.
        if(topicResult.length() == 0){
            topicResultContainer.setVisibility(View.GONE);
        }else {
            WebView topicView = (WebView) findViewById(R.id.topic_result);
            ArrayUtils.loadHtml(topicView, topicResult);
        }

        speechButton = (ImageButton) findViewById(R.id.summary_speech_box);
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeech();
            }
        });

        RadioButton tableResultButton = (RadioButton) findViewById(R.id.table_radio_btn);
        RadioButton pieChartButton = (RadioButton) findViewById(R.id.pie_chart_radio_btn);
        CompoundButton.OnCheckedChangeListener radioCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    switchResultView(buttonView);
            }
        };
        tableResultButton.setOnCheckedChangeListener(radioCheckedListener);
        pieChartButton.setOnCheckedChangeListener(radioCheckedListener );
        // Clicking the table button checks it, which fires the listener attached just above and
        // fills result_container with the table. The listeners must be set before this click for
        // that to happen.
        tableResultButton.performClick();
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });
        // Runs each time onCreate gets past the null check.
        ExamResultActivity.recordResultUsage();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Handle keyboard key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu, and every other key, all reach super.onKeyDown, so key handling stays the
        // default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_MENU:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause(){
        // Stops speech and resets the button before the screen is left, so reading does not carry
        // on in the background.
        setSpeechActive(speechButton, false);
        Utils.stopSpeech();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }
}
