/*
 * Shows the examiners' report entries for the subject and year passed in the intent. A background
 * task rebuilds the catalog and loads a QuestionList, then onReportLoaded fills a spinner with
 * titles taken from the question ids. Each spinner selection renders that question, plus its
 * observation when the app is activated, as HTML in a WebView. The progress bar stays visible from
 * the start of loading until the list arrives.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import quiz.model.AppData;
import quiz.model.ExamCatalog;
import quiz.model.ExamSelection;
import quiz.model.Question;
import quiz.model.QuestionList;

import com.google.android.material.appbar.AppBarLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminerContentActivity extends androidx.appcompat.app.AppCompatActivity {
    QuestionList report;
    Spinner questionSpinner;
    WebView webView;
    /**
     * Preference key whose stored count getExaminerReportUsageMap reads.
     */
    static String examinerReportUsageKey = "usage_examiner_report";

    public  static Map<String, Integer> getExaminerReportUsageMap(){
        AppPreferences loPref = AppPreferences.getInstance();

        Map<String, Integer> loUsageMap= new HashMap<String, Integer>();
        {
            Integer loValue = loPref.getIntValue(examinerReportUsageKey);
            loUsageMap.put(examinerReportUsageKey,loValue);
        }
        return  loUsageMap;
    }

    /**
     * Same fixed toolbar with a back arrow as the selection screen, with the year added as a
     * subtitle.
     */
    private void setupToolbar(String headerText, String subHeader) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams loLayoutParam = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        loLayoutParam.setScrollFlags(0);
        toolbar.setLayoutParams(loLayoutParam);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(headerText);
        toolbar.setTitle(headerText);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setSubtitle(subHeader);
    }

    /**
     * Wraps a fragment in a full HTML page with a fixed font and size for the WebView.
     */
    private String wrapHtml(String text) {
        return "<html><head></head><body style='font-family:calibre;font-size:16px;'>" + text + "</body></html>";
    }

    /**
     * Being static, the task holds no implicit reference to the activity; it reaches the activity
     * only through the callback it is given.
     */
    private static class ReportLoadTask extends AsyncTask<String, Void, QuestionList> {
        ReportCallback callback;

        public ReportLoadTask(ReportCallback callback) {
            this.callback = callback;
        }

        @Override
        protected QuestionList doInBackground(String... args) {
            ExamSelection examSelection;
            AppData loApp = new AppData(AppConfig.repPath, AppConfig.examName, true);
            ExamCatalog catalog = loApp.getFirstPackage().theoryModule;
            examSelection = catalog.getSection(args[0]);
            examSelection.chosen = true;
            examSelection.setSelected(args[1]);
            return new QuestionList(examSelection, false, false, false);
        }

        @Override
        protected void onPostExecute(QuestionList report) {
            callback.onResult(report);
        }
    }

    void onReportLoaded(QuestionList report) {
        this.report = report;
        List<String> list = new ArrayList();
        for (Question question : this.report.questions()) {
            // Splits the id on either a backslash or a forward slash. The first two segments are
            // dropped and the rest are joined with backslashes; for example "a/b/c/d" gives "c\d".
            // An id with exactly two segments gives an empty title.
            String[] parts = question.id.split("\\\\|/");
            List pathParts = Utils.toList(parts);
            String title = Utils.join(pathParts.subList(2, pathParts.size()), "\\");
            list.add(title);
        }

        // The spinner keeps the order of report.questions(), so showSelectedQuestion can index
        // that list by spinner position.
        questionSpinner.setAdapter(ArrayUtils.createListAdapter(this, list));
        // Loading is done, so the progress bar is hidden.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Renders the question at the spinner's selected position as HTML in the WebView.
     */
    void showSelectedQuestion() {
        String text;
        Question question = report.questions().get(questionSpinner.getSelectedItemPosition());

        // A question without an observation shows its text alone; one with an observation falls to
        // the activation check or to the question-plus-observation page.
        if(!question.hasExplanation()) {
            text = question.text;
        } else if (!AppConfig.isAppActivated()) {
            text = "<div style='background:#ff6600;padding:10px;margin:20px;color:white;font-size:18px;font-family:calibre;'>Please activate this app to view question</div>";
        } else {
            text = "Question".toUpperCase() + "<hr>" + question.text + "<br><br>" + "OBSERVATION" + "<hr>" + question.explanation;
        }
        String webText = wrapHtml(text);
        ArrayUtils.loadHtml(webView, webText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner_content);

        questionSpinner = (Spinner) findViewById(R.id.questions);
        webView = (WebView) findViewById(R.id.webview);

        // The listener is attached before any adapter exists, so setting the adapter in
        // onReportLoaded triggers the first question's display.
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showSelectedQuestion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        Intent i = getIntent();
        String subject = i.getStringExtra("subject");
        String year = i.getStringExtra("year");

        ReportCallback callback = new ReportCallback() {
            @Override
            public void onResult(QuestionList report) {
                onReportLoaded(report);
            }
        };

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // subject and year become args[0] and args[1] of doInBackground.
        new ReportLoadTask(callback).execute(subject, year);
        setupToolbar(subject + " " + "Examiner's Report", year);
    }

    /**
     * Carries the loaded list from the background task back to the activity.
     */
    private interface ReportCallback {
        void onResult(QuestionList report);
    }

}
