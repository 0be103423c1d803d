/*
 * Maps a drawer item id to an action: five ids open an activity, two hand off to FeedbackHelper,
 * and any other id does nothing. The context comes from the navigation view, and each activity is
 * started with a plain Intent carrying no extras.
 */
package app.results.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.LeaderboardActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.WebsiteActivity;
import com.google.android.material.navigation.NavigationView;
import com.qualera.gen.FeedbackHelper;

/**
 * Dispatches the home screen's drawer items.
 */
public class MenuNavigator {

    public static void handleNavigation(NavigationView navView, MenuItem item) {
        Context context = navView.getContext();
        int id = item.getItemId();
        // Stays null for the two helper actions and for unknown ids, so only activity items reach
        // startActivity.
        Class<?> target = null;
        if (id == R.id.aboutQualeraMenu) {
            target = AboutActivity.class;
        } else if (id == R.id.websitesMenu) {
            target = WebsiteActivity.class;
        } else if (id == R.id.leaderboardMenu) {
            target = LeaderboardActivity.class;
        } else if (id == R.id.resultsMenu) {
            target = ResultHistoryActivity.class;
        } else if (id == R.id.bookmarksMenu) {
            target = BookmarkActivity.class;
        } else if (id == R.id.likeusMenu) {
            // These two branches act at once and leave target null.
            FeedbackHelper.openFacebookPage(context);
        } else if (id == R.id.feedbackMenu) {
            FeedbackHelper.showFeedbackDialog(context);
        }
        if (target != null) {
            context.startActivity(new Intent(context, target));
        }
    }
}
