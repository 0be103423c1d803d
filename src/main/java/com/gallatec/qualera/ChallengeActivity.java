/*
 * Hosts the challenge section as five tabbed fragments in a ViewPager and shares one ChallengeData
 * with them through the ChallengeProvider get() method. onCreate runs in a fixed order: it creates
 * the data, inflates the layout, sets the toolbar, fills the pager adapter, links the tabs to the
 * pager, then sets the tab icons. Icons must come last, because the tabs only exist once
 * setupWithViewPager has built them from the adapter. Each opening also increments a usage counter
 * in AppPreferences, and the static usageCounts reports it.
 */
package com.gallatec.qualera;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.challenge.AboutFragment;
import app.challenge.ChallengeData;
import app.challenge.ChallengeNotificationFragment;
import app.challenge.ChallengeRegisterFragment;
import app.challenge.ChallengeScoreboardFragment;
import app.challenge.CompetitionFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.BitmapSaver;
import com.qualera.gen.ChallengeProvider;
import com.qualera.gen.PageTransformer;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeActivity extends AppCompatActivity implements ChallengeProvider {
    /**
     * Preference key for this screen's open counter, used by both recordUsage and usageCounts.
     */
    private static String usageKey = "usage_challenge";
    private ViewPager viewPager;
    public ChallengeData challengeData;
    private TabLayout tabLayout;

    /**
     * Returns a one-entry map from usageKey to the stored count, the value that recordUsage adds 1
     * to on each opening.
     */
    public static Map<String, Integer> usageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Zero scroll flags pin the toolbar so it does not scroll away with the pager content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        // Set toolbar navigation icon and back button functionality
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void recordUsage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }

    private Drawable loadIcon(int id) {
        Drawable d = ContextCompat.getDrawable(this, id);
        // Each tab icon is tinted white through BitmapSaver before being shown.
        return BitmapSaver.tintDrawable(this, d, Color.WHITE);
    }

    /**
     * Indices 0 to 4 follow the addFragment order in setupViewPager (About, Register, Competition,
     * Scoreboard, Notification), so reordering one without the other mismatches icons and tabs.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(loadIcon(R.drawable.ic_about));
        tabLayout.getTabAt(1).setIcon(loadIcon(R.drawable.ic_register));
        tabLayout.getTabAt(2).setIcon(loadIcon(R.drawable.compete));
        tabLayout.getTabAt(3).setIcon(loadIcon(R.drawable.cup));
        tabLayout.getTabAt(4).setIcon(loadIcon(R.drawable.ic_notifications));
    }

    /**
     * The order of addFragment calls fixes each fragment's tab position and title.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        AboutFragment aboutFragment = new AboutFragment();
        ChallengeRegisterFragment registerFragment = new ChallengeRegisterFragment();
        CompetitionFragment competeFragment = new CompetitionFragment();
        ChallengeScoreboardFragment winnersFragment = new ChallengeScoreboardFragment();
        ChallengeNotificationFragment notificationFragment = new ChallengeNotificationFragment();
        adapter.addFragment(aboutFragment, "About");
        adapter.addFragment(registerFragment, "Register");
        adapter.addFragment(competeFragment, "Competition");
        adapter.addFragment(winnersFragment, "Scoreboard");
        adapter.addFragment(notificationFragment, "Notification");
        viewPager.setAdapter(adapter);
    }

    @Override
    public ChallengeData get() {
        return challengeData;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which re-attaches restored tab fragments, so fragments
        // asking get() receive data rather than null.
        challengeData = new ChallengeData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);
        String title = AppConfig.replaceTokens("[ExamName] Challenge");
        setupToolbar(title);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The true argument makes the pager draw pages in reverse order while the transformer
        // animates them.
        viewPager.setPageTransformer(true, new PageTransformer());
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Each call to onCreate adds one to the challenge usage count.
        recordUsage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps two parallel lists that addFragment fills in step, so position i gives both the
     * fragment and its tab title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the fragment manager has no fragment for that position yet.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
