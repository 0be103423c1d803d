/*
 * Reads line pairs from a text in the order left by ArrayUtils.shuffle and steps through them as a
 * ring in both directions.
 */
package app.model;

import com.qualera.gen.ArrayUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

// Lines of the content are taken as consecutive (left, right) pairs.
public class PairCycler {
    List<String> leftItems = new ArrayList<>();
    List<String> rightItems = new ArrayList<>();
    int index = 0, size = 0;

    public PairCycler(String contentText) {
        String[] items = contentText.split("\n");
        int end = items.length;
        end -= 2;
        List<Integer> positions = Utils.asIntList(ArrayUtils.range(0, end, 2));
        // Pairs are read in the order of positions after ArrayUtils.shuffle, and each pair keeps
        // its two lines together.
        ArrayUtils.shuffle(positions, 0);
        size = items.length / 2;
        for (int i=0;i<size;i++) {
            int k = positions.get(i);
            leftItems.add(items[k]);
            rightItems.add(items[k+1]);
        }
    }

    /**
     * After clear, current, next and previous all throw, because the lists are null.
     */
    public void clear() {
        leftItems = null;
        rightItems = null;
    }

    public String[] current() {
        String[] pair = new String[2];
        pair[0] = leftItems.get(index);
        pair[1] = rightItems.get(index);
        return pair;
    }

    /**
     * Index moves wrap around: with four pairs, next from index 3 goes to 0, and previous from 0
     * goes to 3.
     */
    public String[] next() {
        index = (index + 1) % size;
        return current();
    }

    public String[] previous() {
        int position = (index > 0) ? index: size;
        index = (position - 1);
        return current();
    }
}
