/*
 * Drives the activation screen in Robolectric, mostly reached from the home screen's activate
 * card, with TestSupport.server answering the app's requests on a local port. Helpers select a tab
 * by its title, expand a payment option to get its form, search a view tree for text, wait for an
 * alert dialog with a given title and press its positive button. Each test fills a form, clicks
 * Proceed and reads the toast, dialog or started intent that follows. Replies arrive
 * asynchronously, so the tests wait with TestSupport.waitFor and drain the main looper before
 * reading the screen.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.license.CardPayment;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the activation screen does, each from the app's start against the refusing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * Kept so pollingStopsOnExit can press back on the home screen that opened the activation
     * screen.
     */
    StartActivity start;

    /** Builds the home screen, checks it is locked, and opens the activation screen from its card. */
    ProActActivity openFromHome() {
        TestSupport.server();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The card is expected to be visible because the app is not yet activated.
        assertFalse(AppConfig.activated);
        assertEquals(View.VISIBLE, start.activateCard.getVisibility());
        start.activateCard.performClick();
        // Robolectric records the started intent instead of opening the screen, so the screen is
        // built here from that same intent.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ProActActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProActActivity.class, intent).setup().get();
    }

    /** Selects the tab of that title and returns its page. */
    static View page(ProActActivity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageTitle(i).equals(title)) {
                // Switching without animation and draining the looper lets the page's fragment
                // create its view before getView is called.
                pager.setCurrentItem(i, false);
                ShadowLooper.idleMainLooper();
                return adapter.getItem(i).getView();
            }
        }
        // An unknown title fails the test instead of returning null.
        throw new AssertionError("no page " + title);
    }

    /** Expands a payment option and returns its form. */
    static View payForm(ProActActivity activity, int group) {
        ExpandableListView list = page(activity, "Buy").findViewById(R.id.expandableListView);
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        // The form is built from the adapter's child view for row 0 of the group, not looked up
        // among the list's on-screen children.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    /**
     * Depth-first search of the tree; buttons and edit fields are TextViews too, so their text
     * counts, and a substring is enough.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static AlertDialog dialogTitled(String title) {
        // Waits until the latest alert dialog carries this title, so an older dialog with another
        // title does not end the wait.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the dialog's positive button (its listener runs from the main looper). */
    static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void reloadConfig() {
        // Resetting loaded and emptying bankNames makes loadConfig run again from what is stored,
        // as at app start, so later checks see only persisted state.
        AppConfig.loaded = false;
        AppConfig.bankNames.clear();
        AppConfig.loadConfig(AppController.getInstance());
    }

    @Test
    public void homeCardOpensTabsWithProductKeyAndTerms() {
        ProActActivity activity = openFromHome();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // With allowPin and allowBuy both on there are four tabs: Terms, PIN, Activation Key and
        // Buy.
        assertEquals(4, adapter.getCount());
        String terms = ((TextView) page(activity, "Terms").findViewById(R.id.terms)).getText().toString();
        assertTrue(terms.contains(AppConfig.productName));
        // Placeholders in the terms text are replaced, not shown as written.
        assertFalse(terms.contains("[ProductName]") || terms.contains("[SupportEmailAddress]"));
        assertEquals(AppConfig.productKey, ((TextView) page(activity, "PIN").findViewById(R.id.product_key)).getText().toString());
        assertEquals(AppConfig.productKey,
                ((TextView) page(activity, "Activation Key").findViewById(R.id.product_key)).getText().toString());
    }

    @Test
    public void examFreeLimitDialogOpensTheActivationScreen() {
        ExamActivity exam = PracticeExamTest.openExam(1);
        // Pressing Next up to five times until a dialog appears reaches the free-use limit; that
        // dialog's positive button starts the activation screen.
        for (int i = 0; i < 5 && ShadowDialog.getLatestDialog() == null; i++) exam.findViewById(R.id.next_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ProActActivity activity = Robolectric.buildActivity(ProActActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        assertEquals(AppConfig.productKey,
                ((TextView) page(activity, "Activation Key").findViewById(R.id.product_key)).getText().toString());
    }

    @Test
    public void allowPinAndAllowBuyDecideTheirPages() {
        TestSupport.server();
        AppConfig.loadConfig(AppController.getInstance());
        // Both flags are static; they are set after loadConfig and restored in finally so later
        // tests see them on.
        AppConfig.allowPin = false;
        AppConfig.allowBuy = false;
        try {
            ProActActivity activity = Robolectric.buildActivity(ProActActivity.class).setup().get();
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
            // With both off, only the Terms and Activation Key pages remain, in that order.
            assertEquals(2, adapter.getCount());
            assertEquals("Terms", adapter.getPageTitle(0));
            assertEquals("Activation Key", adapter.getPageTitle(1));
        } finally {
            AppConfig.allowPin = true;
            AppConfig.allowBuy = true;
        }
    }

    @Test
    public void malformedAndWrongKeysAreRefusedAndTheAppStaysLocked() {
        View keyPage = page(openFromHome(), "Activation Key");
        // The first key fails the format check; the second has a valid format but is still
        // refused; both end in the same dialog.
        for (String key : new String[]{"abc-1", "AAAAAAAAAAAA"}) {
            ((TextView) keyPage.findViewById(R.id.activation_key)).setText(key);
            keyPage.findViewById(R.id.proceed).performClick();
            AlertDialog dialog = dialogTitled("Oops...");
            assertEquals("You provided an invalid activation key.", message(dialog));
            dialog.dismiss();
        }
        // Neither attempt stores a key.
        assertEquals("", AppPreferences.getInstance().getActKey());
        // Reloading confirms that nothing persisted unlocks the app.
        reloadConfig();
        assertTrue(AppConfig.loaded);
        assertFalse(AppConfig.activated);
    }

    @Test
    public void pinIsCheckedPostedRefusedAndOfferedBySmsWhenOffline() {
        ProActActivity activity = openFromHome();
        View pinPage = page(activity, "PIN");
        TextView pin = pinPage.findViewById(R.id.activation_pin), phone = pinPage.findViewById(R.id.phone_number);
        Button proceed = pinPage.findViewById(R.id.proceed);
        pin.setText("ABC");
        phone.setText("08012345678");
        proceed.performClick();
        ShadowLooper.idleMainLooper();
        // Form errors on this page appear as text in the window, not as a toast or dialog, so the
        // whole view tree is searched.
        assertTrue(shows(activity.getWindow().getDecorView(), "You provided an invalid PIN. Please check and retry."));
        // The PIN with a space now passes, so the five-digit phone number is the error reported.
        pin.setText("abcd efghjk");
        phone.setText("12345");
        proceed.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(activity.getWindow().getDecorView(), "You provided an invalid mobile number. Please correct it."));

        phone.setText("08012345678");
        proceed.performClick();
        // Checked before the reply arrives: while the request is pending, Proceed is relabelled
        // and disabled.
        assertEquals("PROCESSING...", proceed.getText().toString());
        assertFalse(proceed.isEnabled());
        AlertDialog refused = dialogTitled("Oops...");
        // The refusal quotes the PIN upper-cased with its space removed, as validateInput stores
        // it.
        assertEquals("PIN ABCDEFGHJK is not valid or has already been used.", message(refused));
        // The reply restores the button's label and enables it again.
        assertTrue(proceed.isEnabled());
        assertEquals("Proceed", proceed.getText().toString());
        refused.dismiss();

        // With the server down, the offline dialog offers SMS; pressing its positive button starts
        // a send-to intent instead of a request.
        TestSupport.withServerDown(() -> {
            proceed.performClick();
            AlertDialog offline = dialogTitled("Hmm...");
            assertTrue(message(offline).startsWith("It seems your device is not connected to the internet."));
            press(offline);
        });
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + AppConfig.getSmsNumber(), sms.getDataString());
        // The SMS body joins the command, product short name, product key and PIN with " * ".
        assertEquals("ACTIVATE * " + AppConfig.productShortName + " * " + AppConfig.productKey + " * ABCDEFGHJK",
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void payOnlineIsCheckedRefusedOrPolledToAFailedPayment() {
        ProActActivity activity = openFromHome();
        View form = payForm(activity, 0);
        TextView phone = form.findViewById(R.id.phone_number), email = form.findViewById(R.id.email_address);
        Button proceed = form.findViewById(R.id.proceed);
        // A short number is refused with a toast before any request is made.
        phone.setText("0801");
        proceed.performClick();
        assertEquals("You provided an invalid mobile number. Please correct it.", ShadowToast.getTextOfLatestToast());
        // Spaces do not fail the phone check, so the next check, on the email, is the one that
        // fails.
        phone.setText("0801 234 5678");
        email.setText("ada@example");
        proceed.performClick();
        assertEquals("You provided an invalid email address. Please correct it and retry.", ShadowToast.getTextOfLatestToast());

        email.setText("ada@mail.example");
        proceed.performClick();
        assertEquals("PROCESSING...", proceed.getText().toString());
        // The server refuses the spaced number and quotes it as typed.
        AlertDialog refused = dialogTitled("Oops...");
        assertEquals("The mobile number \"0801 234 5678\" is not valid.", message(refused));
        assertTrue(proceed.isEnabled());
        refused.dismiss();

        // Without spaces the number is accepted, and a confirmation dialog comes before any
        // payment page.
        phone.setText("08012345678");
        proceed.performClick();
        AlertDialog confirm = dialogTitled("Pay Online With Card or Bank");
        press(confirm);
        // Pressing it opens the browser on the local server's payment page; the payment reference
        // is the URL's last path segment.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://localhost:" + TestSupport.PORT + "/pay/SP"));
        String ref = browser.getData().getLastPathSegment();
        // polls every 5 s: the first finds the payment pending, the next one failed
        TestSupport.waitFor(() -> {
            // Each round advances the clock one second and runs due tasks, so the five-second poll
            // timer fires; the loop ends on the Failed Payment dialog.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Failed Payment");
        });
        AlertDialog failed = dialogTitled("Failed Payment");
        assertEquals("Payment for " + ref + " was not completed; no key issued.", message(failed));
        // A failed payment leaves the app locked.
        assertFalse(AppConfig.activated);
    }

    @Test
    public void pollingStopsOnExit() {
        ProActActivity activity = openFromHome();
        View form = payForm(activity, 0);
        ((TextView) form.findViewById(R.id.phone_number)).setText("08012345678");
        ((TextView) form.findViewById(R.id.email_address)).setText("ada@mail.example");
        form.findViewById(R.id.proceed).performClick();
        press(dialogTitled("Pay Online With Card or Bank"));
        // A static timer polls while the payment is awaited.
        assertTrue(CardPayment.pollTimer != null);
        // Back on the home screen clears the timer and finishes the screen, so polling does not
        // continue after exit.
        start.onBackPressed();
        assertNull(CardPayment.pollTimer);
        assertTrue(start.isFinishing());
    }

    @Test
    public void bankDepositShowsDetailsChecksAndOpensSms() {
        ProActActivity activity = openFromHome();
        View form = payForm(activity, 1);
        assertEquals("Price: " + AppConfig.getLocalPrice(), ((TextView) form.findViewById(R.id.price)).getText().toString());
        // The instructions include the first line of the bank account text, split on either line
        // ending.
        assertTrue(((TextView) form.findViewById(R.id.instruction)).getText().toString().contains(AppConfig.bankAccount.split("\r?\n")[0]));
        Spinner method = form.findViewById(R.id.payment_method), bank = form.findViewById(R.id.bank_name);
        View proceed = form.findViewById(R.id.proceed);
        // The checks run in order (method, bank, depositor name), each reporting by toast until
        // the previous one passes.
        proceed.performClick();
        assertEquals("You did not select a payment method. Please select a method if you want to retry.", ShadowToast.getTextOfLatestToast());
        // Position 2 is the method sent as Transfer in the SMS below.
        method.setSelection(2);
        proceed.performClick();
        assertEquals("You provided an invalid bank name. Please correct it and retry.", ShadowToast.getTextOfLatestToast());
        // Position 1 maps to bankNames.get(0), as the SMS body below shows.
        bank.setSelection(1);
        proceed.performClick();
        assertEquals("The name you provided is invalid. Please correct it and retry.", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.depositor_name)).setText("Ada Obi");
        proceed.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + AppConfig.getSupportNumber(), sms.getDataString());
        // The body joins short name, product key, unit price, method, bank and depositor with " *
        // ", the last two upper-cased.
        assertEquals(AppConfig.productShortName + " * " + AppConfig.productKey + " * " + AppConfig.unitPrice + " * Transfer * "
                + AppConfig.bankNames.get(0).trim().toUpperCase() + " * ADA OBI", sms.getStringExtra("sms_body"));
    }

    @Test
    public void outletSearchRefusesThePromptAndShowsTheStandInsAnswer() {
        ProActActivity activity = openFromHome();
        View form = payForm(activity, 2);
        Spinner states = form.findViewById(R.id.states);
        ((TextView) form.findViewById(R.id.city)).setText("Ikeja");
        form.findViewById(R.id.proceed).performClick();
        // With no state chosen, the search is refused even though the city is filled.
        assertEquals("The state you provided is not valid. Please correct it before you retry.", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < states.getCount(); i++) {
            // The state is chosen by its text, not by a fixed position.
            if (states.getItemAtPosition(i).equals("LAGOS")) states.setSelection(i);
        }
        form.findViewById(R.id.proceed).performClick();
        TextView result = form.findViewById(R.id.outlet_result);
        TestSupport.waitFor(() -> result.getText().length() > 0);
        // The outlets from the server's answer are shown one per line.
        assertEquals("Example Books Ikeja, 12 Allen Avenue, Ikeja\nSample Stationers, 4 Obafemi Awolowo Way, Ikeja",
                result.getText().toString());
    }

    @Test
    public void revokedProductKeyIsRenewedAndHoldsAfterReload() {
        TestSupport.server();
        // The splash screen is built first; then the pif preference is set and the config reloaded
        // so AppConfig reads it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // a product key of this test's own, so the revocation touches no other test's key
        AppPreferences.getInstance().setString("pif", "TESTPIF1");
        reloadConfig();
        String revoked = AppConfig.productKey;
        // The server now treats this key as revoked, and a second splash start sees that; the wait
        // ends once AppConfig holds a new key.
        TestSupport.server().markRevoked(revoked);
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> !AppConfig.productKey.equals(revoked));
        String renewed = AppConfig.productKey;
        // The stored pif is replaced along with the key, and the app stays locked.
        assertNotEquals("TESTPIF1", AppPreferences.getInstance().getString("pif"));
        assertFalse(AppConfig.activated);
        // After a reload the renewed key is still the one in use, so it was saved.
        reloadConfig();
        assertEquals(renewed, AppConfig.productKey);
        assertFalse(AppConfig.activated);
    }
}
