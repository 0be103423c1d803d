package domain.suffix;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Parser for an encoded suffix list.
 */
@GwtCompatible
class SuffixParser {

    private static final Joiner joiner = Joiner.on("");

    /**
     * Parses one node starting at line[0] and returns how many chars it consumed, including any
     * closing chars. segments holds the labels from this node outward, this node's first. It is
     * back to its prior size on return.
     */
    private static int parseSegment(
            List<CharSequence> segments, CharSequence line, ImmutableMap.Builder<String, SuffixType> suffixTypes) {
        int limit = line.length();
        char type = '\0';
        int d = 0;

        // Find the end of the current label.
        for (; d < limit; d++) {
            type = line.charAt(d);
            // '&' ends a label without marking a suffix; the other four also give the suffix type.
            if (type == '&' || type == '?' || type == '!' || type == ':' || type == ',') {
                break;
            }
        }
        // Labels are stored reversed; prepend this one.
        CharSequence label = line.subSequence(0, d);
        segments.add(0, reverse(label));
        // These type chars mark a complete suffix, either "private" or "ICANN".
        if (type == '!' || type == '?' || type == ':' || type == ',') {
            String suffix = joiner.join(segments);
            // An empty joined chain adds no entry.
            if (suffix.length() > 0) {
                suffixTypes.put(suffix, SuffixType.forChar(type));
            }
        }
        // Skip over the type char.
        d++;

        if (type == '?' || type == ',') {
            // '?' and ',' end this node: it has no children.
        } else {
            while (d < limit) {
                // Parse a child node.
                int consumed = parseSegment(segments, line.subSequence(d, limit), suffixTypes);
                d += consumed;
                if (line.charAt(d) == '?' || line.charAt(d) == ',') {
                    // Skip the char that ends this node's children.
                    d++;
                    break;
                }
            }
        }
        // Pops this node's label so sibling nodes see only the shared ancestors.
        segments.remove(0);

        return d;
    }

    static ImmutableMap<String, SuffixType> parse(CharSequence input) {
        ImmutableMap.Builder<String, SuffixType> suffixTypes = ImmutableMap.<String, SuffixType>builder();
        int d = 0;
        int limit = input.length();
        while (d < limit) {
            // Each top-level node starts with a fresh label list. ImmutableMap.Builder.build()
            // throws if the same suffix was put twice.
            int consumed = parseSegment(Lists.<CharSequence>newLinkedList(), input.subSequence(d, limit), suffixTypes);
            d += consumed;
        }
        return suffixTypes.build();
    }

    // Reverses a character sequence, keeping surrogate pairs in order.
    private static CharSequence reverse(CharSequence input) {
        int length = input.length();
        // Empty and one-char inputs are returned as given.
        if (length <= 1) {
            return input;
        }
        char[] reversed = new char[length];
        reversed[0] = input.charAt(length - 1);
        for (int i = 1; i < length; i++) {
            reversed[i] = input.charAt(length - 1 - i);
            if (Character.isSurrogatePair(reversed[i], reversed[i - 1])) {
                swap(reversed, i - 1, i);
            }
        }
        return new String(reversed);
    }

    private static void swap(char[] array, int i, int j) {
        char temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }
}
