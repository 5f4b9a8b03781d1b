/*
 * Contract for pager adapters that hand out the fragment shown at a page position.
 */
package com.lorvotro.micocacolaandina.views.adapters;

import androidx.fragment.app.Fragment;

public interface FragmentPagerAdapterInterface {

    public Fragment getFragment(int position);
}
