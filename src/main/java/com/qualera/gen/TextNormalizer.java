package com.qualera.gen;

import org.jsoup.Jsoup;

/**
 * Turns question and explanation HTML into plain text, or into tidy HTML for display.
 */
public class TextNormalizer {

    // Plain text, whitespace collapsed, e.g. for keyword search.
    public static String normalize(String html) {
        return Jsoup.parse(html).text().replaceAll("\\s+", " ").trim();
    }

    // Well-formed body HTML of the fragment.
    public static String normalizeText(String html) {
        // Only the body's inner HTML is returned, without the html and head wrappers, and unclosed
        // tags are closed.
        return Jsoup.parseBodyFragment(html).body().html();
    }

    // The text with every tag removed.
    public static String stripHtml(String html) {
        // Entities are decoded, e.g. "&amp;" gives "&".
        return Jsoup.parse(html).text();
    }
}
