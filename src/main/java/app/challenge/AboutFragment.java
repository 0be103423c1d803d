/*
 * Displays the challenge's about text. On attach, the fragment asks its host for a ChallengeData;
 * when the view is created, it inflates the about layout and copies that data's about string into
 * the text view. In the fragment lifecycle onAttach runs before onCreateView, so the data is in
 * place when binding reads it.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ChallengeProvider;

public class AboutFragment extends androidx.fragment.app.Fragment {

    /**
     * Null until onAttach runs.
     */
    ChallengeData data;
  
    private void bindAboutText(View v){
        TextView aboutBox = (TextView) v.findViewById(R.id.about);

        aboutBox.setText(data.about);

    }

    @Override
    public void onAttach(@NonNull Context context) {

        // The host context must implement ChallengeProvider, or this cast throws.
        super.onAttach(context);

        data = ((ChallengeProvider) context).get();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

           }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_challenge_about, container, false);

        bindAboutText(v);

        return v;

    }

}
