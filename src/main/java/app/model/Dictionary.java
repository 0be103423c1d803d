/*
 * Loads word definitions from several named sources in a bundled JSON asset and answers lookups,
 * with a step that suggests a near miss. The constructor keeps the sources in file order and
 * builds a merged list of distinct words. findClosestWord maps typed input to a listed word, and
 * describeEntries and describeSources format every source's definition of it in two layouts. While
 * the app is not activated, only words starting with A are described.
 */
package app.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;
import app.text.keywords.KeywordUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class Dictionary {
    LinkedHashMap<String, LinkedTreeMap<String, String>> dictionaries;
    ArrayList<String> sourceNames;
    ArrayList<String> words;

    public Dictionary() {
        String text;
        Set<String> wordSet = new HashSet<>();
        text = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), "app/gcont.txt");
        dictionaries = new LinkedHashMap<>();
        // Gson fills a raw LinkedHashMap, so source order follows the JSON and each nested object
        // comes back as a LinkedTreeMap from word to definition.
        dictionaries = AppConfig.gson.fromJson(text, dictionaries.getClass());
        sourceNames = Utils.toArrayList(dictionaries.keySet());
        Set<String> names;
        for (String sourceName : sourceNames) {
            names = dictionaries.get(sourceName).keySet();
            // A word found in several sources is kept once through the set, so the order of words
            // is not defined.
            for (String word : names) wordSet.add(word);
        }
        words = Utils.toArrayList(wordSet);
        wordSet.clear();
    }

    private static String activationMessage(String word) {
        String msg = "Sorry for interrupting your learning. You need to activate this app to " +
                "view the meaning of '[WORD]'. You can only get the meaning of words starting with " +
                "letter A.";
        return ArrayUtils.replace(msg, "[WORD]", word);
    }

    public static String notFoundMessage(String word) {
        String msg = "Oops! '[WORD]' is not in my dictionary. Please try another word or check the spelling.'";
        return ArrayUtils.replace(msg, "[WORD]", word);
    }

    public static String suggestionNote(String word, String suggestion) {
        String template = "Note: '%s' does not exist in my dictionary. It seems you intend to type '%s'.\r\n\r\n";
        return String.format(template, word, suggestion);
    }

    public String findClosestWord(String word) {
        word = word.trim().toUpperCase();
        int dist, minDist = 100, maxLenDiff, maxDist, len = word.length();
        // After trimming and upper-casing, a listed word or any input under three characters is
        // returned unchanged.
        if (words.contains(word) || len < 3) {
            return word;
        }
        // A candidate may differ in length by up to len-2 and is accepted within distance min(2,
        // len/2); for HOUS, both limits are 2.
        maxLenDiff = Math.max(0, len - 2);
        maxDist = Math.min(2, len / 2);
        String cand = "";
        for (String key : words) {
            if (Math.abs(len - key.length()) > maxLenDiff) continue;
            dist = KeywordUtils.editDistance(word, key);
            // A strictly closer key wins. A key that ties the current best within the limit
            // replaces it only when one word is a prefix or suffix of the other. Its distance is
            // then lowered by one, so a later key must be strictly closer than the tie to replace
            // it.
            if (dist < minDist || (dist == minDist && dist <= maxDist && (
                    key.startsWith(word) || word.startsWith(key) ||
                            key.endsWith(word) || word.endsWith(key)))) {
                if (dist == minDist) dist--;
                cand = key;
                minDist = dist;
            }
        }
        // If no candidate came within the limit, the input is returned, and the caller then finds
        // it missing from the list.
        if (minDist <= maxDist) {
            return cand;
        }
        return word;
    }

    public String lookup(String word) {
        return describeEntries(word, true, new StringBuilder());
    }

    public String describeEntries(String word0, Boolean checkSuggestion, StringBuilder suggestion) {
        String word = (checkSuggestion) ? findClosestWord(word0) : word0;
        // An empty string means the resolved word is not listed. Otherwise the resolved word is
        // appended to suggestion, and a note comes first when it differs from the input.
        if (!words.contains(word)) return "";
        suggestion.append(word);
        String text = (word0.equals(word)) ? "" : suggestionNote(word0, word);
        if (!AppConfig.isAppActivated() && word.toUpperCase().charAt(0) != 'A') {
            return text + activationMessage(word);
        }
        for (String name : sourceNames) {
            LinkedTreeMap<String, String> entries = dictionaries.get(name);
            if (entries.containsKey(word)) {
                String template = "%s (%s)\r\n%s\r\n\r\n";
                text += String.format(template, word, name, entries.get(word));
            }
        }
        return text;
    }

    public String describeSources(String w0, boolean checkSuggest, StringBuilder sb) {
        String w1 = (checkSuggest) ? findClosestWord(w0) : w0;
        if (!words.contains(w1)) return "";
        sb.append(w1);
        String txt = (w0.equals(w1)) ? "" : suggestionNote(w0, w1);
        if (!AppConfig.isAppActivated() && w1.toUpperCase().charAt(0) != 'A') {
            return txt + activationMessage(w1);
        }
        for (String source : sourceNames) {
            LinkedTreeMap<String, String> map = dictionaries.get(source);
            if (map.containsKey(w1)) {
                String format = "\r\n%s DICTIONARY\r\n%s\r\n";
                txt += String.format(format, source, map.get(w1));
            }
        }
        return txt;
    }

    public List<String> getWords() {
        return words;
    }
}
