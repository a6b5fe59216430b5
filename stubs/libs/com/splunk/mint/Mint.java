// Stand-in for Splunk MINT (com.splunk.mint.Mint), a crash-reporting service: here the session
// and each crash go to the log, and the crash then goes on to the handler that was there before.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";
    private static boolean started;

    private Mint() {
    }

    /**
     * apiKey is ignored here; MINT uses it to route reports.
     */
    public static synchronized void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
        if (started) {
            return;
        }
        started = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e(TAG, "crash in " + thread.getName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
