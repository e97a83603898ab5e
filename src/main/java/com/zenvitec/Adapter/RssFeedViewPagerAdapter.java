/*
 * Serves a fixed pair of pages: position 0 gives the top-news fragment, and any other position
 * gives the my-news one. Each page is titled from TITLES.
 */
package com.zenvitec.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvitec.Fragment.RssFeedMyNewsTabLayout_Fragment;
import com.zenvitec.Fragment.RssFeedTOPNewsTabLayout_Fragment;

/** The two tabs of the news home: Top News and My News. */
public class RssFeedViewPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Top News", "My News"};

    public RssFeedViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made on each call; FragmentPagerAdapter keeps the pages it has made,
        // so in normal use this runs once per position.
        return position == 0 ? new RssFeedTOPNewsTabLayout_Fragment() : new RssFeedMyNewsTabLayout_Fragment();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
