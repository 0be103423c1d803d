/*
 * Shows the activation-key screen. It fills in the product key, runs an ActivationKey check when
 * Proceed is tapped and shows the result, and underlines a tips label that opens an explanation
 * dialog.
 */
package app.license;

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

public class ActivationKeyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        TextView prodKeyView = (TextView) view.findViewById(R.id.product_key);
        prodKeyView.setText(AppConfig.productKey);

        // Declared final so the click listener can read the field's text when the button is
        // tapped.
        final EditText edtActKey = (EditText) view.findViewById(R.id.activation_key);

        Button proceedBtn = (Button) view.findViewById(R.id.proceed);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is read at click time, so each tap checks the current text.
                String actKey = edtActKey.getText().toString();
                ActivationKey ak = new ActivationKey(actKey);
                // The return value is ignored because activate also sets the activated flag and
                // result message, and showResult reads both. So activate must run first.
                ak.activate();
                // Uses the context of the tapped view to build the dialog.
                ak.showResult(view.getContext());
            }
        });

        TextView tipsView = (TextView) view.findViewById(R.id.tips);
        SpannableString content = new SpannableString(tipsView.getText());
        // The underline covers the whole label, from index 0 to its length, to show it can be
        // tapped.
        content.setSpan(new UnderlineSpan(), 0, tipsView.getText().length(), 0);
        tipsView.setText(content);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "Activation key is a 12-character code that unlocks all the features in this app. Your activation key is your license to use this app without restriction. " +
                        "\r\n\r\nNote that an activation key is unique for each device. This means if you need to activate two devices you will need to purchase two activation keys. " +
                        "You can buy an activation key if you do not have one.";
                // The fragment's own context is used here, so the dialog shows on its host screen.
                ArrayUtils.showInfoDialog(getContext(), message, "What's Activation Key?");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license_activation_key, container, false);
        // Views are bound right after inflation because findViewById needs the inflated layout;
        // attachToRoot is false because the fragment system attaches the returned view.
        bindViews(view);

        return view;
    }
}
