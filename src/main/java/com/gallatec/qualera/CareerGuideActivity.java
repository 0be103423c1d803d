/*
 * Lets the user look up a career-advice entry, read it aloud and share it. onCreate builds the
 * CareerAdvice, binds the views, wires the three buttons and fills the search box's suggestion
 * list from the advice names. searchTerm writes the found key and advice into the title and
 * definition views, and speak and shareTerm read their text back from those views. Because speak
 * and shareTerm return early on an empty title, they do nothing until a search has succeeded. The
 * speech button's tag is shared state that marks whether speech is running.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jamb.data.CareerAdvice;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.Utils;

public class CareerGuideActivity extends AppCompatActivity {
    TextView termTitleView;
    TextView definitionView;
    AutoCompleteTextView searchInput;
    ImageButton speechButton;
    ImageButton shareButton;
    View searchButton;
    View mainContainer;
    /**
     * Stays null until onCreate runs, so searchTerm and the suggestion adapter can only be used
     * after onCreate.
     */
    CareerAdvice careerAdvice = null;

    private void setupClickListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTerm();
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTerm();
            }
        });
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed in the AppBarLayout instead of letting
        // it scroll off with the content.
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

    /**
     * The tag doubles as the speaking flag: Boolean.TRUE while an utterance plays and null when
     * idle, and speak() reads it to decide between starting and stopping; the orange tint is the
     * visible form of the same state.
     */
    private void setSpeechActive(boolean active) {
        if(active) {
            speechButton.setColorFilter(Color.parseColor("#ff6600"));
            speechButton.setTag(Boolean.TRUE);
        }
        else {
            speechButton.clearColorFilter();
            speechButton.setTag(null);
        }
    }

    public void speak() {
        // A non-null tag means an utterance is playing, so a second press stops it and resets the
        // button instead of starting again.
        if(speechButton.getTag() != null) {
            // stop the speech in progress
            setSpeechActive(false);
            Utils.stopSpeech();
            return;
        }
        String text = termTitleView.getText().toString();
        if (text.length() == 0) return;
        // Title and definition are joined with ". " into one utterance, so "NURSING" and its
        // advice are read as "NURSING. <advice>".
        text += ". " + definitionView.getText().toString();
        // Text-to-speech progress callbacks may arrive off the main thread, so each one posts its
        // button update through runOnUiThread; onDone and onError both reset the button so it
        // never stays lit after playback ends or fails.
        UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(true);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });
            }
        };
        Utils.speak(this, text, listener);

    }

    public void searchTerm() {
        // The typed text is trimmed and upper-cased before lookup, so " nursing " is searched as
        // "NURSING".
        String term = searchInput.getText().toString().trim().toUpperCase();
        String key = careerAdvice.findKey(term);
        InputMethodManager imm = (InputMethodManager) CareerGuideActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the result is checked, so it is dismissed on both a hit
        // and a miss and does not cover the snackbar.
        imm.hideSoftInputFromWindow(mainContainer.getWindowToken(), 0);
        // On a null or empty key the snackbar appears and the views keep whatever the last
        // successful search showed.
        if (key == null || key.length() == 0) {
            Snackbar.make(mainContainer, R.string.course_not_found, Snackbar.LENGTH_LONG).show();
            return;
        }
        String definition = careerAdvice.buildAdvice(key);
        // The title shows the key returned by findKey, not the text the user typed.
        termTitleView.setText(key);
        definitionView.setText(definition);
    }

    public void shareTerm() {
        String title = termTitleView.getText().toString();
        if (title.length() == 0) return;
        // Builds the shared text as title, a rule line, the definition, then a footer whose
        // bracketed tokens AppConfig.replaceTokens fills in.
        String content = title + "\n____________________________\n" + definitionView.getText().toString() +
                AppConfig.replaceTokens("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]");
        FeedbackHelper.shareText(this, content, title);
    }

    @Override
    public void onBackPressed() {
      // Back simply closes the screen.
      finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_guide);
        setupToolbar(getString(R.string.career_guide_name));
        View parent = findViewById(R.id.dictionary_parent_container);
        // The career advice has to exist before the adapter below asks it for listNames().
        careerAdvice = new CareerAdvice();
        mainContainer = parent.findViewById(R.id.dictionary_main_container);
        searchInput = parent.findViewById(R.id.dictionary_term_entry_box);
        termTitleView =  parent.findViewById(R.id.dictionary_term_title_label);
        definitionView =  parent.findViewById(R.id.dictionary_definition_box);
        speechButton = parent.findViewById(R.id.dictionary_speech_btn);
        shareButton = parent.findViewById(R.id.dictionary_share_btn);
        searchButton = parent.findViewById(R.id.dictionary_search_btn);
        setupClickListeners();
        // The names from careerAdvice.listNames() become the drop-down suggestions for the search
        // box.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, careerAdvice.listNames());
        searchInput.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stopping speech here keeps speech started on this screen from continuing after the
        // activity is destroyed.
        Utils.stopSpeech();
        super.onDestroy();
    }
}
