/*
 * Shows the text of one literature entry. Its title arrives as an Intent extra under
 * LiteratureAdapter.titleExtra and serves both as the toolbar title and as the lookup key.
 * onCreate scans a fresh LiteratureIndex for books whose key equals the title and writes each
 * inner entry as a heading line followed by its text.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.qualera.gen.AppPreferences;

import app.core.literature.LiteratureAdapter;
import app.core.literature.LiteratureIndex;

import java.util.HashMap;
import java.util.Map;

public class LiteratureContentActivity extends AppCompatActivity {
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_literature_content";

    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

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
        setContentView(R.layout.activity_literature_content);
        // Without the extra the title is null; no key equals null, so the page shows no text.
        String title = getIntent().getStringExtra(LiteratureAdapter.titleExtra);
        setupToolbar(title);
        // Each entry of the chosen book (e.g. Author, Summary) as a heading with its text under it.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, LinkedHashTreeMap<String, String>> book : new LiteratureIndex().entries()) {
            // Every book whose key equals the title adds its entries, and any other book is
            // skipped.
            if (!book.getKey().equals(title)) continue;
            for (Map.Entry<String, String> entry : book.getValue().entrySet()) {
                // Entries follow the inner map's iteration order. Each value is followed by a
                // blank line, and the one after the last value is removed by the trim that
                // follows.
                text.append(entry.getKey()).append("\n").append(entry.getValue()).append("\n\n");
            }
        }
        ((TextView) findViewById(R.id.content)).setText(text.toString().trim());
        recordUsage();
    }
}
