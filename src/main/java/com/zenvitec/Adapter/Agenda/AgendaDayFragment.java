/*
 * Shows the list of strings handed in through the fragment's arguments, one row per string.
 */
package com.zenvitec.Adapter.Agenda;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** One day of an agenda: a row of text per agenda item. */
public class AgendaDayFragment extends ListFragment {

    /**
     * The rows live in the argument bundle, not in a field, so the system can rebuild the fragment
     * with the same rows after recreating it.
     */
    public static AgendaDayFragment newInstance(ArrayList<String> rows) {
        AgendaDayFragment fragment = new AgendaDayFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("rows", rows);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is read without a check, so this fragment must be created through
        // newInstance.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getArguments().getStringArrayList("rows")));
    }
}
