package ru.bralevan.lovehunter.adapters.other;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.models.HLMessage;
import ru.bralevan.lovehunter.otherLibraries.listview.PagingBaseAdapter;

/**
 * List adapter for chat messages; the item list comes from PagingBaseAdapter and is shared with
 * the caller, not copied.
 */
public class ChatAdapter extends PagingBaseAdapter {

    private Context mContext;

    public ChatAdapter(Context context, ArrayList<HLMessage> listData) {
        this.mContext = context;
        items = listData;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so messages cannot be selected or clicked.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call and convertView is ignored, because a recycled
        // view may come from the other layout (own versus received message).
        HLMessage message = items.get(position);

        View view;

        if (message.isMyMessage()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_my, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        }

        TextView messageTextView;
        TextView dateTextView;

        if (message.isMyMessage()) {
            messageTextView = (TextView) view.findViewById(R.id.text_message_my);
            dateTextView = (TextView) view.findViewById(R.id.text_message_my_date);
        } else {
            messageTextView = (TextView) view.findViewById(R.id.text_message);
            dateTextView = (TextView) view.findViewById(R.id.text_message_date);
        }


        // A null text or date leaves the freshly inflated view's layout default in place.
        if (message.getText() != null) {
            messageTextView.setText(message.getText());
        }

        if (message.getDate() != null) {
            dateTextView.setText(message.getDate());
        }

        return view;
    }

    public void addMessage(HLMessage message){
        // The list is changed and the adapter notified on the UI thread, whichever thread calls;
        // mContext must be an Activity or this cast throws.
        ((Activity)mContext).runOnUiThread(() -> {
            items.add(message);
            notifyDataSetChanged();
        });
    }
}
