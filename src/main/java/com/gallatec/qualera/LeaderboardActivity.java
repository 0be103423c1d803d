/*
 * Fetches a leaderboard from the server and lists it in a RecyclerView. fetchLeaderboard posts the
 * app's usage parameters, as JSON, under a "leaderboard" request built by FeedbackHelper and sent
 * through HttpClient. A reply whose flag is "0" shows its message in a dialog. Otherwise the
 * reply's "data" field is decoded into maps that become UserRecord rows. Progress bar visibility
 * works as the in-flight guard, pendingRequest keeps the request handle for onDestroy to cancel,
 * and the refresh menu item fetches again.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserRecord;
import app.results.ui.EntryAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.HttpClient.ActivationCallback;
import com.qualera.gen.LicenseConstants;
import com.qualera.gen.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardActivity extends AppCompatActivity {
    RecyclerView entryList;
    ProgressBar progressBar;
    /**
     * An empty string means no request is tracked; it otherwise holds the value HttpClient.request
     * returned.
     */
    String pendingRequest = "";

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
     * Preference key counting how often this screen was created.
     */
    private static String leaderboardUsageKey = "usage_leaderboard";

    public static void recordLeaderboardUsage(){
        AppPreferences loPref = AppPreferences.getInstance();
        loPref.addToInt(leaderboardUsageKey,1,true);
    }

    /**
     * Turns each decoded entry map into a UserRecord, in list order, and installs a fresh adapter,
     * which replaces any earlier list.
     */
    private void showEntries (List<LinkedTreeMap<String,String>> entryMaps) {
        RecyclerView recyclerView = this.entryList;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<UserRecord> entries = new ArrayList();
        for (LinkedTreeMap<String, String> entry : entryMaps) {
            UserRecord userRecord = new UserRecord(entry);
            entries.add(userRecord);
        }
        RecyclerView.Adapter adapter = new EntryAdapter(entries, this);
        recyclerView.setAdapter(adapter);
    }

    private void fetchLeaderboard() {
        // A visible progress bar means a request is already in flight, so a repeat tap or refresh
        // does nothing.
        if (this.progressBar.getVisibility() == View.VISIBLE)
            return;
        this.progressBar.setVisibility(View.VISIBLE);
        Activity cur_act = this;
        ActivationCallback callback = new ActivationCallback(){
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                HashMap<String,String> result = gson.fromJson(response, new HashMap<String,String>().getClass());
                String flag = result.get("flag");
                String msg = result.get("message");
                // A "pif" value of "1" clears activation, stores a fresh random 8-character "pif"
                // preference and regenerates AppConfig.productKey, before the flag is checked.
                if (result.containsKey("pif") && result.get("pif").equals("1")) {
                    AppConfig.activated = false;
                    AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
                    AppConfig.productKey = LicenseConstants.generateKey();
                }
                // Flag "0" means the server refused; its message is shown in a dialog and no
                // entries are drawn.
                if (flag.equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder dBuilder = new androidx.appcompat.app.AlertDialog.Builder(cur_act);
                    dBuilder.setTitle(R.string.leaderboard_name);
                    dBuilder.setMessage(msg);
                    dBuilder.setCancelable(false);
                    dBuilder.setNegativeButton(R.string.close, null);
                    dBuilder.show();
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String data = result.get("data");
                // "data" is itself a JSON string holding an array, so it is decoded a second time;
                // Gson turns each untyped object into a LinkedTreeMap.
                List<LinkedTreeMap<String, String>> list = gson.fromJson(data, new ArrayList().getClass());

                showEntries(list);
                progressBar.setVisibility(View.GONE);
                pendingRequest = "";
            }
            @Override
            public void onError(String ex) {
                androidx.appcompat.app.AlertDialog.Builder dBuilder = new androidx.appcompat.app.AlertDialog.Builder(cur_act);
                dBuilder.setTitle(R.string.leaderboard_name);
                dBuilder.setMessage(R.string.error_fetching_leaderboard);
                dBuilder.setCancelable(false);
                dBuilder.setNegativeButton(R.string.close, null);
                // Retry calls fetchLeaderboard again; by then the progress bar is hidden, so the
                // guard lets it through.
                dBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       fetchLeaderboard();
                    };
                });
                dBuilder.show();
                progressBar.setVisibility(View.GONE);
                pendingRequest = "";
            }
        };
        String queryUrl = this.getString(R.string.mobile_query_url);
        Map<String, String> params = AppConfig.buildUsageParams();
        Gson gson = new Gson();
        String dataValue = gson.toJson(params);
        // The usage parameters travel as one JSON string under the "data" key.
        Map<String,String> content = FeedbackHelper.buildParams("leaderboard", "data", dataValue);
        pendingRequest = HttpClient.request(this, 1, queryUrl, content, callback);
    }


    /**
     * Back simply finishes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        setupToolbar(this.getString(R.string.leaderboard_name));
        entryList = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.fetchLeaderboard();
        recordLeaderboardUsage();
    }

    /**
     * Inflate the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.leaderboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        //Cancel any pending request
        if( pendingRequest.length() >  0 )
            AppController.getInstance().cancelRequest( pendingRequest );

        super.onDestroy();
    }

    /**
     * Handle menu item click event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The update item fetches again, and the item still passes on to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.updateMenu:
                this.fetchLeaderboard();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
