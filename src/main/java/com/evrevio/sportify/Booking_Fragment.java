/*
 * Hosts three booking lists, upcoming, past and request, in a ViewPager kept in step with a
 * TabLayout. onCreateView inflates the layout, then onViewCreated adds the tabs, attaches a
 * FragmentPagerAdapter of child fragments and jumps to any page stored in BookingPagePosition.
 * Selecting a tab moves the pager, and swiping the pager updates the selected tab.
 */
package com.evrevio.sportify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrevio.sportify.Data.BookingPagePosition;

public class Booking_Fragment extends Fragment implements TabLayout.OnTabSelectedListener {
    View bookingFragment;
    TabLayout tabLayout;
    ViewPager viewPager;

    public Booking_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps this fragment instance across configuration changes; the views are still rebuilt
        // in onCreateView and onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initialize tablayout
        tabLayout = (TabLayout) bookingFragment.findViewById(R.id.booking_tabLayout);
        viewPager = (ViewPager) bookingFragment.findViewById(R.id.booking_viewPager);
        // These three blank tabs are replaced once setupWithViewPager runs below, since that call
        // rebuilds the tabs from the adapter's page titles.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // A limit of 3 with only three pages keeps every page alive once created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // Set the current selected position for viewpager
        if (BookingPagePosition.position != 0) {
            viewPager.setCurrentItem(BookingPagePosition.position);
            BookingPagePosition.position = 0;
        }

        //Add viewpager page change listeners
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //Add tab items to the viewpager
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs on a later pass of the UI thread, after onViewCreated has
                // returned.
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        //Add tablayout listener
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        bookingFragment = inflater.inflate(R.layout.fragment_booking, container, false);

        return bookingFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the cases in getItem and the entries in tabTitles; getItem returns null for
         * any position beyond 2.
         */
        final int PAGE_COUNT = 3;
        Context context;

        private String tabTitles[] = new String[]{"Upcoming", "Past", "Request"};

        private PagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            //Return new fragment
            switch (position) {
                case 0:
                    return new Upcoming_Booking_Fragment();
                case 1:
                    return new Past_Booking_Fragment();
                case 2:
                    return new Reserve_Booking_Fragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed directly, so a position outside 0 to 2 throws.
            return tabTitles[position];
        }
    }
}
