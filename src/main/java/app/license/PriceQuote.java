/*
 * Asks the server for the price of a given quantity and passes the server's message to a callback.
 * The quantity is cleaned of commas and must be a whole number from 1 to 99999. A fallback message
 * that explains how to get the price by SMS is built first and reported if the request fails. A
 * reply carrying pif "1" also clears the activation, stores a new random pif preference and
 * generates a new product key.
 */
package app.license;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.LicenseConstants;

import java.util.HashMap;
import java.util.Map;

public class PriceQuote {
    public String statusMessage = "";
    public boolean succeeded = false;
    public String quantity = "1";

    public PriceQuote(String quantity) {
        // Commas are stripped and the ends trimmed, so "1,500 " becomes "1500".
        this.quantity = quantity.replace(",", "").trim();
    }

    public String buildPriceMessage() {
        String text = "PRICE * [ProductShortName] * [Quantity]";
        text = ArrayUtils.replaceToken(text, "[QUANTITY]", quantity);
        return AppConfig.replaceTokens(text);
    }

    public boolean isValidQuantity() {
        if (!ArrayUtils.isNumeric(quantity)) {
            return false;
        }
        int qty = Integer.valueOf(quantity);
        // Accepts 1 to 99999; both 0 and 100000 fail.
        return qty > 0 && qty < 100000;
    }

    public boolean fetchPrice(HttpClient.ActivationCallback callback) {
        if (!isValidQuantity()) {
            succeeded = false;
            statusMessage = "You provided an invalid quantity.";
            return false;
        }
        Map<String, String> params = FeedbackHelper.buildParams("price_list", "quantity", quantity);

        succeeded = false;
        // Shown to the user if the request fails
        statusMessage = "No access to the internet.\r\n\r\n" +
                AppConfig.replaceTokens(String.format("You can get the price on your phone by sending the " +
                        "text message below to [SMSParser]: \r\n\r\n%s", buildPriceMessage()));

        HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                Map<String, String> anyMap = new HashMap<>();
                Map<String, String> readMap = AppConfig.gson.fromJson(result, anyMap.getClass());
                statusMessage = readMap.get("message");
                // Success means a "1" flag, but any flag still goes to onSuccess with the server's
                // message.
                succeeded = readMap.get("flag").equals("1");

                if (readMap.containsKey("pif")) {
                    String pif = readMap.get("pif");
                    // pif "1" turns activation off, writes an 8-character random pif preference
                    // and replaces AppConfig.productKey.
                    if (pif.equals("1")) {
                        AppConfig.activated = false;

                        AppPreferences preferences = AppPreferences.getInstance();
                        preferences.setString("pif", ArrayUtils.randomString(8));
                        AppConfig.productKey = LicenseConstants.generateKey();
                    }
                }

                callback.onSuccess(statusMessage);
            }
            @Override
            public void onError(String errorMsg) {
                callback.onError(statusMessage);
            }
        };
        HttpClient.post(AppController.getInstance().getApplicationContext(),
                1, AppController.getInstance().getString(R.string.mobile_query_url), params, responseCallback);

        // Holds the value set before the request unless the callback has already run.
        return succeeded;
    }
}
