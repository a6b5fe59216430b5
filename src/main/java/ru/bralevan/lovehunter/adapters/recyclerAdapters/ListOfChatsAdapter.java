package ru.bralevan.lovehunter.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.ChatActivity;
import ru.bralevan.lovehunter.dialogs.FriendsOptionsDialog;
import ru.bralevan.lovehunter.helpers.HLConst;
import ru.bralevan.lovehunter.helpers.HLHelper;
import ru.bralevan.lovehunter.models.HLConversation;
import ru.bralevan.lovehunter.models.HLSender;

/**
 * RecyclerView adapter for the conversation list; mContext must be an Activity, since it starts
 * ChatActivity for a result.
 */
public class ListOfChatsAdapter extends RecyclerView.Adapter<ListOfChatsAdapter.ViewHolder>{

    private ArrayList<HLConversation> listData;
    private Context mContext;
    /**
     * Request code the hosting Activity receives in onActivityResult when ChatActivity returns.
     */
    private int REQUEST_FOR_CHATS = HLConst.REQUEST_FOR_CHATS;
    private RefreshCallback callback;
    public String chatType;

    public ListOfChatsAdapter(Context context, ArrayList<HLConversation> listData, RefreshCallback callback) {
        this.listData = listData;
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Does not notify the adapter; the caller must refresh it.
     */
    public void setListData(ArrayList<HLConversation> listData){
        this.listData = listData;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        MaterialRippleLayout ripple;
        CircleImageView photo;
        RelativeLayout item;
        TextView nameAndAge;
        TextView message;
        TextView time;
        ImageView options;
        LinearLayout backgroundLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.item_friends_ripple);
            photo = (CircleImageView) itemView.findViewById(R.id.item_friends_photo);
            item = (RelativeLayout) itemView.findViewById(R.id.item_friends_layout);
            nameAndAge = (TextView) itemView.findViewById(R.id.item_friends_name_age);
            message = (TextView) itemView.findViewById(R.id.item_friends_text);
            time = (TextView) itemView.findViewById(R.id.item_friends_time);
            options = (ImageView) itemView.findViewById(R.id.options);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.background_layout);

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friends_list, parent, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        HLConversation item = listData.get(position);

        // Without a photo the placeholder replaces what a recycled holder showed or was loading.
        if (item.getReceiverPhoto() != null){
            Picasso.with(mContext).load(item.getReceiverPhoto()).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.photo);
        } else {
            Picasso.with(mContext).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.placeholder);
        }

        holder.time.setText(item.getCreatedAt());
        holder.message.setText(item.getLastMessage());

        String nameAndAge = item.getReceiverName() + ", " + item.getReceiverAge() + " " + mContext.getString(R.string.ages);

        holder.nameAndAge.setText(nameAndAge);



        holder.item.setActivated(false);

        // Banned conversations cannot be opened
        if (!item.isBanned()) {
            // Only the receiver's name, id, age and the chat id are passed to the chat screen
            // through the bundle.
            holder.ripple.setOnClickListener(v -> {

                HLSender sender = new HLSender();

                sender.setName(item.getReceiverName());
                sender.set_id(item.getReceiverId());
                sender.setAge(item.getReceiverAge());
                sender.setChatId(item.get_id());

                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtras(HLHelper.getBundleUser(sender));
                intent.putExtra(HLConst.CHAT_TYPE_KEY, chatType);

                ((Activity)mContext).startActivityForResult(intent, REQUEST_FOR_CHATS);

            });


        } else {
            // Replaces any listener left on a recycled holder, so a banned row stays inert.
            holder.ripple.setOnClickListener(v -> {});
        }


        holder.options.setOnClickListener(v -> {

            FriendsOptionsDialog dialog = new FriendsOptionsDialog(mContext, item.getReceiverId());

            dialog.setOnBlockListener(() -> {

                // Flips the local banned flag only; the toast text is chosen from the new state.
                item.setBanned(!item.isBanned());
                // The callback runs before notifyDataSetChanged, so the host may reload data
                // first.
                callback.onRefresh();

                if (!item.isBanned()) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.user) + ' ' +
                                    item.getReceiverName() + ' ' +
                                    mContext.getResources().getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.user) + ' ' +
                                    item.getReceiverName() + ' ' +
                                    mContext.getResources().getString(R.string.banned), Toast.LENGTH_SHORT).show();
                }

                notifyDataSetChanged();

            });

            dialog.show();

        });

        // Both branches set the background so recycled holders don't keep the banned grey.
        if (item.isBanned()) {
            holder.backgroundLayout.setBackgroundColor(
                    mContext.getResources().getColor(R.color.divider_gray));
        } else {
            holder.backgroundLayout.setBackground(mContext.getResources().getDrawable(R.drawable.selector_default_ripple));
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

}
