/*
 * Shows search hits in a RecyclerView, one row per question with its rank, id and whether it is
 * theory or objective. Tapping a row opens a dialog titled with the question id. When the app is
 * activated, the dialog renders the question as HTML in a WebView; otherwise it shows an
 * activation prompt.
 */
package app.search;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quiz.model.Question;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;

import java.util.List;

//Adapter for RecyclerView
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {
    /**
     * Held by reference, so changes to the list must be followed by notifying the adapter.
     */
    List<Question> items;

    public SearchResultAdapter(List<Question> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, int position) {
        Question item = items.get(position);
        // Stores the bound position so the click listener, created once per holder, opens the row
        // currently shown.
        holder.position = position;
        // Positions start at 0, but ranks display from 1.
        holder.iconView.setText((position+1)+"");
        holder.titleView.setText(item.id);
        holder.subtitleView.setText(item.isTheory()?"Theory":"Objective");
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_search_recycler_item, parent, false);
        return new SearchResultHolder(view);
    }

    public class SearchResultHolder extends RecyclerView.ViewHolder {
        TextView iconView, titleView, subtitleView;
        /**
         * Rewritten on every bind, because holders are reused for different rows.
         */
        public int position;
        public SearchResultHolder(View v){
            super(v);
            iconView = (TextView) v.findViewById(R.id.icon);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.subtitle);
            //Apply click listener
            v.findViewById(R.id.click_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Question question = items.get(position);
                    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                    b.setTitle(question.id);
                    // Without activation the dialog shows only a prompt and never loads the
                    // question.
                    if(!AppConfig.isAppActivated()) {
                        b.setMessage("Please activate this app to view question");
                        b.setPositiveButton("Okay", null);
                    }
                    else {
                        // Inflated with no parent because the dialog attaches it through setView.
                        View v2 = LayoutInflater.from(view.getContext()).inflate(R.layout.custom_browser, null, false);
                        b.setView(v2);
                        ArrayUtils.loadPage((WebView)v2.findViewById(R.id.webview), question.toHtml());
                        b.setPositiveButton(R.string.ok, null);
                    }
                    b.show();
                }
            });
        }
    }
}
