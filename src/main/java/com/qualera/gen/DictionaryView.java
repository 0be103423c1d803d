/*
 * Drives a dictionary lookup screen. It binds the widgets of a given or freshly inflated layout
 * and shows a progress bar until DictionaryRepository finishes loading, then feeds the word list
 * into the autocomplete box. A search looks the entry up in the loaded dictionary and fills the
 * title label and the definition box. Speech and sharing both read back from those two widgets, so
 * they act only once the title label holds text. Speech state lives in the speech button's tag and
 * is updated from text-to-speech callbacks on the UI thread, and showInDialog can move the same
 * view into a dialog.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.gallatec.flashlearners.waec.ssce.R;
import com.gallatec.qualera.DictionaryActivity;

import app.model.Dictionary;
import app.model.DictionaryRepository;
import jamb.data.JambData;

public class DictionaryView {

    Context context;
    View view, mainContainer;
    ProgressBar progressBar;
    AutoCompleteTextView termEntryBox;
    TextView termTitleLabel;
    TextView definitionBox;
    ImageButton speechButton, shareButton;
    Activity activity;
    View searchButton;

    public DictionaryView(Activity activity, View view) {
        this.activity = activity;
        // Each view keeps its own activity as context, including for the adapter built in
        // loadSuggestions.
        context = activity;
        // A caller-supplied view is reused as is; otherwise the dictionary layout is inflated with
        // no parent, so it can later be attached to a dialog or another container.
        if (view != null)
            this.view = view;
        else
            this.view = LayoutInflater.from(activity).inflate(R.layout.dictionary, null);
        this.mainContainer = this.view.findViewById(R.id.dictionary_main_container);
        progressBar = (ProgressBar) this.view.findViewById(R.id.progress_bar);
        termEntryBox = (AutoCompleteTextView) this.view.findViewById(R.id.dictionary_term_entry_box);
        termTitleLabel = (TextView) this.view.findViewById(R.id.dictionary_term_title_label);
        definitionBox = (TextView) this.view.findViewById(R.id.dictionary_definition_box);
        speechButton = (ImageButton) this.view.findViewById(R.id.dictionary_speech_btn);
        shareButton = (ImageButton) this.view.findViewById(R.id.dictionary_share_btn);
        searchButton = this.view.findViewById(R.id.dictionary_search_btn);
        // Loading starts before the listeners are wired, and the main container stays invisible
        // until the dictionary arrives, so the search box and buttons are hidden while it loads.
        loadSuggestions();

        this.setUpClickListeners();
        DictionaryActivity.recordUsage();
    }

    private void setUpClickListeners(){
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeech();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDefinition();
            }
        });
    }

    /**
     * The tag doubles as the speaking flag: true while speech runs and null when idle.
     * toggleSpeech tests it to choose between stopping and starting.
     */
    private void setSpeechActive(boolean active){
        if (active){
            speechButton.setColorFilter(Color.parseColor("#ff6600"));
            speechButton.setTag(true);
        } else {
            speechButton.clearColorFilter();
            speechButton.setTag(null);
        }
    }

    /**
     * Stops any speech in progress; call it when the host screen goes away so playback does not
     * outlive the view.
     */
    public void release(){
        Utils.stopSpeech();
    }

    public void loadSuggestions(){
        mainContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // On load, the progress bar is swapped for the content and the suggestion list is built
        // from the repository's dictionary rather than from the dict argument.
        DictionaryRepository.load(new DictionaryListener() {
            @Override
            public void onDictionaryLoaded(Dictionary dict) {
                mainContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                    DictionaryRepository.getDictionary().getWords());
                termEntryBox.setAdapter(adapter);
            }

            @Override
            public void onJambDataLoaded(JambData jambData) {

            }
        });
    }

    /**
     * Only works when the layout holds a dictionary_title_bar view; GONE hides the bar and also
     * removes the space it took up.
     */
    public void hideTitleBar() {
        view.findViewById(R.id.dictionary_title_bar)
                .setVisibility(View.GONE);
    }

    public void toggleSpeech() {
        // A non-null tag means speech is running, so a second tap stops it and resets the button
        // instead of speaking again.
        if (speechButton.getTag() != null){
            setSpeechActive(false);
            Utils.stopSpeech();
            return;
        }
        String term = termTitleLabel.getText().toString();
        // An empty title means no search has filled the labels yet, so there is nothing to read.
        if (term.length() == 0)
            return;
        // Term and definition are read as one utterance, e.g. "APPLE. A round fruit...".
        String textToSpeak = term + ". " + definitionBox.getText().toString();
        // Text-to-speech reports progress from its own thread, so each callback moves the button
        // update onto the UI thread with runOnUiThread.
        UtteranceProgressListener progressListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(true);
                    }
                });
            }
            // onDone and onError both clear the highlight, so the button returns to idle whether
            // speech finishes or fails.
            @Override
            public void onDone(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSpeechActive(false);
                    }
                });

            }
        };

        Utils.speak(context, textToSpeak, progressListener);
    }

    public void search() {
        // The entry is trimmed and upper-cased before lookup, so " apple " is searched as "APPLE".
        String term = termEntryBox.getText().toString()
                .trim().toUpperCase();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is dismissed before the empty check, so it closes even when the search is
        // rejected.
        imm.hideSoftInputFromWindow(mainContainer.getWindowToken(), 0);
        if (term.length() == 0){
            Snackbar.make(mainContainer, R.string.select_subject_and_term, Snackbar.LENGTH_LONG).show();
            return;
        }

        StringBuilder sb = new StringBuilder();
        // describeSources returns the definition and fills sb with the text shown as the title. An
        // empty definition shows Dictionary.notFoundMessage for the term instead.
        String definition = DictionaryRepository.getDictionary().describeSources(term, true, sb);
        this.termTitleLabel.setText(sb.toString());
        this.definitionBox.setText(definition.length() == 0 ? Dictionary.notFoundMessage(term) : definition);
    }

    public void onSearchResult(String term, String definition, boolean isGotResult){

    }

    public void shareDefinition(){
        // Sharing uses what the labels show, not the entry box, so it sends the last displayed
        // result; an empty title leaves nothing to share.
        String term = termTitleLabel.getText().toString();
        if (term.length() == 0)
            return;
        // The body is the term, a rule line, the definition and then a footer template whose
        // bracketed tokens AppConfig.replaceTokens fills in.
        String content = term + "\n____________________________\n"
                + definitionBox.getText().toString()
                + AppConfig.replaceTokens("\n____________\nGenerated By [ProductName] App\n[DownLoadLink]");
        FeedbackHelper.shareText(context, content, term);
    }

    public void showInDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // A view can have only one parent, so it is detached from any current container before it
        // becomes the dialog content.
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null){
            parentView.removeView(view);
        }
        builder.setView(view);
        builder.setCancelable(true);
        // Closing with the button and cancelling by back or an outside tap both stop speech, so
        // reading stops whichever way the dialog is closed.
        builder.setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.stopSpeech();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utils.stopSpeech();
            }
        });
        builder.show();
    }
}
