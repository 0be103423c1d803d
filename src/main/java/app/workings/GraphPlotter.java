/*
 * Builds ChartRenderer charts for two tasks: plotting Network curves with vertical guides and
 * shaded areas, and drawing the tangent at a contact point with a rise-and-run triangle plus text
 * workings. Both paths collect series into one PlotSeries and finish with render, which builds the
 * chart on the UI thread and adds it to the given view. In plotGraph, sampled curves set the y
 * bounds that guides and areas extend past. A style equal to solidKey gives a line, and any other
 * style gives an area.
 */
package app.workings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.model.ChartRenderer;
import app.model.ChartSettings;

import com.qualera.gen.TableData;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static app.workings.HtmlFormat.buildLine;
import static app.workings.HtmlFormat.decorate;
import static app.workings.HtmlFormat.defaultFont;
import static app.workings.HtmlFormat.emphasisStyle;
import static app.workings.HtmlFormat.formatStep;
import static app.workings.HtmlFormat.separator;
import static app.workings.HtmlFormat.wrapWith;
import static app.workings.MathSymbols.dashedKey;
import static app.workings.MathSymbols.sampleRange;
import static app.workings.MathSymbols.solidKey;
import static com.qualera.gen.Utils.toDoubleArray;

public class GraphPlotter {

    static {
        sampleRange(0.0, 400, 0, 100.0) ;
    }

    /**
     * Rounding places for labels and the tangent equation; plotGraph and solveSlope have a
     * parameter of the same name, so this field is read there as GraphPlotter.precision.
     */
    public static int precision = 4 ;
    public static int sampleCount = 100 ;
    public static int pixelSize = 300 ;
    /**
     * Half-width of the window solveSlope falls back to: a contact point of 3 gives a window from
     * -7 to 13.
     */
    public static int padding = 10;
    /**
     * Share of a bound's magnitude added outward: bounds -2 and 8 reach -3 and 12, and a bound of
     * 0 gets no margin at all.
     */
    public static Double marginRatio = 0.5 ;

