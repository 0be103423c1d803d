/*
 * Collects user feedback and error reports through dialogs and posts them to the URL in
 * R.string.mobile_query_url. Each request is tagged with product, activation, author and device
 * identifiers from AppConfig. Error reports send a hand-built query string through
 * HttpClient.sendQuery, while feedback sends a parameter map from buildParams through
 * HttpClient.sendParams; on success both show the server's JSON "message". When a request fails,
 * showRetryDialog offers to send the same content as an SMS through ReportSender. Dialogs that
 * reject input open again so the user can retry, and shareText and openFacebookPage hand content
 * or a link to other apps.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallatec.flashlearners.waec.ssce.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackHelper {

    /**
     * Builds the common identifier map with type as the location value, then adds extras as name,
     * value pairs: buildParams("feedback", "phone", "123") adds phone=123. Extras must come in
     * pairs, since an odd count makes extras[i + 1] run past the end. An extra whose name matches
     * a base key, such as "pk", replaces that value.
     */
    public static Map<String, String> buildParams(String type, String...extras){
        Map<String, String> params = new HashMap<>();
        params.put("location", type);
        params.put("pk", AppConfig.productKey);
        params.put("ak", AppConfig.activationKey);
        params.put("pn",AppConfig.productShortName);
        params.put("pv", AppConfig.productVersion);
        params.put("pfn", AppConfig.productName);
        params.put("au", AppConfig.authorId);
        params.put("dv", AppConfig.deviceType);
        for(int i=0, total = extras.length; i < total; i+=2){
            params.put(extras[i], extras[i + 1]);
        }
        return params;
    }

    /**
     * Shows a multi-choice list of error locations for the given question. Continue encodes the
     * ticked choices, sends them with the question and falls back to an SMS offer if the network
     * request fails.
     */
    public static void showErrorReportDialog(final Context context, final String question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.where_is_the_error);
        // One flag per choice, indexed by position in R.array.error_locations. It is held in an
        // array so the toggle listener and the Continue handler share the same ticks.
        final boolean[] selected = {false, false, false, false};
        builder.setMultiChoiceItems(R.array.error_locations,
                selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                selected[index] = isChecked;
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.continue_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedIndexes = "";
                int index = 0;
                // Ticked indexes are joined with dots in list order, e.g. choices 0 and 2 give
                // "0.2".
                for (boolean choiceValue : selected){
                    String choice = String.valueOf(index);
                    if (choiceValue)
                        selectedIndexes += (selectedIndexes.length() == 0) ? choice : "." + choice;
                    index++;
                }
                // With nothing ticked, the dialog is shown again from scratch instead of sending
                // an empty report.
                if (selectedIndexes.length() == 0){
                    showErrorReportDialog(context, question);
                    return;
                }
                String shortName = AppConfig.productShortName;
                String version = AppConfig.productVersion;
                // Prepared before sending so the failure callback can offer the same report as an
                // SMS. It is formatted from report_error_sms_format with the short name, version,
                // indexes and question.
                final String failMessage = String.format(context.getString(R.string.report_error_sms_format),
                        shortName, version, selectedIndexes, question);
                String baseUrl = context.getString(R.string.mobile_query_url);
                String qs = buildQueryString(ReportType.ERROR_REPORT, context);
                // Name, phone, email and detail are sent empty; the question is URL-encoded.
                String qs2 = String.format("name=%s&phone=%s&email=%s&source=%s&detail=%s&question=%s",
                        "", "", "", selectedIndexes, "", Uri.encode(question));
                // Joins the identifier query string and the report fields with "&", e.g.
                // "location=error_report&pk=...&name=&...&source=0.2&...".
                String body = qs + "&" + qs2;
                HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        // The reply is parsed as a JSON object, and its "message" value is shown
                        // as a toast.
                        Map<String, String> response = gson.fromJson(result, new HashMap<String, String>().getClass());
                        Toast.makeText(context, response.get("message"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String s) {
                        showRetryDialog(context, failMessage);
                    }
                };
                HttpClient.sendQuery(context, 1, baseUrl, body, responseCallback);
            }
        });
        builder.show();
    }


    /**
     * Shows the feedback form. Send validates the fields, posts them as parameters and offers an
     * SMS with the message if the request fails.
     */
    public static void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.feedback_name);
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.feedback_menu, null);
        final Spinner typesBox = (Spinner) layout.findViewById(R.id.feedback_type_box);
        // The five types are split from one comma-separated list, and the chosen label's text
        // becomes the type parameter.
        String[] feedbackTypes = ("Commendation,Business,Error Report,Pricing," +
                "Others").split(",");

        SpinnerAdapter typesAdapter = ArrayUtils.createAdapter(context, feedbackTypes);
        typesBox.setAdapter(typesAdapter);
        typesBox.setSelection(0);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fields are looked up at click time from the same inflated layout that the dialog
                // shows.
                EditText nameBox = (EditText) layout.findViewById(R.id.name_box);
                EditText phoneBox = (EditText) layout.findViewById(R.id.phone_box);
                EditText emailBox = (EditText) layout.findViewById(R.id.email_box);
                Spinner typeBox = (Spinner) layout.findViewById(R.id.feedback_type_box);
                EditText messageBox = (EditText) layout.findViewById(R.id.message_box);

                String name = nameBox.getText().toString().trim();
                String phone = phoneBox.getText().toString().trim();
                String email = emailBox.getText().toString().trim();
                String feedbackType = typeBox.getSelectedItem().toString();
                final String message = messageBox.getText().toString().trim();

                // Phone and email are optional, but a non-empty value must pass the ArrayUtils
                // check. Each failure shows a toast and opens a new form built from a freshly
                // inflated layout.
                if (phone.length() != 0 && !ArrayUtils.isValidPhone(phone)) {
                    Toast.makeText(context, "You provided an invalid mobile number. " +
                            "Please correct it.", Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }
                if (email.length() != 0 && !ArrayUtils.isValidEmail(email)){
                    Toast.makeText(context, "You provided an invalid email address. " +
                            "Please correct it and retry.", Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }
                // The message is the only required field.
                if (message.length() == 0) {
                    Toast.makeText(context, R.string.feedback_message_empty, Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);
                    return;
                }

                String baseUrl = context.getString(R.string.mobile_query_url);

                // The location is "feedback", taken from the lower-cased enum name, followed by
                // the five form fields as extras.
                Map<String, String> params = buildParams(
                        ReportType.FEEDBACK.toString().toLowerCase(),
                        "name", name, "phone", phone, "email", email,
                        "type", feedbackType, "msg", message
                );

                HttpClient.ActivationCallback responseCallback = new HttpClient.ActivationCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        Map<String, String> response = gson.fromJson(result, new HashMap<String, String>().getClass());
                        Toast.makeText(context, response.get("message"), Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onError(String s) {
                        // The SMS fallback carries only the message, prefixed with "FEEDBACK*".
                        showRetryDialog(context, "FEEDBACK*" + message);
                    }
                };
                HttpClient.sendParams(context,1, baseUrl, params, responseCallback);
            }
        });
        builder.show();
    }

    /**
     * Offers the content and title to any app that accepts plain text, through the system chooser
     * labelled with R.string.share_using.
     */
    public static void shareText(Context context, String content, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(shareIntent, context
                .getResources().getString(R.string.share_using)));

    }

    /**
     * Returns the identifier fields as a query string, with the lower-cased report type as the
     * location: ERROR_REPORT gives "location=error_report&pk=...". The phone comes from the stored
     * mobile number, and a null number becomes an empty value.
     */
    public static String buildQueryString(ReportType type, Context context){
        AppPreferences appPrefs = AppPreferences.getInstance();
        String typeStr = type.toString().toLowerCase();
        String phone = appPrefs.getMobileNumber();
        if (phone == null)
            phone = "";
        String qs = "location=" + typeStr + "&pk=" + AppConfig.productKey
                 + "&ak=" + AppConfig.activationKey + "&pn="
                 + AppConfig.productShortName + "&pv="
                 + AppConfig.productVersion + "&phone="
                 + phone;
        qs += "&dv=" + AppConfig.deviceType;
        qs += "&au=" + AppConfig.authorId;

        return  qs;

    }

    public static void openFacebookPage(Context context) {
        HttpClient.openUrl(context, AppConfig.facebookPage);
    }

    /**
     * Asks whether to retry by SMS. Yes hands the message to ReportSender with
     * AppConfig.getSmsNumber() as the recipient, and No just closes the dialog.
     */
    private static void showRetryDialog(final Context context, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.oops);
        builder.setMessage(R.string.report_error_internet_failed);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportSender.sendSms(context, message, AppConfig.getSmsNumber());

            }
        });
        builder.show();
    }

    /**
     * Both senders use the lower-cased constant name as the location value.
     */
    public enum ReportType { ERROR_REPORT, FEEDBACK }
}
