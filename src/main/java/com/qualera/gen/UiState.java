/*
 * Holds app-wide screen state in static fields: a lock flag, the highest unlocked position, shared
 * views, the current result, exam and quiz session, and a cache of word entry lists keyed by
 * integer. Any code can read or change these fields, and they keep their values for the life of
 * the process until reassigned.
 */
package com.qualera.gen;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.ExamMode;
import app.model.QuizSession;
import app.model.TestResult;
import app.results.ui.WordEntry;

public class UiState{
    public static boolean locked;
    public static int maxUnlocked;
    public static View rootView, fabView, contentView;
    public static TestResult currentResult;
    public static ExamMode selectedExam;
    public static QuizSession currentSession;
    private static Map<Integer, List<WordEntry>> cache = new HashMap<>();

    /**
     * Disables the view only when not locked and its position is past maxUnlocked: with
     * maxUnlocked 3, position 4 is disabled and position 3 is left alone. It never re-enables a
     * view.
     */
    public static void disableAbove(View view, int position) {
        if (!UiState.locked && position > UiState.maxUnlocked)
            view.setEnabled(false);

    }

    public static int getDefaultLimit() {
        return 5;
    }

    /**
     * Returns null for an absent key; hasCached tells that case apart from a key stored with null.
     */
    public static List<WordEntry> getCached(Integer cacheKey){
        return cache.get(cacheKey);
    }

    public static int getRetryCount() {
        return 3;
    }

    public static boolean hasCached(Integer cacheKey) {
        return cache.containsKey(cacheKey);
    }

    public static void clearCache(){
        cache = new HashMap<>();
    }

    /**
     * An existing entry for the key is replaced.
     */
    public static void putCached(Integer cacheKey, List<WordEntry> entries) {
        cache.put(cacheKey, entries);
    }


    /**
     * fabView must already hold a FloatingActionButton, or the cast fails.
     */
    public static void setFabImage(Context context, int resId){
        ((FloatingActionButton)fabView).setImageDrawable(ContextCompat.getDrawable(context, resId));
    }


}
