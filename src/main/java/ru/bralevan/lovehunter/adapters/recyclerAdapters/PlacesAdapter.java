package ru.bralevan.lovehunter.adapters.recyclerAdapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.mainFragments.MapPlacesFragment;
import ru.bralevan.lovehunter.models.HLPlace;
import ru.bralevan.lovehunter.otherLibraries.drawer.MaterialNavigationDrawer;

/**
 * Adapter for the places list; mContext must be a MaterialNavigationDrawer, which the click
 * handler casts to.
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    private ArrayList<HLPlace> listData;
    private Context mContext;

    public PlacesAdapter(Context context, ArrayList<HLPlace> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_places_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured as final for the click listener so the coordinates match the bound row.
        final HLPlace place = listData.get(position);

        holder.distance.setText(place.getDistance());
        holder.name.setText(place.getName());
        holder.phone.setText(place.getPhone());
        holder.address.setText(place.getAddress());
        holder.website.setText(place.getWebsite());

        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MapPlacesFragment fragment = new MapPlacesFragment();

                Bundle args = new Bundle();
                args.putDouble("latitude", place.getLatitude());
                args.putDouble("longitude", place.getLongitude());
                fragment.setArguments(args);

                ((MaterialNavigationDrawer) mContext)
                        .setFragmentChild(fragment, listData.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView distance;
        TextView address;
        TextView phone;
        TextView name;
        TextView website;
        MaterialRippleLayout ripple;

        public ViewHolder(View itemView) {
            super(itemView);
            distance = (TextView) itemView.findViewById(R.id.item_places_distance);
            address = (TextView) itemView.findViewById(R.id.item_places_address);
            phone = (TextView) itemView.findViewById(R.id.item_places_phone);
            name = (TextView) itemView.findViewById(R.id.item_places_name);
            website = (TextView) itemView.findViewById(R.id.item_places_website);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.item_places_ripple);
        }
    }

    /**
     * Swaps the list and refreshes every row at once.
     */
    public void setListData(ArrayList<HLPlace> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

}
