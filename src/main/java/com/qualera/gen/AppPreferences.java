/*
 * Wraps the app's SharedPreferences file for settings, counters, the user's details and the
 * best-score record. Each getInstance call builds a new wrapper that opens the file named by
 * prefsName at that moment. Every write uses commit, which writes synchronously on the calling
 * thread. Missing keys read as "", 0, 0f or an empty set.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings and user record, in the SharedPreferences file named prefsName
 * (AppConfig.loadConfig sets it from the product's short name and version).
 */
public class AppPreferences {
    /**
     * This is read in each constructor, so changing it affects only instances created afterwards.
     */
    public static String prefsName = "qualera";

    protected final SharedPreferences prefs;

    /**
     * Needs AppController's instance to exist already, because the file is opened through it.
     */
    protected AppPreferences() {
        prefs = AppController.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * No instance is cached; each call reopens the file by its current name.
     */
    public static AppPreferences getInstance() {
        return new AppPreferences();
    }

    public void setString(String key, String value) {
        // commit blocks until the value is written, and its boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void setStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).commit();
    }

    public Set<String> getStringSet(String key) {
        // A new empty set is returned when the key is absent.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public Integer getIntValue(String key) {
        return prefs.getInt(key, 0);
    }

    // add true adds delta to the stored count; false stores delta itself (e.g. rate_app = 1).
    public void addToInt(String key, int delta, boolean add) {
        // With a stored 4 and delta 1, add true stores 5 and add false stores 1; a key never
        // written counts as 0.
        int value = add ? getIntValue(key) + delta : delta;
        prefs.edit().putInt(key, value).commit();
    }

    public void setActKey(String key) {
        setString("act_key", key);
    }

    public String getActKey() {
        return prefs.getString("act_key", "");
    }

    public void setSearchHistory(String history) {
        setString("users", history);
    }

    public String getSearchHistory() {
        return prefs.getString("users", "");
    }

    public void setSurname(String surname) {
        setString("surname", surname);
    }

    public String getSurname() {
        return prefs.getString("surname", "");
    }

    public void setOtherName(String otherName) {
        setString("other_name", otherName);
    }

    public String getOtherName() {
        return prefs.getString("other_name", "");
    }

    public void setCountry(String country) {
        setString("country", country);
    }

    public String getCountry() {
        return prefs.getString("country", "");
    }

    public void setState(String state) {
        setString("state", state);
    }

    public String getState() {
        return prefs.getString("state", "");
    }

    public void setMobileNumber(String mobileNumber) {
        setString("mobile_number", mobileNumber);
    }

    public String getMobileNumber() {
        return prefs.getString("mobile_number", "");
    }

    // true (and the score stored) when score beats the best one, or equals it in less time.
    public boolean updateBestScore(float score, int time) {
        float best = getBestScore();
        int bestTime = getBestTime();
        if (score > best || (score == best && (bestTime == 0 || time < bestTime))) {
            prefs.edit().putFloat("best_score", score).commit();
            return true;
        }
        return false;
    }

    public float getBestScore() {
        return prefs.getFloat("best_score", 0f);
    }

    /**
     * This is kept apart from updateBestScore, so callers set it after a winning score.
     */
    public void setBestTime(int time) {
        prefs.edit().putInt("best_time", time).commit();
    }

    public int getBestTime() {
        return prefs.getInt("best_time", 0);
    }

    public void setBestUser(String user) {
        setString("best_user", user);
    }

    public String getBestUser() {
        return prefs.getString("best_user", "");
    }
}
