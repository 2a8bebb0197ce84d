/*
 * Hosts three game lists in a swipeable pager with matching tabs, plus an options menu whose
 * create item opens the game creation screen. onCreateView inflates the layout and keeps its root,
 * which onViewCreated then searches for the tab bar and the pager. The pager opens on the page
 * stored in TabLayoutConstant.position. Tabs and pages follow each other both ways: a swipe moves
 * the tab, and a tab selection moves the page. The inner adapter creates a new fragment for each
 * page and supplies the tab titles.
 */
package com.evrevio.sportify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evrevio.sportify.Data.TabLayoutConstant;

public class Games_Fragment extends Fragment implements TabLayout.OnTabSelectedListener {

    View tabLayout_fragment;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The fragment object survives configuration changes, but its views are still recreated
        // through onCreateView and onViewCreated.
        setRetainInstance(true);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) tabLayout_fragment.findViewById(R.id.tab_layout);
        // Three blank tabs; setupWithViewPager later removes all tabs and builds new ones from the
        // adapter's titles.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) tabLayout_fragment.findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps all of them alive off screen, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        // Page 0 is already the pager's default, so only other stored positions need setting.
        if(TabLayoutConstant.position != 0){
            viewPager.setCurrentItem(TabLayoutConstant.position);
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The setup is posted to run after the current layout pass rather than right away.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // This fragment's onTabSelected moves the pager to the chosen tab's position.
        tabLayout.addOnTabSelectedListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        tabLayout_fragment = inflater.inflate(R.layout.fragment_tab_layout_, container, false);

        return tabLayout_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_games_,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == R.id.createGame){
            startActivity(new Intent(getActivity(), Create_Game_Activity.class));
        }

        return super.onOptionsItemSelected(item);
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

    /**
     * FragmentPagerAdapter calls getItem only when no fragment for that position exists yet in the
     * child fragment manager.
     */
    private class PagerAdapter extends FragmentPagerAdapter{

        final int PAGE_COUNT = 3 ;
        /**
         * Indexes match the getItem cases: 0 Created, 1 Invitation, 2 Open.
         */
        private String tabTitles[] = new String[] { "Created", "Invitation", "Open" };
        Context context;

        private PagerAdapter(FragmentManager fm, Context context)
        {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position)
        {
            Log.d("asd","position "+position);

            switch(position) {

                case 0:
                    return new Created_Fragment();

                case 1:
                    return new Invitation_Fragment();

                case 2:
                    return new Open_Fragment();
                default:
                    // Not reached by the pager, since getCount limits positions to 0 through 2.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position){
            // An index outside 0 to 2 would throw, and getCount keeps the pager within that range.
            return tabTitles[position];
        }

    }

}
