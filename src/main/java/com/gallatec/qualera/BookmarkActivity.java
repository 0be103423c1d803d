/*
 * Lists the saved bookmarks and lets the user remove one with a long press or clear them all, each
 * only after confirmation. loadRows refills two parallel lists from AppConfig.getBookmarks: ids
 * holds each bookmark's bookmarkId, and rows holds the text shown at the same index. The adapter
 * wraps rows itself, so rows is refilled in place and the adapter is notified. confirm runs the
 * chosen change and then reloads, so the list always reflects what AppConfig holds.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;

import app.model.Bookmark;

public class BookmarkActivity extends AppCompatActivity {
    /**
     * Entry i is the bookmarkId behind row i, so list positions map straight to ids.
     */
    private List<String> ids = new ArrayList<>();
    /**
     * The adapter holds this exact list object; it must be cleared and refilled, never reassigned,
     * or the list view would stop updating.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_bookmark";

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
        setContentView(R.layout.activity_bookmark);
        setupToolbar(getString(R.string.bookmarks_title));
        recordUsage();
        ListView list = findViewById(R.id.item_list);
        // The empty-text view shows in place of the list whenever rows is empty.
        list.setEmptyView(findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row position indexes ids, and removal happens only if the user confirms.
                confirm(R.string.remove_bookmark_prompt, new Runnable() {
                    @Override
                    public void run() { AppConfig.removeBookmark(BookmarkActivity.this, ids.get(position)); }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(R.string.clear_bookmarks_prompt, new Runnable() {
                    @Override
                    public void run() { AppConfig.clearBookmarks(BookmarkActivity.this); }
                });
            }
        });
        loadRows();
    }

    private void loadRows() {
        // Both lists are cleared together so their indexes stay aligned.
        ids.clear();
        rows.clear();
        for (Element element : AppConfig.getBookmarks(this)) {
            Bookmark bookmark = new Bookmark(this, element);
            ids.add(bookmark.bookmarkId);
            // itemText is HTML; fromHtml drops the markup, and trim cuts the surrounding
            // whitespace and line breaks it can leave.
            rows.add(getString(R.string.bookmark_row, bookmark.path, bookmark.date, Html.fromHtml(bookmark.itemText).toString().trim()));
        }
        // The adapter sees the refilled rows only after this notification.
        adapter.notifyDataSetChanged();
    }

    private void confirm(int message, final Runnable action) {
        // message is a string resource id. The action runs only on the positive button, then the
        // rows are re-read; the negative button just dismisses.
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
