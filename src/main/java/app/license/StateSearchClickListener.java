/*
 * Handles Proceed on the outlet form. It reads the selected state and typed city into a
 * StateSearch, then rejects the placeholder state at position 0 and any input StateSearch reports
 * as invalid. It then locks Proceed and runs the search with a StateSearchCallback that unlocks
 * it.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

class StateSearchClickListener implements View.OnClickListener {
    final PayOptionsAdapter payOptionsAdapter;
    final Spinner states;
    final EditText cityName;
    final Button proceed;
    final TextView result;

    StateSearchClickListener(PayOptionsAdapter payOptionsAdapter, Spinner states,
                                    EditText cityName, Button proceed, TextView result) {
        this.payOptionsAdapter = payOptionsAdapter;
        this.states = states;
        this.cityName = cityName;
        this.proceed = proceed;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        // Built before the placeholder check, so the placeholder text is passed in but never
        // searched.
        final StateSearch stateSearch = new StateSearch(states.getSelectedItem().toString(),
                cityName.getText().toString());
        if (states.getSelectedItemPosition() == 0) {
            Toast.makeText(v.getContext(), "The state you provided is not valid. Please" +
                    " correct it before you retry.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!stateSearch.isValid()) {
            Toast.makeText(v.getContext(), stateSearch.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // Locked only after both checks pass, so a toast never leaves the button disabled.
        payOptionsAdapter.setProceedState(proceed, false);

        StateSearchCallback searchCallback = new StateSearchCallback(this, v);
        stateSearch.search(v.getContext(), searchCallback);
    }
}
