/*
 * Turns a round's flat string score map, as built when an exam ends or loaded from saved rankings,
 * into totals and posts it to the server. The constructor keeps the same map in scores, so marking
 * it sent also changes the caller's map; submitToServer posts it, records the server's verdict in
 * sent and, on acceptance, saves it back through ChallengeData.
 */
package app.challenge;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.LicenseConstants;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.Map;

public class RoundResult {
    public double totalScore;
    public double totalMark;
    public int totalTime;
    public boolean sent;
    public int round;
    public LinkedTreeMap<String,String> scores;

    public RoundResult(LinkedTreeMap<String,String> scoreMap)
    {
        scores = scoreMap;
        // total_score and total_mark must be present and numeric, or Double.valueOf throws.
        totalScore = Double.valueOf(scoreMap.get("total_score"));
        totalMark = Double.valueOf(scoreMap.get("total_mark"));
        // Parsed as a double and truncated, so "125.7" gives 125.
        totalTime = Double.valueOf(scoreMap.get("total_time")).intValue();
        String[] subjectNames = scoreMap.get("subject_names").split(",");
        double[] subjectScores = Utils.toPrimitiveDoubles(scoreMap.get("subject_scores").split(","));
        double[] subjectMarks = Utils.toPrimitiveDoubles(scoreMap.get("subject_marks").split(","));
        int[] subjectTimes = Utils.toIntArrayFromStrings(scoreMap.get("subject_times").split(","));

        // A missing value or any value other than "true" gives false, so the result counts as
        // unsent.
        sent = Boolean.valueOf(scoreMap.get("sent"));
        String name = scoreMap.get("name");
        String phone = scoreMap.get("phone");
        String network = scoreMap.get("network");
        String gender = scoreMap.get("gender");
        String state = scoreMap.get("state");
        // round must be a plain integer string such as "2".
        round = Integer.valueOf(scoreMap.get("round"));
    }

    public void submitToServer(final Context context, final HttpClient.ActivationCallback serverCallback,
                               final ChallengeData competition)
    {
        // An already accepted result returns without a request and without calling serverCallback.
        if(sent)
        {
            return;
        }
        String action = "competition_round_result";
        String encoded = AppConfig.gson.toJson(scores);
        String key = "data";
        Map<String,String> params = FeedbackHelper.buildParams(action,key,encoded);

        HttpClient.ActivationCallback activationCallback = new HttpClient.ActivationCallback(){
            @Override
            public void onSuccess(String response) {
                // PARSE THE RESPONSE OBJECT
                Map<String,String> responseObject = new HashMap<>();
                responseObject = AppConfig.gson.fromJson(response, responseObject.getClass());
                String serverFlag = responseObject.get("flag");
                String message = responseObject.get("message");
                // Only flag "1" counts as accepted; the verdict is written into scores so the
                // saved map carries it.
                sent = serverFlag.equals("1");
                scores.put("sent",String.valueOf(sent));
                String dialogMessage = "";
                String title = "";
                RoundResult origin = RoundResult.this;

                if(responseObject.containsKey("pif"))
                {
                    if(responseObject.get("pif").equals("1"))
                    {
                        AppConfig.activated = false;
                        AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
                        AppConfig.productKey = LicenseConstants.generateKey();
                    }
                }

                if(origin.sent)
                {
                    // Persisting the map with sent set to true makes later loads skip
                    // resubmission.
                    competition.saveRanking(round,origin.scores);
                    dialogMessage = "Your result has been submitted online.";
                    title = "Successful Submission";
                }
                else
                {
                    dialogMessage = "Unable to submit your result online. \n\nPlease connect to the internet and try again.";
                    title = "Failed Submission";
                }
                ArrayUtils.showMessage(context,dialogMessage,title);
                // serverCallback gets onSuccess for any server reply, accepted or not; only
                // transport errors reach onError, with a fixed message.
                serverCallback.onSuccess(response);
            }

            @Override
            public void onError(String errorMessage) {
                ArrayUtils.showMessage(context,"No access to the internet.","Oops...");
                serverCallback.onError("No access to the internet.");
            }
        };
        // The request uses the application context, while the dialogs above use the context passed
        // in.
        Context appContext = AppController.getInstance().getApplicationContext();
        HttpClient.post(appContext, 1, appContext.getString(R.string.mobile_query_url), params, activationCallback);
    }
}
