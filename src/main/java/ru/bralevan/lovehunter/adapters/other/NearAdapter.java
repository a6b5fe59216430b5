package ru.bralevan.lovehunter.adapters.other;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.dialogs.ProfilePreviewDialog;
import ru.bralevan.lovehunter.interfaces.OnRecyclerItemClickListener;
import ru.bralevan.lovehunter.models.NearItem;

/**
 * RecyclerView adapter for nearby users; listData must be set, via constructor or setListData,
 * before the first layout or getItemCount throws.
 */
public class NearAdapter extends RecyclerView.Adapter<NearAdapter.ViewHolder> {

    protected ArrayList<NearItem> listData;
    protected Context mContext;
    protected OnRecyclerItemClickListener clickListener;

    public NearAdapter(Context context, ArrayList<NearItem> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    public NearAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Does not notify the adapter; the caller must call notifyDataSetChanged afterwards.
     */
    public void setListData(ArrayList<NearItem> listData) {
        this.listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_main_near_item, parent, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        NearItem item = listData.get(position);

        // The stored photo value is a relative path appended to the media host; the same full URL
        // is reused for the preview dialog.
        String fullPhotoUrl = BuildConfig.server("http://media-host.example/") + item.getNearPhoto();

        Picasso.with(mContext).load(fullPhotoUrl).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.photo);

        holder.name.setText(item.getNearName());
        holder.age.setText((item.getNearAge()) + " " + mContext.getResources().getString(R.string.nea_ag));

        // Distances above one kilometre are shown in whole kilometres
        if (item.getDistanceInMeters() != null) {
            // The distance arrives as a numeric string; a non-numeric value makes Integer.valueOf
            // throw. Exactly 1000 still shows as metres.
            if (Integer.valueOf(item.getDistanceInMeters()) > 1000) {
                int distanse = Integer.valueOf(item.getDistanceInMeters());
                // Integer division truncates, e.g. 2999 m becomes 2 km, so the later Math.round
                // changes nothing.
                distanse = distanse / 1000;
                holder.distance.setText(String.valueOf(Math.round(distanse)) + " " +  mContext.getResources().getString(R.string.nea_km));
            } else {
                holder.distance.setText(item.getDistanceInMeters() + " " + mContext.getResources().getString(R.string.nea_m));
            }
        }

        // Reset because holders are recycled and may carry an activated state from another row.
        holder.item.setActivated(false);

        // The bound position is captured; if items move without a rebind, the listener reports a
        // stale index.
        holder.backgroundLayout.setOnClickListener(view -> {
            if (clickListener != null)
                clickListener.onItemClick(position);
        });

        holder.photo.setOnClickListener(view -> {

            ProfilePreviewDialog.create(mContext,
                    item.getNearName(), item.getNearAge(), fullPhotoUrl)
                    .show();

        });

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleLayout ripple;
        RelativeLayout item;
        CircleImageView photo;
        TextView name, age, distance;
        RelativeLayout backgroundLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.near_ripple);
            item = (RelativeLayout) itemView.findViewById(R.id.neat_item);
            photo = (CircleImageView) itemView.findViewById(R.id.near_photo);
            name = (TextView) itemView.findViewById(R.id.near_name);
            age = (TextView) itemView.findViewById(R.id.near_age);
            distance = (TextView) itemView.findViewById(R.id.near_distance);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.back_lay);
        }
    }

    public void setClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
