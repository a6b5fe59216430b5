package ru.bralevan.lovehunter.fragments.tourFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.fragments.listeners.OnNextTourItemListener;
import ru.bralevan.lovehunter.helpers.HLConst;

public class TourSacrificeFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour_sacrifice, container, false);
        final TextView lionLabel = (TextView) root.findViewById(R.id.sacrifice_tour_lion_label);
        final TextView bunnyLabel = (TextView) root.findViewById(R.id.sacrifice_tour_bunny_label);
        final CircleImageView lion = (CircleImageView) root.findViewById(R.id.sacrifice_tour_lion);
        final CircleImageView bunny = (CircleImageView) root.findViewById(R.id.sacrifice_tour_bunny);
        root.findViewById(R.id.tour_sacrifice_next).setOnClickListener(this);
        // Sacrifice 0 selects the lion and any other value the bunny; the accent border and the
        // activated label always mark the same choice.
        if (TourActivity.profile.getSacrifice() == HLConst.SACRIFICE_MAN) {
            lionLabel.setActivated(true);
            bunnyLabel.setActivated(false);
            lion.setBorderColorResource(R.color.colorAccent);
            bunny.setBorderColorResource(R.color.transparent);
        } else {
            lion.setBorderColorResource(R.color.transparent);
            bunny.setBorderColorResource(R.color.colorAccent);
            lionLabel.setActivated(false);
            bunnyLabel.setActivated(true);
        }
        lion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is saved to the shared profile only when doCheck passes, and the
                // borders and labels change only then, so the screen keeps showing the stored
                // value.
                if (TourActivity.doCheck(getActivity())) {
                    TourActivity.profile.setSacrifice(HLConst.SACRIFICE_MAN);
                    lion.setBorderColorResource(R.color.colorAccent);
                    bunny.setBorderColorResource(R.color.transparent);
                    lionLabel.setActivated(true);
                    bunnyLabel.setActivated(false);
                }
            }
        });
        bunny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TourActivity.doCheck(getActivity())) {
                    TourActivity.profile.setSacrifice(HLConst.SACRIFICE_WOMAN);
                    lion.setBorderColorResource(R.color.transparent);
                    bunny.setBorderColorResource(R.color.colorAccent);
                    lionLabel.setActivated(false);
                    bunnyLabel.setActivated(true);
                }

            }
        });
        return root;
    }

    @Override
    public void onClick(View view) {
        Fragment parFrag = getParentFragment();
        switch (view.getId()) {
            case R.id.tour_sacrifice_next:
                // The next button works only inside a parent that implements
                // OnNextTourItemListener, such as TourMainFragment.
                if (parFrag != null && parFrag instanceof OnNextTourItemListener) {
                    ((OnNextTourItemListener) parFrag).onNextTourItem();
                }
                break;
        }
    }
}
