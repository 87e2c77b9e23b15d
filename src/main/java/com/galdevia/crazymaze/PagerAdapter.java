/*
 * Supplies the six level fragments to a ViewPager, creating a new fragment for each position when
 * the pager asks for it.
 */
package com.galdevia.crazymaze;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager; positions 0 to 5 map to fragments and any higher position
     * gets null, so it should not exceed 6.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new FragmentL1();
            case 1:
                return new FragmentL2();
            case 2:
                return new FragmentL3();
            case 3:
                return new FragmentL4();
            case 4:
                return new FragmentL5();
            case 5:
                return new FragmentL6();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
