/*
 * Shows the terms text, with AppConfig tokens substituted, in the terms view of the inflated
 * layout.
 */
package app.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.TermsText;

public class TermsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindViews(View view) {
        TextView termsView = (TextView) view.findViewById(R.id.terms);
        // Tokens are replaced each time views are bound, so the text reflects the AppConfig values
        // at display time.
        termsView.setText(AppConfig.replaceTokens(TermsText.termsText));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license_terms_and_conditions, container, false);
        bindViews(view);

        return view;
    }
}
