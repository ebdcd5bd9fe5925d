/*
 * Creates a new page fragment whenever the FragmentManager asks for a position it has not cached.
 * Home's pager gets exactly two positions.
 */
package com.ads.homeaffairstoday.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ads.homeaffairstoday.fragment.ArchiveFragment;
import com.ads.homeaffairstoday.fragment.LatestFragment;

// Home's two pages: 0 is the latest issue, 1 the archive
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LatestFragment();
        }
        // Every position other than 0 yields an archive page, including any out of range.
        return new ArchiveFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
