package com.qualera.gen;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Converts a price in the base currency with a fixed rate, e.g. rate 1 and "NGN" give "NGN 1,500".
 */
public class CurrencyConverter {
    public String currency;
    public double rate;

    public CurrencyConverter(String currency, String key, double rate) {
        this.currency = currency;
        this.rate = rate;
    }

    public String format(double amount) {
        // Locale.US symbols keep comma grouping and a dot decimal on any device, with at most two
        // decimals, e.g. 1500.456 gives "1,500.46".
        DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return currency + " " + format.format(amount * rate);
    }
}