    /**
     * Fills parallel lists of x arrays, y arrays, names and styles in network order, then adds
     * guides and areas and renders. Network i reads variableValuesList entry i, or the last entry
     * once networks outnumber entries, so that list must not be empty.
     */
    public static List<String> plotGraph(final View view, Network[] graphNetworks, List<Double[]> variableValuesList,
                                         int precision, Double accuracy, Double threshold, String xVariable, Map<String, String> expansions){
        final List<String> functions = new ArrayList<String>() ;
        final ChartRenderer renderer = new ChartRenderer(view.getContext());
        ChartRenderer.SeriesKind mode=ChartRenderer.SeriesKind.Line;
        int count = graphNetworks.length, i ;
        TableData functionData = new TableData() ;

        List<Double[]> xValuesList = new ArrayList<Double[]>(), yValuesList = new ArrayList<Double[]>() ;
        List<String> seriesNames = new ArrayList<String>() ;
        List<String> seriesStyles = new ArrayList<String>() ;
        List<Network> horiLines = new ArrayList<Network>() ;
        List<ChartRenderer.LineStyle> newStyles = new ArrayList<ChartRenderer.LineStyle>() ;
        List<Double> rangeXValues = new ArrayList<Double>() ;
        List<ChartRenderer.LineStyle> lineStyles = new ArrayList<ChartRenderer.LineStyle>() ;

        Double minY=0.0, maxY = 0.0 ;

        toDoubleArray(sampleRange(1.0, precision, 0, 1.00)) ;
        Double[] sampleValues = null ;
        int size = variableValuesList.size();
        final PlotSeries series = new PlotSeries() ;
        Double[] variableValues ;
        Network network ;
        ChartRenderer.LineStyle style ;
        Double rangeValue ;
        String seriesName ;
        for(i=0; i<count; i++){
            variableValues = variableValuesList.get(Math.min(i, size-1)) ;
            network = graphNetworks[i] ;
            String seriesStyle = network.style ;
            seriesName = decorate(network.toString(), defaultFont()) ;
            seriesStyles.add(seriesStyle) ;

            // Dash is the default; any style that contains solidKey, not only one equal to it,
            // gets Solid.
            style = ChartRenderer.LineStyle.Dash ;
            if(seriesStyle.contains(solidKey)) style = ChartRenderer.LineStyle.Solid ;

            // A network named as the x variable is a vertical guide; its expression is evaluated
            // with no variable values, so it must reduce to a constant x.
            if(network.name.toString().equals(xVariable)){
                rangeValue = network.expression.clone().evaluate(null) ;
                rangeXValues.add(rangeValue) ;
                lineStyles.add(style) ;
                horiLines.add(network) ;
                // The guide's x pair is also the x span of its area, ending at accuracy for dashed
                // styles and at threshold otherwise; the empty y array added next is what tells
                // plotAreas to give this entry flat y values at the padded top or bottom.
                variableValues = seriesStyle.contains(dashedKey) ? new Double[]{rangeValue, accuracy} : new Double[]{rangeValue, threshold} ;
                sampleValues = new Double[]{} ;
                xValuesList.add(variableValues) ;
                yValuesList.add(sampleValues) ;
                seriesNames.add(seriesName) ;
            } else {
                sampleValues = network.valuesAt(variableValues) ;
                yValuesList.add(sampleValues) ;
                xValuesList.add(variableValues) ;
                seriesNames.add(seriesName) ;
                // The y bounds come only from sampled curves; guide lines are not counted, so the
                // first curve is the one after the guides seen so far.
                if(i==horiLines.size()){
                    maxY = Utils.maxElement(sampleValues) ;
                    minY = Utils.minElement(sampleValues) ;
                } else {
                    maxY = Math.max(maxY, Utils.maxElement(sampleValues)) ;
                    minY = Math.min(minY, Utils.minElement(sampleValues)) ;
                }

                network.name.toString() ;
                // Only an exact match draws a line here; styles that merely contain solidKey are
                // drawn as areas by plotAreas instead.
                if(seriesStyle.equals(solidKey)) {
                    series.add(variableValues, sampleValues, ChartRenderer.SeriesKind.Line, seriesName, lineStyleOf(style));
                }
            }
        }

        // Guides and areas come after the loop because they need the final bounds; with no sampled
        // curve both bounds stay 0.0, so guides run from 0 to 0.
        plotGuides(series, view,horiLines, xVariable,rangeXValues, lineStyles, minY, maxY);
        plotAreas(series, seriesStyles, xValuesList, yValuesList, minY, maxY, seriesNames);

        render(view, renderer, series);

        return functions;
    }

    private static ChartSettings lineStyleOf(ChartRenderer.LineStyle pen){
        ChartSettings setting = new ChartSettings() ;
        setting.width = 4f ;
        setting.style = pen ;
        return setting ;
    }

    /**
     * Dotted area settings whose offset is the level the area meets: plotAreas passes the padded
     * top for dashed styles and the padded bottom otherwise.
     */
    private static ChartSettings styledLine(float toY, ChartRenderer.LineStyle style){
        ChartSettings setting = new ChartSettings() ;
        setting.width = 4f ;
        setting.style = style;
        setting.offset = toY ;
        setting.dotted = true ;
        return setting ;
    }

