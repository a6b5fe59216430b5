package ru.bralevan.lovehunter.fragments.mainFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.network.retrofit.RetrofitApiManager;
import ru.bralevan.lovehunter.network.retrofit.model.responses.NewsResponse;

public class NewsFragment extends Fragment {
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    private TextView message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.only_list_layout, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        message = (TextView) v.findViewById(R.id.message_text);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);
        updateRV();
        return v;
    }

    /**
     * Shows the wait text first, then replaces it with the list, a no-news text, or an error text.
     */
    private void updateRV() {
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.wait);
        RetrofitApiManager.getNews()
                .map((List<NewsResponse> newsResponses) -> {
                    ArrayList<NewsItem> data = new ArrayList<>();
                    for (NewsResponse news : newsResponses) {
                        if (news.isVisible()) {
                            NewsItem newsItem = new NewsItem();
                            newsItem.title = news.getTitle();
                            newsItem.body = news.getBody();
                            newsItem.link = news.getSlug();
                            data.add(newsItem);
                        }
                    }
                    return data;
                })
                .subscribe(data -> {
                            // On an empty result the message stays visible, changing from the wait
                            // text to the no-news text.
                            if (data.size() == 0)
                                message.setText(R.string.no_news);
                            else message.setVisibility(View.GONE);
                            // The adapter keeps the new list itself, so the data must not be
                            // changed after this point.
                            adapter.setData(data);
                            adapter.notifyDataSetChanged();
                        },
                        throwable -> {
                            message.setVisibility(View.VISIBLE);
                            message.setText(R.string.error);
                        });
    }

    /**
     * Plain holder for one row; every field is copied straight from the response.
     */
    class NewsItem {
        public String body;
        public String link;
        public String title;
    }

    /**
     * Inner class because it inflates rows with the fragment's getActivity().
     */
    class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
        private ArrayList<NewsItem> data = new ArrayList<>();

        public NewsAdapter() {

        }

        public NewsAdapter(ArrayList data) {
            this.data = data;
        }

        public ArrayList getData() {
            return data;
        }

        public void setData(ArrayList data) {
            this.data = data;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.news_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            NewsItem item = data.get(position);
            holder.title.setText(item.title);
            holder.body.setText(item.body);
            String link = item.link.replace("http://", "").replace("https://", "");
            holder.link.setText(link);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView body;
            private TextView link;

            public NewsViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                body = (TextView) itemView.findViewById(R.id.body);
                link = (TextView) itemView.findViewById(R.id.link);
            }
        }
    }
}
