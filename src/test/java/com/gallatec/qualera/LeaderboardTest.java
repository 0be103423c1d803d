/*
 * Leaderboard tests that use the HomeTest helpers and TestSupport's HTTP server. Entries for other
 * installations are posted directly to the server's leaderboard endpoint. The screen is opened
 * from the drawer menu, and its rows are read by binding each adapter position by hand. The
 * caller's own row is recognized by its highlight colour, and a failed load must show an error
 * dialog with retry.
 */
package com.gallatec.qualera;

import static com.gallatec.qualera.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.google.gson.Gson;
import com.qualera.gen.AppPreferences;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /** Another installation's leaderboard post, sent straight to the stand-in. */
    static void otherUser(StartActivity start, String name, String bestScore, String bestTime) throws Exception {
        // The product key is built from the name, so each user in the test is a separate
        // installation. Score and time are sent as strings.
        String data = new Gson().toJson(Map.of("pk", "PK-" + name, "un", name, "bs", bestScore, "bt", bestTime, "dv", "ANDROID"));
        HttpURLConnection c = (HttpURLConnection) new URL(start.getString(R.string.mobile_query_url)).openConnection();
        c.setDoOutput(true);
        // The body is form-encoded. "location" picks the store the record goes to, and "data" is
        // the JSON, URL-encoded as UTF-8 because it contains quotes, braces and spaces.
        c.getOutputStream().write(("location=leaderboard&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8)).getBytes());
        // Reading the response code sends the request and waits for the reply. A 200 means the
        // record is stored before the screen loads.
        assertEquals(200, c.getResponseCode());
    }

    static LeaderboardActivity open(StartActivity start) {
        // Running the drawer item's handler starts LeaderboardActivity, and next() supplies the
        // intent that screen is built from.
        start.navView.getMenu().performIdentifierAction(R.id.leaderboardMenu, 0);
        return Robolectric.buildActivity(LeaderboardActivity.class, next()).setup().get();
    }

    /** The shown rows whose name ends in "Lb" or is the caller's, in order, "(me)" on the highlighted one. */
    static List<String> rows(LeaderboardActivity board) {
        RecyclerView list = board.findViewById(R.id.recyclerView);
        // Loading is finished once the progress bar is no longer visible and an adapter has been
        // set on the list.
        TestSupport.waitFor(() -> board.progressBar.getVisibility() != View.VISIBLE && list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new view holder is created and bound for each position, so rows can be read
            // without being laid out on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            // The rank shown in each row must be its position plus one.
            assertEquals(String.valueOf(i + 1), ((TextView) row.itemView.findViewById(R.id.rank_box)).getText().toString());
            String name = ((TextView) row.itemView.findViewById(R.id.name_box)).getText().toString();
            // The caller's row has a ColorDrawable background with the own_entry_background
            // colour. Other rows are compared by the same cast.
            boolean me = ((ColorDrawable) row.itemView.getBackground()).getColor() == board.getColor(R.color.own_entry_background);
            // Rows of users whose names do not end in "Lb" are skipped unless they are the
            // caller's.
            if (name.endsWith("Lb") || me) rows.add(name + (me ? " (me)" : ""));
        }
        return rows;
    }

    /** Ranked by best score, then by the shorter best time; the caller's row is marked. */
    @Test
    public void leaderboardRanksUsersMarksTheCallerAndUpdates() throws Exception {
        StartActivity start = home(passSplash()).get();
        AppPreferences prefs = AppPreferences.getInstance();
        // The caller is shown as the other name followed by the surname, "Ada Okafor", with a best
        // score of 60 and a best time of 300.
        prefs.setSurname("Okafor");
        prefs.setOtherName("Ada");
        prefs.updateBestScore(60, 300);
        prefs.setBestTime(300);
        otherUser(start, "Bola Lb", "80", "500");
        otherUser(start, "Chidi Lb", "80", "400");
        otherUser(start, "Dayo Lb", "20", "100");
        LeaderboardActivity board = open(start);
        // Chidi and Bola both have 80, so the shorter time of 400 puts Chidi first. Ada's 60
        // follows, and Dayo comes last: Dayo's time of 100 cannot make up for a score of 20.
        assertEquals(List.of("Chidi Lb", "Bola Lb", "Ada Okafor (me)", "Dayo Lb"), rows(board));

        // This entry is posted after the screen has loaded. It only appears after the update menu
        // item is used, and it goes to the top with 95.
        otherUser(start, "Emeka Lb", "95", "900");
        shadowOf(board).clickMenuItem(R.id.updateMenu);
        assertEquals(List.of("Emeka Lb", "Chidi Lb", "Bola Lb", "Ada Okafor (me)", "Dayo Lb"), rows(board));
    }

    @Test
    public void leaderboardWithTheServerDownOffersCloseAndTryAgain() {
        StartActivity start = home(passSplash()).get();
        // The dialog already on screen after launch is remembered, so the wait can tell when a new
        // dialog appears.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A one-element array lets the lambda hand the activity back to the test.
        LeaderboardActivity[] board = new LeaderboardActivity[1];
        // The screen is opened, and its error awaited, while the server is unreachable. The checks
        // after the block run with the server back up.
        TestSupport.withServerDown(() -> {
            board[0] = open(start);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        });
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, board[0].progressBar.getVisibility());
        // On the error dialog, the negative button reads Close and the positive button reads Try
        // again.
        assertEquals(start.getString(R.string.close), ((TextView) error.findViewById(NO)).getText().toString());
        assertEquals(start.getString(R.string.try_again), ((TextView) error.findViewById(YES)).getText().toString());
        // Try again, now that the server is reachable, reloads the list, and the caller's own row
        // appears.
        click(error, YES);
        assertTrue(rows(board[0]).stream().anyMatch(r -> r.endsWith("(me)")));
    }
}
