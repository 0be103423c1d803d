/*
 * Lets the user pick a subject and a year for an examiners' report, then opens
 * ExaminerContentActivity with them as the "subject" and "year" extras. Subjects come from the
 * theoryModule of the first package in an AppData built from AppConfig. Each subject selection
 * refills the year spinner from that subject's subsets and keeps the previously chosen year when
 * the new subject also has it.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quiz.model.AppData;
import quiz.model.ExamCatalog;
import quiz.model.ExamSelection;

import com.google.android.material.appbar.AppBarLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

public class ExaminerActivity extends AppCompatActivity {
    Button proceedButton;
    ExamCatalog catalog;
    Spinner subjectSpinner;
    Spinner yearSpinner;
    /**
     * Preference key whose stored count getExaminerSelectUsageMap reads.
     */
    static String examinerSelectUsageKey = "usage_examiner_report_select";

    /**
     * Returns a one-entry map from the usage key to its count in AppPreferences.
     */
    public  static Map<String, Integer> getExaminerSelectUsageMap(){
        AppPreferences loPref = AppPreferences.getInstance();

        Map<String, Integer> loUsageMap= new HashMap<String, Integer>();
        {
            Integer loValue = loPref.getIntValue(examinerSelectUsageKey);
            loUsageMap.put(examinerSelectUsageKey,loValue);
        }
        return  loUsageMap;
    }

    /**
     * Passes the spinners' current item texts through as the subject and year extras.
     */
    private void startContentActivity(){
        String subject = subjectSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();

        Intent i = new Intent(this, ExaminerContentActivity.class);
        i.putExtra("subject", subject);
        i.putExtra("year", year);
        startActivity(i);
    };

    /**
     * Scroll flags of 0 keep the toolbar fixed while the content scrolls, and the back arrow
     * finishes this screen.
     */
    private void setupToolbar(String headerText) {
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
    }

    /**
     * Saves the chosen year before setAdapter replaces the list and resets the selection. For
     * example, if the year is 2015 and the new subject's subsets include 2015, 2015 stays
     * selected; otherwise the first year is shown.
     */
    private void updateYears(String subject) {
        ExamSelection selection = catalog.getSection(subject);
        String selectedYear = "";

        // No item is selected before the first adapter is set, so the saved year stays empty.
        if (yearSpinner.getSelectedItem() != null) {
            selectedYear = yearSpinner.getSelectedItem().toString();
        }
        yearSpinner.setAdapter(ArrayUtils.createAdapter(this, selection.subsets));

        if (selectedYear.length() > 0 && ArrayUtils.contains(selection.subsets, selectedYear)) {
            yearSpinner.setSelection(ArrayUtils.indexOf(selection.subsets, selectedYear));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner);

        subjectSpinner = (Spinner) findViewById(R.id.subject);
        yearSpinner = (Spinner) findViewById(R.id.year);
        proceedButton = (Button) findViewById(R.id.proceed);

        AppData loApp = new AppData(AppConfig.repPath, AppConfig.examName, true);

        catalog = loApp.getFirstPackage().theoryModule;
        subjectSpinner.setAdapter(ArrayUtils.createAdapter(this, catalog.sectionNames));

        // A spinner reports its initial selection too, so the year list fills for the first
        // subject without any user action.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateYears(subjectSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startContentActivity();
            }
        });
        setupToolbar("Examiners' Report");

    }
}
