package ru.bralevan.lovehunter.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * create returns a new subject's observable, and nothing in this class emits to it.
 */
public class OnConnectedObservable {

    private static final String _TAG = "OnConnectedObservable";

    public static Observable<Object> create() {

        PublishSubject<Object> subject = PublishSubject.create();

        return subject.asObservable();

    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(_TAG, "onReceive: inner reciever");
            if (HLHelper.isConnected()) {
                context.getApplicationContext().unregisterReceiver(this);
            }
        }
    };


}
