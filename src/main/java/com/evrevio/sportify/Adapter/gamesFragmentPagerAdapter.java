/*
 * Supplies the games screen's pages: position 0 is Created_Fragment, 1 is Invitation_Fragment and
 * 2 is Open_Fragment, each created new whenever the pager asks. The page count is the tab count
 * passed in, and positions above 2 get null, so only counts up to three have a fragment for every
 * page.
 */
package com.evrevio.sportify.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrevio.sportify.Created_Fragment;
import com.evrevio.sportify.Invitation_Fragment;
import com.evrevio.sportify.Open_Fragment;

public class gamesFragmentPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    public gamesFragmentPagerAdapter(FragmentManager fm, int NumofTabs) {
        super(fm);
        this.mNumOfTabs = NumofTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:
                return new Created_Fragment();
            case 1:
                return new Invitation_Fragment();
            case 2:
                return new Open_Fragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
