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
            List<CharSequence> segments, CharSequence line, ImmutableMap.Builder<String, SuffixType> segments2Type) {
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
        CharSequence segm = line.subSequence(0, d);
        segments.add(0, reverse(segm));
        // These type chars mark a complete suffix, either "private" or "ICANN".
        if (type == '!' || type == '?' || type == ':' || type == ',') {
            String segments2 = joiner.join(segments);
            // An empty joined chain adds no entry.
            if (segments2.length() > 0) {
                segments2Type.put(segments2, SuffixType.forChar(type));
            }
        }
        // Skip over the type char.
        d++;

        if (type == '?' || type == ',') {
            // '?' and ',' end this node: it has no children.
        } else {
            while (d < limit) {
                // Parse a child node.
                int x = parseSegment(segments, line.subSequence(d, limit), segments2Type);
                d += x;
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
        ImmutableMap.Builder<String, SuffixType> segments2Type = ImmutableMap.<String, SuffixType>builder();
        int d = 0;
        int limit = input.length();
        while (d < limit) {
            // Each top-level node starts with a fresh label list. ImmutableMap.Builder.build()
            // throws if the same suffix was put twice.
            int a = parseSegment(Lists.<CharSequence>newLinkedList(), input.subSequence(d, limit), segments2Type);
            d += a;
        }
        return segments2Type.build();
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
