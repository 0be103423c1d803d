/*
 * Hosts the licence screens as swipeable tabs. setupViewPager builds a page list with a matching
 * list of titles and wraps them in an adapter. onCreate then links a TabLayout to the pager, so
 * tab labels come from getPageTitle. Terms is always first and Activation Key always last; Buy and
 * PIN appear between them only when their AppConfig flags are set, giving two to four tabs.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.license.ActivationKeyFragment;
import app.license.PaymentMethodFragment;
import app.license.PinFragment;
import app.license.TermsFragment;

import com.google.android.material.tabs.TabLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProActActivity extends AppCompatActivity {
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_proact";

    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // The licence pages as tabs; AppConfig.allowBuy and allowPin decide whether the payment and PIN pages show.
    private void setupViewPager(ViewPager viewPager) {
        // fragments and titles are filled in step, so a fragment and its tab label share an index.
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        fragments.add(new TermsFragment());
        titles.add("Terms");
        if (AppConfig.allowBuy) {
            fragments.add(new PaymentMethodFragment());
            titles.add("Buy");
        }
        if (AppConfig.allowPin) {
            fragments.add(new PinFragment());
            titles.add("PIN");
        }
        fragments.add(new ActivationKeyFragment());
        titles.add("Activation Key");
        // The adapter hands out the instances made above instead of creating pages in getItem.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The count follows whatever the flags added, from two to four pages.
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_act);
        setupToolbar(getString(R.string.activate_title));
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pager gets its adapter before the TabLayout is linked, so the tabs have pages and
        // titles to build from.
        setupViewPager(viewPager);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // AppPreferences key's count is bumped once per creation.
        recordUsage();
    }
}
