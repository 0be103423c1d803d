/*
 * Runs a chat screen. Each message is added as a bubble by say, and the view scrolls to it. A game
 * button echoes its label and calls startGame, which sets the game field and opens the chosen
 * game. The send button echoes the typed text and passes it to reply, which routes it by game. A
 * finished Hangman or Word Chain game, or a single answered quiz question, sets game back to "",
 * and any later text gets the welcome message again. The quiz picker is built on the first quiz
 * pick and kept for the life of the activity, so each later pick moves on to the next question.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import app.games.HangmanGame;
import app.games.WordChainGame;
import quiz.model.AppData;
import quiz.model.ExamSelection;
import quiz.model.Question;
import quiz.model.QuestionList;
import quiz.model.QuestionPicker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A chat that plays Hangman, Word Chain or a quiz question with the user, who picks one and then
 * answers by typing. Every feature picked is added to the "va_us" set sent with the usage data.
 */
public class VirtualAssistantActivity extends AppCompatActivity implements View.OnClickListener {
    private static String usageKey = "usage_virtual_assistant";

    /**
     * A one-entry map from usageKey to the stored count, which is 0 when usage was never recorded.
     */
    public static Map<String, Integer> getUsageCounts() {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> counts = new HashMap<>();
        counts.put(usageKey, prefs.getIntValue(usageKey));
        return counts;
    }

    /**
     * Called from onCreate, so each creation of the activity counts once.
     */
    public static void recordUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    LinearLayout chatLog;
    ScrollView chatScroll;
    EditText messageBox;
    View hangmanButton, wordChainButton, quizButton, sendButton;
    // The game the typed messages go to: "hangman", "word_chain", "quiz", or "" when none is on.
    String game = "";
    /**
     * picker is null until the first quiz pick. question is the question whose answer the next
     * typed message is checked against.
     */
    QuestionPicker picker;
    Question question;

    /**
     * The user's bubbles (mine) align to the end and the assistant's to the start. The scroll is
     * posted so that it runs after the new bubble is laid out; scrolling right away would stop at
     * the old bottom.
     */
    private void say(CharSequence text, boolean mine) {
        TextView bubble = new TextView(this);
        bubble.setText(text);
        bubble.setGravity(mine ? Gravity.END : Gravity.START);
        bubble.setPadding(16, 8, 16, 8);
        chatLog.addView(bubble);
        chatScroll.post(new Runnable() {
            @Override
            public void run() {
                chatScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The stored set is copied into a new HashSet, so the set held by SharedPreferences is not
     * changed in place. Adding a feature that is already there leaves the set as it was.
     */
    private void recordFeature(String feature) {
        AppPreferences prefs = AppPreferences.getInstance();
        Set<String> used = new HashSet<>(prefs.getStringSet("va_us"));
        used.add(feature);
        prefs.setStringSet("va_us", used);
    }

    /**
     * Every question of the first objective subject, all years, in file order.
     */
    private List<Question> loadQuestions() {
        // Takes section 0 of the first package's objective module, so there must be at least one
        // section.
        ExamSelection section = new AppData(AppConfig.resFolder, AppConfig.productShortName, true)
                .getFirstPackage().objectiveModule.sections[0];
        section.setSelected("ALL");
        return new QuestionList(section, false, false, false).questions();
    }

    /**
     * game is set first so that reply routes the next typed message to this game. Any feature
     * other than "hangman" or "word_chain" starts the quiz.
     */
    private void startGame(String feature) {
        game = feature;
        recordFeature(feature);
        if (feature.equals("hangman")) {
            HangmanGame hangman = HangmanGame.getInstance();
            // The games are shared instances, so reset clears any earlier round before the welcome
            // and first status are shown.
            hangman.reset();
            say(hangman.getWelcomeMessage() + "\r\n" + hangman.getStatus(), false);
        } else if (feature.equals("word_chain")) {
            WordChainGame chain = WordChainGame.getInstance();
            chain.reset();
            say(chain.getWelcomeMessage() + "\r\n" + chain.nextComputerWord(true), false);
        } else {
            // The first quiz pick loads every question and shows picker.current(). Each later pick
            // calls picker.next(), and getShownCount supplies the question's number.
            if (picker == null) {
                picker = new QuestionPicker(loadQuestions());
                question = picker.current();
            } else {
                question = picker.next();
            }
            say(Html.fromHtml(question.toNumberedHtml(picker.getShownCount())), false);
        }
    }

    private void reply(String text) {
        if (game.equals("hangman")) {
            HangmanGame hangman = HangmanGame.getInstance();
            String message = hangman.guess(text) + "\r\n\r\n";
            // game is cleared before the reply is shown, so the next typed message gets the
            // welcome message.
            if (hangman.isGameOver()) game = "";
            say(message + (hangman.isGameOver() ? hangman.getResultMessage() : hangman.getStatus()), false);
        } else if (game.equals("word_chain")) {
            WordChainGame chain = WordChainGame.getInstance();
            String message = chain.checkPlayerWord(text);
            // The computer plays only when the player's word did not end the game. isGameOver is
            // checked again afterwards, so a game ended by either side clears game.
            if (!chain.isGameOver()) message += "\r\n" + chain.nextComputerWord(true);
            if (chain.isGameOver()) game = "";
            say(message, false);
        } else if (game.equals("quiz")) {
            // One question per pick: the answer is checked against the label of the answer option.
            String answer = question.getOptionLabels().get(question.getAnswerIndex() - 1);
            game = "";
            say(text.trim().equalsIgnoreCase(answer) ? getString(R.string.va_correct) : getString(R.string.va_wrong, answer), false);
        } else {
            say(getString(R.string.va_welcome), false);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four buttons, which are told apart by identity.
        if (v == sendButton) {
            String text = messageBox.getText().toString();
            // The box is cleared before the echo. Empty text is still echoed and passed to reply.
            messageBox.setText("");
            say(text, true);
            reply(text);
            return;
        }
        // The label of the pressed game button is echoed as the user's message.
        say(((Button) v).getText(), true);
        startGame(v == hangmanButton ? "hangman" : v == wordChainButton ? "word_chain" : "quiz");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_assistant);
        setupToolbar(getString(R.string.virtual_assistant_title));
        chatLog = findViewById(R.id.chat_log);
        chatScroll = findViewById(R.id.chat_scroll);
        messageBox = findViewById(R.id.message_box);
        hangmanButton = findViewById(R.id.hangman_button);
        wordChainButton = findViewById(R.id.word_chain_button);
        quizButton = findViewById(R.id.quiz_button);
        sendButton = findViewById(R.id.send_button);
        // Registers this activity as the single listener for all four buttons.
        for (View button : new View[]{hangmanButton, wordChainButton, quizButton, sendButton}) {
            button.setOnClickListener(this);
        }
        // The greeting comes first, so the chat is never empty when it opens.
        say(getString(R.string.va_welcome), false);
        recordUsage();
    }
}
