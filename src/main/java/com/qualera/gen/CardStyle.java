package com.qualera.gen;

import android.graphics.Color;

/**
 * Background colours of the home screen cards: each build() gives the next colour in turn.
 */
public class CardStyle {
    private static final int[] COLORS = {
            Color.parseColor("#43AC6A"), Color.parseColor("#FF6600"), Color.parseColor("#3F51B5"),
            Color.parseColor("#009688"), Color.parseColor("#9C27B0")
    };
    private int next = 0;

    public int build() {
        // The colours repeat after five, so the sixth build() gives the first colour again.
        int color = COLORS[next % COLORS.length];
        next++;
        return color;
    }
}
