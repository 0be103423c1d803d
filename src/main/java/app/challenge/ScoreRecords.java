package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Rows and names are indexed by 1-based round.
 */
public class ScoreRecords {

    public List<LinkedTreeMap<String, List<String>>> rows;
    public List<String> names;

    public ScoreRecords(List<LinkedTreeMap<String, List<String>>> rows, List<String> names) {

        this.rows = rows;
        this.names = names;

    }

    public LinkedTreeMap<String, List<String>> getRow(int round) {

        return rows.get(round - 1);

    }

    public String getName(int round) {

        return String.valueOf(names.get(round - 1));

    }

    public boolean hasRow(int round) {

        // True when round is within the row count; round 0 or less also gives true.
        return rows.size() < round ? false: true;

    }

}
