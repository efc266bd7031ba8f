/*
 * Supplies the order pager's pages, taking each page and its title from two caller lists by the
 * same position.
 */
package com.mirafen.angel.module.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OrderPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private ArrayList<Fragment> fragments;

    public OrderPagerAdapter(FragmentManager fm, String[] tabTitles, ArrayList<Fragment> fragments){
        super(fm);
        this.titles = tabTitles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
