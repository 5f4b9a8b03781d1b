/*
 * Hosts the hot-sale delivery screen: a header with the selected client's number and business name
 * sits above a tab strip whose pages come from a permission-filtered pager adapter. The view is
 * inflated first and a token refresh is then requested. The adapter is built and attached only
 * once that refresh completes, so the child pages, and their requests, are created after it. Back
 * handling is passed to whichever page is showing. Child pages can rewrite the header through
 * setDatosCliente.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import java.util.ArrayList;

public class EntregarProductosTabFragment extends Fragment implements FragmentInterface {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    View rootView;
    /**
     * Builds the tab list once, in its constructor: each label in items is paired with perms by
     * index, and a tab is kept only if its permission is enabled. Both entries check the same
     * permission, so the pager gets either both tabs (count 2) or none (count 0). titles and
     * fragments stay aligned by position, and getPageTitle and getItem rely on that.
     */
    class MyAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;
        ArrayList<String> titles;
        /**
         * Field initializers run inside the constructor after super(fm), so getContext() must be
         * non-null when the adapter is created; setupAdapter checks getActivity() first.
         */
        String[] items = new String[]{
                getContext().getString(R.string.label_entregar),
                getContext().getString(R.string.label_entregas_pendientes)};
        String[] perms = {"Menu_HotSale_EntregarProductos", "Menu_HotSale_EntregarProductos"};

        public MyAdapter(FragmentManager fm) {
            super(fm);

            titles = new ArrayList<String>(2);
            fragments = new ArrayList<Fragment>(2);

            for (int i = 0; i < items.length; i++) {
                if (UserUtils.getInstance().isPermissionEnabled(perms[i])) {
                    titles.add(items[i]);
                    fragments.add(getFragment(i));
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        /**
         * Maps an index in items to its page: 0 gives the delivery entry page and 1 the pending
         * list. Any other index yields null, so items needs a matching case for each entry.
         */
        private Fragment getFragment(int i) {
            switch (i) {
                case 0:
                    return new EntregarProductosFragment();
                case 1:
                    return new EntregasPendientesFragment();
                default:
                    return null;
            }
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setCurrentMenu(R.id.menu_hot_sale);
        rootView = inflater.inflate(R.layout.layout_hs_tabs_entregas, viewGroup, false);
        // These checks run in sequence and each overwrites the same title view, so when several
        // flags are on, the last matching one wins; TiendaCC beats all others.
        if (AppConfig.isCyberMonday()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_entregar_prod));
        }
        if (AppConfig.isCyberMondayAr()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_cyberm_entregar_prod));
        }
        if (AppConfig.isBlackFriday()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_blackfriday_entregar_prod));
        }
        if (AppConfig.isTiendaCC()) {
            ((TextView) rootView.findViewById(R.id.title)).setText(getText(R.string.title_tiendacc_entregar_prod));
        }
        //INIT DATOS CLIENTE
        setDatosCliente(UserUtils.getInstance().getSelectedComerceNumClienteBasis(), UserUtils.getInstance().getSelectedComerceRazonSocial());
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        // The refresh callback posts tokenDidRefresh onto the tab strip's UI queue, so
        // setupAdapter touches views on the main thread whichever thread runs the callback.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tokenDidRefresh();
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so on a first attach viewPager is still null and this
        // call falls through the guard; the adapter then comes from tokenDidRefresh.
        setupAdapter();
    }

    void tokenDidRefresh() {
        setupAdapter();
    }

    void setupAdapter() {
        // The null-adapter check lets setup run at most once per pager, so the onAttach and token
        // paths can both call it without building two adapters.
        if (getActivity() != null && viewPager != null && viewPager.getAdapter() == null) {
            Tracer.saveTrace("ViewEntregarProductosTCC");
            MyAdapter adapter = new MyAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // Keeping as many offscreen pages as there are tabs keeps both pages alive while the
            // user switches between them.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        }
    }

    /**
     * Needs rootView, so it may be called only after onCreateView. The business name is also
     * stored in UserUtils, so later reads of the selected commerce see the value the server
     * returned.
     */
    public void setDatosCliente(String numCliente, String razonSocial) {
        ((TextView) rootView.findViewById(R.id.nro_cliente)).setText(numCliente);
        ((TextView) rootView.findViewById(R.id.razon_social)).setText(razonSocial);
        UserUtils.getInstance().setSelectedComerceRazonSocial(razonSocial);
    }

    @Override
    public boolean canGoBack() {
        // The adapter here is always a MyAdapter, once the token refresh has set it. Back navigation
        // is delegated to the visible tab, and only FragmentInterface tabs take part.
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return false;
        }
        Fragment fragment = ((MyAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        return (fragment instanceof FragmentInterface) && ((FragmentInterface) fragment).canGoBack();
    }

    @Override
    public void goBack() {
        // Unlike canGoBack this does no adapter check, so it must be called only after canGoBack
        // has returned true.
        Fragment fragment = ((MyAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment instanceof FragmentInterface)
            ((FragmentInterface) fragment).goBack();
    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }
}
