/*
 * Lists the saved test results that belong to the current user and lets them be reopened, removed
 * one at a time or cleared together. loadRows rebuilds two parallel lists: dates, which maps each
 * list position to a stored result, and rows, which holds the visible text shown through the
 * adapter. A tap stores the chosen result in UiState.currentResult and opens ExamResultActivity. A
 * long press or the clear button first asks for confirmation through confirm, and confirm reloads
 * the rows after the change. Each onCreate adds one to this screen's usage count.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.UiState;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;

import app.model.TestResult;

public class ResultHistoryActivity extends AppCompatActivity {
    /**
     * dates.get(i) is the "date" attribute of the result shown at rows.get(i), so both lists must
     * be cleared and filled together or a tap would open the wrong result.
     */
    private List<String> dates = new ArrayList<>();
    /**
     * rows is the adapter's own backing list, so loadRows changes it in place and then notifies
     * the adapter instead of replacing it.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private static String usageKey = "usage_result_history";

    /**
     * A one-entry map from usageKey to the stored count, which is 0 when usage was never recorded.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    /**
     * Called from each onCreate, so a re-creation of the activity counts again.
     */
    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * The back arrow closes this screen with finish; getSupportActionBar is not null here because
     * setSupportActionBar has just set it.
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
        setContentView(R.layout.activity_result_history);
        setupToolbar(getString(R.string.result_history_title));
        recordUsage();
        ListView list = findViewById(R.id.item_list);
        // When rows is empty the list shows the empty_text view instead.
        list.setEmptyView(findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // A tap shows the result again on the result screen; a long press offers to remove it.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is looked up again by its date key and put in the shared
                // UiState.currentResult before the intent is sent; the extra tells the result
                // screen it was opened from history.
                UiState.currentResult = new TestResult(AppConfig.getResultByDate(ResultHistoryActivity.this, dates.get(position)));
                startActivity(new Intent(ResultHistoryActivity.this, ExamResultActivity.class).putExtra(ExamResultActivity.sourceExtra, ExamResultActivity.historyExtra));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The date is read from dates only when the user confirms, which is before confirm
                // calls loadRows.
                confirm(R.string.remove_result_prompt, new Runnable() {
                    @Override
                    public void run() { AppConfig.removeResult(ResultHistoryActivity.this, dates.get(position)); }
                });
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(R.string.clear_results_prompt, new Runnable() {
                    @Override
                    public void run() { AppConfig.clearResults(ResultHistoryActivity.this); }
                });
            }
        });
        // This must run after the adapter is created, because loadRows calls
        // adapter.notifyDataSetChanged.
        loadRows();
    }

    /**
     * The saved results of this user (the name an exam is taken under), newest first as they are
     * stored.
     */
    private void loadRows() {
        AppPreferences prefs = AppPreferences.getInstance();
        // When both names are empty, user is "" and no result is filtered out; for example, other
        // name "Ada" and an empty surname give "Ada".
        String user = (prefs.getOtherName() + " " + prefs.getSurname()).trim();
        dates.clear();
        rows.clear();
        for (Element element : AppConfig.getResults(this)) {
            TestResult result = new TestResult(element);
            // Both sides are trimmed and compared without case, so a stored name of "ada " matches
            // "Ada".
            if (user.length() > 0 && !result.getUserName().trim().equalsIgnoreCase(user)) continue;
            dates.add(element.attr("date"));
            // A result with an objective part lists its objective subjects, otherwise its theory
            // subjects.
            String[] subjects = result.hasObjective() ? result.objectiveSubjects : result.theorySubjects;
            // The date attribute is parsed as epoch milliseconds; a date that is not a number
            // makes Long.valueOf throw.
            rows.add(getString(R.string.history_row, DateFormat.format("dd-MM-yyyy HH:mm", Long.valueOf(element.attr("date"))),
                    result.getScorePercentText(), Utils.joinStrings(subjects, ", ")));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The positive button runs the action and then reloads the rows so the list matches the store.
     * Cancel only closes the dialog. Both prompts use the remove_name label.
     */
    private void confirm(int message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.remove_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                        loadRows();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
