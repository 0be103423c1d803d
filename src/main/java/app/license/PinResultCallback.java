/*
 * Receives the result of a PIN activation request. It restores the Proceed button in both cases,
 * then shows either a restart dialog with the returned text or an error path. An error whose text
 * exactly matches the offline message opens the offline dialog for the same PIN.
 */
package app.license;

import android.view.View;

import com.qualera.gen.HttpClient;

class PinResultCallback implements HttpClient.ActivationCallback {
    final PinSubmitListener listener;
    final View view;
    final String pin;

    PinResultCallback(final PinSubmitListener listener, final View view, final String pin) {
        this.listener = listener;
        this.view = view;
        this.pin = pin;
    }

    /**
     * Undoes the "PROCESSING..." label and disabled state set by PinSubmitListener before the
     * request.
     */
    private void resetButton() {
        listener.proceedButton.setText("Proceed");
        listener.proceedButton.setEnabled(true);
    }

    @Override
    public void onSuccess(String activationKey) {
        resetButton();
        // Passing true selects the uncancellable restart dialog, whose button exits the process.
        ActivationKey.showDialog(view.getContext(), activationKey, true);
    }

    @Override
    public void onError(String result) {
        resetButton();
        String offlineMessage
                = "It seems your device is not connected to the internet. We need to check if your PIN is valid. You can either connect to the internet and try again or send your request via SMS. If you choose to send your request via SMS, you will most likely get a reply containing your activation key within a minute.";
        // Only exact equality with this text selects the offline path. Any other error text is
        // shown as-is in a plain dialog.
        if (result.equals(offlineMessage)) {
            PinActivation.showOfflineDialog(view.getContext(), pin);
        } else {
            ActivationKey.showDialog(view.getContext(), result, false);
        }
    }
}
