package ru.bralevan.lovehunter.fragments.mainFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.helpers.HLConst;

/**
 * A meeting place on the map, from the arguments "latitude" and "longitude".
 */
public class MapPlacesFragment extends Fragment implements OnMapReadyCallback {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map_places, container, false);
        mapView = (MapView) root.findViewById(R.id.map_places);
        // MapView needs each lifecycle call forwarded, starting with onCreate and the saved state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return root;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A missing argument reads as 0.0, which puts the marker at 0,0.
        LatLng place = new LatLng(getArguments().getDouble("latitude"), getArguments().getDouble("longitude"));
        map.addMarker(new MarkerOptions().position(place));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, HLConst.MAP_DEFAULT_ZOOM));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super, the reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView is null when state is saved for a fragment whose view was never created.
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
