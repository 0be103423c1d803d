/*
 * Draws pie or doughnut, bar, dial and x/y plot charts through one private View, ChartView, whose
 * Kind picks the routine in onDraw. The public methods only set ChartSettings defaults and a title
 * and construct that view; drawing happens when it is drawn. Pies and plots stack a legend up from
 * the bottom edge and fit the chart above it. An animated chart scales pie sweeps, bar lengths,
 * the dial arc and the number of plotted points by a progress value rising from 0 to 1.
 */
package app.model;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.view.View;

import app.workings.PlotSeries;

/**
 * Draws the app's charts on a Canvas: pie/doughnut with legend, horizontal bars, a circular
 * progress dial and x/y plots of PlotSeries. Each method returns a new View to be added to a
 * layout with the size the chart should take.
 */
public class ChartRenderer {
    public enum SeriesKind { Line, Area }
    public enum LineStyle { Dash, Solid }

    /**
     * Used when ChartSettings.palette is null or empty; indexes past the tenth wrap round, so
     * index 12 takes the third colour.
     */
    public static int[] defaultPalette = new int[]{0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFFD81B60, 0xFF546E7A};
    /** Samples taken along each plotted curve. */
    public static int pointCount = 100;

    private enum Kind { Pie, Bar, Dial, Plot }
    private Context context;

    public ChartRenderer(Context context) {
        this.context = context;
    }

    /** A pie of the values with a legend of the labels; period is the chart's heading. */
    public View render(Double[] values, String[] labels, String period) {
        // Adds showPercent to the defaults; the heading goes through join with an empty subtitle,
        // which only trims it.
        ChartSettings settings = new ChartSettings();
        settings.showPercent = true;
        return render(values, labels, period, "", settings);
    }

    /** A pie (a doughnut when settings.ringWidth is above 0) headed by period and subtitle. */
    public View render(Double[] values, String[] labels, String period, String subtitle, ChartSettings settings) {
        return new ChartView(context, Kind.Pie, values, labels, join(period, subtitle), settings, null, 0);
    }

    public View createChart(Double[] values, String[] labels, String title) {
        ChartSettings settings = new ChartSettings();
        settings.showPercent = true;
        return new ChartView(context, Kind.Pie, values, labels, title, settings, null, 0);
    }

    /**
     * Bars show their values by default; bar length scales to the larger of the biggest value and
     * settings.maxValue.
     */
    public View createBarChart(Double[] values, String[] labels, String title) {
        ChartSettings settings = new ChartSettings();
        settings.showValues = true;
        return new ChartView(context, Kind.Bar, values, labels, title, settings, null, 0);
    }

    /** A ring filled to percent (0 to 100) with label in its middle. */
    public View renderProgress(double percent, String label) {
        return new ChartView(context, Kind.Dial, null, null, label, new ChartSettings(), null, percent);
    }

    /** Lines and areas of every series on shared x/y axes, with a legend of the series labels. */
    public View render(PlotSeries series) {
        return new ChartView(context, Kind.Plot, null, null, "", new ChartSettings(), series, 0);
    }

    /**
     * Trims both parts and joins them with " - " only when both are non-empty: " Term 1 " and
     * "Scores" give "Term 1 - Scores", null and "Scores" give "Scores".
     */
    private static String join(String a, String b) {
        String text = a == null ? "" : a.trim();
        if (b != null && b.trim().length() > 0) { text = text.length() > 0 ? text + " - " + b.trim() : b.trim(); }
        return text;
    }

    /**
     * Whole numbers print with no decimal point (3.0 gives "3"); others are rounded to two
     * decimals, so 2.456 gives "2.46" and 2.5 stays "2.5".
     */
    static String formatValue(double v) {
        if (v == Math.rint(v)) { return String.valueOf((long) v); }
        return String.valueOf(Math.round(v * 100) / 100.0);
    }

    private static class ChartView extends View {
        private final Kind kind;
        private final Double[] values;
        private final String[] labels;
        private final String title;
        private final ChartSettings settings;
        private final PlotSeries series;
        private final double percent;
        private final float density;
        /**
         * Label size in pixels: labelSize sp times scaledDensity, so it follows the user's font
         * scale.
         */
        private final float textSize;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float progress = 1f;

