/*
 * Shows the competition notice in a web view and refreshes it from the server when the refresh
 * button is tapped. When the view is built, the stored notice is shown at once. A reply either
 * reports a message or replaces the stored notice, which is then reloaded into the view. The
 * challenge data comes from the host in onAttach, which the framework runs before onCreateView, so
 * binding can read it. While loading, the refresh button is disabled and the progress bar is
 * shown; each reply path clears this again, whether it succeeds, fails or cannot be parsed.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.LicenseConstants;
import com.qualera.gen.Messages;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.ChallengeProvider;

import java.util.HashMap;
import java.util.Map;

public class ChallengeNotificationFragment extends androidx.fragment.app.Fragment {
    ChallengeData challenge;
    WebView webView;
    Button refreshButton;
    ProgressBar progressBar;

    private void fetchNotification() {
        // Loading is set before the request so the refresh button stays disabled while it is
        // pending; only the callback below clears it.
        setLoading(true);
        Map<String, String> params = FeedbackHelper.buildParams("competition_notification");
        HttpClient.ActivationCallback callback = new HttpClient.ActivationCallback() {
            @Override
            public void onError(String errorMessage) {
                ArrayUtils.showMessage(getContext(), "No access to the internet.", "Oops...");
                setLoading(false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The reply is read as a flat JSON object of string values. A missing flag
                    // key, or a value that is not a string, makes a later line throw, and the
                    // catch turns that into the generic error message.
                    Map<String, String> map = AppConfig.gson.fromJson(
                            response, new HashMap<String, String>().getClass()
                    );
                    String flag = map.get("flag");
                    String msg = map.get("message");
                    // A pif value of "1" revokes activation: the in-memory flag is cleared, a
                    // random eight-character pif is stored in preferences and a new product key is
                    // generated. This runs before the flag check, so it applies whichever branch
                    // follows.
                    if (map.containsKey("pif")) {
                        if (map.get("pif").equals("1")) {
                            AppConfig.activated = false;
                            AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
                            AppConfig.productKey = LicenseConstants.generateKey();
                        }
                    }
                    // Flag "0" means the message is an error to show. Any other flag value makes
                    // the message the new notice, which is saved and reloaded into the web view.
                    if (flag.equals("0")) {
                        ArrayUtils.showMessage(getContext(), msg, "Oops...");
                    } else {
                        challenge.saveNotice(msg);
                        loadContent();
                    }
                    setLoading(false);
                } catch (Exception e) {
                    ArrayUtils.showMessage(getContext(), "An unexpected error occurred. Please try again.", "Oops...");
                    setLoading(false);
                }
            }
        };
        HttpClient.request(getContext(), 1, getContext().getString(R.string.mobile_query_url), params, callback);
    }

    private void bindViews(View view) {
        refreshButton = (Button) view.findViewById(R.id.refresh);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchNotification();
            }
        });
        loadContent();
    }

    private void loadContent() {
        String content = challenge.loadNotice();
        // An empty stored notice is replaced by the shared unavailable message, so the view never
        // loads an empty page.
        if (content.length() == 0) content = Messages.unavailableMessage;
        webView.loadData(content, "text/html", "utf-8");
    }

    private void setLoading(boolean loading) {
        refreshButton.setEnabled(!loading);
        progressBar.setVisibility(loading? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_notification, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeProvider or this cast throws; the data
        // object comes from the host.
        ChallengeProvider activity = ((ChallengeProvider) context);
        challenge = activity.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
