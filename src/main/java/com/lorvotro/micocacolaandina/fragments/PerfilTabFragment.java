/*
 * Builds a three-tab pager (profile, commerce, visits) in which every tab loads the same profile
 * URL with its own section value. The adapter reads the MenuPerfil permission; if that permission
 * is missing or disabled, or has no mobile URL, no tabs are added. Otherwise it puts the user id
 * and the client number into the URL template and prefixes the base URL to relative paths. Each
 * tab's section is filled in per tab by getFragment.
 */
package com.lorvotro.micocacolaandina.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.PermissionsItem;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.views.adapters.TabWebViewFragmentAdapter;

import java.util.regex.Pattern;

public class PerfilTabFragment extends TabFragment {

    private static String TAG = "PerfilTabFragment";

    @Override
    PagerAdapter getTabAdapter() {
        // A new adapter is built on each call, so the URL is rebuilt from the current user and
        // commerce.
        return new PerfilAdapter(getChildFragmentManager());
    }

    class PerfilAdapter extends TabWebViewFragmentAdapter {

        int[] items = {
                R.string.title_profile,
                R.string.title_commerce,
                R.string.title_visits
        };

        String[] urlParam = new String[] {"PERFIL", "COMERCIO", "VISITAS"};

        public PerfilAdapter(FragmentManager fm) {
            super(fm);

            PermissionsItem perfil = UserUtils.getInstance().getPermissionByResource("MenuPerfil");
            if (perfil != null && perfil.isEnabled()) {

                String url = perfil.getMUrlAppMobile();
                if (url == null) {
                    return;
                }
                // Pattern.quote makes each placeholder match literally. For example, ".../{0}/{1}"
                // with user id 42 becomes ".../42/{1}", and {1} is left for getFragment.
                url = url.replaceAll(Pattern.quote("{0}"), UserUtils.getInstance().getUser().getMUserId().toString());
                // {2} stays in the URL, and its name is stored in the inherited tokenParameter
                // field.
                tokenParameter = "{2}";

                url = url.replaceAll(Pattern.quote("{3}"), UserUtils.getInstance().getSelectedComerceNumClienteBasis());
                // A URL without an http or https scheme is treated as a path and prefixed with
                // ClientService.getBaseUrl().
                if (!url.startsWith("https://") && !url.startsWith("http://"))
                    url = ClientService.getBaseUrl() + url;

                for (int i = 0; i < items.length; i ++) {
                    this.titles.add(getContext().getString(items[i]));
                    this.fragments.add(getFragment(i, url));
                }
            }
        }

        @Override
        protected Fragment getFragment(int position, String url) {
            // Fills {1} with the tab's section name, so position 1 gives COMERCIO, then lets the
            // base adapter build the fragment from the finished URL.
            url = url.replaceAll(Pattern.quote("{1}"), urlParam[position]);
            return super.getFragment(position, url);
        }
    }

}
