package com.galdevia.crazymaze;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Tab positions 0–5 map to six level fragments. The count passed in must not exceed 6, since any
 * other position yields null.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NoofTabs) {
        super(fm);
        this.mNumOfTabs = NoofTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment; this adapter saves and restores the state of pages it
        // removes.
        switch (position) {
            case 0:
                FragmentL1 tab1 = new FragmentL1();
                return tab1;
            case 1:
                FragmentL2 tab2 = new FragmentL2();
                return tab2;
            case 2:
                FragmentL3 tab3 = new FragmentL3();
                return tab3;
            case 3:
                FragmentL4 tab4 = new FragmentL4();
                return tab4;
            case 4:
                FragmentL5 tab5 = new FragmentL5();
                return tab5;
            case 5:
                FragmentL6 tab6 = new FragmentL6();
                return tab6;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
