/*
 * Lists one row per round, showing its rank and date, and opens a round's scoreboard when its row
 * is tapped. Board rows and ranks live in a ScoreRecords built from the competition's saved data;
 * showRound opens ChallengeScoreboardActivity when the round has a row there, otherwise it
 * explains the round's state or offers a download. downloadScoreboard replaces and saves the ranks
 * and rows, copies the ranks into the array getView reads, refreshes the list and calls showRound
 * again. The loading flag keeps at most one download in flight.
 */
package app.challenge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.HttpClient;
import com.qualera.gen.LicenseConstants;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;

public class RoundScoreboardAdapter extends ArrayAdapter<String> {

    Context context;
    ChallengeData competition;
    String[] dates;
    String[] ranks;
    ScoreRecords scoreboard;
    /**
     * True while a scoreboard request is outstanding; cleared in both callbacks.
     */
    boolean loading = false;

    public RoundScoreboardAdapter(Context context,
                                 String[] dates, String[] ranks,
                                 ChallengeData competition)
    {
        // No items are passed to the superclass; getCount below sizes the list from dates.
        super(context,R.layout.challenge_scoreboard_list_view);
        this.context = context;
        this.dates = dates;
        this.ranks = ranks;
        this.competition = competition;
        // Starts from the locally saved boards and rank list, so previously downloaded rounds open
        // without a request.
        scoreboard = new ScoreRecords(competition.loadBoards(), competition.loadRankList());
    }


    /**
     * Downloads scoreboard from server
     */
    private void downloadScoreboard(final int round)
    {
        String activationServer = context.getString(R.string.mobile_query_url);

        // When a download is already running no second request is sent, but the toast below still
        // appears.
        if(! loading )
        {
            loading = true;
            Map<String,String> params = FeedbackHelper.buildParams("competition_scoreboard","round",String.valueOf(round));
            HttpClient.ActivationCallback activationCallback = new HttpClient.ActivationCallback(){

                @Override
                public void onSuccess(String response) {
                    loading = false;
                    // PARSE THE RESPONSE OBJECT
                    Map<String,String> responseObject = new HashMap<>();
                    responseObject = AppConfig.gson.fromJson(response, responseObject.getClass());
                    String serverFlag = responseObject.get("flag");
                    String message = responseObject.get("message");
                    if(responseObject.containsKey("pif"))
                    {
                        if(responseObject.get("pif").equals("1"))
                        {
                            AppConfig.activated = false;
                            AppPreferences.getInstance().setString("pif", ArrayUtils.randomString(8));
                            AppConfig.productKey = LicenseConstants.generateKey();
                        }
                    }
                    // Flag "0" shows the server's message and leaves the cached data unchanged.
                    if(serverFlag.equals("0"))
                    {
                        ArrayUtils.showMessage(getContext(),message,"Oops...");
                    }
                    else
                    {
                        // The new data replaces the old and is saved, so the next adapter built
                        // from the competition starts with it.
                        scoreboard.ranks = AppConfig.gson.fromJson(responseObject.get("rank_data"), scoreboard.ranks.getClass());
                        scoreboard.rows = AppConfig.gson.fromJson(responseObject.get("board_data"), scoreboard.rows.getClass());
                        competition.saveRankList(scoreboard.ranks);
                        competition.saveBoards(scoreboard.rows);
                        // Rank entries are 1-based by round, so ranks[0] gets getRank(1); the
                        // ranks array must be at least as long as the downloaded rank list.
                        for(int j = 0; j< scoreboard.ranks.size(); j++)
                        {
                            ranks[j]=scoreboard.getRank(j+1);
                        }
                        notifyDataSetChanged();
                        // Re-runs showRound so the requested round opens now if the download
                        // brought its row.
                        showRound(round);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    loading = false;
                    ArrayUtils.showMessage(getContext(),"No access to the internet.","Oops...");
                }
            };
            HttpClient.post(getContext(), 1, activationServer, params, activationCallback);
        }
        Toast.makeText(getContext(),"Download in progress. Please wait.",Toast.LENGTH_SHORT).show();
    }

    private void showRound(final int round)
    {
        // endTime appears in the not-commenced and ongoing messages.
        String endTime = competition.endTime(round).toString(DateTimeFormat.shortDateTime());
        String message = "";
        // Checks, in order: a cached row, a round not yet started, a round in progress or still
        // available, and otherwise a download prompt.
        if(scoreboard.hasRow(round))
        {
            Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
            // The round number travels as a string extra, alongside its rank and the row
            // serialized to JSON.
            intent.putExtra("round",String.valueOf(round));
            intent.putExtra("rank_data",scoreboard.getRank(round));
            intent.putExtra("data", AppConfig.gson.toJson(scoreboard.getRow(round)));
            getContext().startActivity(intent);
        }
        else
        {
            if (competition.isUpcoming(round))
            {
                message = String.format("This round has not commenced. Check back after %s.",endTime);
            }
            else if (competition.isInProgress(round) || competition.isAvailable(round))
            {
                message = String.format("The challenge is ongoing. Check back after %s.",endTime);
            }
            else
            {
                // FETCH SCOREBOARD FROM SERVER
                message = String.format("Please download the scoreboard data. Access to the internet is required.",endTime);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setMessage(message)
                        .setTitle("Scoreboard")
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                downloadScoreboard(round);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();

                // Returns here so the dialog is not followed by the plain message below.
                return;
            }
            ArrayUtils.showMessage(getContext(),message,"Scoreboard");
        }
    }

    /**
     * Row count comes from dates, one per round, not from the superclass's item list.
     */
    @Override
    public int getCount() {
        return dates.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.challenge_scoreboard_list_view,parent,false);
        }
        // get references to the fields
        TextView roundBox = (TextView) convertView.findViewById(R.id.round_box);
        TextView rankBox = (TextView) convertView.findViewById(R.id.rank_box);
        TextView dateBox = (TextView)convertView.findViewById(R.id.date_box);
        // set the text
        roundBox.setText("Round "+(position+1));
        // ranks is read by position, so it needs an entry for every row; downloads overwrite it in
        // place.
        rankBox.setText("Rank: "+ranks[position]);
        dateBox.setText(dates[position]);

        // set the tag
        convertView.setTag(position+1);

        // Recycled rows get a fresh tag and listener on every call, so a tap refers to the round
        // currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the 1-based round, so row 0 opens round 1.
                int round = (int)view.getTag();
                showRound(round);
            }
        });
        return convertView;
    }


}
