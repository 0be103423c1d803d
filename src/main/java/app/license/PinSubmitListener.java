/*
 * Handles Proceed taps on the PIN screen. It reads the PIN and phone fields, trims and uppercases
 * them, and validates them through PinActivation, showing a snackbar on failure. Otherwise it
 * disables the button and starts activation with a PinResultCallback that re-enables it.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

class PinSubmitListener implements View.OnClickListener {
    final EditText pinInput;
    final EditText phoneInput;
    final Button proceedButton;

    PinSubmitListener(final PinFragment frag, final EditText pinInput, final EditText phoneInput, final Button proceedButton) {
        this.pinInput = pinInput;
        this.phoneInput = phoneInput;
        this.proceedButton = proceedButton;
    }

    @Override
    public void onClick(View view) {
        // Trimmed and uppercased, so a PIN typed in lowercase or with stray spaces is still
        // checked in its normalized form.
        String enteredPin = pinInput.getText().toString().toUpperCase().trim();
        String enteredPhone = phoneInput.getText().toString().toUpperCase().trim();

        PinActivation pinActivation = new PinActivation(enteredPin, enteredPhone);
        if (!pinActivation.validateInput()) {
            Snackbar.make(view, pinActivation.errorMessage, Snackbar.LENGTH_LONG).show();
            // Returns before the button is disabled, so the user can correct the input and tap
            // again.
            return;
        }

        // The callback gets this listener to reach the button, and the PIN for the offline dialog.
        PinResultCallback callback = new PinResultCallback(this, view, enteredPin);

        // Disable the button while the request is processed
        proceedButton.setText("PROCESSING...");
        proceedButton.setEnabled(false);
        pinActivation.activateWithPin(view.getContext(), callback);
    }
}
