/*
 * Turns a column-oriented table into ranked rows of name/value pairs and renders those pairs as
 * "name: value" text.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardRow {

    List<androidx.core.util.Pair<String, String>> pairs;
    public String rank;

    public ScoreboardRow(List<androidx.core.util.Pair<String, String>> pairs, int rank) {

        this.pairs = pairs;
        this.rank = String.valueOf(rank);

    }

    /**
     * Row count comes from the first column, so data needs at least one column and every column
     * needs at least that many values. For example, {Name:[A,B], Score:[9,7]} gives rank 1 with
     * (Name,A),(Score,9) and rank 2 with (Name,B),(Score,7).
     */
    public static List<ScoreboardRow> buildRows(LinkedTreeMap<String, List<String>> data){

        List<ScoreboardRow> rowItems = new ArrayList<>();

        int noCols = data.size();

        String[] keys = data.keySet().toArray(new String[noCols]);

        int noRows = data.get(keys[0]).size();

        for(int i = 0; i < noRows; i++){

            List<androidx.core.util.Pair<String, String>> pairs = new ArrayList<>();

            for(String key: keys) pairs.add(new androidx.core.util.Pair<>(key, data.get(key).get(i)));

            rowItems.add(new ScoreboardRow(pairs, i+1));

        }

        return rowItems;

    }

    public androidx.core.util.Pair<String, String> getPair(int position){

        // An index past the end gives an empty pair instead of throwing.
        if(pairs.size() > position) return pairs.get(position);

        return new androidx.core.util.Pair<>("", "");

    }

    public String formatPair(int position){

        androidx.core.util.Pair<String, String> pair = getPair(position);

        return pair.first + ": " + pair.second;

    }

    /**
     * Writes one line per pair, each ending in a newline, such as "Name: A\nScore: 9\n".
     */
    public String toText(){

        String text = "";

        int numPairs = pairs.size();

        for(int i = 0; i< numPairs; i++){

            androidx.core.util.Pair<String, String> pair = pairs.get(i);

            text += pair.first + ": " + pair.second + "\n";

        }

        return text;

    }

}
