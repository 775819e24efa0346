/*
 * Passes its arguments straight to PagerAdapterLine and adds nothing, so paging and list ownership
 * follow that class.
 */
package com.fenledex.cheetah.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the order screen, one OrderListFragment per status tab: the same pager as the line screen's.
 */
public class PagerAdapterOrder extends PagerAdapterLine {

    public PagerAdapterOrder(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
