/*
 * Static helpers that format numbers, durations and clock times, convert between lists, boxed and
 * primitive arrays and strings, and drive one shared TextToSpeech engine. speak, stopSpeech and
 * stopAndShutdownTts share the tts, ttsReady and pendingText fields: speak builds the engine on
 * first use and parks its text until init succeeds, and stopAndShutdownTts releases the engine so
 * the next speak builds a new one. The converters throw on null elements or unparsable text
 * instead of skipping them.
 */
package com.qualera.gen;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.google.gson.internal.LinkedTreeMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * One engine for the whole app, built from the application context so that it does not hold on
     * to an activity.
     */
    private static TextToSpeech tts;
    /**
     * True only after onInit reported SUCCESS; false again after shutdown.
     */
    private static boolean ttsReady = false;
    /**
     * Text asked for before the engine is ready; a newer call replaces it, so only the last such
     * text is spoken.
     */
    private static String pendingText;

    // Replaces {0}, {1}, ... in the template with the arguments, literally.
    public static String format(String template, Object... args) {
        for (int i = 0; i < args.length; i++) {
            // e.g. format("{0} of {1}", 3, 10) gives "3 of 10"; placeholders with no argument stay
            // as they are.
            template = template.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return template;
    }

    public static List<Integer> asIntList(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    // The items in their first order, each once.
    public static <T> List<T> distinct(List<T> items) {
        // LinkedHashSet keeps the first of equal items; e.g. [b, a, b] gives [b, a].
        return new ArrayList<>(new LinkedHashSet<>(items));
    }

    public static String[] formatDurations(Double[] seconds) {
        String[] texts = new String[seconds.length];
        for (int i = 0; i < seconds.length; i++) {
            // intValue drops the fraction, so 65.9 gives "1m 05s".
            texts[i] = formatShortDuration(seconds[i].intValue());
        }
        return texts;
    }

    // e.g. 330 gives "5 minutes 30 seconds"
    public static String formatLongDuration(int seconds) {
        // e.g. 3661 gives hours 1, minutes 1 and secs 1, so "1 hour 1 minute 1 second".
        int hours = seconds / 3600, minutes = (seconds % 3600) / 60, secs = seconds % 60;
        List<String> parts = new ArrayList<>();
        if (hours > 0) {
            parts.add(hours + (hours == 1 ? " hour" : " hours"));
        }
        if (minutes > 0) {
            parts.add(minutes + (minutes == 1 ? " minute" : " minutes"));
        }
        // Zero gives "0 seconds", so the text is never empty; 3600 gives just "1 hour".
        if (secs > 0 || parts.isEmpty()) {
            parts.add(secs + (secs == 1 ? " second" : " seconds"));
        }
        return join(parts, " ");
    }

    // 30.0 gives "30", 2.5 gives "2.5"
    public static String formatNumber(double number) {
        // A value equal to its rint is whole; infinities are excluded because rint leaves them
        // equal, and NaN fails the equality and is returned as "NaN".
        if (number == Math.rint(number) && !Double.isInfinite(number)) {
            return String.valueOf((long) number);
        }
        return String.valueOf(number);
    }

    // e.g. 125 gives "2m 05s", 3725 gives "1h 02m 05s"
    public static String formatShortDuration(int seconds) {
        int hours = seconds / 3600, minutes = (seconds % 3600) / 60, secs = seconds % 60;
        // Hours appear only when nonzero, and the leading field is not padded: 65 gives "1m 05s".
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm %02ds", hours, minutes, secs);
        }
        return String.format(Locale.US, "%dm %02ds", minutes, secs);
    }

    // 1500 gives "1,500"
    public static String formatThousands(int number) {
        return String.format(Locale.US, "%,d", number);
    }

    // Clock form, e.g. 3723 gives "01:02:03"; a negative time gets a leading "-".
    public static String formatTime(int seconds) {
        String sign = seconds < 0 ? "-" : "";
        seconds = Math.abs(seconds);
        // e.g. -65 gives "-00:01:05"; hours are not capped, so 360000 gives "100:00:00".
        return sign + String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    // Items of the first list that are also in the second.
    public static List<String> intersect(List<String> first, List<String> second) {
        List<String> common = new ArrayList<>();
        for (String item : first) {
            // contains tests with equals, and repeats in the first list are each kept.
            if (second.contains(item)) {
                common.add(item);
            }
        }
        return common;
    }

    public static String join(List<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The separator goes only between items; an empty list gives "" and a null item appears as
        // "null".
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    public static String joinList(List<String> items, String separator) {
        return join(items, separator);
    }

    public static String joinStrings(String[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }

    public static String joinArray(Double[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }

    public static Double maxElement(Double[] values) {
        // The first element seeds the search, so an empty array throws
        // ArrayIndexOutOfBoundsException and a null element throws when unboxed.
        Double max = values[0];
        for (Double value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static Double minElement(Double[] values) {
        Double min = values[0];
        for (Double value : values) {
            // Same seeding as maxElement: an empty array or a null element throws.
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    // Rounded half up to the given number of decimal places.
    public static double roundTo(double value, int places) {
        // BigDecimal cannot hold NaN or infinity, so they are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through the decimal text of the double, so 2.675 at 2 places gives 2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double sum(Double[] values) {
        double total = 0;
        for (Double value : values) {
            // A null element throws NullPointerException when unboxed.
            total += value;
        }
        return total;
    }

    public static double sum(List<Double> values) {
        double total = 0;
        for (Double value : values) {
            total += value;
        }
        return total;
    }

    // Speaks the text with the shared TextToSpeech; the listener hears its start and end (a stop is an end).
    public static void speak(Context context, String text, final UtteranceProgressListener callerListener) {
        // a stopped utterance ends too: the caller hears onDone, as for one spoken to the end
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String id) { callerListener.onStart(id); }
            @Override
            public void onDone(String id) { callerListener.onDone(id); }
            @Override
            public void onError(String id) { callerListener.onError(id); }
            @Override
            public void onStop(String id, boolean interrupted) { callerListener.onDone(id); }
        };
        // First call: the engine does not exist yet, so the text is parked until onInit can speak
        // it.
        if (tts == null) {
            pendingText = text;
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // A failed init leaves ttsReady false, so later calls only park their text and
                    // nothing is heard.
                    ttsReady = status == TextToSpeech.SUCCESS;
                    if (ttsReady && pendingText != null) {
                        // QUEUE_FLUSH drops whatever was speaking or queued; every utterance has
                        // the id "speech".
                        tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, "speech");
                    }
                    // Cleared after init whether or not it was spoken, so text parked before a
                    // failed init is dropped.
                    pendingText = null;
                }
            });
            // Set right after construction, before init ends, so the caller hears the progress of
            // that first utterance.
            tts.setOnUtteranceProgressListener(listener);
            return;
        }
        // Each call replaces the listener, so from then on only the latest caller's listener gets
        // events.
        tts.setOnUtteranceProgressListener(listener);
        if (ttsReady) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
        } else {
            // The engine exists but init has not succeeded; the text waits for onInit.
            pendingText = text;
        }
    }

    public static void stopSpeech() {
        if (tts != null) {
            // The engine stays alive for the next speak.
            tts.stop();
        }
    }

    public static void stopAndShutdownTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // Nulling the field makes the next speak build and initialise a new engine.
            tts = null;
            ttsReady = false;
        }
    }

    // "30.0" gives "30"; any other text comes back unchanged.
    public static String stripTrailingZero(String text) {
        // The pattern needs digits, a dot and only zeros: "30.00" gives "30", "-4.0" gives "-4",
        // while "30.5" and "30." are unchanged.
        return text.matches("-?\\d+\\.0+") ? text.substring(0, text.indexOf('.')) : text;
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static double toDouble(Object value) {
        // Any value is parsed through its text, so both 2 and "2.5" work; null becomes "null" and
        // throws NumberFormatException.
        return Double.parseDouble(String.valueOf(value));
    }

    public static Double[] toDoubleArray(List<Double> values) {
        return values.toArray(new Double[0]);
    }

    public static Double[] toDoubleArrayFromStrings(String[] texts) {
        Double[] values = new Double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Surrounding spaces are trimmed; an empty or non-numeric string throws
            // NumberFormatException.
            values[i] = Double.valueOf(texts[i].trim());
        }
        return values;
    }

    // Gson reads the inner arrays back as lists of Double; they are turned into Double[] here.
    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>> toDoubleArrayMap(
            LinkedHashMap<String, LinkedTreeMap<String, Double[]>> map) {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> result = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedTreeMap<String, Double[]>> entry : map.entrySet()) {
            LinkedHashMap<String, Double[]> inner = new LinkedHashMap<>();
            // Read as Map<String, ?> because the entries declared as Double[] may hold lists at
            // runtime.
            for (Map.Entry<String, ?> item : ((Map<String, ?>) entry.getValue()).entrySet()) {
                Object value = item.getValue();
                // e.g. a list [1.0, 2] becomes {1.0, 2.0}; any other value is cast and throws
                // ClassCastException if it is not a Double[].
                if (value instanceof Collection) {
                    List<Double> doubles = new ArrayList<>();
                    for (Object number : (Collection<?>) value) {
                        doubles.add(toDouble(number));
                    }
                    inner.put(item.getKey(), doubles.toArray(new Double[0]));
                } else {
                    inner.put(item.getKey(), (Double[]) value);
                }
            }
            result.put(entry.getKey(), inner);
        }
        return result;
    }

    public static int toInt(String text) {
        return Integer.parseInt(text.trim());
    }

    public static int toInt(double value) {
        // The cast cuts toward zero: 2.9 gives 2, -2.9 gives -2, NaN gives 0, and values beyond
        // int range give the int limits.
        return (int) value;
    }

    public static int[] toIntArray(Integer[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null element throws NullPointerException when unboxed.
            result[i] = values[i];
        }
        return result;
    }

    public static Integer[] toIntegerArray(int[] values) {
        Integer[] result = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    // "12" and "12.0" both give 12.
    public static int[] toIntArrayFromStrings(String[] texts) {
        int[] result = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Parsed as a double and then cut toward zero, so "12.7" gives 12.
            result[i] = (int) Double.parseDouble(texts[i].trim());
        }
        return result;
    }

    public static double[] toPrimitiveDoubles(String[] texts) {
        double[] result = new double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            result[i] = Double.parseDouble(texts[i].trim());
        }
        return result;
    }

    // A list that can be changed.
    public static ArrayList<String> toList(String[] items) {
        // Arrays.asList alone is fixed in size; copying it into an ArrayList allows add and
        // remove.
        return new ArrayList<>(Arrays.asList(items));
    }

    // e.g. ("x", "tag", true) gives "<tag><![CDATA[x]]></tag>"
    public static String toXmlElement(String content, String tag, boolean cdata) {
        // Content and tag are inserted as given; e.g. ("x", "tag", false) gives "<tag>x</tag>".
        return "<" + tag + ">" + (cdata ? "<![CDATA[" + content + "]]>" : content) + "</" + tag + ">";
    }
}