        ChartView(Context context, Kind kind, Double[] values, String[] labels, String title, ChartSettings settings,
                  PlotSeries series, double percent) {
            super(context);
            this.kind = kind;
            this.values = values;
            this.labels = labels;
            this.title = title == null ? "" : title;
            this.settings = settings;
            this.series = series;
            this.percent = Math.max(0, Math.min(100, percent));
            density = context.getResources().getDisplayMetrics().density;
            textSize = settings.labelSize * context.getResources().getDisplayMetrics().scaledDensity;
            text.setColor(0xFF333333);
            text.setTextSize(textSize);
            setMinimumWidth((int) (200 * density));
            setMinimumHeight((int) (200 * density));
            // The animation starts when the view is constructed, not when it is shown, and redraws
            // every frame as progress goes from 0 to 1 over 700 ms.
            if (settings.animated) {
                progress = 0f;
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(700);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progress = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();
            }
        }

        private int color(int i) {
            int[] palette = settings.palette == null || settings.palette.length == 0 ? defaultPalette : settings.palette;
            return palette[i % palette.length];
        }

        private String label(int i) {
            return labels != null && i < labels.length && labels[i] != null ? labels[i] : "";
        }

        private double value(int i) {
            // Null and NaN count as 0; negatives pass through here and are clamped by the pie and
            // bar code.
            return values[i] == null || values[i].isNaN() ? 0 : values[i];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float top = getPaddingTop();
            // A non-empty title moves the drawing area down by 1.8 text sizes; the dial is skipped
            // because it writes its title in its centre.
            if (title.length() > 0 && kind != Kind.Dial) {
                text.setTextAlign(Paint.Align.CENTER);
                text.setFakeBoldText(true);
                canvas.drawText(title, getWidth() / 2f, top + textSize, text);
                text.setFakeBoldText(false);
                top += textSize * 1.8f;
            }
            if (kind == Kind.Pie) { drawPie(canvas, top); }
            else if (kind == Kind.Bar) { drawBars(canvas, top); }
            else if (kind == Kind.Dial) { drawDial(canvas); }
            else { drawPlot(canvas, top); }
        }

        /**
         * Stacks rows of height 1.6 text sizes upward from bottom, each a colour square and a
         * name, and returns the legend's top; 3 rows at a 36 px text size take 172.8 px.
         */
        private float drawLegend(Canvas canvas, String[] names, int count, float bottom) {
            float row = textSize * 1.6f;
            float y = bottom - row * count;
            text.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                float x = getPaddingLeft() + 8 * density;
                paint.setColor(color(i));
                canvas.drawRect(x, y + row * i + row * 0.2f, x + textSize, y + row * i + row * 0.2f + textSize, paint);
                canvas.drawText(names[i], x + textSize * 1.6f, y + row * i + row * 0.2f + textSize * 0.85f, text);
            }
            return y;
        }

