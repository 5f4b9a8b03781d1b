/*
 * Base pager adapter that serves tabs from three position-aligned lists: fragments, titles and
 * permissions. The pager takes the page count from the fragment list and reads pages and titles by
 * index, so the lists must be filled in step. Web-view pages are built by the two-argument
 * getFragment using the shared token parameter.
 */
package com.lorvotro.micocacolaandina.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvotro.micocacolaandina.fragments.WebViewFragment;

import java.util.ArrayList;

public abstract class TabWebViewFragmentAdapter extends FragmentPagerAdapter implements FragmentPagerAdapterInterface {
    private static final String TAG = "TabWebViewFragmentAdapter";

    /**
     * Passed to each WebViewFragment as it is built, so it must be set before the fragments are
     * created.
     */
    protected String tokenParameter;

    protected ArrayList<String> titles = new ArrayList<>();
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    protected ArrayList<String> permissions = new ArrayList<>();


    public TabWebViewFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Builds a new WebViewFragment for url with token refresh off; position is not read.
     */
    protected Fragment getFragment(int position, String url) {
        return new WebViewFragment()
                .setUrl(url)
                .setTokenParameter(tokenParameter)
                .setRefreshToken(false);
    }

    @Override
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Indexes the permissions list, so an index past its end throws even when a fragment exists
     * there.
     */
    public String getPermission(int position) {
        return permissions.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
