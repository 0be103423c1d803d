/*
 * Holds the licence terms as one constant text with placeholders for product and support details.
 */
package com.qualera.gen;

/**
 * The licence terms. Its [tokens] are filled by AppConfig.replaceTokens.
 */
public class TermsText {
    /**
     * Paragraphs are split by blank lines written as "\r\n\r\n"; the placeholders are
     * [ProductName] (three times), [ProductKey], [SupportPhoneNumber] and [SupportEmailAddress],
     * and they stay in the text until replaced.
     */
    public static String termsText = "TERMS AND CONDITIONS OF USE\r\n\r\n" +
            "1. [ProductName] is licensed, not sold. An activation key unlocks all the features of " +
            "[ProductName] on the one device whose Product Key ([ProductKey]) it was issued for.\r\n\r\n" +
            "2. An activation key may not be shared, sold or used on another device. A device that " +
            "needs its own activation needs its own activation key.\r\n\r\n" +
            "3. A PIN can be used once. A used PIN cannot be refunded or used again.\r\n\r\n" +
            "4. Payments are confirmed before an activation key is issued. Keep your payment details " +
            "until you have your activation key.\r\n\r\n" +
            "5. The questions, answers and explanations in [ProductName] are given for practice. " +
            "They may contain errors; please report any error you find.\r\n\r\n" +
            "6. Activation may be withdrawn from a device on which the terms above are broken.\r\n\r\n" +
            "For help contact [SupportPhoneNumber] or [SupportEmailAddress].";
}
