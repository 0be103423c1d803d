package com.gallatec.qualera;

import android.app.Application;

import com.qualera.gen.HttpClient;

public class AppController extends Application {

    /**
     * This is set when the Application is created, and getInstance returns null before that.
     */
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    // Drops the request started under this tag (HttpClient.request): its callback is never called.
    public void cancelRequest(String tag) {
        HttpClient.cancel(tag);
    }
}
