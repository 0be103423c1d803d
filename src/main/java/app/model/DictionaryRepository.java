package app.model;

import android.os.Handler;
import android.os.Looper;

import com.qualera.gen.DictionaryListener;

import jamb.data.JambData;

/**
 * Loads the word dictionary and the admission data off the main thread and hands them to the
 * listener on the main thread. The dictionary is loaded once and then kept.
 */
public class DictionaryRepository {
    /**
     * Written on a worker thread under the class lock. Stays null until the first load has run.
     */
    private static Dictionary dictionary;

    /**
     * Each call starts a thread. Only the first call builds the Dictionary; later calls hand back
     * the same one. The listener always runs on the main thread.
     */
    public static void load(final DictionaryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock keeps two overlapping loads from building two dictionaries.
                synchronized (DictionaryRepository.class) {
                    if (dictionary == null) { dictionary = new Dictionary(); }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { listener.onDictionaryLoaded(dictionary); }
                });
            }
        }).start();
    }

    public static Dictionary getDictionary() { return dictionary; }

    /**
     * Builds a new JambData on every call; nothing is kept between calls.
     */
    public static void fetch(final JambData.ProgrammeType type, final DictionaryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JambData jambData = new JambData(type);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() { listener.onJambDataLoaded(jambData); }
                });
            }
        }).start();
    }
}
