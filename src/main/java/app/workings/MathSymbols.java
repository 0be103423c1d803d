package app.workings;

import app.model.ChartRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker characters and patterns shared by the workings pages, and the x-value sampler of the
 * graph plotter.
 */
public class MathSymbols {
    /** Line-style keys of a plotted equation; each is one character, as MathHtml splits on them. */
    public static String solidKey = "\u2500";
    public static String dashedKey = "\u2504";
    public static String dottedKey = "\u2508";
    /** Marks where quoted plain text starts and ends inside an expression. */
    public static String quoteStartMarker = "[[";
    public static String quoteEndMarker = "]]";
    /** A sign pair left by the engine, and what it reads as. */
    public static String oldSymbol = "+ -";
    public static String newSymbol = "- ";
    /** A bracketed group, kept whole when fractions are laid out. */
    public static String tokenPattern = "\\([^()]*\\)";

    /**
     * Values from from to to, both included: precision evenly spaced values when precision is
     * above 0, else one every accuracy; with neither, ChartRenderer.pointCount values.
     */
    public static List<Double> sampleRange(double from, double to, int precision, double accuracy) {
        List<Double> values = new ArrayList<Double>();
        // A precision of 0 or below with a positive accuracy uses the accuracy step instead.
        if (precision <= 0 && accuracy <= 0) { precision = ChartRenderer.pointCount; }
        if (precision > 0) {
            // A single value is just from, which also keeps precision - 1 from being a zero
            // divisor below.
            if (precision == 1) { values.add(from); return values; }
            // Both ends are included, e.g. from 0, to 10, precision 5 gives 0, 2.5, 5, 7.5, 10.
            for (int i = 0; i < precision; i++) { values.add(from + (to - from) * i / (precision - 1)); }
            return values;
        }
        // The tiny slack lets to itself in when the summed steps land just short of it, as with 0
        // to 1 by 0.1. When from is above to, the list is empty.
        for (double x = from; x <= to + accuracy * 1e-9; x += accuracy) { values.add(x); }
        return values;
    }
}
