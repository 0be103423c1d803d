/*
 * Checks a typed activation key and reports the result in a dialog. activate needs the key to pass
 * isKeyFormatValid, which checks a length and an allowed character set both taken from app
 * resources, and to equal LicenseConstants.expectedKey. On success it builds a token-filled
 * message and saves the key in AppPreferences. showResult then shows that message, and the
 * dialog's button ends the process only after a successful activation.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.LicenseConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationKey {
    public String key;
    public String resultMessage = "";
    public boolean activated = false;

    public ActivationKey(String key) {
        this.key = key;
    }

    public static boolean isKeyFormatValid(String key) {
        // Uppercased here only for the format check; activate still compares the key as typed
        // against the expected key.
        key = key.toUpperCase();
        Context context = AppController.getInstance().getApplicationContext();
        String pchar = AppController.getInstance().getString(R.string.pchar).toUpperCase();

        int keyLength = context.getResources().getInteger(R.integer.ak_size);
        if (key.length() != keyLength) {
            return false;
        }

        // Builds a negated character class from the pchar resource, so any run of characters
        // outside that set makes find succeed and the key fails.
        Pattern p = Pattern.compile("[^" + pchar + "]+");
        Matcher m = p.matcher(key);
        boolean foundBogus = m.find();

        return !foundBogus;
    }

    public static void showDialog(Context context, String message, boolean restart) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(restart ? "Successful Activation" : "Oops...");
        adb.setMessage(message);
        String actionLabel = restart ? "Restart" : "Okay";
        DialogInterface.OnClickListener action = null;
        // On success the dialog cannot be cancelled and its button exits the process. Otherwise
        // the listener stays null and the button just closes the dialog.
        if (restart) {
            adb.setCancelable(false);
            action = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            };
        }
        adb.setPositiveButton(actionLabel, action);
        adb.show();
    }

    public boolean activate() {
        boolean activated = false;
        // The format check runs first, and both conditions must hold.
        if (isKeyFormatValid(key) && key.equals(LicenseConstants.expectedKey)) {
            resultMessage = "[ProductName] is successfully activated!\n\n Transaction Details\nProduct Name: [ProductName]\nProduct Key: [ProductKey]\n" +
                    "Activation Key: [ActivationKey] \r\n\r\n" +
                    "You need to restart the app for it to take full effect.\r\n\r\n" +
                    "You are now set to learn differently!";

            // AppConfig fills the product tokens, and the [ActivationKey] placeholder is replaced
            // separately with the entered key.
            resultMessage = AppConfig.replaceTokens(resultMessage);
            resultMessage = ArrayUtils.replace(resultMessage, "[ActivationKey]", key);
            activated = true;
            AppPreferences.getInstance().setActKey(key);
        } else {
            resultMessage = "You provided an invalid activation key.";
        }
        // Stored on the field so a later showResult picks the restart dialog.
        this.activated = activated;

        return activated;
    }

    public void showResult(Context context) {
        showDialog(context, resultMessage, activated);
    }

}
