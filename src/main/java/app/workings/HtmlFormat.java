package app.workings;

/**
 * HTML pieces of the workings pages. A wrapper holds {0} where the wrapped text goes.
 */
public class HtmlFormat {
    public enum StepKind { EXPRESSION }

    /** Fraction bar between a numerator and its denominator. */
    public static String separator = "\u2044";
    public static String operatorSign = "=";
    public static String quoteOpen = "\"";
    public static String quoteClose = "\"";
    public static String emphasisStyle = "<i>{0}</i>";
    /**
     * This leaves its span open, and spanEnd closes it, so the two are used as a pair.
     */
    public static String finalAnswerTitle = "<span style=\"color:#ffd54f;font-weight:bold;\">{0}";
    public static String workingsTitle = "<u>{0}</u>";
    public static String spanEnd = "{0}</span>";
    public static String suffixMarker = "<sup>{0}</sup>";

    /**
     * Every {0} in the wrapper is replaced. For example, wrapWith("x", emphasisStyle) gives
     * "<i>x</i>".
     */
    public static String wrapWith(String text, String wrapper) {
        return wrapper.replace("{0}", text);
    }

    public static String defaultFont() {
        return "cambria";
    }

    public static String decorate(String text, String font) {
        return "<span style=\"font-family:" + font + ";\">" + text + "</span>";
    }

    /** The parts of one line of working, space separated. */
    public static String buildLine(String... parts) {
        StringBuilder line = new StringBuilder();
        // There is a space only between parts: buildLine("a", "=", "b") gives "a = b", and no
        // parts give "".
        for (String part : parts) { line.append(line.length() > 0 ? " " : "").append(part); }
        return line.toString();
    }

    /** An expression step is shown on a line of its own. */
    public static String formatStep(StepKind kind, String text) {
        return "<div>" + text + "</div>";
    }
}
