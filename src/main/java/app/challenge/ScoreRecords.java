/*
 * Wraps per-round board rows and rank strings given by the caller, turning a round number into a
 * list index; hasRow tells whether rows reaches that round.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Rows and ranks are indexed by 1-based round.
 */
public class ScoreRecords {

    public List<LinkedTreeMap<String, List<String>>> rows;
    public List<String> ranks;

    public ScoreRecords(List<LinkedTreeMap<String, List<String>>> rows, List<String> ranks) {

        this.rows = rows;
        this.ranks = ranks;

    }

    public LinkedTreeMap<String, List<String>> getRow(int round) {

        return rows.get(round - 1);

    }

    public String getRank(int round) {

        return String.valueOf(ranks.get(round - 1));

    }

    /**
     * With 3 rows this gives true for rounds 1 to 3 and false from round 4 on.
     */
    public boolean hasRow(int round) {

        return rows.size() < round ? false: true;

    }

}