    /**
     * Gives three x values centred on contactPoint, one sample step apart, the step being the x
     * span of xValues divided by ChartRenderer.pointCount minus one. A span of 20 with a
     * pointCount of 101 gives a step of 0.2, so contact point 5 yields 4.8, 5 and 5.2.
     */
    private static Double[] spreadPoints(Network network, String xVariable, String yVariable,
                                          Double[] xValues, Double[] yValues, Double contactPoint){
        Double[] result = new Double[3];
        Double minX = Utils.minElement(xValues), maxX = Utils.maxElement(xValues) ;
        Double minY = Utils.minElement(yValues), maxY = Utils.maxElement(yValues) ;
        Double widthX = (maxX - minX) ;
        widthX = widthX/(ChartRenderer.pointCount-1.0) ;
        Double xValue1 = (contactPoint - widthX) ;
        Double xValue2 = (contactPoint + widthX) ;
        result[0] = xValue1 ;
        result[1] = contactPoint ;
        result[2] = xValue2 ;

        return result ;
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise, so
     * series must not change after this call. The context must be an Activity and the view a
     * ViewGroup, or the casts throw.
     */
    private static void render(final View view, final ChartRenderer renderer, final PlotSeries series){
        Activity activity = (Activity) view.getContext() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View chart = renderer.render(series);
                showOnScreen(chart, (ViewGroup) view);
            }
        });
    }

    /**
     * Adds one vertical line per guide, from minX less the margin to maxX plus it; plotGraph
     * passes its y bounds in these two parameters. Same-index entries of horiLines, rangeXValues
     * and lineStyles describe one guide, and only styles equal to solidKey are drawn.
     */
    public static void plotGuides(PlotSeries series, View view, List<Network> horiLines, String xVariable,
                                           List<Double> rangeXValues, List<ChartRenderer.LineStyle> lineStyles, Double minX, Double maxX){
        Double maxXY = maxX + (marginRatio*Math.abs(maxX)) ;
        Double minXY = minX - (marginRatio*Math.abs(minX)) ;
        Double rangeValue ;
        Double[] xList, yList ;
        String seriesName ;
        //plot horizontal lines
        int i= -1, count = rangeXValues.size() ;
        for(Double item : rangeXValues){
            i++ ;
            rangeValue=item ;
            seriesName = horiLines.get(i).toString() ;
            seriesName = decorate(seriesName, defaultFont()) ;
            xList = new Double[]{rangeValue, rangeValue} ;
            yList = new Double[]{minXY, maxXY} ;
            if(horiLines.get(i).style.equals(solidKey)) {
                series.add(xList, yList, ChartRenderer.SeriesKind.Line, seriesName, lineStyleOf(lineStyles.get(i)));
            }
        }
    }

    /**
     * Adds an area for each entry whose style is not exactly solidKey, using the x array at that
     * index, or the last one when x arrays run out. Empty y arrays, which mark guides, become two
     * copies of the padded top for dashed styles or of the padded bottom otherwise.
     */
    public static void plotAreas(PlotSeries series, List<String> seriesStyles, List<Double[]> xValuesList, List<Double[]> yValuesList, Double minXY, Double maxXY, List<String> seriesNames){
        int i, count = yValuesList.size(), l1 = xValuesList.size();
        Double[] xList, yList ;
        String seriesStyle ;
        Double maxXY1 = maxXY + (marginRatio*Math.abs(maxXY)) ;
        Double minXY1 = minXY - (marginRatio*Math.abs(minXY)) ;
        for(i=0; i<count; i++) {
            xList = xValuesList.get(Math.min(i, l1-1)) ;
            yList = yValuesList.get(i) ;
            seriesStyle = seriesStyles.get(i) ;
            if(yList.length == 0){
                yList = seriesStyle.contains(dashedKey) ? new Double[]{maxXY1, maxXY1} : new Double[]{minXY1, minXY1} ;
            }
            if(!seriesStyle.equals(solidKey)){
                Double hyp = seriesStyle.contains(dashedKey) ? maxXY1 : minXY1 ;
                ChartRenderer.LineStyle style = seriesStyle.contains(solidKey) ? ChartRenderer.LineStyle.Solid : ChartRenderer.LineStyle.Dash ;
                series.add(xList, yList, ChartRenderer.SeriesKind.Area, seriesNames.get(i), styledLine(Float.valueOf(hyp+""), style));
            }
        }
    }

    /**
     * Returns a map with "workings" and "answer" entries. The slope is the "answer" entry of
     * network.solve at contactPoint, and c = y0 - slope*x0; contactPoint and accuracy are unboxed
     * in comparisons, so a null in either throws.
     */
    public static Map<String, Object> solveSlope(final View view, Network network, Double contactPoint, Map<String, String> expansions,
                                                 Double fromX, Double toX, int precision, Double accuracy){
        Map<String, Object> answer = new LinkedHashMap<String, Object>() ;
        //generate points, contact point is center
        if((fromX==0 && toX==0) || (contactPoint<fromX || contactPoint>toX)) {
            fromX = contactPoint - (1.0 * padding);
            toX = contactPoint + (1.0 * padding);
            precision = sampleCount;
        }
        precision = (precision==0 && accuracy==0) ? sampleCount : precision;
        List<String> workings = new ArrayList<String>();
        Double[] contactXValueSample = toDoubleArray(sampleRange(fromX, toX, precision, accuracy)) ;
        PlotSeries series = new PlotSeries() ;
        ChartRenderer renderer = new ChartRenderer(view.getContext());
        ChartRenderer.SeriesKind kind = ChartRenderer.SeriesKind.Line ;
        TableData slopeData = new TableData() ;
        final String xVariable = network.expression.variables().get(0) ;
        final String yVariable = network.name.variables().get(0) ;
        Double[] contactYValueSample = network.valuesAt(contactXValueSample);
        ChartRenderer.LineStyle pen = ChartRenderer.LineStyle.Solid ;
        series.add(contactXValueSample, contactYValueSample, kind, expansions.get("title"), lineStyleOf(pen)) ;
        Map<String, Speech> stringSpeechMap = new LinkedHashMap<String, Speech>();
        stringSpeechMap.put(xVariable, Speech.constant(contactPoint));
        Map<String, Double> numberMap = new LinkedHashMap<String, Double>();
        numberMap.put(xVariable, contactPoint);
        Double slope = Utils.toDouble(network.solve(xVariable, stringSpeechMap).get("answer")) ;
        Double contactPointY ;
        contactPointY = network.expression.clone().evaluate(numberMap);
        //start of calculation of slope
        //equation y=mX+c
        Double c = contactPointY - slope*contactPoint ;
        String equation = yVariable+"="+Utils.roundTo(slope, GraphPlotter.precision)+"*"+xVariable+" + ("+Utils.roundTo(c, GraphPlotter.precision)+")" ;
        Network slopeLine = new Network(equation) ;
        // The tangent is sampled at three points only, so the drawn segment stays short; its y
        // values are taken before simplify, whose result feeds only the label.
        Double[] slopeXValueSample = spreadPoints(slopeLine, xVariable, yVariable, contactXValueSample, contactYValueSample,  contactPoint) ;
        Double[] slopeYValueSample = slopeLine.valuesAt(slopeXValueSample) ;
        slopeLine.simplify();
        series.add(slopeXValueSample, slopeYValueSample, kind, "Slope Line: "+slopeLine.toString(), lineStyleOf(ChartRenderer.LineStyle.Solid)) ;
        //add point of contact
        ChartSettings seg ;
        Double[] xList = new Double[]{contactPoint} ;
        Double[] yList = new Double[]{contactPointY} ;
        seg = lineStyleOf(ChartRenderer.LineStyle.Solid);
        seg.label = true ;
        seg.marker = true ;
        series.add(xList, yList, kind, "Contact Point: ("+contactPoint+", "+ Utils.roundTo(contactPointY, GraphPlotter.precision)+")", seg) ;

        // The legs meet below the segment: if the left y is lower, the vertical leg stands at the
        // right end and the horizontal one sits at the left end's height; otherwise the reverse
        // holds. Slope 2 through (3, 9) with step 0.2 gives y values 8.6, 9 and 9.4, so the
        // vertical leg is at x 3.2, the horizontal leg is at y 8.6 from 2.8 to 3.2, Dy is 0.8 and
        // Dx is 0.4.
        Double delta_xLocation = slopeXValueSample[0];
        Double delta_yLocation = slopeYValueSample[2] ;
        delta_xLocation = slopeYValueSample[0]<slopeYValueSample[2] ? slopeXValueSample[2] : delta_xLocation ;
        delta_yLocation = slopeYValueSample[0]<slopeYValueSample[2] ? slopeYValueSample[0] : delta_yLocation ;

        xList = new Double[]{delta_xLocation, delta_xLocation} ;
        yList = new Double[]{slopeYValueSample[0], slopeYValueSample[2]} ;
        Double[] delta_xValues = new Double[]{slopeXValueSample[0], slopeXValueSample[2]} ;
        Double[] delta_yValues = new Double[]{delta_yLocation, delta_yLocation} ;
        Double Dy = Utils.roundTo(slopeYValueSample[2]-slopeYValueSample[0], GraphPlotter.precision) ;
        Double Dx = Utils.roundTo(slopeXValueSample[2]-slopeXValueSample[0], GraphPlotter.precision) ;
        series.add(xList, yList, kind, "\u0394"+yVariable+"="+Dy, lineStyleOf(ChartRenderer.LineStyle.Dash)) ;
        series.add(delta_xValues, delta_yValues, kind, "\u0394"+xVariable+"="+Dx, lineStyleOf(ChartRenderer.LineStyle.Dash)) ;
        workings.add(network.toString());
        workings.add(wrapWith("At "+xVariable+" = "+contactPoint, emphasisStyle)) ;
        String dy = "\u0394"+yVariable ;
        String dx = "\u0394"+xVariable ;
        equation = buildLine("Slope", "=", dy+separator+dx, "=", Dy.toString()+separator+Dx.toString()) ;
        workings.add(formatStep(HtmlFormat.StepKind.EXPRESSION, equation)) ;
        String slopeText = "Slope = "+slope ;
        workings.add(slopeText);
        // The unrounded slope goes into a line form with c unknown; after the contact x and y are
        // set on it, its valuesFor("c") output supplies the steps that find c.
        equation = yVariable+"="+slope+xVariable+"+ c" ;
        Network slopeEquation = new Network(equation);
        workings.add(wrapWith("Computing equation of slope ...", emphasisStyle));
        workings.add(wrapWith("Equation of a straight line is ...", emphasisStyle)) ;
        workings.add("y = m*x + c") ;
        workings.add(wrapWith("Where m = slope and c is y-intercept", emphasisStyle)) ;
        workings.add(wrapWith("So the equation of the slope is ...", emphasisStyle)) ;
        workings.add(slopeEquation.toString());
        workings.add(wrapWith("At " + xVariable + " = " + contactPoint+" ...", emphasisStyle)) ;
        Network contactNetwork = network.clone() ;
        numberMap.put(xVariable, contactPoint);
        contactNetwork.expression.setValues(numberMap);
        workings.addAll(contactNetwork.workingsFor(yVariable)) ;
        workings.add(wrapWith("Solving for c ...", emphasisStyle));
        numberMap.put(yVariable, contactPointY);
        slopeEquation.name.setValues(numberMap);
        slopeEquation.expression.setValues(numberMap);

        render(view, renderer, series);

        workings.addAll(slopeEquation.valuesFor("c")) ;
        workings.add(wrapWith("So the equation of slope becomes ...", emphasisStyle));
        workings.add(slopeLine.toString());
        answer.put("workings", workings);
        answer.put("answer", slopeText+", slope equation: "+slopeLine.toString()) ;
        return answer ;
    }

    /**
     * Sizes are in pixels; each call adds another chart and leaves the existing children in place.
     */
    public static void showOnScreen(final View chart, final ViewGroup viewGroup){
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(600, 500));
        viewGroup.addView(chart, new LinearLayout.LayoutParams(580, 480));
    }

}
