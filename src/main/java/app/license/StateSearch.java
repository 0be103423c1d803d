/*
 * Checks a state and city typed by the user and posts them as an outlet search to the URL held in
 * the string resources. isValid records why input is rejected in errorMessage, and search does not
 * call it itself. The JSON reply's flag decides whether its message goes to the callback as
 * success or error.
 */
package app.license;

import android.content.Context;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the sales outlets in a state and city. The reply's message (the outlet
 * list, or why there is none) goes to the callback.
 */
public class StateSearch {
    String stateName;
    String city;
    public String errorMessage = "";

    public StateSearch(String stateName, String city) {
        // Both inputs are trimmed once here, so a value of only spaces counts as empty in isValid;
        // a null argument throws NullPointerException.
        this.stateName = stateName.trim();
        this.city = city.trim();
    }

    public boolean isValid() {
        if (stateName.length() == 0 || stateName.equals("- Select Your State -")) {
            errorMessage = "The state you provided is not valid. Please correct it before you retry.";
            return false;
        }
        if (city.length() == 0) {
            errorMessage = "Please type your city or town.";
            return false;
        }
        return true;
    }

    public void search(Context context, final HttpClient.ActivationCallback callback) {
        Map<String, String> params = FeedbackHelper.buildParams("outlet_search",
                "state", stateName, "city", city);
        HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                Map<String, String> readMap = AppConfig.gson.fromJson(result,
                        new HashMap<String, String>().getClass());
                String message = readMap.get("message");
                // Only a flag equal to the string "1" means success; a missing or other flag sends
                // the message, which may be null, to onError.
                if ("1".equals(readMap.get("flag"))) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Any transport failure is reported with this fixed text, and errorMsg is dropped.
                callback.onError("No access to the internet.");
            }
        };
        HttpClient.post(context, 1, AppController.getInstance().getString(R.string.mobile_query_url),
                params, responseCallback);
    }
}
