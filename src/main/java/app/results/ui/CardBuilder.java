package app.results.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.flashlearners.waec.ssce.R;

/**
 * Builds the home screen's feature cards.
 */
public class CardBuilder {

    /**
     * Inflates a card with the given title, description, icon and background colour, adds it to
     * the container and returns the card's root view.
     */
    public View create(ViewGroup container, String title, String desc, int drawableRes, int backgroundColor) {
        // attachToRoot is false so the card itself is returned; the single addView below attaches
        // it.
        View card = LayoutInflater.from(container.getContext()).inflate(R.layout.start_card, container, false);
        ((TextView) card.findViewById(R.id.title)).setText(title);
        ((TextView) card.findViewById(R.id.desc)).setText(desc);
        ((ImageView) card.findViewById(R.id.icon)).setImageResource(drawableRes);
        // Takes a colour value, not a resource id, and replaces the layout's own background.
        card.setBackgroundColor(backgroundColor);
        // Each call adds one more card to the container.
        container.addView(card);
        return card;
    }
}
