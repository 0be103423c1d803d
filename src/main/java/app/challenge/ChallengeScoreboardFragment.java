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
 * Lists every competition by its start time together with the name from the score records, or "-"
 * when there is no row for it.
 */
public class ChallengeScoreboardFragment extends androidx.fragment.app.Fragment {
    ChallengeData dictionary;

    private void loadScoreboard(View view) {
        ListView lstView = (ListView) view.findViewById(R.id.list_view);
        String[] own = new String[dictionary.noCompetition];
        String[] rank = new String[dictionary.noCompetition];
        ScoreRecords scorerec = new ScoreRecords(dictionary.loadSubjectBreakdowns(), dictionary.loadRankList());
        // Competitions are numbered from 1, so index i maps to competition i+1.
        for (int i=0;i<dictionary.noCompetition;i++) {
            own[i] = dictionary.startTime(i+1).toString("yyyy/MM/dd hh:mm a");
            rank[i] = scorerec.hasRow(i+1)? scorerec.getName(i+1) : "-";
        }
        ScoreboardAdapter2 adapter = new ScoreboardAdapter2(getContext(), own, rank, dictionary);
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
        dictionary = activity.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
