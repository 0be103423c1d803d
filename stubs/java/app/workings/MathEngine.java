/*
 * Stand-in for an outside math typesetting engine (the product would use a full one). This
 * stand-in only rewrites the plain-text math markup that MathHtml builds into simple HTML:
 * powers become superscripts, a fraction bar (HtmlFormat.separator) becomes a stacked
 * numerator/denominator, * becomes a times sign, sqrt a root sign, and the "{:[ | ]:}" grouping
 * marks are dropped. It keeps no state between texts.
 */
package app.workings;

public class MathEngine {

    /** Nothing is carried from one text to the next, so there is nothing to clear. */
    public static void reset() {
    }

    /** Collapses runs of spaces. */
    public static String prepare(String text) {
        return text.replaceAll("[ \\t]+", " ");
    }

    /** x^2 and x^(n+1) become superscripts; a⁄b becomes a stacked fraction. */
    public static String expand(String text) {
        text = text.replaceAll("\\^\\(([^()]*)\\)", "<sup>$1</sup>").replaceAll("\\^(-?[\\w.]+)", "<sup>$1</sup>");
        return text.replaceAll("([^|{}\\[\\]" + HtmlFormat.separator + "]+)" + HtmlFormat.separator + "([^|{}\\[\\]]+)",
                "<span style=\"display:inline-block;vertical-align:middle;text-align:center;\"><span style=\"display:block;border-bottom:1px solid;\">$1</span><span style=\"display:block;\">$2</span></span>");
    }

    /** Multiplication and root signs. */
    public static String normalize(String text) {
        return text.replaceAll("(?<=[\\w)\\s])\\*(?=[\\w(\\s])", "&times;").replace("sqrt(", "&radic;(");
    }

    /** Drops the grouping marks. */
    public static String finish(String text) {
        return text.replace("{:[", "").replace("]:}", "").replace("|", "");
    }
}
