package ru.bralevan.lovehunter.fragments.gameFragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.bralevan.lovehunter.FirebaseUtil;
import ru.bralevan.lovehunter.HLApplication;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.GameActivity;
import ru.bralevan.lovehunter.fragments.mainFragments.BeginGameFragment;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.helpers.HLMyLocation;
import ru.bralevan.lovehunter.helpers.HLNotificationManager;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

import rx.Observable;

/**
 * Game map screen that shows the user's and the prey's markers and lets the user cancel the hunt
 * or send a lure. Map, markers and button are held in static fields so the static setPreyPosition
 * methods can reach them; onDetach clears them.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "MapFragment";
    public static final String LATITUDE = "latitude";
    public static final String LONGOTUDE = "longitude";
    public static final String PLAY_MAP = "play_map";
    private static LatLng preyPosition;
    MapView mMapView;
    private SupportMapFragment mapView;
    public static TextView callOfLoveButton;
    private int callClickedCount;

    private GoogleApiClient client;
    private int idClient;
    private static GoogleMap map;
    private static LatLng locPrey;
    private static boolean mapReady = false;
    private static Marker myMarker;
    private static Marker preyMarker;

    /**
     * Установка новой позиции цели
     */
    public static void setPreyPosition(JSONObject data) {
        try {
            // Expects "location" as a two-number array. If it is missing, too short or not
            // numeric, the exception is printed and the update is dropped.
            JSONArray coordinates = data.getJSONArray("location");
            LatLng loc = new LatLng(coordinates.getDouble(0), coordinates.getDouble(1));
            // Prey updates apply only while the stored state is "yes". The cancel button stores
            // "no", so updates that arrive after a cancel are ignored.
            if(UsersLocalData.getPreyLocationState(GameActivity.gameContext).equals("yes"))
                setPreyPosition(loc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns the lure button on or off. The background switches between purple (enabled) and gray
     * (disabled).
     */
    private static void enableCallOfLove(boolean enabled) {
        callOfLoveButton.setClickable(enabled);
        Drawable background = GameActivity.gameContext.getResources().getDrawable(R.drawable.gray_but);
        if (enabled) {
            background = GameActivity.gameContext.getResources().getDrawable(R.drawable.
                    background_purple_button);
        }
        callOfLoveButton.setBackgroundDrawable(background);
    }

    public static void setPreyPosition(LatLng loc) {

        // Stored straight away on the calling thread. Marker and camera changes wait for the UI
        // thread below.
        locPrey = loc;

        ((Activity) GameActivity.gameContext).runOnUiThread(() -> {
            try {
                // The lure is disabled whenever a new prey position arrives. It is re-enabled only
                // by the 8 second timer after a click.
                enableCallOfLove(false);
            }  catch (Exception e) {
                e.printStackTrace();
            }
            try {
                preyPosition = new LatLng(loc.longitude, loc.latitude);

                if (preyMarker != null) {
                    preyMarker.remove();
                }
                preyMarker = map.addMarker(new MarkerOptions().position(preyPosition).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.marker)
                ));
                // The caught prey's profile tells this distance in metres.
                if (myMarker != null) {
                    HLConst.distance = String.valueOf(Math.round(1000 * HLHelper.calculateDistance(myMarker.getPosition().latitude,
                            myMarker.getPosition().longitude, preyPosition.latitude, preyPosition.longitude)));
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // A marker at exactly (0, 0) counts as having no real fix, so it is left out of
                // the camera bounds.
                if (myMarker != null && myMarker.getPosition() != null
                        && !myMarker.getPosition().equals(new LatLng(0, 0))) {
                    builder.include(myMarker.getPosition());
                }
                if (preyPosition != null) {
                    builder.include(preyPosition);
                }

                // build() throws if nothing was included. preyPosition was assigned just above, so
                // at least one point is always present here.
                LatLngBounds bounds = builder.build();
                // Padding is in pixels around the bounds, so both markers stay clear of the screen
                // edges.
                int padding = 200;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                map.animateCamera(cu);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started off the main thread. loadMap posts its map and client work back to the UI
        // thread.
        new Thread(() -> {loadMap();}).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_game_map, container, false);

        try {
            MapsInitializer.initialize(getActivity());
            mMapView = (MapView) root.findViewById(R.id.map);
            // MapView requires its owner to forward lifecycle calls, starting with onCreate; the
            // overrides below forward the rest.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        } catch (InflateException e) {
            Log.e("DataMap", "Inflate exception");
        }

        // Cancelling stores "no" first, so prey updates already in flight are discarded before the
        // hunt is rejected and the hunt timer restarts.
        root.findViewById(R.id.game_map_cancel).setOnClickListener((view) -> {
            UsersLocalData.savePreyLocationState(getActivity(), "no");
            HLNotificationManager.hideTargetNotification(getActivity());
            GameActivity.rejectHunt(getActivity());
            HLMyLocation.stopSubscribe();
            HLMyLocation.stopSubscribe();
            Intent intent = new Intent("start_hunt");
            getActivity().sendBroadcast(intent);
            BeginGameFragment.setTimerForHunt(getActivity());
        });
        
        // Kept static so enableCallOfLove can reach the button from static code.
        callOfLoveButton = (TextView) root.findViewById(R.id.game_map_lure_goal);
        callOfLoveButton.setOnClickListener(view -> {
            Log.d(TAG, "onCreateView: " + RetrofitApiManager.getUserId());

            String targetId = GameActivity.id;
            String message = getResources().getString(R.string.goal_msg1);
            String messageTwo = getResources().getString(R.string.goal_msg2);
            FirebaseUtil.sendMessageById(targetId, message, messageTwo,
                    HLApplication.currentProfile.getPhoto(), RetrofitApiManager.getUserId(),
                    getActivity());

            // Disabled at once so the lure cannot be sent again while the timer runs.
            enableCallOfLove(false);

            // Кнопка снова включается через 8 секунд

            Observable.timer(8L, TimeUnit.SECONDS)
                    .subscribe(t -> {
                        try {
                            getActivity().runOnUiThread(() -> {enableCallOfLove(true);});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, throwable -> {throwable.printStackTrace();});
        });

        String nameAndAge = GameActivity.name + ", " + GameActivity.age + " " + getString(R.string.ages);

        TextView nameAndAgeTV = (TextView) root.findViewById(R.id.game_map_title);

        nameAndAgeTV.setText(nameAndAge);

        return root;
    }

    @Override
    public void onDetach() {

        HLMyLocation.stopSubscribe();
        // These statics outlive the fragment. Clearing them stops later calls from drawing on a
        // map that is gone.
        map = null;
        myMarker = null;
        preyMarker = null;
        preyPosition = null;
        locPrey = null;
        mapReady = false;
        super.onDetach();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapReady = true;
        // A prey position that came before the map was ready is drawn now.
        if (locPrey != null) setPreyPosition(locPrey);
        setMyLocation();
    }

    public void setMyLocation() {

        HLMyLocation.setUp(getActivity(), (mContext, location) -> {
            // Location fixes that arrive before onMapReady are skipped.
            if (!mapReady)
                return;
            // The old marker is removed first so only one "my location" marker is ever shown.
            if(myMarker != null)
                myMarker.remove();
            if(location != null) {
                myMarker = map.addMarker(new MarkerOptions().position(
                        new LatLng(location.getLatitude(),
                                location.getLongitude())).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.my_loc)
                ));

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(myMarker.getPosition());
                if(preyPosition != null) {
                    builder.include(preyPosition);
                }
                LatLngBounds bounds = builder.build();
                int padding = 200;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                // A bounds camera update throws IllegalStateException if the map has not been laid
                // out yet. That case is printed and skipped.
                try {
                    map.animateCamera(cu);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                if(getActivity() != null) {
                    // send updated location back to activity
                    Intent intent = new Intent(PLAY_MAP);
                    // Setting the package limits the broadcast to receivers in this app.
                    intent.setPackage(getActivity().getPackageName());
                    intent.putExtra(LATITUDE, location.getLatitude());
                    intent.putExtra(LONGOTUDE, location.getLongitude());
                    getActivity().sendBroadcast(intent);
                }
            }
        }, 1000);
    }

    @SuppressLint("ValidFragment")
    final void loadMap() {
        // A random id is used for enableAutoManage. That id has to be non-negative, which is why
        // the sign is dropped below.
        idClient = UUID.randomUUID().hashCode();
        if (idClient < 0)
            idClient = Math.abs(idClient);
        // The GoogleApiClient builder with enableAutoManage is tied to the activity, so it is
        // built on the UI thread. Connection failures only show a toast.
        getActivity().runOnUiThread(() -> {
            mMapView.getMapAsync(this);
            try {
                client = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(),
                                idClient, (ConnectionResult cr) ->
                                Toast.makeText(getActivity(),
                                        getString(R.string.load_map_error),
                                        Toast.LENGTH_SHORT).show())
                        .addApi(Places.GEO_DATA_API)
                        .build();
                client.connect();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

}
