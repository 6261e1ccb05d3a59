/*
 * Pager adapter that builds each page fragment on demand from a class and argument bundle
 * registered through addTab. The constructor attaches the adapter to its pager at once, and each
 * addTab notifies the pager so the new page appears.
 */
package com.cyrano.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class PagesAdapter extends FragmentPagerAdapter {
    private static final class PageInfo {
        private final Class<?> clss;
        private final Bundle args;

        PageInfo(Class<?> aClass, Bundle aArgs) {
            clss = aClass;
            args = aArgs;
        }
    }

    private final ArrayList<PageInfo> _pages = new ArrayList<PageInfo>();
    private Context _context;
    private ViewPager _pager;

    public PagesAdapter(Context context, FragmentManager fragmentManager,
            ViewPager pager) {
        super(fragmentManager);

        _context = context;
        _pager = pager;

        // The adapter is installed before any page is added; it starts with zero pages until
        // addTab is called.
        _pager.setAdapter(this);
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo page = _pages.get(position);

        // Creates the fragment by class name and hands it the stored bundle; FragmentPagerAdapter
        // calls this only when no fragment for the position exists yet.
        return Fragment.instantiate(_context, page.clss.getName(),
                page.args);
    }

    @Override
    public int getCount() {
        return _pages.size();
    }

    public void addTab(Class<?> clss, Bundle args) {
        _pages.add(new PageInfo(clss, args));

        notifyDataSetChanged();
    }
}
