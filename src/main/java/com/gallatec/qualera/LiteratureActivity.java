/*
 * Lists the literature entries of a LiteratureIndex in a RecyclerView, under a toolbar title whose
 * [ExamName] token is replaced from AppConfig. Each creation adds one to a usage count in
 * preferences, which getLiteratureUsageMap reads back.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.literature.LiteratureAdapter;
import app.core.literature.LiteratureIndex;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.internal.LinkedHashTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiteratureActivity extends AppCompatActivity {

    /**
     * Preference key shared by recordLiteratureUsage and getLiteratureUsageMap.
     */
    private static String literatureUsageKey = "usage_literature";

    /**
     * Returns a one-entry map from the usage key to its stored count.
     */
    public  static Map<String, Integer> getLiteratureUsageMap(){
        AppPreferences loPref = AppPreferences.getInstance();

        Map<String, Integer> loUsageMap= new HashMap<String, Integer>();
        {

            Integer loValue = loPref.getIntValue(literatureUsageKey);
            loUsageMap.put(literatureUsageKey,loValue);
        }
        return  loUsageMap;
    }
    /**
     * Fixed toolbar with a back arrow that finishes this screen.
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

    public static void recordLiteratureUsage(){
        AppPreferences loPref = AppPreferences.getInstance();
        loPref.addToInt(literatureUsageKey,1,true);
    }

    /**
     * Copies the index's entries into a list in iteration order for the adapter. Each entry pairs
     * a key with a LinkedHashTreeMap of string fields.
     */
    private void showLiterature (RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        LiteratureIndex index = new LiteratureIndex();
        List<Map.Entry<String,LinkedHashTreeMap<String,String>>> entries = new ArrayList();
        for (Map.Entry<String, LinkedHashTreeMap<String,String>> entry : index.entries()) {
            entries.add(entry);
        }
        RecyclerView.Adapter adapter = new LiteratureAdapter(entries, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature);
        // replaceTokens fills the [ExamName] placeholder, so the title follows the configured
        // exam.
        String headerText = AppConfig.replaceTokens("[ExamName] Literatures");

        setupToolbar(headerText);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.showLiterature(recyclerView);
        // Counts each creation of this screen.
        recordLiteratureUsage();
    }
}
