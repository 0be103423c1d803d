/*
 * Shows the PIN activation screen. It underlines a tips label that opens an explanation, fills in
 * the product key, and gives the Proceed button a PinSubmitListener. The listener gets the PIN and
 * phone fields and the button itself, so it can validate the input, disable the button and start
 * the activation request.
 */
package app.license;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;

public class PinFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        // The tips label is underlined across its full length to show it can be tapped.
        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        SpannableString content = new SpannableString(tipsView.getText());
        content.setSpan(new UnderlineSpan(), 0, tipsView.getText().length(), 0);
        tipsView.setText(content);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static explanation text shown in an info dialog titled "What's PIN?".
                String message = "A PIN is a 10-character code that is typically purchased from a sales outlet. " +
                        "PINs are sold by sales outlets in form of scratch cards or paper cards. " +
                        "Your PIN is meant to be used to generate an activation key. " +
                        "\r\n\r\nYou will need to send your PIN, Product Key, and Phone Number to us before we " +
                        "can generate your activation key. If you choose to send those details via internet, you will " +
                        "get a response automatically. If your device cannot be connected to the internet, send your " +
                        "details via text message; you will also get an automated response. A PIN can be used once.";
                ArrayUtils.showInfoDialog(getContext(), message, "What's PIN?");
            }
        });

        TextView prodKeyView = (TextView) view.findViewById(R.id.product_key);
        // The product key comes from AppConfig, the same value shown on the activation-key screen.
        prodKeyView.setText(AppConfig.productKey);

        final EditText edtPin = (EditText) view.findViewById(R.id.activation_pin);
        final EditText edtPhone = (EditText) view.findViewById(R.id.phone_number);
        // Declared final and passed to the listener so its label and enabled state can change
        // while a request runs.
        final Button proceedBtn = (Button) view.findViewById(R.id.proceed);

        // set listeners
        View.OnClickListener listener = new PinSubmitListener(this, edtPin, edtPhone, proceedBtn);

        // The button is both the click target and a constructor argument, so the listener and its
        // callback can restore it later.
        proceedBtn.setOnClickListener(listener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license_activation_pin, container, false);
        // Views are bound right after inflation so each findViewById finds its view in this
        // layout.
        bindViews(view);

        return view;
    }
}
