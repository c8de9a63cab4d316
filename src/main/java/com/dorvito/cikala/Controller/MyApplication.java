package com.dorvito.cikala.Controller;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static Context context;
    private static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        queue = Volley.newRequestQueue(context);
    }

    public static Context getAppContext() {
        return context;
    }

    /** The app's one request queue: its dispatcher threads serve every request the app sends. */
    public static RequestQueue getRequestQueue() {
        return queue;
    }
}
