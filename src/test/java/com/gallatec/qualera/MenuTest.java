/*
 * Tests of the home screen's drawer menu: which screens the items open, and how the About and
 * Website screens look when built from those intents. When AppConfig has no Facebook page and no
 * website pages, the matching items and the More card are hidden. Feedback is refused when empty,
 * sent to TestSupport's server, and offered by SMS when the server is down. The HomeTest helpers
 * supply the launch, the clicks and the intent reads. AppConfig's static fields are changed in one
 * test and put back in a finally block.
 */
package com.gallatec.qualera;

import static com.gallatec.qualera.HomeTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void drawerItemsOpenAboutWebsitesAndTheOtherScreens() {
        Menu menu = home(passSplash()).get().navView.getMenu();
        assertEquals("About SSCE Practice", menu.findItem(R.id.aboutQualeraMenu).getTitle().toString());
        // The items and their expected screens are listed in the same order, matched by index.
        int[] items = {R.id.aboutQualeraMenu, R.id.websitesMenu, R.id.leaderboardMenu, R.id.resultsMenu, R.id.bookmarksMenu};
        Class<?>[] screens = {AboutActivity.class, WebsiteActivity.class, LeaderboardActivity.class,
                ResultHistoryActivity.class, BookmarkActivity.class};
        Intent[] opened = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            menu.performIdentifierAction(items[i], 0);
            // The started intents are kept, so the About and Website screens can be built from
            // exactly what the menu sent.
            opened[i] = next();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertTrue(menu.findItem(R.id.likeusMenu).isVisible());
        menu.performIdentifierAction(R.id.likeusMenu, 0);
        // Like us starts an activity whose data string is the configured Facebook page.
        assertEquals(AppConfig.facebookPage, next().getDataString());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened[0]).setup().get();
        assertTrue(AppConfig.about.startsWith("SSCE Practice 1.0"));
        // The About screen shows AppConfig.about word for word.
        assertEquals(AppConfig.about, ((TextView) about.findViewById(R.id.about_text)).getText().toString());

        // The sample config has two website pages, and the one at index 1 is "Syllabus".
        ListView pages = Robolectric.buildActivity(WebsiteActivity.class, opened[1]).setup().get().findViewById(R.id.page_list);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Syllabus", pages.getAdapter().getItem(1));
        // Clicking position 1 starts an activity whose data is the URL that websitePageMap holds
        // for "Syllabus".
        pages.performItemClick(null, 1, 1);
        assertEquals(AppConfig.websitePageMap.get("Syllabus"), next().getDataString());
    }

    @Test
    public void likeUsAndWebsitesHiddenWithoutPages() {
        // The splash is passed before the config is changed, so only the home launch sees the
        // empty values.
        Intent fromSplash = passSplash();
        String facebookPage = AppConfig.facebookPage;
        // The map is copied before clear() empties the shared instance. LinkedHashMap keeps its
        // order for the putAll that restores it.
        Map<String, String> pages = new LinkedHashMap<>(AppConfig.websitePageMap);
        AppConfig.facebookPage = "";
        AppConfig.websitePageMap.clear();
        // AppConfig's fields are static and outlive this test, so finally puts them back even when
        // an assertion fails.
        try {
            StartActivity start = home(fromSplash).get();
            assertFalse(start.navView.getMenu().findItem(R.id.likeusMenu).isVisible());
            assertFalse(start.navView.getMenu().findItem(R.id.websitesMenu).isVisible());
            // The More card opens WebsiteActivity, so it is hidden along with the websites item.
            assertEquals(View.GONE, start.moreCard.getVisibility());
        } finally {
            AppConfig.facebookPage = facebookPage;
            AppConfig.websitePageMap.putAll(pages);
        }
    }

    /**
     * Opens the feedback dialog from the drawer and types the message, without sending it.
     */
    static Dialog feedbackDialog(StartActivity start, String message) {
        start.navView.getMenu().performIdentifierAction(R.id.feedbackMenu, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_box)).setText(message);
        return dialog;
    }

    @Test
    public void feedbackRefusesAnEmptyMessageThenPostsAndShowsTheReply() {
        StartActivity start = home(passSplash()).get();
        // A message of a single space is refused as empty.
        click(feedbackDialog(start, " "), YES);
        assertEquals(start.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the same dialog can be given a real message
        // and sent.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        ((EditText) again.findViewById(R.id.message_box)).setText("Great app");

        int before = TestSupport.server().stored("feedback").size();
        click(again, YES);
        Map<String, String> sent = posted("feedback", before);
        assertEquals("Great app", sent.get("msg"));
        // The test picks no type, and the record is sent as a Commendation.
        assertEquals("Commendation", sent.get("type"));
        String reply = "Thank you. Your Commendation feedback has been received.";
        // The thank-you toast depends on the server's reply, so the test waits for it instead of
        // checking at once.
        TestSupport.waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackWithTheServerDownOffersSms() {
        StartActivity start = home(passSplash()).get();
        // Sending while the server is down leads to a new dialog, and the test waits for it before
        // the block ends.
        TestSupport.withServerDown(() -> {
            Dialog dialog = feedbackDialog(start, "Great app");
            click(dialog, YES);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        });
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.report_error_internet_failed),
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Accepting the retry prompt starts an SMS intent to the configured number.
        click(retry, YES);
        Intent sms = next();
        assertEquals("smsto:" + AppConfig.getSmsNumber(), sms.getDataString());
        // The SMS body is the message prefixed with "FEEDBACK*".
        assertEquals("FEEDBACK*Great app", sms.getStringExtra("sms_body"));
    }
}
