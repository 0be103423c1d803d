/*
 * Shows one challenge round's scoreboard from three intent string extras: the round number, the
 * caller's rank text and a JSON map of scoreboard data. onCreate parses the round first, because
 * setupToolbar reads it for the subtitle. It then decodes the JSON with the shared Gson instance,
 * turns it into ScoreboardRow items, lists them in a RecyclerView and shows the rank above the
 * list. Each opening increments a usage counter in AppPreferences.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenge.ScoreboardAdapter;
import app.challenge.ScoreboardRow;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeScoreboardActivity extends AppCompatActivity {
    private static String usageKey = "usage_challenge_scoreboard";

    /**
     * Parsed from the intent in onCreate before setupToolbar runs, so the subtitle never shows a
     * stale value.
     */
    int round;
    String rankData;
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
        // For round 2 the subtitle reads "Round 2".
        toolbar.setSubtitle("Round " + round);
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
     * A vertical LinearLayoutManager shows the rows as a single scrolling column.
     */
    private void setupList(final RecyclerView recyclerView, List<ScoreboardRow> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ScoreboardAdapter adapter = new ScoreboardAdapter(data, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_scoreboard);
        // The round arrives as a string and is parsed as a double, then truncated, so "3.0"
        // becomes 3.
        round = Double.valueOf(getIntent().getStringExtra("round")).intValue();
        rankData = getIntent().getStringExtra("rank_data");
        // The empty map only supplies its runtime class to Gson; the parsed map replaces it on the
        // next line.
        LinkedTreeMap<String, List<String>>  data = new LinkedTreeMap<String, List<String>>();
        data = AppConfig.gson.fromJson(getIntent().getStringExtra("data"), data.getClass());
        List<ScoreboardRow> rows = ScoreboardRow.buildRows(data);
        setupToolbar("Challenge Scoreboard");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView rankView = findViewById(R.id.rank_box);
        // rank_data is shown exactly as received after the "Your Rank: " prefix.
        rankView.setText("Your Rank: " + rankData);
        setupList(recyclerView, rows);
        recordUsage();
    }
}
