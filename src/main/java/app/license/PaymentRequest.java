/*
 * Holds a manual payment report, checks it, and builds the SMS text the user sends for
 * confirmation. The constructor normalizes the name, amount and bank. submitRequest runs validate
 * first and only on success fills errorMessage with instructions plus the SMS text. errorMessage
 * therefore holds either a failure reason or those instructions, and requested tells which.
 */
package app.license;

import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;

public class PaymentRequest {
    String method = "";
    String payerName = "";
    String amount = "";
    String bank = "";
    public String errorMessage = "";
    public boolean requested = false;
    public static String legacyNote = "";
    public static int legacyTotal, legacyCount;

    public PaymentRequest(String method, String payerName, String amount, String bankName) {
        this.method = method;
        // Example: " ada obi " becomes "ADA OBI".
        payerName = payerName.trim().toUpperCase();
        this.payerName = payerName;
        // Keeps digits only, so "5,000.50" becomes "500050" and the decimal point is lost.
        amount = amount.replaceAll("\\D+", "");
        this.amount = amount;
        bankName = bankName.trim().toUpperCase();
        this.bank = bankName;
    }

    public String buildSmsText() {
        String smsText = "[ProductShortName] * [ProductKey] * [Amount] * [Method] * [Bank] * [Name]";
        smsText = AppConfig.replaceTokens(smsText);
        // The placeholders and replacement values are paired by position.
        String [] phs = { "[AMOUNT]", "[METHOD]", "[BANK]", "[NAME]" };
        String [] repls = { this.amount, this.method, this.bank, this.payerName };
        smsText = ArrayUtils.replaceAll(smsText, phs, repls);

        return smsText;
    }

    public boolean validate() {
        boolean valid = false;
        // Checks run in order, and only the first failure's message is kept.
        if (method.length() == 0) {
            errorMessage = "You did not select a payment method. Please select a method if you want to retry.";
        } else if (!ArrayUtils.isValidName(payerName)) {
            errorMessage = "The name you provided is invalid. Please correct it and retry.";
        } else if (!ArrayUtils.isNumeric(amount) || Double.parseDouble(amount) <= 0) {
            errorMessage = "You did not provide a valid amount. Please correct it and retry.";
        } else if (!ArrayUtils.isValidName(bank)) {
            errorMessage = "You provided an invalid bank name. Please correct it and retry.";
        } else {
            valid = true;
        }

        // A failed check clears any earlier requested state.
        if (!valid) {
            requested = false;
        }

        return valid;
    }

    public boolean submitRequest() {
        if (!validate()) {
            return requested;
        }

        // On success errorMessage carries the instructions instead of an error.
        errorMessage = "Your payment needs to be verified by a real customer care agent. Payment confirmation typically takes 20 minutes or less. " +
                "After confirmation you will receive your activation key via SMS or WhatsApp. Once you have your activation key, proceed with the " +
                "activation. \r\n\r\nUse your phone to send the message below to [SupportPhoneNumber] via SMS or WhatsApp. \r\n\r\n[SMS]";
        errorMessage = AppConfig.replaceTokens(errorMessage);
        // [SMS] is replaced after the token pass, so the finished SMS text goes in last.
        errorMessage = ArrayUtils.replace(errorMessage, "[SMS]", buildSmsText());

        requested = true;
        return requested;
    }
}
