/*
 * Feeds ScoreboardRow items into a RecyclerView: each item shows the row's rank and four of its
 * column pairs, and a tap shares the row's full text. onBindViewHolder stores the bound row on the
 * holder, and the click listener reads that field at tap time, so a recycled holder shares the row
 * it currently shows.
 */
package app.challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.FeedbackHelper;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardAdapter extends RecyclerView.Adapter<ScoreboardAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor, which does not keep its context argument.
     */
    private List<ScoreboardRow> items = new ArrayList<>();

    public ScoreboardAdapter(List<ScoreboardRow> items, Context context) {

        this.items = items;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View clickLayout = null;
        public ScoreboardRow item;
        public TextView rankBox, item1Box, item2Box, item3Box, item4Box;
        public int position;

        public ViewHolder (View v){
            super(v);
            clickLayout = v.findViewById(R.id.click_layout);
            rankBox = (TextView) v.findViewById(R.id.rank_box);
            item1Box = (TextView) v.findViewById(R.id.item1_box);
            item2Box = (TextView) v.findViewById(R.id.item2_box);
            item3Box = (TextView) v.findViewById(R.id.item3_box);
            item4Box = (TextView) v.findViewById(R.id.item4_box);

            clickLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedbackHelper.shareText(v.getContext(), item.toText(), "Scoreboard");
                        }
                    }
            );

        }

    }

    @Override
    public int getItemCount() {

        return items.size();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        ScoreboardRow item = items.get(position);

        holder.rankBox.setText(item.rank);
        // The boxes show pairs at indexes 1 to 4, so index 0 appears only in the shared text; an
        // index the row lacks shows ": " from getPair's empty pair.
        holder.item1Box.setText(item.formatPair(1));
        holder.item2Box.setText(item.formatPair(2));
        holder.item3Box.setText(item.formatPair(3));
        holder.item4Box.setText(item.formatPair(4));

        holder.item = item;
        holder.position = position;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches item views itself; the parent still
        // supplies layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.challenge_scoreboard_recycler_item, parent, false);

        return new ViewHolder(itemView);

    }

}
