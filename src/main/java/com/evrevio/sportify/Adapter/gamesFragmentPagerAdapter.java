package com.evrevio.sportify.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrevio.sportify.Created_Fragment;
import com.evrevio.sportify.Invitation_Fragment;
import com.evrevio.sportify.Open_Fragment;

/**
 * Tabs 0, 1 and 2 are Created, Invitation and Open.
 */
public class gamesFragmentPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    /**
     * NumofTabs sets getCount. It must not exceed 3, or getItem returns null for the extra pages.
     */
    public gamesFragmentPagerAdapter(FragmentManager fm, int NumofTabs) {
        super(fm);
        this.mNumOfTabs = NumofTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:
                Created_Fragment created_fragment = new Created_Fragment();
                return created_fragment;
            case 1:
                Invitation_Fragment invitation_fragment = new Invitation_Fragment();
                return invitation_fragment;
            case 2:
                Open_Fragment open_fragment = new Open_Fragment();
                return open_fragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
