/*
 * Binds a list of UserRecord leaderboard entries to RecyclerView rows. onCreateViewHolder inflates
 * the row layout, and EntryHolder looks up its six text views once. onBindViewHolder then copies
 * one record's fields into them by position. The adapter keeps the list reference it was given
 * rather than a copy, so changes to that list show after the usual notify calls.
 */
package app.results.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserRecord;

import com.gallatec.flashlearners.waec.ssce.R;

import java.util.List;

/**
 * Leaderboard rows: rank, name, state, best score, best time and device of each entry; the
 * caller's own entry (UserRecord.ownEntry) is highlighted.
 */
public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryHolder> {
    List<UserRecord> items;
    Activity activity;

    public EntryAdapter(List<UserRecord> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public class EntryHolder extends RecyclerView.ViewHolder {
        TextView rankBox, nameBox, stateBox, scoreBox, timeBox, deviceBox;

        public EntryHolder(View v) {
            super(v);
            rankBox = v.findViewById(R.id.rank_box);
            nameBox = v.findViewById(R.id.name_box);
            stateBox = v.findViewById(R.id.state_box);
            scoreBox = v.findViewById(R.id.score_box);
            timeBox = v.findViewById(R.id.time_box);
            deviceBox = v.findViewById(R.id.device_box);
        }
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.leaderboard_entry_item, parent, false);
        return new EntryHolder(v);
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        UserRecord item = items.get(position);
        holder.rankBox.setText(item.rank);
        holder.nameBox.setText(item.userName);
        holder.stateBox.setText(item.state);
        holder.scoreBox.setText("Best Score: " + item.bestScore);
        holder.timeBox.setText("Time: " + item.bestTime);
        holder.deviceBox.setText(item.device);
        // The background is set on every bind, transparent for other entries, because holders are
        // reused and would otherwise keep the highlight of an earlier own entry.
        holder.itemView.setBackgroundColor(item.ownEntry ? ContextCompat.getColor(activity, R.color.own_entry_background) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
