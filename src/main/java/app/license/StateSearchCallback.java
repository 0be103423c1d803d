/*
 * Finishes an outlet search started by StateSearchClickListener. Both outcomes unlock Proceed
 * through the adapter; a result then goes into the result text view and an error into a message
 * dialog.
 */
package app.license;

import android.view.View;

import com.qualera.gen.ArrayUtils;
import com.qualera.gen.HttpClient;

class StateSearchCallback implements HttpClient.ActivationCallback {
    final StateSearchClickListener clickListener;
    final View view;
    StateSearchCallback(StateSearchClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void onSuccess(String message) {
        clickListener.payOptionsAdapter.setProceedState(clickListener.proceed, true);
        clickListener.result.setText(message);
    }

    @Override
    public void onError(String error) {
        clickListener.payOptionsAdapter.setProceedState(clickListener.proceed, true);
        ArrayUtils.showMessage(view.getContext(), error, "Oops...");
    }
}
