/*
 * Starts an online card payment and then polls the server until it reports an outcome.
 * submitCardPayment checks the phone and email and posts a pay_card request. When the reply's flag
 * is not "0", it stores the returned url and reference. showConfirmDialog then opens that url in a
 * browser and calls startPayPolling. The timer, payment method, reference, elapsed time and dialog
 * context are static, so every instance shares them and a new payment replaces the previous one.
 * Each tick posts pay_listen and then resumes the timer, activates the returned key, or clears
 * polling.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.RepeatingTask;

import java.util.HashMap;
import java.util.Map;

public class CardPayment {
    String phoneNumber = "";
    String email = "";
    public String message = "";

    /**
     * Set true once the input passes and a pay_card request is sent; a "0" flag or a request error
     * sets it false.
     */
    public boolean valid = false;

    /**
     * Filled from the url field of a successful pay_card reply; showConfirmDialog opens it in the
     * browser.
     */
    public String paymentUrl = "";

    /**
     * Static so the static polling task can send them with each pay_listen request; only a
     * successful pay_card reply writes them.
     */
    static String paymentMethod = "";
    static String paymentRef = "";

    public static RepeatingTask pollTimer;
    static int pollIntervalMs = 5000;
    /**
     * Each poll adds pollIntervalMs before posting. With 5000 ms steps and a limit of 30 * 60 *
     * 1000 = 1,800,000 ms, 360 requests are sent before a tick finds elapsedMs >= timeoutMs and
     * clears polling.
     */
    static int elapsedMs = 0;
    static int timeoutMs = 30 * 60 * 1000;

    public CardPayment(String phoneNumber, String email) {
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    /**
     * Context for the result dialog. clearPolling nulls it, and a later reply still activates a
     * returned key but shows no dialog.
     */
    public static Context dialogContext = null;

    /**
     * Stops and drops the shared timer, so the next ensureTimer builds a new one. It runs before
     * each new card payment request and when a poll reply cannot be parsed.
     */
    public static void clearPolling() {
        dialogContext = null;
        if (pollTimer == null) {
            return;
        }
        pollTimer.stop();
        pollTimer = null;
    }

    /**
     * Restarts the existing timer after a poll has finished; does nothing once clearPolling has
     * dropped it.
     */
    static void resumePolling() {
        if (pollTimer != null) {
            pollTimer.start();
        }
    }

    /**
     * Creates the shared timer on first use and leaves it stopped, so startPayPolling decides when
     * ticks begin.
     */
    private static void ensureTimer() {
        if (pollTimer == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pollPayment();
                }
            };
            pollTimer = new RepeatingTask(runnable, pollIntervalMs);
        }
        pollTimer.stop();
    }

    // Asks the server whether the card payment went through; gives up after the timeout
    private static void pollPayment() {
        // Checked before any request, so the tick after the limit sends nothing.
        if (elapsedMs >= timeoutMs) {
            clearPolling();
            return;
        }
        // Stopped for the length of the request, and only resumePolling in the callbacks restarts
        // it. So the next poll is scheduled only after a reply or an error.
        pollTimer.stop();
        elapsedMs += pollIntervalMs;
        Map<String, String> params = FeedbackHelper.buildParams("pay_listen", "method",
                paymentMethod, "ref", paymentRef);
        HttpClient.ActivationCallback callback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    Map<String, String> anyMap = new HashMap<>();
                    Map<String, String> readMap = AppConfig.gson.fromJson(result, anyMap.getClass());
                    String flag = readMap.get("flag");
                    String message = readMap.get("message");
                    // A "0" flag means no outcome yet, so polling continues.
                    if (flag.equals("0")) {
                        resumePolling();
                        return;
                    }
                    String activationKey = readMap.get("ak");
                    // An empty key means the payment failed. A non-empty key is activated at once,
                    // even when no dialog can be shown.
                    if (activationKey.length() > 0) {
                        new ActivationKey(activationKey).activate();
                    }
                    if (dialogContext == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    if (activationKey.length() == 0) {
                        builder.setTitle("Failed Payment");
                        builder.setPositiveButton("Okay", null);
                    } else {
                        builder.setTitle("Successful Payment");
                        builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Ends the process after a successful activation.
                                System.exit(0);
                            }
                        });
                    }
                    builder.show();
                } catch (Exception e) {
                    clearPolling();
                }
            }

            @Override
            public void onError(String message) {
                // A request error is not an outcome; polling resumes and the timeout still
                // applies.
                resumePolling();
            }
        };

        HttpClient.post(AppController.getInstance().getApplicationContext(),
                1, AppController.getInstance().getString(R.string.mobile_query_url), params, callback);
    }

    /**
     * Points result dialogs at context and starts ticking; ensureTimer reuses a timer left by an
     * earlier call.
     */
    public static void startPayPolling(Context context) {
        dialogContext = context;
        ensureTimer();
        pollTimer.start();
    }

    /**
     * Checks the phone first, then the email, so message holds only the first problem. On success,
     * valid and message are left unchanged.
     */
    public boolean validateInput() {
        if (!ArrayUtils.isValidPhone(phoneNumber)) {
            message = "You provided an invalid mobile number. Please correct it.";
            valid = false;
            return false;
        }
        if (!ArrayUtils.isValidEmail(email)) {
            message = "You provided an invalid email address. Please correct it and retry.";
            valid = false;
            return false;
        }
        return true;
    }

    public boolean submitCardPayment(Context context, final HttpClient.ActivationCallback callback,
                                     final boolean selected) {
        if (!validateInput()) {
            return false;
        }
        Map<String, String> params = FeedbackHelper.buildParams("pay_card",
                "email", email, "mn", phoneNumber);

        // Stops polling for any earlier payment before the new reference replaces the old one.
        clearPolling();
        valid = true;
        message = "";

        HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                Map<String, String> anyMap = new HashMap<>();
                Map<String, String> readMap = new Gson().fromJson(result, anyMap.getClass());
                String flag = readMap.get("flag");
                String msg = readMap.get("message");
                // On a "0" flag the server's message goes to the caller's onError, and no url or
                // reference is stored.
                if (flag.equals("0")) {
                    callback.onError(msg);
                    valid = false;
                    return;
                }
                clearPolling();
                valid = true;
                paymentUrl = readMap.get("url");
                String ref = readMap.get("ref");
                paymentMethod = "card";
                paymentRef = ref;

                // selected picks one of two wordings of the instructions. The text goes to
                // onSuccess and is later shown by showConfirmDialog.
                if (selected) {
                    message = "You have been redirected to a browser to complete the payment. " +
                            "After a successful payment you will receive a text message and an " +
                            "email containing your Activation Key.\r\n\r\nNote: This app should " +
                            "automatically activate itself if your payment is successful. If you " +
                            "have received your activation key and this app did not activate " +
                            "automatically, simply type the activation key.";
                } else {
                    message = "You will be redirected to a secured payment portal on browser to " +
                            "complete the payment. \r\n\r\nAfter a successful payment this app " +
                            "will automatically activate itself. Also, you will receive your " +
                            "activation key via SMS and email.";
                }
                callback.onSuccess(message);
            }

            @Override
            public void onError(String errorMsg) {
                valid = false;
                // Any request failure is reported as no internet access, whatever errorMsg says.
                callback.onError("No access to the internet.");
            }
        };

        HttpClient.post(context, 1, context.getString(R.string.mobile_query_url), params, responseCallback);

        // Returns valid as it stands when post returns. The callback sets it again, so callers
        // should act on the callback rather than on this value.
        return valid;
    }

    public void showConfirmDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pay Online With Card or Bank");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opening the page and starting polling happen in the same click, so polling
                // begins only once the user chooses to proceed.
                HttpClient.openBrowser(context, paymentUrl);
                startPayPolling(context);
            }
        });
        builder.setMessage(message);
        builder.show();
    }
}
