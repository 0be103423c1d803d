/*
 * Runs a two-page adviser where the user picks a degree category and a course on the first page,
 * then sees the institutions offering that course on the second. The first page's spinners are
 * filled by a background CourseLoadTask, which stores the degree-to-courses map in
 * coursesByDegree; the second page fetches JambData for the chosen programme type and lists the
 * matching courses. Swiping is disabled, so pages change only through showPage, the advice button
 * and back navigation, with currentPage tracking which page is shown. Each launch adds one to a
 * usage counter in AppPreferences, which getUsage reads back.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import jamb.data.Course;
import jamb.data.JambData;
import app.model.Dictionary;
import app.model.DictionaryRepository;
import app.results.ui.SchoolAdviserAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.CustomViewPager;
import com.qualera.gen.DictionaryListener;
import com.qualera.gen.PageTransformer;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolAdviserActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private CustomViewPager viewPager;
    private SchoolPagerAdapter pagerAdapter;
    Spinner degreeSpinner, courseSpinner;
    View page1View, page2View;
    /**
     * Preference key under which recordUsage counts launches and getUsage reads the count back.
     */
    private static String usageKey = "usage_schoolfinder";

    /**
     * Returns a map with one entry, this screen's usage key mapped to the count stored in
     * preferences.
     */
    public static Map<String, Integer> getUsage() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> data = new HashMap<String, Integer>();
        Integer val = prefs.getIntValue(SchoolAdviserActivity.usageKey);
        data.put(SchoolAdviserActivity.usageKey, val);
        return data;
    }

    /**
     * Stays null until CourseLoadTask succeeds; showFirstPage treats null as "still needs
     * loading", so a failed load is retried the next time page 0 is shown.
     */
    LinkedHashMap<String, ArrayList<String>> coursesByDegree = null;
    int currentPage = 0;

    /**
     * Sets currentPage before dispatching, because the page handlers and the data callback move
     * the pager to currentPage rather than to a passed-in index; numbers other than 0 and 1 only
     * update currentPage.
     */
    private void showPage(int pageNum) {
        currentPage = pageNum;
        switch (pageNum) {
            case 0:
                showFirstPage();
                break;
            case 1:
                showSecondPage();
                break;

        }
    }


    /**
     * Clears the course subtitle set by the second page, then returns early once the course map
     * exists, so going back from page 1 reuses the loaded spinners instead of reloading them.
     */
    private void showFirstPage() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle("");
        viewPager.setCurrentItem(currentPage);
        if (coursesByDegree != null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The task reads context when building spinner adapters, so it is assigned before execute.
        CourseLoadTask ct = new SchoolAdviserActivity.CourseLoadTask();
        ct.context = this;
        ct.execute();

    }

    /**
     * Does not move the pager itself; the fetch callback in loadAdvice switches pages only after
     * the list is filled.
     */
    private void showSecondPage() {
        RecyclerView schoolsList = page2View.findViewById(R.id.recyclerView);
        loadAdvice(schoolsList);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar pinned instead of scrolling away with the
        // page content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Routes the toolbar's back arrow through onBackPressed so it steps back one page like the
        // system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    public static void recordUsage() {
        AppPreferences store = AppPreferences.getInstance();
        store.addToInt(SchoolAdviserActivity.usageKey, 1, true);
    }

    /**
     * Reads both spinner selections when called, then fetches data for the programme type derived
     * from the degree label; the UI is updated only inside the callback.
     */
    private void loadAdvice(final RecyclerView recycler) {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        final TextView introText = page2View.findViewById(R.id.intro_text);
        final String degreeText = degreeSpinner.getSelectedItem().toString();
        final String courseName = courseSpinner.getSelectedItem().toString();
        final Context activity = this;
        DictionaryListener callback = new DictionaryListener() {
            @Override
            public void onJambDataLoaded(JambData dict) {
                // Sums each matching course's type field into the intro figure, e.g. two courses
                // with type 1200 and 800 give 2000, passed through Utils.formatThousands.
                List<Course> courses = dict.findCourses(courseName, true);
                int total = 0;
                for (Course course : courses) {
                    total += course.type;
                }
                String text = String.format("Total number of applicants: %s", Utils.formatThousands(total));
                introText.setText(text);
                SchoolAdviserAdapter adapter = new SchoolAdviserAdapter(courses, activity);
                recycler.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // Re-enables the advice button that its click handler disabled, so only one fetch
                // is in flight at a time.
                page1View.findViewById(R.id.get_advice).setEnabled(true);
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setSubtitle(courseSpinner.getSelectedItem().toString());
                viewPager.setCurrentItem(currentPage);
            }

            // Only the JambData callback is used here; plain dictionary loads are ignored.
            @Override
            public void onDictionaryLoaded(Dictionary dict) {
            }
        };

        progressBar.setVisibility(View.VISIBLE);
        DictionaryRepository.fetch(JambData.toProgrammeType(degreeText), callback);
    }

    /**
     * On page 0 the activity closes; on page 1 it returns to page 0.
     */
    @Override
    public void onBackPressed() {
        if (currentPage == 0) {
            finish();
        } else {
            showPage(currentPage - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_adviser);
        progressBar = findViewById(R.id.progress_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages are inflated without a parent, so their match-parent layout params are set
        // explicitly before the pager adds them.
        page1View = inflater.inflate(R.layout.school_adviser_page1, null);
        page1View.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page2View = inflater.inflate(R.layout.school_adviser_page2, null);
        page2View.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupToolbar(getString(R.string.school_adviser_name));
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new PageTransformer());
        pagerAdapter = new SchoolPagerAdapter();
        // Swiping is turned off so the second page can't be reached without a selected course and
        // a completed fetch.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // Showing page 0 starts the course map load.
        showPage(0);
        SchoolAdviserActivity.recordUsage();
    }

    /**
     * Serves the two views inflated in onCreate rather than creating new ones, so spinner state
     * survives page changes; getCount matches the two cases handled by showPage.
     */
    class SchoolPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so identity comparison is enough.
            return arg0 == (View) arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            switch (position) {
                case 0:
                    v = page1View;
                    break;
                case 1:
                    v = page2View;
                    break;
            }
            container.addView(v);
            return v;
        }
    }




    /**
     * Loads the degree-to-courses map off the main thread, then on the main thread wires the
     * degree, letter filter and course spinners and the advice button on page 1.
     */
    private class CourseLoadTask extends AsyncTask<String, Void, LinkedHashMap<String, ArrayList<String>>> {

        public Context context;

        @Override
        protected LinkedHashMap<String, ArrayList<String>> doInBackground(String... params) {
            LinkedHashMap<String, ArrayList<String>> courseMap = null;
            try {
                courseMap = JambData.loadSubjectMap();
            } catch (Exception ex) {
                // Any load failure yields null; onPostExecute then hides the progress bar and says so.
                courseMap = null;
            }
            return courseMap;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, ArrayList<String>> data) {
            // On failure coursesByDegree stays null, so the load is attempted again when page 0 is
            // next shown.
            if (data == null) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(viewPager, "The course list could not be loaded", Snackbar.LENGTH_LONG).show();
                return;
            }
            coursesByDegree = data;
            degreeSpinner = page1View.findViewById(R.id.degree_category_select);
            TextView totalText = page1View.findViewById(R.id.total_course);
            final Spinner filterSpinner = page1View.findViewById(R.id.filter_select);
            List<String> letters = Utils.toList(getResources().getStringArray(R.array.letters_array));
            // Position 0 is a prompt meaning "no filter"; the filter listener treats pos 0 as
            // showing every course.
            letters.add(0, "-- Select Starting Letter --");
            filterSpinner.setAdapter(ArrayUtils.createAdapter(context, letters));
            courseSpinner = page1View.findViewById(R.id.course_select);
            final View adviceButton = page1View.findViewById(R.id.get_advice);
            ArrayAdapter<String> degreeAdapter = ArrayUtils.createAdapter(context, Utils.toArrayList(coursesByDegree.keySet()));
            degreeSpinner.setAdapter(degreeAdapter);
            // Picking a degree rebuilds the course spinner from that degree's list and resets the
            // letter filter to its prompt.
            degreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    ArrayAdapter<String> adapter = null;
                    String text = degreeSpinner.getSelectedItem().toString();
                    ArrayList<String> degreeCourses = coursesByDegree.get(text);
                    // Sorts the list stored in coursesByDegree in place, so the map itself holds
                    // sorted lists from then on.
                    Collections.sort(degreeCourses);
                    adapter = ArrayUtils.createAdapter(context, degreeCourses);
                    totalText.setText("Total: " + Utils.formatThousands(adapter.getCount()));
                    courseSpinner.setAdapter(adapter);
                    filterSpinner.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Narrows the course spinner to names starting with the chosen entry; matching uses
            // the upper-cased name, so "biology" and "Biology" both match an entry of "B".
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    ArrayAdapter<String> adapter = null;
                    String text = degreeSpinner.getSelectedItem().toString();
                    ArrayList<String> degreeCourses = coursesByDegree.get(text);
                    Collections.sort(degreeCourses);
                    if (pos == 0) {
                        adapter = ArrayUtils.createAdapter(context, degreeCourses);
                    } else {
                        String letter = filterSpinner.getSelectedItem().toString();
                        List<String> courses = new ArrayList<String>();
                        for (String name : degreeCourses) {
                            if (name.toUpperCase().startsWith(letter)) {
                                courses.add(name);
                            }
                        }
                        // When no course matches, the full list is kept and a message names the
                        // letter instead of leaving the spinner empty.
                        if (courses.size() > 0) {
                            adapter = ArrayUtils.createAdapter(context, courses);
                        } else {
                            adapter = ArrayUtils.createAdapter(context, degreeCourses);
                            Snackbar.make(viewPager, "No course starts with " + letter, Snackbar.LENGTH_LONG).show();
                        }
                    }
                    courseSpinner.setAdapter(adapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            adviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled here and enabled again in the data callback in loadAdvice.
                    adviceButton.setEnabled(false);
                    showPage(1);
                }
            });
            // Selects the first degree so the course spinner gets its initial contents through the
            // degree listener.
            degreeSpinner.setSelection(0);
            progressBar.setVisibility(View.GONE);
        }
    }
}
