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
import com.qualera.gen.DataProvider;

/**
 * Shows the challenge "about" text taken from the host's ChallengeData.
 */
public class AboutFragment extends b.i.a.c_2 {

    ChallengeData data;
  
    private void bindAboutText(View v){
        TextView aboutBox = (TextView) v.findViewById(R.id.about);

        aboutBox.setText(data.about);

    }

    @Override
    public void T(@NonNull Context context) {

        // The host context must implement DataProvider, or this cast throws.
        super.T(context);

        data = ((DataProvider) context).get();

    }

    @Override
    public void W(@Nullable Bundle savedInstanceState) {
        super.W(savedInstanceState);

           }

    @Nullable
    @Override
    public View a0(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the container.
        View v = inflater.inflate(R.layout.fragment_challenge_about, container, false);

        bindAboutText(v);

        return v;

    }

}
