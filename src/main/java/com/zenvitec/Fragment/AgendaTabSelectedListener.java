/*
 * Keeps the agenda tab strip's text colours tied to the fragment's accent colour as selection
 * changes. Both callbacks read the fragment's public tabLayout, accentColor and applyAlpha, so
 * these must be set before this listener is registered.
 */
package com.zenvitec.Fragment;

import android.graphics.Color;
import android.support.design.widget.TabLayout;

public class AgendaTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final Agenda_Fragment fragment;

    public AgendaTabSelectedListener(Agenda_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        fragment.tabLayout.setTabTextColors(fragment.applyAlpha(Color.parseColor(fragment.accentColor), 0.6f), fragment.applyAlpha(Color.parseColor(fragment.accentColor), 0.6f));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Unselected tabs get the accent at 60% of its alpha, and the selected tab gets the full
        // accent.
        fragment.tabLayout.setTabTextColors(fragment.applyAlpha(Color.parseColor(fragment.accentColor), 0.6f), Color.parseColor(fragment.accentColor));
    }
}
