package ru.bralevan.lovehunter.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ProfileResponse;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Keeps the requested scan state in SharedPreferences and re-sends start or sleep requests every
 * second until the server confirms them. The state persists across restarts, so a pending request
 * resumes.
 */
public class RequestBuffer {
    private final static String _TAG = "RequestBuffer";

    private static RequestBuffer instance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private PublishSubject<Object> scanStartedSubject;
    private PublishSubject<Object> scanSleepingSubject;

    private static final String BUFFER_STATE = "BUFFER_STATE";
    private static final String TRY_TO_START_SCAN = "TRY_TO_START_SCAN";
    private static final String SCANNING = "SCANNING";
    private static final String TRY_TO_SLEEP_SCANNING = "TRY_TO_SLEEP_SCANNING";
    private static final String SLEEPING = "SLEEPING";

    private Subscription startingSubscription;
    private Subscription sleepSubscription;
    private Subscription checkStateSubscription;

    private RequestBuffer(Context context) {
        sharedPreferences = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        scanStartedSubject = PublishSubject.create();
        scanSleepingSubject = PublishSubject.create();

        HLSocketManager.startSocket(args -> {
        });

        Log.d(_TAG, "RequestBuffer: checking saved status");
        // Only the two pending states are resumed here. SCANNING, SLEEPING and an empty value
        // start no retry loop.
        switch (getBufferState()) {
            case TRY_TO_START_SCAN:
                startScanning();
                break;
            case TRY_TO_SLEEP_SCANNING:
                sleepScanning();
                break;
        }
    }

    public static RequestBuffer getInstance() {
        if (instance == null) instance = new RequestBuffer(HLApplication.appContext);
        return instance;
    }

    public void startScanning() {
        // Repeated calls while a start is already pending do nothing, so only one retry loop runs
        // at a time; a start left pending by the last run of the app gets its loop.
        if (!getBufferState().equals(TRY_TO_START_SCAN) || startingSubscription == null) {
            saveBufferState(TRY_TO_START_SCAN);

            // Stops any pending sleep attempt and its status poll, so start and sleep requests
            // never alternate.
            if (sleepSubscription != null && !sleepSubscription.isUnsubscribed()) sleepSubscription.unsubscribe();
            if (checkStateSubscription != null && !checkStateSubscription.isUnsubscribed()) checkStateSubscription.unsubscribe();

            // Calls startHunt once per second on a new thread until scanStarted emits on
            // scanStartedSubject.
            startingSubscription = Observable
                    .interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .doOnError(throwable -> throwable.printStackTrace())
                    .takeUntil(scanStartedSubject)
                    .subscribe(aLong -> {
                        Log.d(_TAG, "startScanning: trying");
                        HLSocketManager.startHunt();
                    }, throwable -> {
                    });
        }
    }


    public void scanStarted() {
        Log.d(_TAG, "scanStarted: ");
        // Emitting ends the startScanning retry loop through takeUntil. A PublishSubject does not
        // replay, so it only stops loops already subscribed.
        scanStartedSubject.onNext(null);
        saveBufferState(SCANNING);
    }

    public void sleepScanning() {
        if (!getBufferState().equals(TRY_TO_SLEEP_SCANNING) || sleepSubscription == null) {
            saveBufferState(TRY_TO_SLEEP_SCANNING);

            Log.d(_TAG, "sleepScanning: executes");
            if (startingSubscription != null && !startingSubscription.isUnsubscribed())
                startingSubscription.unsubscribe();

            // The server offers no sleep callback here, so the profile status is polled instead.
            // Both this poll and the sleepHunt loop end when scanSleepingSubject emits.
            checkIfSleeping();

            sleepSubscription = Observable
                    .interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .doOnError(throwable -> throwable.printStackTrace())
                    .takeUntil(scanSleepingSubject)
                    .subscribe(aLong -> {
                        Log.d(_TAG, "sleepScanning: trying");
                        HLSocketManager.sleepHunt();
                    }, throwable -> {
                    });
        }
    }

    private void checkIfSleeping() {
        checkStateSubscription = Observable
                .interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .doOnError(throwable -> throwable.printStackTrace())
                .takeUntil(scanSleepingSubject)
                .subscribe(aLong -> RetrofitApiManager.getUserInfo()
                                .retry(10)
                                .subscribe(profileResponse -> {
                                    Log.d(_TAG, "check is sleeping");
                                    // Only the exact status string "sleeping" ends the sleep
                                    // loops. Any other value keeps them running.
                                    if (profileResponse.getStatus().equals("sleeping")) {
                                        scanSleepingSubject.onNext(null);
                                        saveBufferState(SLEEPING);
                                    }
                                }, throwable -> throwable.printStackTrace())
                        , throwable -> {
                        });
    }


    private void saveBufferState(String state) {
        editor.putString(BUFFER_STATE, state);
        // Uses commit rather than apply, so the state is written to disk synchronously before the
        // retry loop starts.
        editor.commit();
    }

    private String getBufferState() {
        return sharedPreferences.getString(BUFFER_STATE, "");
    }
}
