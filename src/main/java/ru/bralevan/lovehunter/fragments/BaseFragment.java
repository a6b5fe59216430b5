package ru.bralevan.lovehunter.fragments;

import android.support.v4.app.Fragment;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments: holds the subscriptions a fragment starts, dropped with its view.
 */
public class BaseFragment extends Fragment {

    /**
     * Stays null until a fragment first asks for it.
     */
    private CompositeSubscription subscription;

    /**
     * The fragment's subscriptions; a fresh set after the previous one was unsubscribed.
     */
    public CompositeSubscription subscription() {
        // An unsubscribed CompositeSubscription unsubscribes anything added later straight away,
        // so a new set is made.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new CompositeSubscription();
        }
        return subscription;
    }

    @Override
    public void onDestroyView() {
        // A fragment that never subscribed has nothing to drop.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
