/*
 * Shows the wallet help as two tabbed pages, transfer and cash. onCreateView builds the tab bar
 * and pager, then asks UserUtils to refresh the token. When the refresh calls back, setupAdapter
 * gives the pager an adapter that makes one BilleteraAyudaItemFragment per title and passes the
 * page position as its help type. setupAdapter is also called from onAttach, and its guard lets
 * only the first call with a live pager take effect.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.UserUtils;

/**
 * Hosts the two help pages. The adapter is attached after the token refresh, to this instance's
 * pager (on attach its view does not exist yet).
 */
public class BilleteraAyudaTabFragment extends Fragment implements FragmentInterface {

    /**
     * This instance's views, so an earlier instance's pending refresh can't adapt a later one's pager.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * The order must match the help type constants in BilleteraAyudaItemFragment: position 0 is
     * transfer and 1 is cash. The array's length also sets the page count and the off-screen
     * limit.
     */
    static final int[] titles = {
            R.string.transfer,
            R.string.cash
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, null);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // With a limit equal to the page count (2 and 2), both help pages are kept alive once
        // created, so switching tabs does not tear down a page's view.
        viewPager.setOffscreenPageLimit(titles.length);


        // The adapter is attached only in this callback, so the item pages, which read the token
        // when they send their requests, start after the refresh.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setupAdapter();
    }

    void tokenDidRefresh() {
        setupAdapter();
    }

    void setupAdapter() {
        // Each check has a role: no activity means the fragment is detached, a null pager means
        // the view is not built yet, and an existing adapter means setup already ran. So the calls
        // from attach and from the refresh set the adapter at most once per pager.
        if (getActivity() != null && viewPager != null && viewPager.getAdapter() == null) {
            viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
            // Posted to the tab bar's queue, so the tabs are linked to the pager later on the UI
            // thread, after this call returns.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        }
    }



    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BilleteraAyudaItemFragment fragment = new BilleteraAyudaItemFragment();
            // The page position doubles as the help type, so page 0 loads the transfer text and
            // page 1 the cash text.
            fragment.setTipoAyuda(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the string resource for the tab title at the same index as the page.
            return getContext().getString(titles[position]);
        }
    }

    @Override
    public boolean canGoBack() {
        // No inner back steps; the toolbar still shows a back arrow, because showBackInToolbar
        // returns true.
        return false;
    }

    @Override
    public void goBack() {
    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }



}
