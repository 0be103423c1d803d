/*
 * Holds chart series as five parallel lists that render hands to ChartRenderer.
 */
package app.workings;

import app.model.ChartRenderer;
import app.model.ChartSettings;

import java.util.ArrayList;
import java.util.List;

public class PlotSeries {
    public List<Double[]> xValues = new ArrayList<Double[]>() ;
    public List<Double[]> yValues = new ArrayList<Double[]>() ;
    public List<String> labels = new ArrayList<>() ;
    public List<ChartSettings> styles = new ArrayList<>() ;
    public List<ChartRenderer.SeriesKind> kinds = new ArrayList<>() ;

    /**
     * Appends one entry to each list, so index i in every list describes the same series; the
     * arrays are stored by reference, not copied.
     */
    public void add(Double[] xValues, Double[] yValues, ChartRenderer.SeriesKind kind, String label, ChartSettings style) {
        this.xValues.add(xValues);
        this.yValues.add(yValues) ;
        this.kinds.add(kind) ;
        this.labels.add(label) ;
        this.styles.add(style) ;
    }
}
