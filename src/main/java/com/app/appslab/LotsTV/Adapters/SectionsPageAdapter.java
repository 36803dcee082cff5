/*
 * Holds the pages of a ViewPager as two parallel lists, each fragment with its tab title, filled
 * through addFragment before the adapter is given to the pager. One position indexes both lists,
 * so getCount, getItem and getPageTitle always describe the same page.
 */
package com.app.appslab.LotsTV.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager, each a fragment with its tab title.
 */
public class SectionsPageAdapter extends FragmentPagerAdapter {

    /**
     * Kept in step with titulos: index n of both lists is the same page, and only addFragment
     * grows them.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String titulo) {
        fragments.add(fragment);
        titulos.add(titulo);
    }

    /**
     * The position must already exist, or List.set throws IndexOutOfBoundsException;
     * notifyDataSetChanged then tells the pager's observers to redraw the titles.
     */
    public void setTitleItem(int posicion, String titulo) {
        titulos.set(posicion, titulo);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
