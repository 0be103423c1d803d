/*
 * Activates the app from a PIN and mobile number, either online or by SMS. activateWithPin checks
 * both, then posts an activate request. When the flag is not "0", it passes the returned key to
 * ActivationKey and reports its resultMessage through the caller's callback. A failed request
 * tells the caller the device seems offline. showOfflineDialog and sendActivationSms offer the SMS
 * route, which sends the PIN in a tokenised ACTIVATE message instead.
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
import com.qualera.gen.ReportSender;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PinActivation {
    public String pin = "";
    public String mobileNumber = "";
    public boolean activating = false;
    public String errorMessage = "";

    public PinActivation(String pin, String mobileNumber) {
        // The PIN is stored upper-cased with spaces removed, so "ab 12" becomes "AB12" before it
        // is checked or sent.
        this.pin = pin.toUpperCase().replace(" ", "");
        this.mobileNumber = mobileNumber;
    }

    /**
     * Valid when the upper-cased PIN has exactly pin_size characters and none outside the pchar
     * set; the pattern [^set]+ finds any disallowed character. For instance, if the set were ABC
     * and the size 4, ABCA would pass and ABDA would fail on D.
     */
    public static boolean isValidPin(String pin) {
        pin = pin.toUpperCase();
        String pchar = AppController.getInstance().getString(R.string.pchar).toUpperCase();
        String regexPattern = "[^" + pchar + "]+";
        int length = AppController.getInstance().getResources().getInteger(R.integer.pin_size);
        return pin.length() == length && !Pattern.compile(regexPattern).matcher(pin).find();
    }

    public static void showOfflineDialog(final Context context, String pin) {
        // Only the PIN goes into the SMS text, so the mobile number is left empty.
        final PinActivation pinActivation = new PinActivation(pin, "");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Hmm...");
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Send SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportSender.sendSms(context, pinActivation.buildSmsText(), AppConfig.getSmsNumber());
            }
        });
        builder.setMessage("It seems your device is not connected to the internet. We need to check" +
                " if your PIN is valid. You can either connect to the internet and try again or send" +
                " your request via SMS. If you choose to send your request via SMS, you will most" +
                " likely get a reply containing your activation key within a minute.");
        builder.show();
    }

    /**
     * The PIN is checked before the number, so errorMessage holds only the first problem.
     */
    public boolean validateInput() {
        if (!isValidPin(pin)) {
            activating = false;
            errorMessage = "You provided an invalid PIN. Please check and retry.";
            return false;
        }
        if (!ArrayUtils.isValidPhone(mobileNumber)) {
            activating = false;
            errorMessage = "You provided an invalid mobile number. Please correct it.";
            return false;
        }
        return true;
    }

    public String buildSmsText() {
        // [PIN] is replaced last, after AppConfig fills the other tokens; Pattern.quote makes the
        // brackets literal.
        return AppConfig.replaceTokens("ACTIVATE * [ProductShortName] * [ProductKey] * [PIN]")
                .replaceAll(Pattern.quote("[PIN]"), pin);
    }

    public boolean activateWithPin(Context context, final HttpClient.ActivationCallback callback) {
        if (!validateInput()) {
            activating = false;
            return false;
        }
        Map<String, String> params = FeedbackHelper.buildParams("activate",
                "pin", this.pin, "mn", mobileNumber);

        activating = true;
        errorMessage = "";

        HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                Map<String, String> anyMap = new HashMap<>();
                Map<String, String> readMap = new Gson().fromJson(result, anyMap.getClass());
                String flag = readMap.get("flag");
                String message = readMap.get("message");
                // A "0" flag passes the server's message to onError and leaves activation alone.
                if (flag.equals("0")) {
                    callback.onError(message);
                    return;
                }
                String activationKey = (String) readMap.get("ak");
                ActivationKey keyActivation = new ActivationKey(activationKey);
                // Success depends on ActivationKey.activate as well as the server flag; its
                // resultMessage goes to whichever callback applies.
                if (keyActivation.activate()) {
                    callback.onSuccess(keyActivation.resultMessage);
                } else {
                    callback.onError(keyActivation.resultMessage);
                }
            }
            @Override
            public void onError(String errorMsg) {
                callback.onError("It seems your device is not connected to the internet. We need to check" +
                        " if your PIN is valid. You can either connect to the internet and try again or send" +
                        " your request via SMS. If you choose to send your request via SMS, you will most" +
                        " likely get a reply containing your activation key within a minute.");
            }
        };

        HttpClient.post(context, 1, context.getString(R.string.mobile_query_url), params, responseCallback);

        // Reflects only validation; the outcome arrives through callback.
        return activating;
    }

    public void sendActivationSms(Context context) {
        ReportSender.sendSms(context, buildSmsText(), AppConfig.getSmsNumber());
    }
}
