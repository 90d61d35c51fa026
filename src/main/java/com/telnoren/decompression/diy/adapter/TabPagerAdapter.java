/*
 * Serves a fixed list of PageFragment pages to a ViewPager through FragmentPagerAdapter. Tab
 * titles come from a title list only when its length matches the page count. A null page list
 * becomes an empty one, which gives zero pages.
 */
package com.telnoren.decompression.diy.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telnoren.decompression.diy.base.PageFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<PageFragment> fragments;

    public TabPagerAdapter(@NonNull FragmentManager fm, ArrayList<PageFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // Replacing null with an empty list lets getCount return 0 instead of failing.
        if (this.fragments == null) this.fragments = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Example: three pages with two titles get the base PagerAdapter title, which is null, for
        // every page, even those that have a title.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

}
