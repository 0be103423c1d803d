package app.model;

/**
 * Drawing options for ChartRenderer. Sizes are in dp, labelSize in sp.
 */
public class ChartSettings {
    /** Line width of a plotted series. */
    public float width = 2f;
    /** Area series: the y value the area is filled down (or up) to. */
    public float offset;
    /** Text size of labels, legend and values. */
    public float labelSize = 12f;
    /** Pie: the hole of a doughnut in tenths of the radius; 0 draws a full pie. */
    public float ringWidth;
    /** Bar and line charts: the value axis reaches at least this value. */
    public float maxValue;
    /**
     * Stroke pattern of plotted series; Solid unless changed.
     */
    public ChartRenderer.LineStyle style = ChartRenderer.LineStyle.Solid;
    /** Plotted series: a dot at each point. */
    public boolean dotted;
    /** Plotted series: the point's coordinates written next to it. */
    public boolean label;
    /** Plotted series: a ring round each point. */
    public boolean marker;
    /** Pie and bars: each value written on its slice or bar. */
    public boolean showValues;
    /**
     * The legend is drawn unless this is turned off.
     */
    public boolean showLegend = true;
    /** Pie: each slice's share written as a percentage. */
    public boolean showPercent;
    /** The chart grows in over a short animation. */
    public boolean animated;
    /**
     * Holds the same array object as ChartRenderer.defaultPalette, so writing into its elements
     * changes the default for every settings object still using it.
     */
    public int[] palette = ChartRenderer.defaultPalette;
}
