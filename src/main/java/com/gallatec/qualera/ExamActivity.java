/*
 * The activity takes the shared session once in onCreate, and every control works through it. The
 * subject spinner and the previous and next buttons change the current question, then call
 * showQuestion. The radio group or answer box stores the user's answer in the session. A
 * RepeatingTask firing every 1000 ms drives the countdown. The submit button and the timer both
 * end in finishExam, which stops the timer, builds and announces the TestResult, passes it through
 * UiState.currentResult to ExamResultActivity and closes this screen.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.FeedbackHelper;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.UiState;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.Map;

import app.model.QuizSession;
import app.model.TestResult;
import quiz.model.Question;

/**
 * Answers the session in UiState.currentSession: one question at a time (options for objective, an
 * answer box for theory), a countdown ticked each second through the session, and on submit or
 * time out the saved TestResult, the session's listener and the result screen.
 */
public class ExamActivity extends AppCompatActivity {
    /**
     * AppPreferences key for this screen's open count.
     */
    private static String usageKey = "usage_exam";
    /**
     * The session shared through UiState; all navigation and answers are stored in it, not in this
     * activity.
     */
    private QuizSession session;
    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks it.
     */
    private RepeatingTask timer;
    private TextView titleView, timeView, solutionView;
    private RadioGroup optionsGroup;
    private EditText answerBox;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        // After process death the shared session is gone, so there is nothing to answer.
        if(UiState.currentSession == null) {
            finish();
            return;
        }
        setupToolbar(getString(R.string.exam_title));
        recordUsage();
        session = UiState.currentSession;
        titleView = findViewById(R.id.question_title);
        timeView = findViewById(R.id.time_left);
        solutionView = findViewById(R.id.solution_text);
        optionsGroup = findViewById(R.id.options_group);
        answerBox = findViewById(R.id.answer_box);
        // The session's mode flags choose the input: the options group shows only in detailed
        // mode, and the answer box only in exam mode.
        optionsGroup.setVisibility(session.isDetailedMode() ? View.VISIBLE : View.GONE);
        answerBox.setVisibility(session.isExamMode() ? View.VISIBLE : View.GONE);
        answerBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Every edit stores the whole box text as the answer. The setText in showQuestion
                // also fires this, writing the loaded answer back unchanged.
                if (session.isExamMode()) { session.examController.setUserAnswer(s.toString()); }
            }
        });
        Spinner subjects = findViewById(R.id.subject_spinner);
        subjects.setAdapter(ArrayUtils.createAdapter(this, session.getSubjectNames()));
        subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is the subject index. Android also reports the initial
                // selection, so showQuestion runs again after the call in onCreate.
                session.selectSubjectIndex(position);
                showQuestion();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        findViewById(R.id.previous_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        findViewById(R.id.solution_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showQuestion hides the solution for each question, so it appears only after this
                // tap.
                solutionView.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.bookmark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarks the current question as the HTML from getReportHtml.
                AppConfig.addBookmark(ExamActivity.this, session.getReportHtml());
            }
        });
        findViewById(R.id.report_error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error report names the question by its answer hint in exam mode and by its
                // id otherwise.
                FeedbackHelper.showErrorReportDialog(ExamActivity.this,
                        session.isExamMode() ? session.getAnswerHint() : session.questions.getCurrentQuestion().id);
            }
        });
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExam();
            }
        });
        showQuestion();
        // Shows the starting time before the first tick, which only comes a second later.
        timeView.setText(Utils.formatShortDuration(session.timeLeft));
        // QuizSession never counts down itself: each tick takes a second off and books it.
        timer = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                session.timeLeft--;
                session.onTick(ExamActivity.this);
                timeView.setText(Utils.formatShortDuration(session.timeLeft));
                // Using <= 0 ends the exam on the first tick even if the time starts at zero or
                // below; with 3 seconds left, the third tick reaches 0 and finishes.
                if (session.timeLeft <= 0) { finishExam(); }
            }
        }, 1000);
        timer.start();
    }

    private void move(int offset) {
        // The session does the moving and gets this activity as its context; showQuestion then
        // redraws whatever is now current.
        session.navigate(offset, this);
        showQuestion();
    }

    private void showQuestion() {
        titleView.setText(Html.fromHtml(session.getCurrentTitle()));
        solutionView.setText(Html.fromHtml(session.getSolutionText()));
        solutionView.setVisibility(View.GONE);
        if (session.isExamMode()) {
            // Exam mode reads the current question from the exam controller's set for the current
            // subject, a different Question type from the objective one below.
            app.model.Question question = session.examController.getSubjectSet(session.getCurrentSubject()).getCurrentQuestion();
            answerBox.setHint(question.getAnswerPrompt());
            // Restores any answer typed earlier, so moving back and forth keeps it.
            answerBox.setText(question.userAnswer);
            return;
        }
        // Options are numbered from 1 as the answer is; the checked one is the user's answer.
        Question question = session.questions.getCurrentQuestion();
        // The listener is detached first because clearCheck and check would fire it, and
        // clearCheck would store -1 over the saved answer.
        optionsGroup.setOnCheckedChangeListener(null);
        optionsGroup.clearCheck();
        optionsGroup.removeAllViews();
        for (int i = 0; i < question.options.length; i++) {
            RadioButton option = new RadioButton(this);
            // Ids run from 1 and letters from A, so option index 2 gets id 3 and the label "C. ".
            option.setId(i + 1);
            option.setText(Html.fromHtml((char) ('A' + i) + ". " + question.options[i]));
            optionsGroup.addView(option);
        }
        // An empty answer leaves nothing checked; otherwise the stored text is parsed back to an
        // id, so "3" checks option C.
        if (session.questions.getUserAnswer().length() > 0) { optionsGroup.check(Integer.valueOf(session.questions.getUserAnswer())); }
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the checked button's id as text, the same form parsed back above.
                session.questions.setUserAnswer(String.valueOf(checkedId));
            }
        });
    }

    private void finishExam() {
        // The timer and the submit button can both arrive here; once the session is marked
        // finished, later calls return at once.
        if (session.finished) { return; }
        // Stopping the timer first prevents further ticks, and further calls here, while the
        // result is built.
        timer.stop();
        session.finish();
        TestResult result = new TestResult(this, session);
        session.notifyResult(result);
        // The result travels to ExamResultActivity through this static field, not through the
        // Intent.
        UiState.currentResult = result;
        startActivity(new Intent(this, ExamResultActivity.class));
        // Finishing keeps the back button from returning to a finished exam.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks when the screen goes away early; the timer is null if onCreate returned
        // before creating it.
        if(timer != null) timer.stop();
        super.onDestroy();
    }
}
