/*
 * Lists ExamMode entries, one row each, labelled from the entry's subject name. A row click stores
 * that entry in the static UiState.selectedExam before starting SubjectActivity. That shared
 * field, not an intent extra, is how the choice reaches the next screen.
 */
package app.core.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.SubjectActivity;
import com.qualera.gen.UiState;

import java.util.List;

import app.model.ExamMode;

/**
 * One row per exam entry; a click makes the entry the shared selected exam and opens the subject
 * screen, which reads it from UiState.selectedExam.
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {
    private final List<ExamMode> exams;
    private final Context context;

    public ExamAdapter(List<ExamMode> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ExamMode mode = exams.get(position);
        String label = mode.subjectName;
        // Only an exam with both objective and theory parts gets a suffix, and slot picks it: slot
        // 1 gives e.g. "Physics - Objective", any other slot gives " - Theory".
        if (mode.hasParts()) {
            label = label + (mode.slot == 1 ? " - Objective" : " - Theory");
        }
        holder.title.setText(label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before startActivity so the value is in place when the next screen reads it;
                // because the listener is rebound on each bind, it always refers to this row's
                // entry.
                UiState.selectedExam = mode;
                context.startActivity(new Intent(context, SubjectActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
