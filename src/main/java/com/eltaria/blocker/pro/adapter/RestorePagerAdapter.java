/*
 * Supplies the restore screen's pages: page 0 is a RestoreSettingsFragment built from the given
 * SettingsProvider, and any later page is the static info page. The page count starts at 0, so no
 * page appears until setPageCount is called, and titles must hold at least that many entries.
 * getRestoreSettingsFragment returns null until page 0 has been instantiated.
 */
package com.eltaria.blocker.pro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.fragment.RestoreSettingsFragment;
import com.eltaria.blocker.pro.settings.SettingsProvider;

/**
 * Pages of RestoreBackUpActivity: the backup's settings, then a page about the restore.
 */
public class RestorePagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final SettingsProvider provider;
    private int pageCount;
    private RestoreSettingsFragment restoreSettingsFragment;

    public RestorePagerAdapter(FragmentManager fm, String[] titles, SettingsProvider provider) {
        super(fm);
        this.titles = titles;
        this.provider = provider;
    }

    /**
     * For example, a count of 2 shows the settings page and one info page.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * This is null before page 0 is instantiated; afterwards it is the fragment the pager actually
     * shows, whether new or restored.
     */
    public RestoreSettingsFragment getRestoreSettingsFragment() {
        return restoreSettingsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Only page 0 gets the provider, and any other position gets a new info page.
        if (position == 0) {
            return RestoreSettingsFragment.newInstance(position, provider);
        }
        return new RestoreInfoFragment();
    }

    // Also reached for a fragment the manager already holds, so the field follows it.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof RestoreSettingsFragment) {
            restoreSettingsFragment = (RestoreSettingsFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Static so the FragmentManager can recreate it through its no-argument constructor after a
     * restore; it only inflates a fixed layout.
     */
    public static class RestoreInfoFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.restore_info_layout, container, false);
        }
    }
}
