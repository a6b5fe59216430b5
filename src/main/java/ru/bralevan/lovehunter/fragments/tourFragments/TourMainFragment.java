package ru.bralevan.lovehunter.fragments.tourFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.bralevan.lovehunter.R;
import ru.bralevan.lovehunter.fragments.listeners.OnNextTourItemListener;

public class TourMainFragment extends Fragment implements OnNextTourItemListener{

    private ViewPager pager;

    /**
     * Page constants must match the positions in the pager, because getItem and getPageTitle
     * switch on the position.
     */
    private static final int PAGE_PROFILE_HUNTER = 0;
    private static final int PAGE_SACRIFICE = 1;
    private static final int PAGE_TARGET = 2;
    private static final int PAGE_EDIT_TARGET = 3;

    /**
     * Only the first three pages are listed, so getCount returns 3 and the edit-target case in
     * getItem is never reached through the pager.
     */
    private static int [] pages = {PAGE_PROFILE_HUNTER, PAGE_SACRIFICE, PAGE_TARGET};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tour_main, container, false);

        AppSectionsPagerAdapter mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager(), getActivity());

        pager = (ViewPager) root.findViewById(R.id.tour_pager);
        pager.setAdapter(mAppSectionsPagerAdapter);

        return root;
    }

    /**
     * Static so it holds no reference to the outer fragment; the context is passed in only for
     * page titles.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        Context mContext;

        public AppSectionsPagerAdapter(FragmentManager fm, Context mContext) {
            super(fm);
            this.mContext = mContext;
        }

        @Override
        public Fragment getItem(int i) {
            // A position outside the switch returns null, which the pager cannot show, so pages
            // and getCount must stay in step.
            Fragment fragment = null;
            switch (i) {
                case PAGE_PROFILE_HUNTER:
                    fragment = new TourProfileHunterFragment();
                    break;
                case PAGE_SACRIFICE:
                    fragment = new TourSacrificeFragment();
                    break;
                case PAGE_TARGET:
                    fragment = new TourTargetFragment();
                    break;
                case PAGE_EDIT_TARGET:
                    fragment = new TourEditTargetFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case PAGE_PROFILE_HUNTER:
                    title = mContext.getString(R.string.she_is_hunter);
                    break;
                case PAGE_SACRIFICE:
                    title = mContext.getString(R.string.who_is_sacrifice);
                    break;
                case PAGE_TARGET:
                    title = mContext.getString(R.string.target_of_hunting);
                    break;
                case PAGE_EDIT_TARGET:
                    title = mContext.getString(R.string.target_of_hunting);
                    break;
            }
            return title;
        }
    }


    @Override
    public void onNextTourItem() {
        // Advances one page with animation and stops on the last listed page, so a tap on the last
        // page does nothing.
        if (pager.getCurrentItem() < pages.length - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }
}
