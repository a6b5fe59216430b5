package ru.bralevan.lovehunter.fragments.mainFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.adapters.recyclerAdapters.PlacesAdapter;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.models.HLPlace;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.MeetingsResponse;

public class PlacesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView placesRecycler;
    private LinearLayoutManager layoutManager;
    private PlacesAdapter placesAdapter;
    private ArrayList<HLPlace> placesList;
    private SwipeRefreshLayout refreshLayout;
    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_main_places, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.places_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // The geo check runs before the first request so location state is settled when the list
        // is loaded.
        HLHelper.checkGeo(getActivity());
        getPlaces(root);
        return root;
    }

    /**
     * Each answer starts a fresh list, so a pull-to-refresh replaces the shown places rather than
     * appending to them, even while the first load is still under way.
     */
    private void getPlaces(final View root) {
        // On failure the request is retried once; a second failure only stops the spinner
        RetrofitApiManager.getMeetingsPlaces()
                .subscribe(meetingsResponses -> {
                    initList(meetingsResponses, root);
                    refreshLayout.setRefreshing(false);
                }, throwable -> RetrofitApiManager.getMeetingsPlaces()
                .subscribe(meetingsResponses -> {
                    initList(meetingsResponses, root);
                    refreshLayout.setRefreshing(false);
                }, throwable1 -> refreshLayout.setRefreshing(false)));
    }

    /**
     * The adapter and recycler are built only after the last item is added; an empty response
     * builds neither, so the old list stays on screen.
     */
    private void initList(List<MeetingsResponse> list, View root) {
        placesList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HLPlace place = new HLPlace(getActivity());
            place.setName(list.get(i).getName());
            place.setPhone(list.get(i).getPhone());
            place.setWebsite(list.get(i).getWebsite());
            place.setAddress(list.get(i).getLocation().getName());
            // Places without geometry keep the default coordinates of HLPlace; name, phone,
            // website and address are still copied.
            if (list.get(i).getLocation().getGeometry() != null) {
                place.setLatitude(list.get(i).getLocation().getGeometry().getLocation().getLat());
                place.setLongitude(list.get(i).getLocation().getGeometry().getLocation().getLng());
            }
            placesList.add(place);
            if (i == list.size() - 1) {
                initAdapter(root);
            }
        }
    }

    private void initAdapter(View root) {
        placesAdapter = new PlacesAdapter(getActivity(), placesList);
        initRecycler(root);
    }

    private void initRecycler(View root) {
        placesRecycler = (RecyclerView) root.findViewById(R.id.places_main_recycler);
        placesRecycler.setItemAnimator(new DefaultItemAnimator());
        placesRecycler.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        placesRecycler.setLayoutManager(layoutManager);
        placesRecycler.setAdapter(placesAdapter);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared when a request succeeds or both attempts fail.
        refreshLayout.setRefreshing(true);
        getPlaces(root);
    }
}
