package ru.bralevan.lovehunter.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.bralevan.lovehunter.BuildConfig;
import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.VideoChatListModel;
import ru.bralevan.lovehunter.activities.MainActivity;
import ru.bralevan.lovehunter.adapters.recyclerAdapters.ItemClick;
import ru.bralevan.lovehunter.preferences.UsersLocalData;

/**
 * Lists open voice chats; tapping a row saves the chat type and session and records the chosen
 * chat id.
 */
public class VoiceChatListAdapter extends RecyclerView.Adapter<VoiceChatListAdapter.ViewHolder> {
    /**
     * Static, so the chosen chat id is shared by every instance and outlives the adapter.
     */
    public static String openChatId;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public CircleImageView imageView;
        public RelativeLayout item;


        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.user_name);
            imageView = (CircleImageView) v.findViewById(R.id.user_photo);
            item = (RelativeLayout) v.findViewById(R.id.item);
        }
    }

    private Context mContext;
    private Random mRandom = new Random();
    public ItemClick itemClick;
    private List<VideoChatListModel> list = new ArrayList<>();
    public Activity activity;

    public VoiceChatListAdapter(Context context,ItemClick itemClick, Activity activity) {
        mContext = context;
        this.itemClick = itemClick;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.voice_chat_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Age is turned into a string and parsed back for the plural lookup; for example age 25
        // picks the plural form for 25 and fills it with 25.
        holder.mTextView.setText(list.get(position).getOwnerData().getName() + ", " + getPluralAges(String.valueOf(list.get(position).getOwnerData().getAge())));

        // Rows without a photo show the placeholder instead of what a recycled row showed or was
        // loading.
        if (list.get(position).getOwnerData().getPhoto() != null)
            Picasso.with(mContext)
                    .load(BuildConfig.server("http://media.example/") + list.get(position).getOwnerData().getPhoto().getProfile().getUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.imageView);
        else {
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.ic_launcher);
        }

        // Saving the type, chat id and session id comes before the callback so the handler can
        // read them.
        holder.item.setOnClickListener(v -> {
            UsersLocalData.saveChaskVideoType(MainActivity.MainActivityContext,"fromConnect");
            setOpenChatId(list.get(position).getId());
            UsersLocalData.saveConnectToChatSessionId(MainActivity.MainActivityContext,list.get(position).getSessionId());
            itemClick.itemClickCallbask();
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The given list is kept by reference, not copied, and the whole view is refreshed.
     */
    public void setList(List<VideoChatListModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private String getPluralAges(String age) {
        int value = Integer.parseInt(age);
        // Falls back to an empty suffix when resources are unavailable.
        return mContext.getResources() != null ? mContext.getResources().getQuantityString(R.plurals.plurel_old, value, value) : "";
    }

    public static String getOpenChatId() {
        return openChatId;
    }

    public void setOpenChatId(String openChatId) {
        VoiceChatListAdapter.openChatId = openChatId;

    }

}
