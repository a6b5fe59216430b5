package ru.bralevan.lovehunter.fragments.mainFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.caldavio.Caldavio;

/**
 * The support section: hosts the support chat's fragment.
 */
public class MyCaldavioFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(me.caldavio.R.layout.activity_caldavio, container, false);
        if (getChildFragmentManager().findFragmentById(me.caldavio.R.id.caldavio_chat) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(me.caldavio.R.id.caldavio_chat, Caldavio.getInstance().getCaldavioFragment())
                    .commit();
        }
        return view;
    }
}
