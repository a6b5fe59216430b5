package ru.bralevan.lovehunter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.adapters.other.NearAdapter;
import ru.bralevan.lovehunter.interfaces.OnListItemInteractionListener;
import ru.bralevan.lovehunter.models.NearItem;

/**
 * Near-list rows with accept and deny buttons added for incoming chat requests.
 */
public class MyChatRequestsRecyclerViewAdapter extends NearAdapter {

    OnListItemInteractionListener interactionListener;

    public MyChatRequestsRecyclerViewAdapter(Context mContext, ArrayList<NearItem> listData) {
        super(mContext, listData);
    }

    public MyChatRequestsRecyclerViewAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ChatReqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_request_item, parent, false);
        return new ChatReqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NearAdapter.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        ((ChatReqViewHolder) holder).bAccept.setOnClickListener(view -> interactionListener.onAccept(position));
        ((ChatReqViewHolder) holder).bDeny.setOnClickListener(view -> interactionListener.onDeny(position));
    }

    class ChatReqViewHolder extends NearAdapter.ViewHolder {
        public Button bAccept,bDeny;
        public ChatReqViewHolder(View itemView) {
            super(itemView);
            bAccept = (Button)itemView.findViewById(R.id.b_accept);
            bDeny = (Button)itemView.findViewById(R.id.b_deny);
        }
    }

    public void setInteractionListener(OnListItemInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
