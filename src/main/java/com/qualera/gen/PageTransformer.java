/*
 * Scales and fades each ViewPager page by its offset from the centre, hiding pages a full page or
 * more away.
 */
package com.qualera.gen;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages fade and shrink slightly as they slide out.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
            return;
        }
        // e.g. position 0.5 gives scale 0.925 and alpha 0.75; at 0 both are 1.
        float scale = 0.85f + 0.15f * (1 - Math.abs(position));
        page.setAlpha(1 - Math.abs(position) * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
