/*
 * Hosts a DictionaryView inside this activity's layout under a fixed toolbar that carries the
 * dictionary title. The view's own title bar is hidden so that only one title shows. The
 * controller lives from onCreate until onDestroy, where it is released. The static usage helpers
 * read and increment a counter in AppPreferences under usageKey.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.DictionaryView;
import com.qualera.gen.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class DictionaryActivity extends AppCompatActivity {
    private static String usageKey = "usage_dictionary";

    public static Map<String, Integer> usageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        // Set toolbar navigation icon and back button functionality
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public static void recordUsage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }

    /**
     * Non-null only between onCreate and onDestroy.
     */
    DictionaryView dictionaryController = null;
    @Override
    public void onBackPressed() {
      finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(getString(R.string.subject_dictionary_name));
        View parent = findViewById(R.id.dictionary_parent_container);
        dictionaryController =  new DictionaryView(this, parent);
        // The toolbar already carries the title, so the view's own title bar is hidden.
        dictionaryController.hideTitleBar();
    }

    @Override
    protected void onDestroy() {
        // The null check and reset make release run at most once for each controller.
        if(dictionaryController != null) {
            dictionaryController.release();
            dictionaryController = null;
        }
        super.onDestroy();
    }
}
