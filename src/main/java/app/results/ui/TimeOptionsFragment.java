package app.results.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.UiState;

/**
 * Time &amp; Options page: the exam time in minutes, kept in UiState.selectedExam.seconds.
 */
public class TimeOptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_time_options, container, false);
        EditText timeBox = root.findViewById(R.id.exam_time_box);
        // Whole minutes are shown, rounded down: 150 seconds shows as 2.
        timeBox.setText(String.valueOf(UiState.selectedExam.seconds / 60));
        timeBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The box keeps the last time unless it holds whole minutes from 1 that the
                // seconds can hold (an empty box, 0 or too many digits keep it).
                try {
                    int minutes = Integer.parseInt(s.toString());
                    // The upper bound keeps minutes * 60 within an int: Integer.MAX_VALUE / 60 is
                    // 35791394, and 35791394 * 60 = 2147483640 still fits.
                    if (minutes >= 1 && minutes <= Integer.MAX_VALUE / 60) {
                        UiState.selectedExam.seconds = minutes * 60;
                    }
                } catch (NumberFormatException ex) {}
            }
        });
        return root;
    }
}
