/*
 * Shows the configured about text under a toolbar with a back arrow. Each creation of the screen
 * adds one to a counter in AppPreferences under a single key, and getUsageCounts reads it back as
 * a one-entry map.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the product's about text from the config (AppConfig.about).
 */
public class AboutActivity extends AppCompatActivity {
    /**
     * The only preference key this screen's counter uses.
     */
    private static String usageKey = "usage_about";

    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    public static void recordUsage() {
        // Adds 1 to the stored counter.
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow closes this screen with finish.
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
        setContentView(R.layout.activity_about);
        setupToolbar(getString(R.string.about_title));
        ((TextView) findViewById(R.id.about_text)).setText(AppConfig.about);
        // Counted in onCreate, so any re-creation of the activity counts again.
        recordUsage();
    }
}
