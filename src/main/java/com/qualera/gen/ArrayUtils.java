package com.qualera.gen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import org.joda.time.Duration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers for dialogs, adapters, input checks, text tokens, number ranges, paths and XML
 * elements.
 */
public class ArrayUtils {

    /**
     * The string is split on bare commas, so names with spaces such as "AKWA IBOM" stay whole.
     */
    private static final String[] STATES = ("ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE," +
            "BORNO,CROSS RIVER,DELTA,EDO,EBONYI,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO,KATSINA," +
            "KEBBI,KOGI,KWARA,LAGOS,NIGER,OGUN,ONDO,OSUN,OYO,NASSARAWA,PLATEAU,RIVERS,SOKOTO,TARABA," +
            "YOBE,ZAMFARA").split(",");

    // The states as one text, for the [States] token.
    public static String states = Utils.joinStrings(STATES, ", ");

    /**
     * This one SecureRandom serves both randomString and shuffle.
     */
    private static final Random random = new SecureRandom();

    // A dialog with the title, the message and an OK button.
    public static void showMessage(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    public static void showInfoDialog(Context context, String message, String title) {
        showMessage(context, message, title);
    }

    public static ArrayAdapter<String> createAdapter(Context context, List<String> items) {
        // The closed spinner uses simple_spinner_item; the open list uses the dropdown layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static ArrayAdapter<String> createAdapter(Context context, String[] items) {
        // The array is copied into an ArrayList because a list from Arrays.asList has a fixed
        // size, and the adapter's add or remove would throw on it.
        return createAdapter(context, new ArrayList<>(Arrays.asList(items)));
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, String[] items) {
        return createAdapter(context, items);
    }

    public static ArrayAdapter<String> createListAdapter(Context context, List<String> items) {
        return createAdapter(context, items);
    }

    // Asset-relative paths in the html (e.g. from joinPath) resolve against the app's assets.
    public static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public static void loadPage(WebView webView, String html) {
        loadHtml(webView, html);
    }

    public static int screenWidth() {
        // This is the whole display's width in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // The app's page in the store app, or on the web when there is no store app.
    public static void openStoreListing(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getPlayStoreLink()));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    // Letters, spaces and . ' - only, at least one letter.
    public static boolean isValidName(String name) {
        // "O'Neil-Smith" passes; "", "." and "J2" fail.
        return name.matches("[A-Za-z .'\\-]*[A-Za-z][A-Za-z .'\\-]*");
    }

    // e.g. 08012345678 or +2348012345678
    public static boolean isValidPhone(String phone) {
        // Spaces and dashes are removed first, so "0801-234-5678" passes: a 0 and 10 more digits.
        // The other form is "+" and 10 to 14 digits.
        return phone.replaceAll("[\\s\\-]", "").matches("(0\\d{10}|\\+\\d{10,14})");
    }

    public static boolean isValidEmail(String email) {
        // The part after the last dot needs at least two letters.
        return email.matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    }

    // Digits only, at least one.
    public static boolean isNumeric(String text) {
        // No sign, decimal point or spaces are allowed; "" fails.
        return text.matches("\\d+");
    }

    public static String replace(String text, String token, String value) {
        // String.replace replaces every occurrence literally and is case-sensitive.
        return text.replace(token, value);
    }

    // Each token is replaced literally, with case ignored ("[AMOUNT]" also matches "[Amount]").
    public static String replaceAll(String text, String[] tokens, String[] values) {
        // Tokens and values pair by index, so values needs at least as many entries as tokens.
        // Later tokens are also replaced in text that earlier values put in.
        for (int i = 0; i < tokens.length; i++) {
            text = replaceToken(text, tokens[i], values[i]);
        }
        return text;
    }

    public static String replaceToken(String text, String token, String value) {
        // quote and quoteReplacement make regex characters in the token, and $ or \ in the value,
        // literal.
        return Pattern.compile(Pattern.quote(token), Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(Matcher.quoteReplacement(value));
    }

    // Letters and digits picked at random.
    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is one of the 62 above.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // e.g. "2d 03h 04m 05s"; the days are left out when there are none.
    public static String formatDuration(Duration duration) {
        long days = duration.getStandardDays();
        // 93784 seconds is 1 day and 26 hours, and the remainders give "1d 02h 03m 04s".
        long hours = duration.getStandardHours() % 24;
        long minutes = duration.getStandardMinutes() % 60;
        long seconds = duration.getStandardSeconds() % 60;
        String time = String.format(Locale.US, "%02dh %02dm %02ds", hours, minutes, seconds);
        return days > 0 ? days + "d " + time : time;
    }

    public static String[] getStates() {
        // A clone is returned so callers cannot change the shared array.
        return STATES.clone();
    }

    public static <T> boolean contains(T[] items, T value) {
        return indexOf(items, value) >= 0;
    }

    // -1 when the value is not there.
    public static <T> int indexOf(T[] items, T value) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null ? value == null : items[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    // from to to, both included
    public static int[] range(int from, int to) {
        return range(from, to, 1);
    }

    public static int[] range(int from, int to, int step) {
        // range(2, 10, 3) gives 2, 5, 8, since (10 - 2) / 3 + 1 = 3. When to is below from the
        // array is empty. step must not be 0.
        int count = to < from ? 0 : (to - from) / step + 1;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = from + i * step;
        }
        return values;
    }

    public static int[] steppedRange(int from, int to, int step) {
        return range(from, to, step);
    }

    // 1 to n
    public static int[] sequence(int n) {
        return range(1, n);
    }

    // Shuffles the items from position start on, in place.
    public static void shuffle(List<?> items, int start) {
        // subList is a view, so shuffling it reorders the list itself. start 0 shuffles
        // everything, and a start past the size throws.
        Collections.shuffle(items.subList(start, items.size()), random);
    }

    public static void shuffle(Object[] items, int start) {
        // Arrays.asList writes through, so the array itself is shuffled.
        shuffle(Arrays.asList(items), start);
    }

    // The parts joined with "/", empty parts left out.
    public static String joinPath(String... parts) {
        // joinPath("a", "", null, "b") gives "a/b". Slashes inside a part are kept as they are.
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(part);
        }
        return path.toString();
    }

    public static String resolvePath(String base, String relative) {
        return joinPath(base, relative);
    }

    // URL of an asset file, e.g. for an img src.
    public static String resourcePath(String folder, String file) {
        return "file:///android_asset/" + folder + "/" + file;
    }

    public static Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Any parser or I/O error is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    // Text of the first element with that tag below the element; "" when there is none.
    public static String getChildText(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    public static String childText(Element element, String tag) {
        return getChildText(element, tag);
    }

    public static String attribute(Element element, String name) {
        return element.getAttribute(name);
    }

    // The attribute of the first element with that tag below the element; "" when there is none.
    public static String childAttribute(Element element, String childTag, String name) {
        NodeList nodes = element.getElementsByTagName(childTag);
        return nodes.getLength() == 0 ? "" : ((Element) nodes.item(0)).getAttribute(name);
    }

    public static String documentText(Document document, String tag) {
        return getChildText(document.getDocumentElement(), tag);
    }

    // The root element of a new document, holding text.
    public static Element createElement(String tag, String text) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(tag);
            root.setTextContent(text);
            document.appendChild(root);
            // The root is attached to its document, so addChild can reach it through
            // getOwnerDocument.
            return root;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void addChild(Element parent, String tag, String text) {
        Element child = parent.getOwnerDocument().createElement(tag);
        child.setTextContent(text);
        parent.appendChild(child);
    }

    // The children may come from other documents, so they are copied into the parent's.
    public static void appendChildren(Element parent, Element[] children) {
        for (Element child : children) {
            // The import is deep and copies the whole subtree. The original stays in its own
            // document.
            Node copy = parent.getOwnerDocument().importNode(child, true);
            parent.appendChild(copy);
        }
    }

    // The elements whose attribute has one of the values.
    public static List<Element> filterByAttribute(NodeList nodes, String name, List<String> values) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Every node must be an Element, or the cast throws.
            Element element = (Element) nodes.item(i);
            // A missing attribute reads as "", so it matches only when values holds "".
            if (values.contains(element.getAttribute(name))) {
                elements.add(element);
            }
        }
        return elements;
    }
}
