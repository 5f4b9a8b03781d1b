/*
 * Base for fragments that show pages in a tab pager, with the pager setup waiting until the user's
 * token has been refreshed. onCreateView wires the tabs and pager and, on the first view only,
 * asks UserUtils to refresh the token; later views skip the refresh and post the setup directly.
 * tokenDidRefresh installs the subclass adapter from getTabAdapter and posts tabsLoaded, which
 * links the tabs to the pager and records the current page. Back navigation is passed to the page
 * shown, which is tracked through onPageSelected.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.views.adapters.FragmentPagerAdapterInterface;

public abstract class TabFragment extends Fragment implements FragmentInterface {

    private static String TAG = "TabFragment";
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * The page shown, set when the tabs load and on every page change. It is null until the tabs
     * load, so canGoBack returns false until then.
     */
    protected Fragment currentFragment;
    /**
     * Set on the first onCreateView, so the token is refreshed once per fragment instance and a
     * recreated view skips it.
     */
    private boolean didRefreshToken;

    abstract PagerAdapter getTabAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, container, false);

        this.tabLayout = view.findViewById(R.id.tabs);
        this.viewPager = view.findViewById(R.id.viewpager);
        // Subclasses that override onPageSelected must call super, or currentFragment stops
        // following the page.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabFragment.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Posting to the tabs view's queue runs the setup after onCreateView has returned.
        if (this.didRefreshToken) {
            this.tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    TabFragment.this.tokenDidRefresh();

                }
            });
        } else {
            this.didRefreshToken = true;
            // The callback may run after the activity is gone, so tokenDidRefresh returns early
            // when none is attached.
            UserUtils.getInstance().refreshToken(new Runnable() {
                @Override
                public void run() {
                    TabFragment.this.tokenDidRefresh();
                }
            });
        }

        return view;
    }

    protected void onPageSelected(int position) {
        // The adapter must implement FragmentPagerAdapterInterface, or the cast fails.
        FragmentPagerAdapterInterface pagerAdapter = (FragmentPagerAdapterInterface) this.viewPager.getAdapter();
        if (pagerAdapter != null) {
            this.currentFragment = pagerAdapter.getFragment(position);
        }
    }

    protected void tabsLoaded() {
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The page shown first fires no page change, so it is taken as the current page here.
        if (this.viewPager.getAdapter().getCount() > 0) {
            this.currentFragment = ((FragmentPagerAdapterInterface) this.viewPager.getAdapter()).getFragment(this.viewPager.getCurrentItem());
        }
    }

    private void tokenDidRefresh() {
        Log.d(TAG, "tokenDidRefresh()");
        if (getActivity() == null) {
            return;
        }

        PagerAdapter pagerAdapter = getTabAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive; for example, three tabs give a limit of 3, so no page is
        // destroyed while swiping.
        this.viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // tabsLoaded runs on a later pass of the message queue, after the new adapter is in place.
        this.tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabsLoaded();
            }
        });
    }

    @Override
    public boolean canGoBack() {
        // With no page yet, or a page that is not a FragmentInterface, back is not handled here.
        if (this.currentFragment != null && this.currentFragment instanceof FragmentInterface) {
            return ((FragmentInterface) this.currentFragment).canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (this.currentFragment != null && this.currentFragment instanceof FragmentInterface) {
            ((FragmentInterface) this.currentFragment).goBack();
        }
    }

    @Override
    public boolean showBackInToolbar() {
        return false;
    }
}
