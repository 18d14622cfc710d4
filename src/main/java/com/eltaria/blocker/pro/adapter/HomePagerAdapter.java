/*
 * Supplies the three home pages (block list, blocked calls and blocked SMS) to a ViewPager, placed
 * by HomeTab positions. getItem builds a page only when the FragmentManager has none for that
 * position. instantiateItem records whichever fragment it gets, new or restored, in pages, and the
 * getters read from there. A getter returns null until its page has been instantiated.
 */
package com.eltaria.blocker.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.eltaria.blocker.pro.activity.fragment.BlackListFragment;
import com.eltaria.blocker.pro.activity.fragment.CallFragment;
import com.eltaria.blocker.pro.activity.fragment.MessageFragment;
import com.eltaria.blocker.pro.constants.tabs.HomeTab;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private int pageLimit;
    private Fragment[] pages = new Fragment[3];

    // The badge counts are shown by HomeSlidingTabLayout.setBadgeCount.
    public HomePagerAdapter(FragmentManager fm, String[] titles, String[] badgeCounts) {
        super(fm);
        this.titles = titles;
        // By default every title gets a page: three titles give a limit of 2.
        this.pageLimit = titles.length - 1;
    }

    /** Last page index the pager shows. */
    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == HomeTab.TAB_CALL.getPosition()) {
            return new CallFragment();
        } else if (position == HomeTab.TAB_SMS.getPosition()) {
            return MessageFragment.newInstance(position);
        }
        // Any position other than the call and SMS tabs gets the block list.
        return new BlackListFragment();
    }

    // Pages restored by the FragmentManager skip getItem, so they are kept here.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        // Pages past the limit are hidden. With three titles and setPageLimit(0), one page is
        // shown, and a limit above the title count still gives at most titles.length pages.
        return Math.min(titles.length, pageLimit + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public Fragment getBlackListFragment() {
        return pages[HomeTab.TAB_BLACKLIST.getPosition()];
    }

    public Fragment getCallFragment() {
        return pages[HomeTab.TAB_CALL.getPosition()];
    }

    public Fragment getMessageFragment() {
        return pages[HomeTab.TAB_SMS.getPosition()];
    }
}
