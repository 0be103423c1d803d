/*
 * Feeds an expandable list where each group is a competition round and its single child shows the
 * round's date, time, status, result and a compete button. selectedRound holds the 1-based number
 * of the expanded round (0 for none) and roundViews maps round numbers to their bound child views;
 * refreshStatus, run by a RepeatingTask started in the constructor with 1000, updates only the
 * selected round's view. The compete button either submits a saved result, reports missing
 * registration, or asks the server to confirm the start and then opens ExamActivity, whose result
 * is saved and submitted. The processing flag blocks overlapping server requests.
 */
package app.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import quiz.model.AppData;
import app.model.QuizSession;
import app.model.TestResult;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.ExamActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.LicenseConstants;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.UiState;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class RoundListAdapter extends BaseExpandableListAdapter {
    Context context;
    List<String> rounds;
    ChallengeData competition;
    /**
     * 1-based round number of the expanded group, 0 when none is expanded; button presses and
     * refreshes act on this round.
     */
    int selectedRound=0;
    RoundResult result = null;
    /**
     * Maps a round number to its currently bound child view; entries are added in getChildView and
     * removed when a group collapses.
     */
    Map<Integer,View> roundViews;
    /**
     * True while a start or submit request is outstanding; a press in that time only shows a
     * toast.
     */
    boolean processing = false;
    RepeatingTask timer;

    public RoundListAdapter(Context context, List<String> rounds,
                            final List<Integer> roundNos, ChallengeData competition){
        this.context = context;
        this.rounds = rounds;
        this.competition = competition;
        this.roundViews = new HashMap<>();
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        };
        // The timer starts as soon as the adapter exists and runs until stopTimer is called.
        timer = new RepeatingTask(refreshTask,1000);
        timer.start();
    }

    @Override
    public Object getChild(int i, int i1) {
        return "";
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // Group positions are 0-based while rounds are 1-based: group 0 is round 1.
        int round = i+1;

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is and rebound below.
        if(view == null)
        {
            view = infalInflater.inflate(R.layout.competition_round,viewGroup,false);
        }

        // Recorded so refreshStatus and updateResultView can find this round's view by number.
        roundViews.put(round,view);
        bindRound(view,round);
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return rounds.get(i);
    }

    @Override
    public int getGroupCount() {
        return rounds.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        String headerTitle = getGroup(i).toString();
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.expandable_view_competition_round, null);
        }

        TextView headerText = (TextView) view
                .findViewById(R.id.title);
        headerText.setText(headerTitle);

        return view;
    }

    /**
     * Three cases, checked in order: a saved result whose round is not completed and still
     * available is submitted; otherwise an incomplete profile gets a registration message;
     * otherwise the server is asked to confirm the round can start. A saved pending result is
     * therefore submitted even when the profile is incomplete.
     */
    private void onCompeteClicked()
    {
        if (competition.hasRanking(selectedRound) && !competition.isCompleted(selectedRound)
                && competition.isAvailable(selectedRound))
        {
            if(!processing)
            {
                submitResult();
            }
            else
            {
                Toast.makeText(context,"Processing in progress...",Toast.LENGTH_LONG).show();
            }
        }
        else if(!competition.isProfileComplete())
        {
            String title = "Not Registered";
            String message = "You have not registered for the competition.";
            ArrayUtils.showMessage(context,message,title);
        }
        else
        {
            // Only this branch returns early; the first branch shows the same toast instead of
            // submitting.
            if(processing)
            {
                Toast.makeText(context,"Processing in progress...",Toast.LENGTH_LONG).show();
                return;
            }
            Map<String,String> competitionMap = competition.toProfileMap();
            competitionMap.put("round",String.valueOf(selectedRound));

            // timeline is 0-based, so round 3 sends timeline[2].
            competitionMap.put("timeline",String.valueOf(competition.timeline[selectedRound-1]));
            String competitionString = AppConfig.gson.toJson(competitionMap);

            String server = context.getString(R.string.mobile_query_url);
            Map<String,String> params = FeedbackHelper.buildParams("competition_round_start","data",competitionString);

            HttpClient.ActivationCallback registerCallback = new HttpClient.ActivationCallback(){

                @Override
                public void onSuccess(String response) {
                    // PARSE THE RESPONSE OBJECT
                    Map<String,String> responseObject = new HashMap<>();
                    responseObject = AppConfig.gson.fromJson(response, responseObject.getClass());

                    // A pif value of 1 marks the app as not activated, stores a new random
                    // 8-character pif preference and regenerates the product key; the flag check
                    // below still runs afterwards.
                    if(responseObject.containsKey("pif"))
                    {
                        if(responseObject.get("pif").equals("1"))
                        {
                            AppConfig.activated = false;
                            AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
                            AppConfig.productKey = LicenseConstants.generateKey();
                        }
                    }

                    // Only flag "1" starts the exam; any other value shows the server's message.
                    boolean complied = responseObject.get("flag").equals("1");
                    if(complied)
                    {
                        startExam(selectedRound);
                    }
                    else
                    {
                        String message = responseObject.get("message");
                        ArrayUtils.showMessage(context, message, "Oops...");
                    }

                    // processing is cleared 2000 ms after the response rather than at once, so
                    // presses within two seconds of the response still only get the toast.
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            processing = false;
                        }
                    };
                    Handler handler = new Handler();
                    handler.postDelayed(task,2000);
                }

                @Override
                public void onError(String errorMessage) {
                    ArrayUtils.showMessage(context,"It seems you do not have access to the internet. " +
                            "Access to the internet is required to confirm that your system time is correct " +
                            "and that you are starting at the scheduled time. " +
                            "You can disconnect from the internet once the test commences. \n\n" +
                            "Please connect to the internet and try again." ,"Oops...");

                    // A failed request clears processing immediately, so the user can retry at
                    // once.
                    processing = false;
                }
            };
            // Set before posting so a second press during the request reaches the toast branch.
            processing = true;
            HttpClient.post(context, 1, server, params, registerCallback);
        }
    }

    /**
     * Precondition: the selected round's view is in roundViews, and result holds that round's
     * RoundResult whenever hasRanking is true; refreshStatus checks the view before calling.
     */
    private void updateResultView()
    {
        View view = roundViews.get(selectedRound);
        TextView resultView = (TextView) view.findViewById(R.id.result);
        Button compete = (Button)view.findViewById(R.id.compete_button);

        // With no saved ranking the result shows "-" and the button is left as refreshStatus set
        // it.
        if(!competition.hasRanking(selectedRound))
        {
            resultView.setText("-");
        }
        else
        {
            String scoreText = String.format("Score: %s/%s \n Time Spent: %s",
                    result.totalScore, result.totalMark, Utils.formatTime(result.totalTime));

            // Text is only set when it changed, since this runs on every timer tick.
            if(!scoreText.equals(resultView.getText()))
            {
                resultView.setText(scoreText);
            }
            // Once the round is completed or no longer available the button is hidden; otherwise
            // it offers submission with the time until the round ends, from secondsUntilEnd
            // formatted by Utils.formatTime.
            if(competition.isCompleted(selectedRound) || !competition.isAvailable(selectedRound))
            {
                compete.setVisibility(View.GONE);
            }
            else
            {
                String compeText = "Submit Result Now"+String.format(" (%s)",
                        Utils.formatTime(competition.secondsUntilEnd(selectedRound)));

                if(!compeText.equals(compete.getText()))
                {
                    compete.setText(compeText);
                }
                compete.setVisibility(View.VISIBLE);
                compete.setEnabled(true);
            }
        }
    }

    /**
     * Submits the current round result to the server
     */
    private void submitResult()
    {
        // Both callbacks clear processing whatever the server answered; RoundResult shows the
        // success or failure message itself.
        processing = true;
        HttpClient.ActivationCallback submitCallback = new HttpClient.ActivationCallback(){
            @Override
            public void onSuccess(String response) {
                processing = false;
            }

            @Override
            public void onError(String errorMessage) {
                processing = false;
            }
        };
        result.submitToServer(context, submitCallback, competition);
        Toast.makeText(context,"PROCESSING...",Toast.LENGTH_LONG).show();
    }

    /**
     * Binds a round to it's view
     */
    private void bindRound(View view, int round)
    {
        // Rankings are keyed by round number as a string, so round 2 is looked up under "2".
        Map<String, LinkedTreeMap<String,String>> rankings = competition.loadRankings();

        // The result is built from selectedRound's saved ranking, which may differ from the round
        // being bound.
        if (rankings.containsKey(String.valueOf(selectedRound)))
        {
            result = new RoundResult(rankings.get(String.valueOf(selectedRound)));
        }
        else
        {
            result = null;
        }

        DateTime startTime = competition.startTime(round);

        TextView tDate = (TextView)view.findViewById(R.id.date);
        TextView tTime = (TextView) view.findViewById(R.id.time);
        TextView statusText = (TextView) view.findViewById(R.id.status);
        TextView resultView = (TextView) view.findViewById(R.id.result);
        Button compete = (Button)view.findViewById(R.id.compete_button);

        // The listener is set on every bind because views are recycled; when pressed it acts on
        // selectedRound.
        compete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompeteClicked();
            }
        });

        LocalDateTime localTime = startTime.toLocalDateTime();
        tDate.setText(localTime.toString(DateTimeFormat.longDate()));
        // 12-hour clock with an AM/PM marker, such as 02:30 PM.
        tTime.setText(localTime.toString("hh:mm a"));
        // Status and result start blank; the next refreshStatus tick fills them for the selected
        // round.
        statusText.setText("");
        resultView.setText("-");
    }

    /**
     * Builds the paper from the round's question JSON and the chosen subjects, stores the session
     * in UiState and opens ExamActivity; the listener runs when that session yields a TestResult.
     */
    private void startExam(final int round)
    {
        // competition.competition is 0-based, so round 1 reads entry 0.
        RoundQuestions roundQuestions = new RoundQuestions(competition.competition.get(round-1), competition.selectedSubjects);
        QuizSession.ResultListener listener = new QuizSession.ResultListener() {
            @Override
            public void onResult(TestResult testResult) {

                // Subject lists are joined with commas, matching the split(",") calls in
                // RoundResult.
                LinkedTreeMap<String,String> scoreMap = testResult.toObjectiveMap(true, ",");
                // Marked unsent so RoundResult.submitToServer will post it.
                scoreMap.put("sent", String.valueOf(false));
                scoreMap.put("name",competition.name);
                scoreMap.put("phone",competition.phone);
                scoreMap.put("network",competition.network);
                scoreMap.put("gender",competition.gender);
                scoreMap.put("state",competition.state);
                // Uses selectedRound at the time the result arrives, not the round argument.
                scoreMap.put("round",String.valueOf(selectedRound));
                // Saved locally before submission so the result is kept if the request fails.
                competition.saveRanking(selectedRound,scoreMap);

                // create results object
                result = new RoundResult(scoreMap);
                submitResult();
            }
        };
        // The seconds left in the round, from remainingSeconds, are passed to buildRandomPaper.
        UiState.currentSession = AppData.getInstance().getFirstPackage().objectiveModule.buildRandomPaper(roundQuestions.questions,
                competition.name,competition.remainingSeconds(round),listener);

        UiState.clearCache();
        Intent examIntent = new Intent(context, ExamActivity.class);
        context.startActivity(examIntent);
    }

    /**
     * Refresh round status
     */
    private void refreshStatus()
    {
        if(selectedRound == 0)
        {
            // there is no round to be updated
            return;
        }

        // The selected round's view may not be bound yet; the next tick after binding updates it.
        View view = roundViews.get(selectedRound);
        if(view == null)
        {
            return;
        }
        TextView statusText = (TextView) view.findViewById(R.id.status);
        TextView resultView = (TextView) view.findViewById(R.id.result);
        Button compete = (Button)view.findViewById(R.id.compete_button);
        DateTime startTime = competition.startTime(selectedRound);

        String stat = "";

        // Upcoming: status Pending and a disabled button counting down from now to the start,
        // "Compete in " followed by ArrayUtils.formatDuration of that gap.
        if(competition.isUpcoming(selectedRound))
        {
            stat = "Pending";
            statusText.setText(stat);
            compete.setEnabled(false);
            compete.setVisibility(View.VISIBLE);
            resultView.setText("-");
            DateTime now = DateTime.now();
            Duration duration = new Duration(now, startTime);
            String time = ArrayUtils.formatDuration(duration);
            String compeText = String.format("Compete in %s ",time);
            compete.setText(compeText);
        }
        else if(competition.isInProgress(selectedRound))
        {
            // The status becomes two lines: "On Going", then "(Time Left: ...)" with
            // remainingSeconds formatted by Utils.formatTime.
            String time = "Time Left";
            time = String.format("\n(%s: %s)", time, Utils.formatTime(competition.remainingSeconds(selectedRound)));
            stat = "On Going";
            stat += time;
            statusText.setText(stat);
            // With a saved result the button offers submission; without one it offers to start the
            // round.
            if(competition.hasRanking(selectedRound))
            {
                updateResultView();

            }
            else
            {
                compete.setEnabled(true);
                compete.setVisibility(View.VISIBLE);
                compete.setText("Compete Now");
            }
        }
        else
        {
            // Ended: with no saved result the button is hidden and updateResultView shows "-";
            // with one, the score is shown and the button hides once the round is completed or
            // unavailable.
            stat = "Ended";
            statusText.setText(stat);
            if(!competition.hasRanking(selectedRound))
            {
                compete.setEnabled(false);
                compete.setVisibility(View.GONE);
            }
            updateResultView();
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // A collapsed round's view may be recycled for another round, so it is no longer updated.
        roundViews.remove(groupPosition + 1);
        // Cleared only when the collapsed group is the selected one, so collapsing an older group
        // after a new one was expanded keeps the new selection.
        if(selectedRound == groupPosition + 1)
        {
            selectedRound = 0;
        }
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding group 0 selects round 1.
        selectedRound = groupPosition + 1;

        super.onGroupExpanded(groupPosition);
    }

    /**
     * Must be called when the list's views are discarded; the fragment calls it from
     * onDestroyView.
     */
    public void stopTimer()
    {
        timer.stop();
    }
}
