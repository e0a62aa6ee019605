/*
 * Supplies the two tabs of a pager, the search page at position 0 and the download page at
 * position 1, each created with its position, with titles taken from the array given at
 * construction.
 */
package com.selvovo.videoindirindir;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter
{
    /**
     * getItem handles only positions 0 and 1, so the count must stay at 2 unless new cases are
     * added.
     */
    final int PAGE_COUNT = 2;
    private String titles[];


    public ViewPagerAdapter(FragmentManager fm, String[] titles)
    {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions other than 0 or 1 would return null; getCount keeps the pager within those
        // two.
        Fragment fragment = null;
        switch(position)
        {
            case 0:
                fragment=SampleFragment.newInstance(position);
                break;

            case 1:
                fragment=DownloadFragment.newInstance(position);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    @Override
    public CharSequence getPageTitle(int position)
    {
        // The titles array needs an entry for each of the PAGE_COUNT positions.
        return titles[position];
    }
}
