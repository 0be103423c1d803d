/*
 * Shows a competition's rounds as an expandable list and collapses the previously open round
 * whenever another is expanded. onAttach takes the ChallengeData from the hosting activity,
 * onCreateView builds a RoundListAdapter with one group per round, and onDestroyView stops that
 * adapter's timer.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ChallengeProvider;

import java.util.ArrayList;
import java.util.List;

public class CompetitionFragment extends androidx.fragment.app.Fragment {
    ChallengeData competition;
    /**
     * Static, so the index of the last expanded group is shared by every instance of this fragment
     * rather than held per instance; -1 means none yet.
     */
    static int expandedGroup = -1;
    RoundListAdapter adapter = null;

    /**
     * Initializes the round list of this fragment
     */
    private void setupList(View fragmentView)
    {
        final ExpandableListView listView = (ExpandableListView)fragmentView.findViewById(R.id.expandable_list_view);
        final List<String> rounds = new ArrayList<>();
        final List<Integer> roundNos = new ArrayList<>();
        // Rounds are numbered from 1, so with noCompetition = 3 the groups read "Round 1", "Round
        // 2", "Round 3"; a zero or negative count gives an empty list.
        for(int i = 1; i <= competition.noCompetition; i++)
        {
            rounds.add("Round "+i);
            roundNos.add(i);
        }
        adapter = new RoundListAdapter(getContext(),rounds,roundNos,competition);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Collapsing the previously open group also makes the adapter drop that round's
                // view from roundViews, so its status is no longer refreshed.
                if(expandedGroup != -1 && i != expandedGroup)
                {
                    listView.collapseGroup(expandedGroup);
                }
                expandedGroup = i;
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                if(expandedGroup == i)
                {
                }
            }
        });
    }

    /**
     * Runs before onCreateView, so competition is set by the time setupList reads its round count
     * and hands it to the adapter.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement ChallengeProvider, or this cast throws
        // ClassCastException.
        competition = ((ChallengeProvider)context).get();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_challenge_compete,container,false);
        setupList(fragmentView);
        // Inflate the layout for this fragment
        return fragmentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // Stops the adapter's RepeatingTask when the list's views are torn down; adapter was
        // assigned in onCreateView, so it is non-null here.
        adapter.stopTimer();
        super.onDestroyView();
    }

}
