package ru.bralevan.lovehunter.helpers;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.Vector;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscription;

import static ru.bralevan.lovehunter.helpers.HLConst.LOCATION_LOG;

/**
 * for receiving updates of a user's current location in real time
 */

public class HLMyLocation {
    public static Location lastLocation = null;
    private static final String _TAG = "HLMyLocation";
    public static ReactiveLocationProvider locationProvider;
    public static LocationRequest locationRequest;
    private static final int INTERVAL = 1000;
    public static boolean isActiveScan = false;
    public static Subscription subscription;
    public static Subscription servSubscription;
    public static Vector<Subscription> vector = new Vector<>();

    private static int subscribeRetryCount = 20;

    public interface Executor {
        void exec(Context mContext, Location location);
    }

    /**
     * get one-time location
     */
    public static Observable<Location> getSingleLocation(Context context) {
        // Without permission, emit a single null and filter it out, giving an observable that
        // completes with no items instead of failing.
        if (!checkLocationPermission(context)) {
            return Observable.from(new Location[]{null})
                .filter(location -> location != null);
        }

        ReactiveLocationProvider singleLocationProvider = new ReactiveLocationProvider(context);
        // One update only; the five-minute interval merely bounds how long the provider may wait
        // between fixes.
        LocationRequest request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setNumUpdates(1)
            .setInterval(60 * 1000 * 5);
        return singleLocationProvider
            .getUpdatedLocation(request)
            .filter(location -> location != null);
    }


    /**
     * The interval is in milliseconds; five minutes or more uses balanced power, anything shorter
     * asks for high accuracy. Each call adds one more subscription to vector and replaces the
     * shared request and provider.
     */
    public static void setUp(Context context, Executor executor, int intervalLoc) {
        if (checkLocationPermission(context)) {
            Log.w(_TAG, "setUp");
            isActiveScan = true;
            int minutesInMilliseconds = 1000 * 60 * 5;
            // The else-if test is always true when reached, so exactly one branch assigns
            // locationRequest.
            if (intervalLoc >= minutesInMilliseconds) {
                locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(intervalLoc);
            } else if (intervalLoc < minutesInMilliseconds) {
                locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(intervalLoc);
            }
            locationProvider = new ReactiveLocationProvider(context);
            vector.add(subscribeLocations(context, executor));
        }
    }

    /**
     * If setUp has not run, locationProvider is null and the call throws; the catch then returns
     * an observable emitting a single null, so subscribers must handle null.
     */
    public static Observable<Location> getLastKnownLocation() {
        Observable<Location> locationObservable;
        try {
            locationObservable = locationProvider.getLastKnownLocation();
        } catch (Exception e) {
            e.printStackTrace();
            locationObservable = Observable.from(new Location[]{null});
        }
        return locationObservable;
    }

    /**
     * Guarded by servSubscription so only one service subscription exists at a time; a second call
     * while it is active does nothing.
     */
    public static void setUpForService(Context context, Executor executor, int intervalLoc) {
        if (checkLocationPermission(context) && servSubscription == null) {
            Log.w(LOCATION_LOG, "setUpService");
            // Fastest interval is half the requested one, e.g. 600000 ms gives 300000 ms.
            int fastestInterval = intervalLoc / 2;
            int minutesInMilliseconds = 1000 * 60 * 5;
            if (intervalLoc >= minutesInMilliseconds) {
                locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setFastestInterval(fastestInterval)
                    .setInterval(intervalLoc);
            } else if (intervalLoc < minutesInMilliseconds) {
                locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(fastestInterval)
                    .setInterval(intervalLoc);
            }
            locationProvider = new ReactiveLocationProvider(context);
            servSubscription = subscribeLocations(context, executor);
        }
    }

    /**
     * Reads the shared locationRequest and locationProvider, so it must run after they are
     * assigned.
     */
    private static Subscription subscribeLocations(Context mContext, Executor executor) {
        Log.d(LOCATION_LOG, "subscribeLocations: fInterval " + locationRequest.getFastestInterval());
        // retry() resubscribes on every error without limit, so the error callback below is
        // reached only if retrying itself stops.
        return locationProvider.getUpdatedLocation(locationRequest)
            .retry()
            .filter(location -> true)
            .subscribe(location -> {
                // Stored before the null check, so lastLocation can be set back to null.
                lastLocation = location;
                if (location != null) {
                    executor.exec(mContext, location);
                    Log.d(LOCATION_LOG, "exrcutors: processing the current location");
                } else {
                    Log.d(LOCATION_LOG, "location subscribers are null");
                }
            }, throwable -> {
                Log.d(LOCATION_LOG, "subscribeLocations: error " + throwable.getMessage());
                throwable.printStackTrace();
            });
    }

    /**
     * Throws NullPointerException if called when no service subscription is active.
     */
    public static void unsubscribeService() {
        Log.d(LOCATION_LOG, "unsubscribe Service: ");
        servSubscription.unsubscribe();
        servSubscription = null;
        // Request and provider are cleared only when no foreground subscriptions remain, since
        // those share the same objects.
        if (vector.isEmpty()) {
            locationRequest = null;
            locationProvider = null;
        }
    }

    public static void stopSubscribe() {
        Log.d(LOCATION_LOG, "stopSubscribe");
        isActiveScan = false;
        try {
            // Unsubscribes every foreground subscription; the service subscription is kept.
            for (int i = 0; i < vector.size(); i++) {
                vector.get(i).unsubscribe();
            }
            vector = new Vector<>();
            // Shared objects are kept while the service subscription still needs them.
            if (servSubscription == null) {
                locationRequest = null;
                locationProvider = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean checkLocationPermission(Context context) {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        return EasyPermissions.hasPermissions(context, perms);
    }
}
