/*
 * Shows one row per entry of a list of book titles mapped to their string details, in list order.
 * onBindViewHolder fills the title and author views cached by ViewHolder and attaches a click that
 * starts LiteratureContentActivity with the title as an extra.
 */
package app.core.literature;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.LiteratureContentActivity;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.List;
import java.util.Map;

/**
 * One row per literature text (title and author); a click opens the text's content screen.
 */
public class LiteratureAdapter extends RecyclerView.Adapter<LiteratureAdapter.ViewHolder> {
    /**
     * Key of the intent extra that carries the clicked title; whatever reads the extra must use
     * this same key.
     */
    public static String titleExtra = "title";
    private final List<Map.Entry<String, LinkedHashTreeMap<String, String>>> entries;
    private final Context context;

    public LiteratureAdapter(List<Map.Entry<String, LinkedHashTreeMap<String, String>>> entries, Context context) {
        this.entries = entries;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.literature_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Map.Entry<String, LinkedHashTreeMap<String, String>> entry = entries.get(position);
        holder.title.setText(entry.getKey());
        // The details are searched for the exact key "Author"; a text without it gets an empty
        // string, which also clears text left over from a recycled row.
        String author = entry.getValue().get("Author");
        holder.author.setText(author == null ? "" : author);
        // The listener is replaced on every bind because row views are reused; the final entry it
        // captures belongs to this position, so a recycled row opens its own title.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiteratureContentActivity.class);
                intent.putExtra(titleExtra, entry.getKey());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, author;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            author = itemView.findViewById(R.id.author);
        }
    }
}
