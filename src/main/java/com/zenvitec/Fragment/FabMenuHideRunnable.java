/*
 * Hides the fragment's sub-FAB and its label when run; closeFabMenu posts it with a 200 ms delay.
 */
package com.zenvitec.Fragment;

import android.view.View;

public class FabMenuHideRunnable implements Runnable {

    public final Agenda_Fragment fragment;

    public FabMenuHideRunnable(Agenda_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.subFab.setVisibility(View.GONE);
        fragment.addAppointmentText.setVisibility(View.GONE);

    }
}
