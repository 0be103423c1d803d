/*
 * Holds the screen where the user picks subjects and timing for the exam held in the shared
 * UiState.selectedExam. That exam supplies the toolbar subtitle, the subject-selection check and
 * the new QuizSession. The page-change listener keeps tabPosition up to date. The start button's
 * label, the back key's behaviour and which branch startExam takes all depend on that value. Each
 * time the screen is created it adds 1 to its own usage counter, and getUsageCounts reports that
 * count.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.model.QuizSession;
import app.results.ui.SubjectsFragment;
import app.results.ui.TimeOptionsFragment;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.PageTransformer;
import com.qualera.gen.UiState;
import com.qualera.gen.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-page pager: subject choice, then time and options. A single button moves from the first page
 * to the second, then starts the exam. It relies on UiState.selectedExam being set before launch.
 */
public class SubjectActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button startButton;
    /**
     * Preference key for this screen's open counter, incremented once in each onCreate.
     */
    private static String usageKey = "usage_selectsubject";
    /**
     * Index of the page now shown: 0 is the subject page, 1 the time and options page.
     */
    int tabPosition = 0;

    /**
     * Returns a one-entry map from usageKey to the stored count.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> output = new HashMap<>();
        Integer count = prefs.getIntValue(usageKey);
        output.put(usageKey,count);
        return output;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
       // Scroll flags of 0 keep the toolbar fixed instead of scrolling away with the content.
       AppBarLayout.LayoutParams params =(AppBarLayout.LayoutParams)toolbar.getLayoutParams();
       params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);

       String subjectName = UiState.selectedExam.subjectName;
       String label = subjectName;
       // For an exam with parts, slot 1 adds " - Objective" and any other slot adds " - Theory".
       // For example, "Biology" in slot 2 becomes "Biology - Theory".
       if(UiState.selectedExam.hasParts()) {
           label = subjectName + (UiState.selectedExam.slot == 1 ? " - Objective"
                   : " - Theory");
       }
        getSupportActionBar().setSubtitle(label);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow closes the screen at once, even on the second page, unlike the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    public static void incrementUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey,1,true);
    }

    private void startExam()
    {
        // On the first page the button only moves forward, with animation; the exam starts only
        // from the second page.
        if(tabPosition == 0) {
            viewPager.setCurrentItem(1,true);
            return;
        }

        // With no subject chosen, a dialog explains why and the user stays on the page.
        if(!UiState.selectedExam.subjects.hasSelection()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.no_subject_selected);
            alertBuilder.setPositiveButton(R.string.got_it,null);
            alertBuilder.show();
            return;
        }

        QuizSession session =  UiState.selectedExam.startSession(this);
        // When no session is returned, the user simply stays on this screen.
        if(session == null) return;
        // The new session replaces the shared current session, and the cache is cleared, so
        // ExamActivity does not show data from an earlier session.
        UiState.currentSession = session;
        UiState.clearCache();
        startActivity(new Intent(this, ExamActivity.class));
    }


    /**
     * onCreate has already finished the screen when selectedExam is null.
     */
    private void setupPager(ViewPager viewPager)
    {
        if(UiState.selectedExam == null)
        {
            finish();
        }
        // Page order gives index 0 to the subject page and index 1 to the time and options page,
        // which is the numbering that tabPosition and onBackPressed rely on.
        SubjectPagerAdapter adapter = new SubjectPagerAdapter(getSupportFragmentManager());
        SubjectsFragment selectSubjectsFragment = new SubjectsFragment();
        TimeOptionsFragment timeOptionsFragment = new TimeOptionsFragment();
        adapter.addPage(selectSubjectsFragment, "Subjects");
        adapter.addPage(timeOptionsFragment,"Time & Options");
        viewPager.setAdapter(adapter);
        // Only onPageSelected does any work: it keeps tabPosition current and labels the button
        // Continue on page 0 and Start on page 1.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels)
            {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position)
            {
                tabPosition = position;
                if(position == 0)
                {
                    startButton.setText(R.string.continue_name);
                }
                else
                {
                    startButton.setText(R.string.start);
                }
            }
        });
    }

    public void onBackPressed(){
        // From the second page, back returns to the subject page instead of leaving.
        if(tabPosition == 1)
        {
            viewPager.setCurrentItem(0);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        // After process death the shared selected exam is gone, so there is nothing to choose from.
        if(UiState.selectedExam == null)
        {
            finish();
            return;
        }
        setupToolbar(getString (R.string.select_subjects));
        viewPager = findViewById(R.id.viewpager);
        // The true argument reverses the drawing order of the pages for the transformer.
        viewPager.setPageTransformer(true, new PageTransformer());
        setupPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // Tabs take their labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startExam();
            }
        });
        incrementUsage();
    }

    /**
     * Keeps fragments and titles in two parallel lists. addPage appends to both, so one index
     * selects a page and its title together. setupPager adds both pages before handing the adapter
     * to the pager.
     */
    class SubjectPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List <androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();
        public SubjectPagerAdapter(FragmentManager manager) {

            super(manager);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();

        }

        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        public void addPage(androidx.fragment.app.Fragment fragment,String title)
        {
            fragments.add(fragment);
            pageTitles.add(title);
        }
    }

}
