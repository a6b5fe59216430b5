package ru.bralevan.lovehunter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.models.AnnouncementMessage;
import ru.bralevan.lovehunter.network.utils.TextUtils;

/**
 * Shows a fixed window of five announcements; empty slots stay in the layout but are drawn
 * invisible so row positions never shift.
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {

    class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        TextView message;
        CircleImageView image;
        View root;
        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            message = (TextView) itemView.findViewById(R.id.message);
            image = (CircleImageView) itemView.findViewById(R.id.profileImage);
        }
    }

    /**
     * Always exactly five slots, matching getItemCount; entries past the latest batch are nulled,
     * not removed.
     */
    AnnouncementMessage[] messages = new AnnouncementMessage[5];

    Context context;
    private boolean isFirst = true;

    public AnnouncementAdapter(Context context,OnNumberClickListener callbask) {
        this.context = context;
        this.listener=callbask;
    }
    public static interface OnNumberClickListener{
        public void onNumberClick(String number);
    }
    private OnNumberClickListener listener;

    /**
     * An empty batch is ignored and the previous five stay on screen. Only the first five entries
     * of a longer batch are kept.
     */
    public void append(AnnouncementMessage[] array) {
        if(array.length==0){
            return;
        }
        for(int i = 0 ; i < 5 ; i++){
            if (i<array.length){
                messages[i] = array[i];
            }else {
                messages[i]=null;
            }
        }
        // The first batch needs a full refresh because nothing was bound yet; a later batch may
        // shift or replace any of the five, so every row is bound again with its entry.
        if(isFirst) {
            notifyDataSetChanged();
            isFirst = false;
        }else{
            notifyItemRangeChanged(0, 5);
        }
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announcement,parent,false));
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
        if(messages[position]==null){
            holder.root.setVisibility(View.INVISIBLE);
        }else {
            holder.root.setVisibility(View.VISIBLE);
            holder.message.setText(TextUtils.formatAnnoucement(messages[position].getMessage()));
            // Any language other than Russian or Ukrainian gets the English text.
            if (!Locale.getDefault().getLanguage().equals("ru")&&!Locale.getDefault().getLanguage().equals("uk")) {
                holder.message.setText(TextUtils.formatAnnoucement(messages[position].getMessageEng()));
            }else {
                holder.message.setText(TextUtils.formatAnnoucement(messages[position].getMessage()));
            }
            Picasso.with(context).load(messages[position].getImage()).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.image);
            // The phone number is always taken from the Russian message, whatever language is
            // shown.
            holder.root.setOnClickListener(view -> listener.onNumberClick(TextUtils.extractPhone(messages[position].getMessage())));
        }
    }

    @Override
    public int getItemCount() {
        return  5;
    }
}
