package ru.bralevan.lovehunter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any of the app's activities is on screen: counts the resumed ones.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * One tracker per process. A different application replaces it with a newly registered one.
     */
    private static Foreground instance;

    private Application application;
    private int resumed;

    /**
     * Registers the tracker with the application; later calls for the same application return the
     * same tracker.
     */
    public static Foreground init(Application application) {
        // Skipping re-registration for the same application matters, since a second registration
        // would count every resume twice.
        if (instance == null || instance.application != application) {
            instance = new Foreground();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
        }
        return instance;
    }

    public boolean isForeground() {
        // Between one activity's pause and the next one's resume the count briefly reads zero.
        return resumed > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The guard keeps an unmatched pause from driving the count below zero.
        if (resumed > 0) resumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
