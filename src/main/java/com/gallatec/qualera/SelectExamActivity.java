/*
 * Lists the exams available from AppConfig.dataItems, turning each data file into one or two
 * ExamMode entries with a slot number, and shows them through an ExamAdapter. The list is rebuilt
 * on every resume, and each launch adds one to a usage counter that getUsage reads back.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ExamMode;
import app.core.ui.ExamAdapter;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectExamActivity extends AppCompatActivity {

    RecyclerView examList;
    private ExamAdapter examAdapter;
    private static String usageKey = "usage_selectexam";

    /**
     * Returns a one-entry map from this screen's usage key to its stored launch count.
     */
    public static Map<String, Integer> getUsage() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> data = new HashMap<String, Integer>();
        Integer val = prefs.getIntValue(SelectExamActivity.usageKey);
        data.put(SelectExamActivity.usageKey, val);
        return data;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public static void recordUsage() {
        AppPreferences store = AppPreferences.getInstance();
        store.addToInt(SelectExamActivity.usageKey, 1, true);
    }

    /**
     * Without configured data items there is nothing to list, so the activity closes.
     */
    private void loadExams() {
        examList = findViewById(R.id.recyclerView);
        examList.setLayoutManager(new LinearLayoutManager(this));
        if (AppConfig.dataItems == null) {
            finish();
            return;
        }
        List<ExamMode> exams = new ArrayList<ExamMode>();
        for (String dataFile : AppConfig.dataItems) {
            ExamMode mode = new ExamMode(this, dataFile);
            // A file with variants yields two entries, a fresh ExamMode in slot 2 after slot 1;
            // others get one entry, slot 1 if single-mode, otherwise slot 2. Two files, one with
            // variants, give three rows.
            if (mode.hasVariants()) {
                mode.slot = 1;
                exams.add(mode);
                mode = new ExamMode(this, dataFile);
                mode.slot = 2;
            } else {
                if (mode.isSingleMode()) {
                    mode.slot = 1;
                } else {
                    mode.slot = 2;
                }
            }
            exams.add(mode);
        }
        examAdapter = new ExamAdapter(exams, this);
        examList.setAdapter(examAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);
        loadExams();
        // Lower-casing the short name makes "PUTME" or "Putme" select the institution title too.
        setupToolbar(getString(AppConfig.productShortName.toLowerCase().equals("putme") ? R.string.select_institution : R.string.select_exam));
        SelectExamActivity.recordUsage();
    }

    /**
     * The list is rebuilt here as well as in onCreate, so on first launch loadExams runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadExams();
    }
}
