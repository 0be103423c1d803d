/*
 * Builds one row per section of the selected exam and writes each change straight back to that
 * ExamSelection: the check box sets chosen, the set spinner calls setSelected and the count
 * spinner calls setCount. Each control starts from the section's current value, so returning to
 * the page shows the earlier choices. The choices live only in the shared UiState.selectedExam
 * object.
 */
package app.results.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.UiState;

import quiz.model.ExamSelection;

/**
 * Subjects page: one row per section of UiState.selectedExam, with a check box that chooses the
 * section, and spinners for its question set (a subset, or RANDOM or ALL in the objective part)
 * and its question count.
 */
public class SubjectsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subjects, container, false);
        LinearLayout list = root.findViewById(R.id.subjects_container);
        // UiState.selectedExam must already be set when this page is created.
        for (ExamSelection section : UiState.selectedExam.subjects.getSections()) {
            list.addView(createRow(inflater, list, section));
        }
        return root;
    }

    private View createRow(LayoutInflater inflater, ViewGroup parent, final ExamSelection section) {
        View row = inflater.inflate(R.layout.subject_row, parent, false);
        CheckBox check = row.findViewById(R.id.subject_check);
        check.setText(section.name);
        // The stored state is applied before the listener is attached, so restoring it does not
        // write back.
        check.setChecked(section.chosen);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                section.chosen = isChecked;
            }
        });

        // Only the objective part reads RANDOM and ALL; a theory section offers its papers.
        final boolean objective = section.isModuleObjective();
        // Example: three subsets in an objective section give five entries, the subsets followed
        // by RANDOM and ALL. A theory section's array holds just its subsets.
        final String[] sets = new String[section.subsets.length + (objective ? 2 : 0)];
        System.arraycopy(section.subsets, 0, sets, 0, section.subsets.length);
        if (objective) {
            sets[sets.length - 2] = "RANDOM";
            sets[sets.length - 1] = "ALL";
        }
        Spinner setSpinner = row.findViewById(R.id.subset_spinner);
        setSpinner.setAdapter(ArrayUtils.createAdapter(getContext(), sets));
        // indexOf gives -1 when the stored selection is not in the list, and max turns that into
        // the first entry. The listener is attached afterwards, so the initial selection can reach
        // onItemSelected and become the section's value.
        setSpinner.setSelection(Math.max(0, ArrayUtils.indexOf(sets, section.getSelected())));
        setSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text, so RANDOM and ALL are passed as those words.
                section.setSelected(sets[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Labels are built one per entry of choices, so a spinner position maps back to the same
        // index in choices.
        final String[] counts = new String[section.choices.length];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = String.valueOf(section.choices[i]);
        }
        Spinner countSpinner = row.findViewById(R.id.count_spinner);
        countSpinner.setAdapter(ArrayUtils.createAdapter(getContext(), counts));
        // The current count is matched by its text form; if it is not among the choices, the first
        // choice is shown.
        countSpinner.setSelection(Math.max(0, ArrayUtils.indexOf(counts, String.valueOf(section.getCount()))));
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                section.setCount(section.choices[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        return row;
    }
}
