/*
 * Fills a list view once, when the view is created, from the challenge data the host supplies in
 * onAttach. The board and rank lists are loaded into a ScoreRecords lookup, and the rows are
 * handed to RoundScoreboardAdapter.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ChallengeProvider;

/**
 * Lists every competition by its start time together with the rank from the score records, or "-"
 * when there is no row for it.
 */
public class ChallengeScoreboardFragment extends androidx.fragment.app.Fragment {
    ChallengeData challenge;

    private void loadScoreboard(View view) {
        ListView lstView = (ListView) view.findViewById(R.id.list_view);
        String[] dates = new String[challenge.noCompetition];
        String[] ranks = new String[challenge.noCompetition];
        ScoreRecords scorerec = new ScoreRecords(challenge.loadBoards(), challenge.loadRankList());
        // Competitions are numbered from 1 while the arrays start at 0, so row i shows competition
        // i+1. With noCompetition 3, the rows are competitions 1, 2 and 3.
        for (int i=0;i<challenge.noCompetition;i++) {
            // Start times are shown as year/month/day with a 12-hour clock and an AM/PM marker.
            dates[i] = challenge.startTime(i+1).toString("yyyy/MM/dd hh:mm a");
            ranks[i] = scorerec.hasRow(i+1)? scorerec.getRank(i+1) : "-";
        }
        RoundScoreboardAdapter adapter = new RoundScoreboardAdapter(getContext(), dates, ranks, challenge);
        lstView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_scoreboard, container, false);
        loadScoreboard(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChallengeProvider activity = ((ChallengeProvider) context);
        challenge = activity.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
