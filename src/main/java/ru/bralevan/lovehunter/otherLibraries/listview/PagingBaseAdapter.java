package ru.bralevan.lovehunter.otherLibraries.listview;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.bralevan.lovehunter.models.HLMessage;

/**
 * List adapter over HLMessage items that can grow by inserting older pages at the top.
 */
public abstract class PagingBaseAdapter extends BaseAdapter{

    protected List<HLMessage> items;

    public PagingBaseAdapter() {
        this.items = new ArrayList<HLMessage>();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up in the adapter.
     */
    public PagingBaseAdapter(List<HLMessage> items) {
        this.items = items;
    }

    /**
     * Inserts newItems at the head in their own order. For example, [a,b] added to [c,d] gives
     * [a,b,c,d], on the UI thread. mContext must be an Activity because of the cast below.
     */
    public void addMoreItems(final List<HLMessage> newItems, Context mContext) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<newItems.size();i++)
                    items.add(i,newItems.get(i));
                notifyDataSetChanged();
            }
        });

    };
}
