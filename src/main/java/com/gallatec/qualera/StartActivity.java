/*
 * Runs the app's home screen: a column of feature cards, a navigation drawer with the user's
 * profile header, and a question-and-answer carousel read from a bundled asset. onCreate loads
 * AppConfig first, then builds cards according to its flags and registers this activity as the
 * click listener for each card. onClick matches the clicked view against the card fields to choose
 * the screen to open. setupToolbar must run before setupDrawer, because the drawer toggle uses the
 * toolbar. moreCard must exist before setupDrawer, because updateMenu may hide it. Back presses
 * close the drawer first, may offer a rating dialog, and end in exitApp, which shuts down shared
 * services before finishing.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.license.CardPayment;
import app.model.PairCycler;
import app.results.ui.CardBuilder;
import app.results.ui.MenuNavigator;

import com.google.android.material.navigation.NavigationView;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CardStyle;
import com.qualera.gen.FileUtils;
import com.qualera.gen.ImageLoader;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StartActivity extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Header inflated by setupDrawer; bindProfileHeader looks up the photo, name and phone views
     * inside it.
     */
    View headerView;
    DrawerLayout drawerLayout;
    NavigationView navView;
    Toolbar toolbar;
    /**
     * Drawer menu, fetched in setupDrawer just before updateMenu adjusts its items.
     */
    Menu menu;
    /**
     * A card created only under a config flag stays null when that flag is off, and a clicked view
     * is never null, so onClick cannot match it.
     */
    View practiceExamCard = null, activateCard = null;
    View schoolAdviserCard=null,dictionaryCard= null, literatureCard = null;
    View challengeCard = null, virtualAgentCard = null, moreCard = null;
    View searchCard = null, analysisCard = null, examinerCard = null;
    View careerGuideCard = null;
    /**
     * Preference key for the launch counter: onCreate adds 1 through incrementUsage,
     * getUsageCounts reports it, and onBackPressed uses it to space out the rating prompt.
     */
    private static String usageKey = "usage_start";
    /**
     * Built in setupQuestionCarousel and released in onDestroy; the carousel button listeners read
     * it on every click.
     */
    PairCycler questionLoader;

    /**
     * Called from onCreate and again from onResume, so an activation finished on another screen
     * hides the card when the user comes back.
     */
    private void hideActivateCard() {
        if (AppConfig.isActivated(this)) {
            activateCard.setVisibility(View.GONE);
        }
    }

    /**
     * Stops text-to-speech, sends usage data and clears payment polling before finishing, so
     * nothing from those keeps running after the home screen closes.
     */
    private void exitApp() {
        Utils.stopAndShutdownTts ();
        AppConfig.sendUsageData();
        CardPayment.clearPolling();
        finish();
    }

    /**
     * Returns a one-entry map from usageKey to the stored launch count.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> output = new HashMap<>();
        Integer count = prefs.getIntValue(usageKey);
        output.put(usageKey,count);
        return output;
    }

    /**
     * Rebuilds the drawer header from the saved photo file and the saved names. onResume calls
     * it again, so edits made in ProfileActivity show when the user returns. Needs headerView,
     * which setupDrawer sets first.
     */
    private void bindProfileHeader()
    {
        // The photo view is only set when the file has content; File.length returns 0 for a
        // missing file, so the layout's default image stays in that case.
        File imgFile = FileUtils.createFile(this, getString(R.string.photo_file_name));
        ImageView picture = headerView.findViewById(R.id.profile_picture);
        if (imgFile.length() > 0) {
            picture.setImageBitmap(ImageLoader.loadBitmap(imgFile));
        }
        AppPreferences prefs = AppPreferences.getInstance();
        String surname = prefs.getSurname();
        String otherName = prefs.getOtherName();
        // Each empty name is replaced by its placeholder string on its own. For example, an empty
        // surname with other name "Tunde" gives the surname placeholder, a space, then "Tunde".
        surname = surname.length() > 0 ? surname : getString(R.string.surname_not_set);
        otherName = otherName.length() > 0 ? otherName : getString(R.string.other_name_not_set);
        String userName = surname + " " + otherName;
        TextView userNameText = headerView.findViewById(R.id.user_name);
        TextView phone = headerView.findViewById(R.id.phone_number);
        userNameText.setText(userName);
        // The phone line is always cleared and is never filled here.
        phone.setText("");
        // Tapping the photo opens the profile screen, the same as the edit button that setupDrawer
        // wires.
        picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openProfile ();
            }
        });

    }
        /**
         * Reads the asset text from the app folder path plus the content name and wraps it in a
         * PairCycler. Each pair shown puts element 0 in the question box and element 1, prefixed
         * with "Ans: ", in the answer box. The back and forward buttons step through the pairs
         * with previous and next, then repaint both boxes.
         */
        private void setupQuestionCarousel()  {

            String filePath= getString(R.string.asset_app_folder)+getString(R.string.info_content_name);
            String data = FileUtils.readAssetText(this,filePath);

            questionLoader = new PairCycler(data);

            View backButton = findViewById(R.id.previous_info);
            View forwardButton= findViewById(R.id.next_info);
            TextView questionBox = findViewById(R.id.question_box);
            TextView answerBox = findViewById(R.id.answer_box);
            String[] pair = questionLoader.current();
            questionBox.setText(pair[0]);
            answerBox.setText("Ans: "+pair[1]);

           // The listeners read the questionLoader field when clicked, so they follow whatever
           // cycler the field holds at that time.
           backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] pair = questionLoader.previous();
                    questionBox.setText(pair[0]);
                    answerBox.setText("Ans: "+pair[1]);
                }
            });
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] pair = questionLoader.next();
                    questionBox.setText(pair[0]);
                    answerBox.setText("Ans: "+pair[1]);
                }
            });
    }
    /**
     * Uses the toolbar set by setupToolbar to build the hamburger toggle. syncState puts the
     * indicator in step with the drawer's current open or closed state. The header must be
     * inflated before bindProfileHeader reads from it, and the menu must be fetched before
     * updateMenu changes it.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.nav_drawer);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        headerView = navView.inflateHeaderView(R.layout.nav_drawer_header);
        bindProfileHeader();
        menu = navView.getMenu();
        updateMenu();
        headerView.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile ();
            }
        });
    }

    /**
     * Hides the like-us item when no page is configured, and titles the about item with the
     * product name. When the website map is empty it hides both the More card and the websites
     * item, which needs moreCard to be already created.
     */
    private void updateMenu() {

        String productShortName = AppConfig.productShortName.toLowerCase();

        MenuItem facebookMenu = menu.findItem(R.id.likeusMenu);
        if (AppConfig.facebookPage.length() == 0) {
            facebookMenu.setVisible(false);
        }
        MenuItem aboutMenu = menu.findItem(R.id.aboutQualeraMenu);
        aboutMenu.setTitle("About " + AppConfig.productName);

        if (AppConfig.websitePageMap.size() == 0) {
            moreCard.setVisibility(View.GONE);
            menu.findItem(R.id.websitesMenu).setVisible(false);
        }
    }

    /**
     * Sets the title on both the activity and the toolbar and turns on the home indicator that the
     * drawer toggle replaces.
     */
    private void setupToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
    }

    /**
     * Adds 1 to the launch counter; onCreate calls it once per creation of this screen.
     */
    public static void incrementUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey,1,true);
    }

    /**
     * Closes the drawer after starting the profile screen, so the drawer is shut when the user
     * returns.
     */
    private void openProfile()
    {
        startActivity(new Intent(this, ProfileActivity.class));
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Shows nothing once the profile is complete. The dialog is not cancelable, so the user must
     * answer Yes or No; No only dismisses it. activity holds the outer instance, because inside
     * the listener "this" is the listener itself.
     */
    public void promptProfileCompletion() {
        if(AppConfig.isProfileComplete()) return;
        StartActivity activity = this;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage("You have not completed your profile. \n\nWould you like to fill it now?");
        alertBuilder.setTitle("User Profile");
        alertBuilder.setCancelable(false).setNegativeButton("No", null).setPositiveButton(
            "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent profileIntent = new Intent(activity, ProfileActivity.class);
                    startActivity(profileIntent);

                }
                }
        );

        alertBuilder.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // MenuNavigator acts on the chosen item; the drawer is closed afterwards in every case.
        MenuNavigator.handleNavigation(navView,menuItem);
        drawerLayout.closeDrawer(Gravity.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // While the drawer is open, back only closes it and the screen stays.
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            AppPreferences prefs = AppPreferences.getInstance();

            // The prompt shows only while rate_app is still 0 and the launch count is a multiple
            // of 5. For example, a count of 10 shows the dialog, while 11 exits at once.
            if ((prefs.getIntValue("rate_app") == 0) && (prefs.getIntValue(usageKey) % 5 == 0))
            {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.rating_name);
                alertBuilder.setMessage(R.string.rate_us_pop_message);
                alertBuilder.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Never and Rate both make rate_app nonzero, so the prompt never
                                // returns. Later leaves rate_app unchanged, so the prompt comes
                                // back at the next multiple of five.
                                prefs.addToInt("rate_app", 1, false);
                                exitApp();
                            }
                        }
                );

                alertBuilder.setPositiveButton(R.string.rating_name, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.addToInt("rate_app", 1, false);
                                ArrayUtils.openStoreListing(getApplicationContext ());
                                exitApp();
                            }
                        }
                );

                alertBuilder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        }
                );

                alertBuilder.show();
            }
            else {
                exitApp ();
            }

    }
    }
    /**
     * Compares by reference against the card fields, so the order of the checks does not matter. A
     * view that matches none of them returns without starting anything.
     */
    @Override
    public void onClick(View view){
        Intent intent;
        if(view == practiceExamCard)
        {
            int dataCount = AppConfig.dataItems.length;
            intent = new Intent(this, SelectExamActivity.class);
        }
        else if(view==careerGuideCard)
        {
            intent = new Intent(this, CareerGuideActivity.class);
        }
        else if(view==schoolAdviserCard)
        {
            intent = new Intent(this, SchoolAdviserActivity.class);
        }
        else if(view==dictionaryCard)
        {
            intent = new Intent(this, DictionaryActivity.class);
        }
        else if(view == literatureCard)
        {
            intent = new Intent(this, LiteratureActivity.class);
        }
        else if(view == activateCard)
        {
            intent = new Intent(this, ProActActivity.class);
        }
        else if(view == moreCard)
        {
            intent = new Intent(this, WebsiteActivity.class);
        }
        else if(view == challengeCard)
        {
            intent = new Intent(this, ChallengeActivity.class);
        }
        else if(view == virtualAgentCard)
        {
            intent = new Intent(this, VirtualAssistantActivity.class);
        }
        else if(view == searchCard)
        {
            intent = new Intent(this, QuestionSearchActivity.class);
        }
        else if(view== analysisCard)
        {
            intent = new Intent(this, AnalysisActivity.class);
        }
        else if(view == examinerCard)
        {
            intent = new Intent(this, ExaminerActivity.class);
        }
        else
        {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AppConfig.loadConfig(this);
        // A failed config load only shows a toast, and the screen goes on building with whatever
        // AppConfig holds.
        if(!AppConfig.loaded)
        {
            Toast.makeText(getApplicationContext(),
                    R.string.failed_to_start,Toast.LENGTH_LONG).show();
        }
        ViewGroup container = findViewById(R.id.start_page_item_container);
        activateCard = findViewById(R.id.activate);
        activateCard.setOnClickListener(this);

        CardStyle cardStyle = new CardStyle();
        CardBuilder cardBuilder = new CardBuilder();
        // The title gets the exam name, and the subtitle gets the question count passed through
        // Integer.valueOf and formatted with thousands separators.
        practiceExamCard = cardBuilder.create(container,
                String.format (this.getString(R.string.practice_exam_title), AppConfig.examName),
                String.format(this.getString(R.string.with_no_question),
                        Utils.formatThousands(Integer.valueOf(AppConfig.questionCount))),
                R.drawable.practice, cardStyle.build());
        practiceExamCard.setOnClickListener(this);

        // Each optional card below is created and wired only when its AppConfig flag is set;
        // otherwise its field keeps its null default.
        if(AppConfig.hasRepConfig) {
            examinerCard = cardBuilder.create(container,
                    AppConfig.replaceTokens ("Examiners' Report"),
                    "Important observations from the chief examiners",
                    R.drawable.ic_report_white, cardStyle.build());
            examinerCard.setOnClickListener(this);
        }
        searchCard = cardBuilder.create(container,
                getString (R.string.search_title),
                getString (R.string.search_desc),
                R.drawable.ic_search, cardStyle.build());
        searchCard.setOnClickListener(this);

        analysisCard = cardBuilder.create(container,
                getString (R.string.performance_analysis_title),
                getString (R.string.performance_analysis_desc),
                R.drawable.ic_trending_up, cardStyle.build());
        analysisCard.setOnClickListener(this);

        if(AppConfig.hasLiterature) {
            literatureCard = cardBuilder.create(container,
                    String.format(this.getString(R.string.literature_title), AppConfig.examName),
                    "Summary of prescribed literature textbooks",
                    R.drawable.literature, cardStyle.build());
            literatureCard.setOnClickListener(this);
        }

        if(AppConfig.hasDuc) {
            challengeCard = cardBuilder.create(container,
                    AppConfig.replaceTokens  ("[ExamName] Challenge"),
                    "Compete in real time with your peers and win prizes",
                    R.drawable.cup, cardStyle.build());
            challengeCard.setOnClickListener(this);
        }

        // One flag controls two cards: the career guide and the school adviser are created
        // together.
        if(AppConfig.isLocalReady) {
            careerGuideCard = cardBuilder.create(container, getString (R.string.career_guide_title),
                    getString (R.string.career_guide_desc),
                    R.drawable.direction, cardStyle.build());
            careerGuideCard.setOnClickListener(this);
            schoolAdviserCard = cardBuilder.create(container, getString (R.string.school_finder_title),
                    getString (R.string.school_finder_desc),
                    R.drawable.school_adviser, cardStyle.build());
            schoolAdviserCard.setOnClickListener(this);
        }

        if(AppConfig.hasGeneralContent) {
            dictionaryCard = cardBuilder.create(container, getString (R.string.dictionary_title), getString (R.string.dictionary_desc),
                    R.drawable.dictionary,cardStyle.build());
            dictionaryCard.setOnClickListener(this);
        }

        // The virtual-agent card and the activate card come from the layout itself, not from
        // CardBuilder.
        virtualAgentCard = findViewById(R.id.virtual_agent);
        virtualAgentCard.setOnClickListener(this);
        // Always created, and before setupDrawer, because updateMenu may hide it when there are no
        // website pages.
        moreCard = cardBuilder.create(container,getString (R.string.more_title),
               getString (R.string.more_desc),
                R.drawable.ic_web,cardStyle.build());
        moreCard.setOnClickListener(this);

        hideActivateCard();

        // Order matters: the toolbar must exist for the drawer toggle, and the cards must exist
        // for updateMenu. The counter is incremented last.
        setupToolbar(AppConfig.productName);
        setupDrawer();
        setupQuestionCarousel();
        promptProfileCompletion ();
        incrementUsage();
    }


    @Override
    protected void onDestroy() {
        // Releases the cycler's data when the activity is destroyed.
        questionLoader.clear();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        hideActivateCard();
        // Rebinds the header so profile edits show after returning from ProfileActivity.
        bindProfileHeader();
    }
}
