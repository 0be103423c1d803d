/*
 * Shows the names of the config's web pages as a list and opens the page for the tapped name
 * through HttpClient.openUrl. The names are copied once from the map's keys; that copy sets the
 * list order and maps a tapped position back to its key. Each onCreate adds one to this screen's
 * usage count.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the config's web pages (AppConfig.websitePageMap) and opens the chosen one in the browser.
 */
public class WebsiteActivity extends AppCompatActivity {
    private static String usageKey = "usage_website";

    /**
     * A one-entry map from usageKey to the stored count, which is 0 when usage was never recorded.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * The back arrow closes this screen with finish.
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
        setContentView(R.layout.activity_website);
        setupToolbar(getString(R.string.websites_title));
        // The keys are copied once, so positions in the list stay aligned with names even if the
        // map's iteration order differs later.
        List<String> names = new ArrayList<>(AppConfig.websitePageMap.keySet());
        ListView pageList = findViewById(R.id.page_list);
        pageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL is looked up by name when the tap happens, not when the list is built.
                HttpClient.openUrl(WebsiteActivity.this, AppConfig.websitePageMap.get(names.get(position)));
            }
        });
        recordUsage();
    }
}
