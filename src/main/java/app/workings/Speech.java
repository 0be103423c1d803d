package app.workings;

/**
 * Word forms and text patterns: normalize reduces an English word to a stem so that inflected
 * forms match ("studies", "studied" and "study" all give "studi"); constant wraps a number given
 * to Network.solve; the patterns find links, tags and symbols that text handling must leave whole.
 */
public class Speech {
    public static String linkPattern = "(https?|ftp)://[^\\s\"'<>]+";
    public static String tagPattern = "</?[a-zA-Z][^>]*>";
    /**
     * These match entities such as &amp; or &#39;, and decimals such as 3.14.
     */
    public static String[] tokenPatterns = new String[]{"&#?\\w+;", "\\d+\\.\\d+"};

    public Double value;

    public static Speech constant(Double value) {
        Speech speech = new Speech();
        speech.value = value;
        return speech;
    }

    private static boolean hasVowel(String s) {
        return s.matches(".*[aeiouy].*");
    }

    /**
     * Strips one plural ending, then one of -ing/-ed, then one of -ly/-ness/-ment, keeping a stem
     * of at least 3 letters with a vowel; final y becomes i and a doubled end consonant is undone.
     */
    public String normalize(String word) {
        String w = word.toLowerCase();
        // Words of three letters or fewer come back only lowercased.
        if (w.length() <= 3) { return w; }
        // "classes" gives "class": only the final "es" goes.
        if (w.endsWith("sses")) { w = w.substring(0, w.length() - 2); }
        else if (w.endsWith("ies")) { w = w.substring(0, w.length() - 3) + "y"; }
        else if (w.endsWith("s") && !w.endsWith("ss") && !w.endsWith("us") && !w.endsWith("is")) { w = w.substring(0, w.length() - 1); }
        for (String suffix : new String[]{"ing", "ed"}) {
            String stem = w.substring(0, w.length() - suffix.length());
            if (w.endsWith(suffix) && stem.length() >= 3 && hasVowel(stem)) {
                w = stem;
                int n = w.length();
                // "stopped" gives "stopp" and then "stop". A doubled l, s or z stays, as in
                // "falling" giving "fall", and doubled vowels stay too, so "seeing" gives "see".
                if (w.charAt(n - 1) == w.charAt(n - 2) && "lsz".indexOf(w.charAt(n - 1)) < 0 && !hasVowel(w.substring(n - 1))) { w = w.substring(0, n - 1); }
                break;
            }
        }
        for (String suffix : new String[]{"ly", "ness", "ment"}) {
            // Only the first matching ending is taken, so "quickly" gives "quick".
            if (w.endsWith(suffix) && w.length() - suffix.length() >= 3 && hasVowel(w.substring(0, w.length() - suffix.length()))) {
                w = w.substring(0, w.length() - suffix.length());
                break;
            }
        }
        if (w.endsWith("y") && w.length() > 3 && hasVowel(w.substring(0, w.length() - 1))) { w = w.substring(0, w.length() - 1) + "i"; }
        return w;
    }
}
