package com.qualera.gen;

import app.model.Dictionary;
import jamb.data.JambData;

/**
 * Told when DictionaryRepository has loaded the dictionary or the JAMB data.
 */
public interface DictionaryListener {

    /**
     * Called once the dictionary has been read.
     */
    void onDictionaryLoaded(Dictionary dictionary);

    void onJambDataLoaded(JambData jambData);

    // Two workings steps are the same when they differ only in spacing.
    static boolean isSameStep(String step, String otherStep) {
        // "x + 1" and "x+1" match, but case and every other character still count.
        return step.replaceAll("\\s+", "").equals(otherStep.replaceAll("\\s+", ""));
    }
}
