// Stand-in for ReactiveLocation for RxJava 1 (pl.charmas.android.reactivelocation.
// ReactiveLocationProvider): location fixes as Observables, read from Android's LocationManager
// (every enabled provider but "passive", as a fused provider would), delivered on the main thread.
package pl.charmas.android.reactivelocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Emitter;
import rx.Observable;

@SuppressLint("MissingPermission")
public class ReactiveLocationProvider {

    private final LocationManager locationManager;

    public ReactiveLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each new fix, at most once per the request's interval, until its number of updates is reached or unsubscribed. */
    public Observable<Location> getUpdatedLocation(LocationRequest request) {
        return Observable.create(emitter -> {
            int[] count = {0};
            LocationListener listener = location -> {
                if (count[0] < request.getNumUpdates()) {
                    count[0]++;
                    emitter.onNext(location);
                    if (count[0] == request.getNumUpdates()) {
                        emitter.onCompleted();
                    }
                }
            };
            emitter.setCancellation(() -> locationManager.removeUpdates(listener));
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Only the interval and the number of updates are read from the request.
                    // Priority, fastest interval, expiration and smallest displacement are
                    // ignored, though the library's fused provider honours them.
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0,
                            listener, Looper.getMainLooper());
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /** The most recent fix any provider has, then completes; empty if there is none. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.defer(() -> {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last == null ? Observable.<Location>empty() : Observable.just(last);
        });
    }
}
