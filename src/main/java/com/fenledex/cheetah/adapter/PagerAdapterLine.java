/*
 * Serves pages from a list the caller owns: position n is fragmentList.get(n), and the page count
 * is the list size.
 */
package com.fenledex.cheetah.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the line screens, one fragment per tab. The one-argument super constructor keeps the
 * setUserVisibleHint calls, which LineListFragment waits for before it loads.
 */
public class PagerAdapterLine extends FragmentPagerAdapter {
    public final List<Fragment> fragmentList;

    public PagerAdapterLine(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is attached for the position yet,
        // so a later change to that list entry is not shown.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
