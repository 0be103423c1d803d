package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ReportSender {

    // Opens the SMS app with the text ready to send to number.
    public static void sendSms(Context context, String text, String number) {
        // The smsto: URI lets only messaging apps take the intent, with number as the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", text);
        context.startActivity(intent);
    }
}
