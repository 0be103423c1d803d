/*
 * Keyword extraction helpers over plain text: stop-word-delimited phrases, normalized content
 * words plus bigrams, raw term counts, proximity of given words to a keyword, and edit distance.
 * Most routines lowercase the input, split it with regular expressions and pass words through
 * Speech.normalize. keywords feeds termFrequencies, while tokenize, the left and right windows and
 * the n-gram helpers feed proximityScores. The comma-separated stopWords string serves both as a
 * filter list and, once its commas become regex alternation, as a split pattern.
 */
package app.text.keywords;

import com.qualera.gen.ArrayUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;

import app.workings.Speech;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtils {

    private static String stopWords = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";



    /**
     * Splits each sentence, ignoring case, at stop words, at punctuation other than hyphens,
     * apostrophes and commas, or at a hyphen with spaces around it; "the quick fox ran to the
     * barn" gives "quick fox ran" and "barn".
     */
    public static List<String> phrases(String text) {

        List<String> sentences = splitSentences(text);

        // Each comma becomes \b\s*|\s*\b, so a list "all,just" would give
        // \s*\ball\b\s*|\s*\bjust\b\s*, followed by the appended punctuation and spaced-hyphen
        // alternatives.
        String separator = "\\s*\\b" + stopWords.replace(",", "\\b\\s*|\\s*\\b") + "\\b\\s*|\\s*[^\\w\\-'\\s\\,]+\\s*|\\s+\\-\\s+";

        List<String> phrases = new ArrayList<>();

        for(String sentence: sentences){

            String[] parts = Pattern.compile(separator, Pattern.CASE_INSENSITIVE).split(sentence);

            for(String part: parts){

                part = part.trim();

                Pattern pattern = Pattern.compile("\\W+");

                Matcher m = pattern.matcher(part);

                if(part.length() == 0 || (m.matches() && m.group().equals(part))){
                    continue;
                }

                if(part.endsWith(",")){
                    part = part.substring(0, part.length() - 1);
                }

                part = part.replaceAll(separator,"");

                phrases.add(part);

            }

        }

        return phrases;

    }

    /**
     * Keeps word characters, whitespace, hyphens and colons, then collapses whitespace; "  don't
     * stop! " becomes "dont stop".
     */
    public static String cleanText(String text) {

        return text.replaceAll("[^\\w\\s\\-:]","").replaceAll("\\s+"," ").trim();

    }

    /**
     * Counts are raw, not divided by text length. A token matches only in the form keywords
     * produces (a normalized lowercase word or a space-joined bigram), and an unseen token scores
     * 0.0.
     */
    public static List<Double> termFrequencies(String text, List<String> tokens) {

        List<String> contentWords = keywords(text);

        LinkedHashMap<String, Integer> counts = countOccurrences(contentWords);

        List<Double> tfs = new ArrayList<>();

        for(String token : tokens) {
            tfs.add(counts.containsKey(token) ? counts.get(token).doubleValue() : 0.0);
        }

        return tfs;

    }

    /**
     * Each neighbour scores 1.0 if it is one of the n-grams drawn from the tokens just before the
     * keyword's first occurrence, else 0.5 if drawn from those just after, else 0.0; neighbours
     * must be lowercase to match.
     */
    public static List<Double> proximityScores(String text, String keyword, List<String> neighbours, int halfWindowSize) {

        // The text is lowercased when tokenized, so the keyword is too.
        keyword = keyword.toLowerCase();
        List<String> textTokens = tokenize(text, keyword);
        // indexOf gives -1 when the keyword is not a token; both windows are then empty.
        int kwIndex = textTokens.indexOf(keyword);
        int tLength = textTokens.size();
        List<Double> scores = new ArrayList<>();

        List<String> leftWindow = leftWindow(textTokens, kwIndex, halfWindowSize);
        List<String> rightWindow = rightWindow(textTokens, kwIndex, halfWindowSize);

        for(String neighbour: neighbours){

            double score = 0.0;

            if(leftWindow.contains(neighbour)){
                score = 1.0;
            } else if(rightWindow.contains(neighbour)){
                score = 0.5;
            }
            
            scores.add(score);

        }

        return scores;

    }

    public static List<String> tokenize(String str, final String word) {

        str = str.toLowerCase().trim();

        String[] parts = null;

        if(word.length() > 0) {

            String wordPattern = "(\\s*\\b"+Pattern.quote(word)+"\\b\\s*|[^\\w]+)";

            RegexReplacer replacer = new RegexReplacer(wordPattern) {
                @Override
                public String replacement() {

                    String matchedGroup = group(1);
                    if (matchedGroup.trim().equals(word)) matchedGroup = "," + word + ",";
                    else matchedGroup = ",";

                    return matchedGroup;

                }
            };

            String strMod = replacer.replaceAll(str);

            parts = strMod.split(",");

        }
        else {

            // With no word, this splits on any run of non-word characters; a leading run gives an
            // empty first part, which is dropped below.
            Pattern spacing = Pattern.compile("([^\\w]+)", Pattern.CASE_INSENSITIVE);

            parts = spacing.split(str);

        }

        List<String> tokens = new ArrayList<>();

        for (String part : parts) {

            part = part.trim();
            if(!part.equals(word)) part = cleanText(part);

            if (part.length() > 0) tokens.add(part);

        }

        return tokens;

    }

    public static List<String> keywords(String text){

        String[] stopWordList = stopWords.split(Pattern.quote(","));

        List<String> words = KeywordUtils.contentWords(text, stopWords);
        List<String> bigrams = ngrams(tokenize(KeywordUtils.extractWords(text), ""), 2);

        List<String> filtered = new ArrayList<>();

        String[] articles = {"a","an","the","i","and","or"};

        for(String bigram: bigrams){
            //ignore numbers
            Pattern pattern = Pattern.compile("\\d+(\\s+\\d+)*");

            // Only a bigram made entirely of numbers is skipped; "2 apples" does not match this
            // pattern.
            if(pattern.matcher(bigram).matches()) continue;

            String[] components = bigram.split("\\s+");

            // Components are scanned left to right past stop words: the bigram is kept if a
            // non-stop word comes before any article, so "of science" and "cell the" are kept
            // while "the cell" and "of the" are not.
            for(String component: components){
                if(ArrayUtils.contains(articles, component)) break;
                if(!ArrayUtils.contains(stopWordList, component)){
                    filtered.add(bigram);
                    break;
                }
            }

        }

        words.addAll(filtered);

        return words;

    }

    /**
     * Takes up to size tokens before index; [a, b, c, kw] with index 3 and size 2 uses [b, c].
     */
    private static List<String> leftWindow(List<String> l, int index, int size){

        int lSize = l.size();
        int startIndex = Math.max(0, index - size);

        // No left context exists at the first position, for a missing keyword or in an empty list.
        if(lSize == 0 || index <= 0){
            return new ArrayList<>();
        }

        return gramsOfSizes(l.subList(startIndex, index), Utils.asIntList(ArrayUtils.sequence(size)));

    }

    // Compute the edit distance between the two given strings
    public static int editDistance(String a, String b) {

        int aLen = a.length();
        int bLen = b.length();

        // distance[i][j] is the cost of turning the first i characters of a into the first j of b,
        // with insertion, deletion and substitution each costing 1; "kitten" to "sitting" gives 3.
        int[][] distance = new int[aLen + 1][bLen + 1];

        for (int i = 0; i <= aLen; i++)
            distance[i][0] = i;
        for (int j = 1; j <= bLen; j++)
            distance[0][j] = j;

        for (int i = 1; i <= aLen; i++)
            for (int j = 1; j <= bLen; j++)
                distance[i][j] = min(
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1,
                        distance[i - 1][j - 1] + ((b.charAt(j - 1) == a.charAt(i - 1)) ? 0 : 1));

        return distance[aLen][bLen];
    }

    // Get minimum of three values
    private static int min(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    public static List<String> ngrams(List<String> l, int size){

        return ngramsWithSeparator(l, size, " ");

    }

    public static List<String> ngramsWithSeparator(List<String> l, int size, String separator){

        List<String> grams = new ArrayList<>();

        int len = l.size();

        // Emits each gram from left to right; e.g. [a,b,c] with size 2 gives "a b", "b c".
        if(size > len) return grams;
        for(int start = 0; start + size <= len; start++) {
            grams.add(Utils.join(l.subList(start, start + size), separator));
        }

        return grams;
    }

    public static List<String> gramsOfSizes(List<String> l, List<Integer> sizes){

        return gramsOfSizesWithSeparator(l, sizes, " ");

    }

    public static List<String> gramsOfSizesWithSeparator(List<String> l, List<Integer> sizes, String separator){

        List<String> grams = new ArrayList<>();

        for(int s: sizes){
            grams.addAll(ngramsWithSeparator(l, s, separator));
        }

        return grams;

    }

    /**
     * Takes up to size tokens after index, with endIndex exclusive; [kw, x, y, z] with index 0 and
     * size 2 uses [x, y].
     */
    private static List<String> rightWindow(List<String> l, int index, int size){

        int lSize = l.size();
        int endIndex = Math.min(lSize, index + 1 + size); //exclusive

        int opIndex;

        // No right context when the keyword is the last token or missing.
        if(lSize == 0 || index < 0 || index == (opIndex=(lSize-1))){
            return new ArrayList<>();
        }

        return gramsOfSizes(l.subList(index+1, endIndex), Utils.asIntList(ArrayUtils.sequence(size)));

    }

    /**
     * Splits on runs of line breaks, periods and question marks; a trailing delimiter adds no
     * empty last entry, but a leading one gives an empty first.
     */
    public static List<String> splitSentences(String text){

        return Utils.toList(text.split("(?s)[\r\n\\.\\?]+"));

    }

    /**
     * Replaces each run of two or more letters with its normalized form, leaving single letters,
     * digits and punctuation as they are.
     */
    public static String extractWords(String text) {

        final Speech speech = new Speech();

        String textMod = text.toLowerCase();

        RegexReplacer replacer = new RegexReplacer("[a-z]{2,}") {
            @Override
            public String replacement() {
                return speech.normalize(group(0));
            }
        };

        return replacer.replaceAll(textMod);

    }

    /**
     * Keys keep first-seen order; [b, a, b] gives {b=2, a=1}.
     */
    public static LinkedHashMap<String, Integer> countOccurrences(List<String> tokens){

        LinkedHashMap<String, Integer> counter = new LinkedHashMap<>();

        for(String token: tokens){

            if(counter.containsKey(token)) counter.put(token, counter.get(token) + 1);
            else counter.put(token, 1);

        }

        return counter;

    }

    /**
     * Splitting on non-letters breaks "don't" into "don" and "t", both in the built-in list. Stop
     * words are matched before normalization, and the empty first word that a leading separator
     * makes is skipped.
     */
    public static List<String> contentWords(String text, String commaSeparatedStopWords){

        if(commaSeparatedStopWords.length() == 0) commaSeparatedStopWords = stopWords;

        String textMod = text.toLowerCase();
        List<String> wordList = new ArrayList<>();

        String[] words = textMod.split("[^a-z]+");
        String[] stopArray = commaSeparatedStopWords.split(Pattern.quote(","));

        final Speech speech = new Speech();

        if(words != null && words.length > 0) {

            for (String word : words) {

                if(word.length() == 0 || ArrayUtils.contains(stopArray,word)) continue;

                wordList.add(speech.normalize(word));
            }


        }

        return wordList;

    }

}
