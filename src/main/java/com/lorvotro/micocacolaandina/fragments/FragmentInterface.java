/*
 * Lets a fragment report and perform its own back navigation, and say whether the toolbar shows
 * back.
 */
package com.lorvotro.micocacolaandina.fragments;

public interface FragmentInterface {

    boolean canGoBack();
    void goBack();
    boolean showBackInToolbar();
}
