/*
 * Searches questions by keyword within a chosen subject. onCreate makes one QuestionSearcher,
 * whose results list also backs the RecyclerView adapter, so a search fills that list and the
 * callback only has to notify the adapter and update the status text. search rejects an empty
 * keyword. Otherwise it records the keyword in AppConfig's history, refreshes the suggestions, and
 * runs a SearchTask with the subject, the first scope option and the keyword.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

import app.search.QuestionSearcher;
import app.search.SearchResultAdapter;

public class QuestionSearchActivity extends AppCompatActivity {
    /**
     * One searcher serves the subject list, the results list and every SearchTask.
     */
    private QuestionSearcher searcher;
    private SearchResultAdapter adapter;
    /**
     * Suggests earlier keywords from AppConfig.searchHistory as the user types.
     */
    private AutoCompleteTextView keywordBox;
    private TextView statusView;
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_question_search";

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
        setContentView(R.layout.activity_question_search);
        setupToolbar(getString(R.string.search_title));
        recordUsage();
        searcher = new QuestionSearcher();
        Spinner subjects = findViewById(R.id.subject_spinner);
        subjects.setAdapter(ArrayUtils.createAdapter(this, searcher.getSubjectNames()));
        keywordBox = findViewById(R.id.keyword_box);
        statusView = findViewById(R.id.status_text);
        offerRecentSearches();
        RecyclerView list = findViewById(R.id.results_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares searcher.results, so the searcher must change that list in place for
        // the view to see new results.
        adapter = new SearchResultAdapter(searcher.results);
        list.setAdapter(adapter);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is read when the button is tapped, not when onCreate ran.
                search(subjects.getSelectedItem().toString());
            }
        });
    }

    private void offerRecentSearches() {
        // A new adapter is set each time, so the suggestions include keywords added since the last
        // search.
        keywordBox.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, AppConfig.searchHistory));
    }

    private void search(String subject) {
        String keyword = keywordBox.getText().toString().trim();
        // A keyword of only spaces trims to empty, so the box shows an error and no search starts.
        if (keyword.length() == 0) {
            keywordBox.setError(getString(R.string.search_keyword_required));
            return;
        }
        // The keyword enters the history before the search runs, whether or not anything is found.
        AppConfig.addRecentSearch(this, keyword);
        offerRecentSearches();
        new QuestionSearcher.SearchTask(searcher, new QuestionSearcher.SearchCallback() {
            @Override
            public void onResult(boolean found) {
                // Reports the number of results held in searcher.results when something is found,
                // and the no-results message otherwise.
                statusView.setText(found ? getString(R.string.search_found, searcher.results.size()) : getString(R.string.search_none));
                // The shared list has already changed by now; this notification makes the list
                // view redraw it.
                adapter.notifyDataSetChanged();
            }
        }).execute(subject, searcher.getScopeOptions().get(0), keyword);
    }
}
