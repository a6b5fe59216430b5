package ru.bralevan.lovehunter.fragments.tourFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.activities.TourActivity;
import ru.bralevan.lovehunter.fragments.listeners.OnNextTourItemListener;
import ru.bralevan.lovehunter.helpers.HLConst;

public class TourProfileHunterFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so other code can put a new picture into it; it refers to the view from the latest
     * onCreateView until that view is destroyed.
     */
    public static CircleImageView photo;
    private TextView nameT;
    private TextView ageT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour_profile_hunting, container, false);
        initViews(root);
        setTitle(root);
        setValues();
        return root;
    }

    @Override
    public void onDestroyView() {
        photo = null;
        super.onDestroyView();
    }

    private void setTitle(View root) {
        TextView title = (TextView) root.findViewById(R.id.tour_profile_title);
        // A sex value of 0 picks the male title; any other value picks the female one.
        title.setText(TourActivity.sex == HLConst.SEX_MAN ? getString(R.string.he_is_hunter) : getString(R.string.she_is_hunter));
    }

    private void setValues() {
        nameT.setText(TourActivity.name);
        // For example, age 25 shows as "25" followed by a space and the ages string.
        String age = String.valueOf(TourActivity.age) + " " + getString(R.string.ages);
        ageT.setText(age);
        // Without a photo the view keeps its layout image, and no placeholder is loaded.
        if (TourActivity.profile.getPhoto() != null) {
            Picasso.with(getActivity()).load(TourActivity.profile.getPhoto()).fit().centerCrop().placeholder(R.drawable.placeholder).into(photo);
        }
    }

    private void initViews(View root) {
        photo = (CircleImageView) root.findViewById(R.id.tour_profile_photo);
        nameT = (TextView) root.findViewById(R.id.tour_profile_name);
        ageT = (TextView) root.findViewById(R.id.tour_profile_age);
        root.findViewById(R.id.toure_profile_next).setOnClickListener(this);
        LinearLayout takePhoto = (LinearLayout) root.findViewById(R.id.profile_hunting_take_photo);
        takePhoto.setOnClickListener(view -> {
            // The permission flow runs only when doCheck allows it, and it is handled by the
            // hosting TourActivity.
            if(TourActivity.doCheck(getActivity())) ((TourActivity) getActivity()).chackPer();
        });
    }


    @Override
    public void onClick(View view) {
        Fragment parFrag = getParentFragment();
        switch (view.getId()) {
            case R.id.toure_profile_next:
                // Moving on needs a parent that implements OnNextTourItemListener; otherwise the
                // tap is ignored.
                if (parFrag != null && parFrag instanceof OnNextTourItemListener) {
                    ((OnNextTourItemListener) parFrag).onNextTourItem();
                }
                break;
        }
    }
}
