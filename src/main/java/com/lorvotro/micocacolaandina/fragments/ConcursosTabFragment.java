/*
 * Builds a tab pager of up to three web pages (discounts, contests, promotions), keeping only tabs
 * whose permission the user has enabled, and reports each page view to the server as a trace.
 * TabFragment drives it: getTabAdapter creates the adapter and caches it. tabsLoaded then
 * preselects the tab named by the "tab.selected" argument. Each page change runs onPageSelected,
 * which sends the trace and marks the matching menu in MainActivity. The trace endpoint depends on
 * the page's permission and the build's target platform, and the reply is ignored.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.views.adapters.TabWebViewFragmentAdapter;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConcursosTabFragment extends TabFragment implements FragmentInterface {

    private static final String TAG = "ConcursosTabFragment";
    /**
     * This array is indexed like perms in ConcursosAdapter, not by pager position: with a tab
     * hidden the two differ, so onPageSelected looks the page's permission up in perms.
     */
    private static final int[] menus = new int[] {
            R.id.menu_mis_descuentos,
            R.id.menu_mis_concursos,
            R.id.menu_promociones
    };

    /**
     * Null until getTabAdapter first runs; tabsLoaded and onPageSelected read the adapter from
     * here, and it is set before either of them runs.
     */
    ConcursosAdapter concursosAdapter = null;

    @Override
    PagerAdapter getTabAdapter() {
        // Built only on the first call; later calls return the same adapter with the same
        // fragments.
        if (this.concursosAdapter == null) {
            this.concursosAdapter = new ConcursosAdapter(getChildFragmentManager());
        }

        return this.concursosAdapter;
    }

    @Override
    protected void tabsLoaded() {
        super.tabsLoaded();
        // The fragment must have arguments set, since getArguments is dereferenced. The value is a
        // permission name such as "MenuCampanias", not a pager position.
        String tab = getArguments().getString("tab.selected");
        if (tab != null) {
            // Only visible tabs are searched, so a hidden or unknown permission leaves the first
            // page selected. The direct onPageSelected call covers a chosen tab that is already
            // the current page, which raises no page change.
            for (int i = 0; i < this.concursosAdapter.getCount(); i++) {
                if (this.concursosAdapter.getPermission(i).equals(tab)) {
                    this.tabLayout.getTabAt(i).select();
                    onPageSelected(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
        // Every page change sends a trace, so each visit to a tab is logged again.
        sendLog(this.concursosAdapter.getPermission(position));
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Maps the pager position to its permission and then to its index in perms. For
            // example, with MenuCombos disabled, position 0 is MenuCampanias, which is index 1 and
            // gives menu_mis_concursos.
            activity.setCurrentMenu(menus[Arrays.asList(this.concursosAdapter.perms).indexOf(this.concursosAdapter.getPermission(position))]);
        }
    }

    /**
     * items, perms and useKunnr are parallel arrays over the full list of three tabs. The
     * inherited titles, fragments and permissions lists hold only the enabled tabs, in the same
     * order.
     */
    class ConcursosAdapter extends TabWebViewFragmentAdapter {

        int[] items = {
                R.string.menu_misdescuentos,
                R.string.menu_misconcursos,
                R.string.menu_promociones
        };

        String[] perms = new String[] {"MenuCombos", "MenuCampanias", "MenuPromociones"};
        boolean[] useKunnr = new boolean[] {true, false, true};

        ConcursosAdapter(FragmentManager fm) {
            super(fm);

            // getFragment receives the full-list index i, not the pager position, so it reads the
            // matching perms and useKunnr entries.
            for (int i = 0; i < items.length; i ++) {
                if (UserUtils.getInstance().isPermissionEnabled(this.perms[i])) {
                    this.titles.add(getContext().getString(items[i]));
                    this.fragments.add(getFragment(i, null));
                    this.permissions.add(perms[i]);
                }
            }
        }

        @Override
        public Fragment getFragment(int position, String param) {
            // The activity must be a MainActivity. useKunnr passes true for discounts and
            // promotions and false for contests.
            WebViewFragment fragment = ((MainActivity) getActivity()).getWebFragment(perms[position], useKunnr[position], null);
            // Only the contests page gets the contests onboarding and canGoBack set to true.
            if ("MenuCampanias".equals(perms[position]))
                fragment.setOnboarding(OnboardingUtils.ONBOARDING_CONCURSOS).setCanGoBack(true);
            // Every tab's web view has token refresh turned off; TabFragment has already refreshed
            // the token before it builds this adapter.
            return fragment.setRefreshToken(false);
        }
    }

    /**
     * Picks one trace endpoint by permission and by ClientService.targetPlatformBuild, then
     * enqueues it. An unknown permission, or a platform matching neither case, leaves call null
     * and nothing is sent.
     */
    private void sendLog(String permission) {

        // Discount and promotion traces send this store id, or "noCommerce" when no commerce is
        // selected.
        String storeId = UserUtils.getInstance().getSelectedComerce() != null ? UserUtils.getInstance().getSelectedComerce() : "noCommerce";

        ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);

        Call<String > call = null;

        switch (permission) {
            case "MenuPromociones":

                switch (ClientService.targetPlatformBuild) {
                    case APP_MCC:
                        call = apiClientService.saveTracePromocionesMCC(UserUtils.getInstance().getToken(),storeId, Utils.getDeviceInfo());
                        break;
                    case TERMINAL_POS_INI:
                        call = apiClientService.saveTracePromocionesFromPos(UserUtils.getInstance().getToken(),storeId, Utils.getDeviceInfo());
                        break;
                }
                break;
            // Integer.parseInt throws NumberFormatException when the client number is null or not
            // a whole number.
            case "MenuCampanias":
                // Only this trace takes the client number, so only it needs a commerce selected.
                int rfcCliente = Integer.parseInt(UserUtils.getInstance().getSelectedComerceNumClienteBasis());
                switch (ClientService.targetPlatformBuild) {
                    case APP_MCC:
                        call = apiClientService.saveTraceCampaniaMCC(UserUtils.getInstance().getToken(), rfcCliente,  Utils.getDeviceInfo());
                        break;
                    case TERMINAL_POS_INI:
                        call = apiClientService.saveTraceCampaniaFromPos(UserUtils.getInstance().getToken(), rfcCliente,  Utils.getDeviceInfo());
                        break;
                }
                break;
            case "MenuCombos":
                switch (ClientService.targetPlatformBuild) {
                    case APP_MCC:
                        call = apiClientService.saveTraceDescuentosMCC(UserUtils.getInstance().getToken(), storeId,  Utils.getDeviceInfo());
                        break;
                    case TERMINAL_POS_INI:
                        call = apiClientService.saveTraceDescuentosFromPos(UserUtils.getInstance().getToken(), storeId,  Utils.getDeviceInfo());
                        break;
                }
                break;

        }

        if (call != null)
            sendLog(call);

    }

    /**
     * Sends asynchronously and ignores both success and failure. Only an exception thrown while
     * enqueuing is logged.
     */
    private void sendLog(Call<String> call) {
        try {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {}

                @Override
                public void onFailure(Call<String> call, Throwable t) {}
            });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
