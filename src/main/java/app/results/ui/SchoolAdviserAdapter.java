/*
 * Binds Course items to RecyclerView rows. Each holder keeps the row's title and summary text
 * views and two containers. Each bind fills the text from the course and rebuilds both containers
 * with views the Course creates for this adapter's context. The list reference passed in is kept
 * as is.
 */
package app.results.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jamb.data.Course;

import com.gallatec.flashlearners.waec.ssce.R;

import java.util.List;

/**
 * One row per institution offering the chosen course: its name, the applicant summary, the chart
 * of applicants by choice and the requirement details (shown only when the app is activated).
 */
public class SchoolAdviserAdapter extends RecyclerView.Adapter<SchoolAdviserAdapter.CourseHolder> {
    List<Course> items;
    Context context;

    public SchoolAdviserAdapter(List<Course> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class CourseHolder extends RecyclerView.ViewHolder {
        TextView titleBox, summaryBox;
        LinearLayout chartBox, detailBox;

        public CourseHolder(View v) {
            super(v);
            titleBox = v.findViewById(R.id.title_box);
            summaryBox = v.findViewById(R.id.summary_box);
            chartBox = v.findViewById(R.id.chart_box);
            detailBox = v.findViewById(R.id.detail_box);
        }
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.school_adviser_item, parent, false);
        return new CourseHolder(v);
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        Course course = items.get(position);
        holder.titleBox.setText(course.institution.name);
        holder.summaryBox.setText(course.toSummary());
        // Cleared before adding because holders are recycled; without this, each rebind would
        // stack another chart under the old one.
        holder.chartBox.removeAllViews();
        holder.chartBox.addView(course.createChart(context));
        holder.detailBox.removeAllViews();
        // The detail view is cleared and rebuilt the same way, so a fresh chart and detail view
        // are created on every bind.
        holder.detailBox.addView(course.createDetailView(context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
