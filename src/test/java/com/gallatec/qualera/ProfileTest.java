/*
 * Drives the profile flow end to end under Robolectric, starting from the home screen's prompt.
 * The prompt is first declined and then accepted, and both header views are checked to open the
 * profile screen. A profile is then filled in with a picked photo and saved. After saving, the
 * test checks the photo file, the header's name and picture after a pause and resume, that a new
 * home screen raises no dialog, and the fields sent in the usage report on back. A second test
 * checks that a profile is complete only when surname, other name and country are all filled.
 */
package com.gallatec.qualera;

import static com.gallatec.qualera.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.*;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void promptAndHeaderOpenProfileWhoseEditsShowInHeaderUsageAndPrompt() throws Exception {
        // The first home screen is kept as start, and its header takes the clicks and the later
        // checks; the home built again to show the prompt a second time is not kept.
        Intent fromSplash = passSplash();
        ActivityController<StartActivity> home = home(fromSplash);
        StartActivity start = home.get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Declining closes the prompt and starts no other screen, so next() has nothing to return.
        click(prompt, NO);
        assertFalse(prompt.isShowing());
        assertNull(next());
        home(fromSplash);
        click(ShadowDialog.getLatestDialog(), YES);
        assertEquals(ProfileActivity.class.getName(), next().getComponent().getClassName());
        Intent open = null;
        // Both header views must open the profile screen; open keeps the intent from the last
        // click, and the profile screen is built with it.
        for (int id : new int[]{R.id.profile_picture, R.id.edit_profile}) {
            start.headerView.findViewById(id).performClick();
            assertEquals(ProfileActivity.class.getName(), (open = next()).getComponent().getClassName());
        }

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        ((EditText) profile.findViewById(R.id.surname)).setText("Okafor");
        ((EditText) profile.findViewById(R.id.other_name)).setText("Ada");
        ((EditText) profile.findViewById(R.id.state)).setText("Lagos");
        ((EditText) profile.findViewById(R.id.mobile_number)).setText("08012345678");
        ((Spinner) profile.findViewById(R.id.country)).setSelection(AppConfig.countries.indexOf("Ghana"));
        profile.findViewById(R.id.change_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/cup.png"));
        Uri picked = Uri.parse("content://media/photo/1");
        // The content URI is registered to yield the PNG's bytes, so the screen can read the photo
        // when the result below delivers that URI.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        profile.findViewById(R.id.save).performClick();
        assertTrue(profile.isFinishing());
        // Saving must finish the screen and write the picked bytes unchanged to the photo file in
        // the app's files directory, under a name taken from a string resource.
        assertArrayEquals(png, Files.readAllBytes(new File(start.getFilesDir(), start.getString(R.string.photo_file_name)).toPath()));

        ImageView picture = start.headerView.findViewById(R.id.profile_picture);
        Drawable before = picture.getDrawable();
        // Pausing and resuming the first home refreshes its header: the name reads surname first,
        // and the picture is a different drawable object.
        home.pause().resume();
        assertEquals("Okafor Ada", ((TextView) start.headerView.findViewById(R.id.user_name)).getText().toString());
        assertNotSame(before, picture.getDrawable());
        // With the profile complete, a fresh home screen must raise no new dialog, so the latest
        // dialog stays the same object.
        Dialog last = ShadowDialog.getLatestDialog();
        home(fromSplash);
        assertSame(last, ShadowDialog.getLatestDialog());

        // The number of usage records already stored is read before the back press and handed to
        // posted with the record kind.
        int count = TestSupport.server().stored("usage").size();
        start.onBackPressed();
        Map<String, String> usage = posted("usage", count);
        // The usage report puts the other name first, the reverse of the header's order.
        assertEquals("Ada Okafor", usage.get("un"));
        assertEquals("Lagos", usage.get("us"));
        assertEquals("08012345678", usage.get("up"));
        assertEquals("Ghana", AppPreferences.getInstance().getCountry());
    }

    @Test
    public void profileIsCompleteWithSurnameOtherNameAndCountry() {
        passSplash();
        AppPreferences prefs = AppPreferences.getInstance();
        String[][] cases = {{"Okafor", "Ada", ""}, {"Okafor", "", "Ghana"}, {"", "Ada", "Ghana"}, {"Okafor", "Ada", "Ghana"}};
        for (String[] c : cases) {
            prefs.setSurname(c[0]);
            prefs.setOtherName(c[1]);
            prefs.setCountry(c[2]);
            // c == cases[3] compares array references, so only the last row, with all three fields
            // filled, expects true; each earlier row leaves one field empty.
            assertEquals(c == cases[3], AppConfig.isProfileComplete());
        }
    }
}
