package com.qualera.gen;

/**
 * The user's record: the same store as AppPreferences, under the name some screens use.
 */
public class UserSession extends AppPreferences {

    public static UserSession getInstance() {
        return new UserSession();
    }
}