        private void drawPie(Canvas canvas, float top) {
            int n = values == null ? 0 : values.length;
            float bottom = getHeight() - getPaddingBottom();
            if (settings.showLegend && n > 0) {
                String[] names = new String[n];
                for (int i = 0; i < n; i++) { names[i] = label(i); }
                bottom = drawLegend(canvas, names, n, bottom) - 4 * density;
            }
            float cx = getWidth() / 2f, cy = (top + bottom) / 2f;
            // Half the smaller of the inner width and the height between title and legend, less 4
            // dp, never negative.
            float radius = Math.max(0, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), bottom - top) / 2f - 4 * density);
            // The ring is one thick stroke centred at mid, covering hole to radius: radius 100 and
            // ringWidth 4 give hole 40, mid 70, stroke 60; ringWidth 0 gives a full disc.
            float hole = radius * Math.max(0, Math.min(9, settings.ringWidth)) / 10f;
            float mid = (radius + hole) / 2f;
            RectF oval = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius - hole);
            double total = 0;
            // Negative values add nothing; with no positive total, a grey ring stands in for the
            // pie and no text is drawn.
            for (int i = 0; i < n; i++) { total += Math.max(0, value(i)); }
            if (total <= 0) {
                paint.setColor(0xFFE0E0E0);
                canvas.drawOval(oval, paint);
                return;
            }
            float start = -90f;
            text.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                // Every sweep is scaled by progress, so while animating the pie grows clockwise
                // from twelve o'clock with slices in proportion.
                float sweep = (float) (360 * Math.max(0, value(i)) / total) * progress;
                paint.setColor(color(i));
                canvas.drawArc(oval, start, sweep, false, paint);
                // Text waits until progress is exactly 1, so it never sits on moving slices; empty
                // slices get none.
                if (sweep > 0 && (settings.showValues || settings.showPercent) && progress == 1f) {
                    String shown = settings.showValues ? formatValue(value(i)) : "";
                    if (settings.showPercent) {
                        // One decimal: 1 of a total of 3 gives 333 / 10 = 33.3, shown "33.3%", or
                        // "1 (33.3%)" with showValues.
                        String share = formatValue(Math.round(1000 * value(i) / total) / 10.0) + "%";
                        shown = shown.length() > 0 ? shown + " (" + share + ")" : share;
                    }
                    double angle = Math.toRadians(start + sweep / 2);
                    float tx = cx + (float) (Math.cos(angle) * mid), ty = cy + (float) (Math.sin(angle) * mid);
                    text.setColor(Color.WHITE);
                    canvas.drawText(shown, tx, ty + textSize / 3, text);
                    text.setColor(0xFF333333);
                }
                start += sweep;
            }
        }

        private void drawBars(Canvas canvas, float top) {
            int n = values == null ? 0 : values.length;
            if (n == 0) { return; }
            // Starting at maxValue makes it the minimum full scale: with maxValue 100, a value of
            // 40 fills 40% of the bar reach.
            double max = settings.maxValue;
            for (int i = 0; i < n; i++) { max = Math.max(max, value(i)); }
            float left = getPaddingLeft() + 8 * density, right = getWidth() - getPaddingRight() - 8 * density;
            float row = (getHeight() - getPaddingBottom() - top) / n;
            float barHeight = Math.max(2, Math.min(row - textSize * 1.6f, 28 * density));
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                float y = top + row * i;
                text.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(i), left, y + textSize, text);
                // The reach is 85% of the width, leaving room for the value text: 400 px, max 50
                // and value 20 give 136 px.
                float length = max <= 0 ? 0 : (float) ((right - left) * 0.85f * Math.max(0, value(i)) / max) * progress;
                paint.setColor(color(i));
                canvas.drawRect(left, y + textSize * 1.4f, left + length, y + textSize * 1.4f + barHeight, paint);
                if (settings.showValues) {
                    canvas.drawText(formatValue(value(i)), left + length + 4 * density, y + textSize * 1.4f + barHeight / 2 + textSize / 3, text);
                }
            }
        }

        private void drawDial(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float ring = radius * 0.14f;
            RectF oval = new RectF(cx - radius + ring, cy - radius + ring, cx + radius - ring, cy + radius - ring);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(0xFFE0E0E0);
            canvas.drawOval(oval, paint);
            paint.setColor(color(0));
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 3.6 degrees per percent from twelve o'clock, so 75 gives 270; the cap is then set
            // back to butt for later strokes.
            canvas.drawArc(oval, -90f, (float) (3.6 * percent) * progress, false, paint);
            paint.setStrokeCap(Paint.Cap.BUTT);
            text.setTextAlign(Paint.Align.CENTER);
            // Text shrinks with label length: radius 100 and ring 14 give about 84 for 3
            // characters, capped at 35, and about 14 for 18; max keeps an empty title from
            // dividing by zero.
            float size = Math.min(radius * 0.35f, (radius * 2 - ring * 3) / Math.max(1, title.length()) * 1.6f);
            text.setTextSize(size);
            canvas.drawText(title, cx, cy + size / 3, text);
            text.setTextSize(textSize);
        }

        private void drawPlot(Canvas canvas, float top) {
            int n = series.labels.size();
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int s = 0; s < n; s++) {
                Double[] xs = series.xValues.get(s), ys = series.yValues.get(s);
                // Only pairs with both coordinates set, up to the shorter array, count; an Area
                // series also stretches the y range to its offset so the fill's base is on screen.
                for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
                    if (xs[i] == null || ys[i] == null) { continue; }
                    minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
                    minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
                    if (series.kinds.get(s) == SeriesKind.Area) {
                        minY = Math.min(minY, series.styles.get(s).offset); maxY = Math.max(maxY, series.styles.get(s).offset);
                    }
                }
            }
            // With no usable point the minimum stays above the maximum, and nothing is drawn, not
            // even the legend.
            if (minX > maxX) { return; }
            // A single value is widened by 1 each way (all x at 5 gives 4 to 6) so the scales
            // never divide by zero.
            if (maxX == minX) { maxX += 1; minX -= 1; }
            if (maxY == minY) { maxY += 1; minY -= 1; }
            String[] names = new String[n];
            for (int s = 0; s < n; s++) {
                String name = series.labels.get(s);
                names[s] = name == null ? "" : Html.fromHtml(name).toString();
            }
            // The plot ends two text sizes above the legend for the x tick labels and starts 3.5
            // text sizes in for the y tick labels.
            float bottom = drawLegend(canvas, names, n, getHeight() - getPaddingBottom()) - textSize * 2;
            final float left = getPaddingLeft() + textSize * 3.5f, right = getWidth() - getPaddingRight() - 8 * density;
            final float plotTop = top + 8 * density;
            // Pixel = left + (x - minX) × sx and bottom - (y - minY) × sy, with y flipped; x from
            // 0 to 10 over 400 px gives sx 40.
            final double x0 = minX, y0 = minY, sx = (right - left) / (maxX - minX), sy = (bottom - plotTop) / (maxY - minY);
            // axes at zero when zero is in range, else along the lower/left edge
            float axisY = (float) (bottom - ((minY <= 0 && maxY >= 0 ? 0 : minY) - y0) * sy);
            float axisX = (float) (left + ((minX <= 0 && maxX >= 0 ? 0 : minX) - x0) * sx);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setPathEffect(null);
            paint.setColor(0xFF9E9E9E);
            canvas.drawLine(left, axisY, right, axisY, paint);
            canvas.drawLine(axisX, plotTop, axisX, bottom, paint);
            // Five ticks per axis at quarter steps of the range, so y from -1 to 3 gives -1, 0, 1,
            // 2, 3.
            for (int t = 0; t <= 4; t++) {
                double xv = minX + (maxX - minX) * t / 4, yv = minY + (maxY - minY) * t / 4;
                float px = (float) (left + (xv - x0) * sx), py = (float) (bottom - (yv - y0) * sy);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatValue(Math.round(xv * 100) / 100.0), px, bottom + textSize * 1.3f, text);
                text.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(formatValue(Math.round(yv * 100) / 100.0), left - 4 * density, py + textSize / 3, text);
            }
            for (int s = 0; s < n; s++) {
                Double[] xs = series.xValues.get(s), ys = series.yValues.get(s);
                ChartSettings style = series.styles.get(s);
                // While animating, points appear in array order: 10 points at progress 0.25 give
                // ceil(2.5) = 3.
                int count = (int) Math.ceil(Math.min(xs.length, ys.length) * progress);
                Path path = new Path();
                int drawn = 0;
                float firstX = 0, lastX = 0;
                for (int i = 0; i < count; i++) {
                    if (xs[i] == null || ys[i] == null) { continue; }
                    float px = (float) (left + (xs[i] - x0) * sx), py = (float) (bottom - (ys[i] - y0) * sy);
                    // Null points are skipped without breaking the path, so the line joins their
                    // neighbours; firstX and lastX keep the ends for closing an area.
                    if (drawn == 0) { path.moveTo(px, py); firstX = px; } else { path.lineTo(px, py); }
                    lastX = px;
                    drawn++;
                }
                paint.setColor(color(s));
                paint.setStrokeWidth(style.width * density);
                // Dashes are 8 dp on and 6 dp off; the effect is cleared after the path so the
                // point marks are solid.
                paint.setPathEffect(style.style == LineStyle.Dash ? new DashPathEffect(new float[]{8 * density, 6 * density}, 0) : null);
                // An area needs two points: a copy of the line is closed down to the offset level
                // and filled at alpha 70 before the line, so the line stays on top.
                if (series.kinds.get(s) == SeriesKind.Area && drawn > 1) {
                    float base = (float) (bottom - (style.offset - y0) * sy);
                    Path area = new Path(path);
                    area.lineTo(lastX, base);
                    area.lineTo(firstX, base);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(70);
                    canvas.drawPath(area, paint);
                    paint.setAlpha(255);
                    paint.setStyle(Paint.Style.STROKE);
                }
                if (drawn > 1) { canvas.drawPath(path, paint); }
                paint.setPathEffect(null);
                for (int i = 0; i < count; i++) {
                    // A point is marked only when the style asks for it, or when the series has a
                    // single drawn point, which gets a dot since no line can show it.
                    if (xs[i] == null || ys[i] == null || !(style.dotted || style.marker || style.label || drawn == 1)) { continue; }
                    float px = (float) (left + (xs[i] - x0) * sx), py = (float) (bottom - (ys[i] - y0) * sy);
                    if (style.dotted || drawn == 1) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(px, py, 3 * density, paint);
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    if (style.marker) { canvas.drawCircle(px, py, 7 * density, paint); }
                    if (style.label) {
                        text.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("(" + formatValue(Math.round(xs[i] * 100) / 100.0) + ", "
                                + formatValue(Math.round(ys[i] * 100) / 100.0) + ")", px + 8 * density, py - 8 * density, text);
                    }
                }
            }
        }
    }
}
