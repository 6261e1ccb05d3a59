/*
 * Shows the side menu list, inflated once; every onCreateView attaches the activity's adapter and
 * item listener, then asks the activity to invalidate the menu.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrano.R;

/**
 * Class created to manage Menu fragment
 */
public class MenuFragment extends MainFragment {
    private ListView _listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view keeps its list, but adapter and listener are set again.
        if(_main == null) {
            _main = inflater.inflate(R.layout.fragment_menu, container, false);
        }
        _listView = _main.findViewById(R.id.list);
        _listView.setAdapter(getControllerActivity().getMenuAdapter());
        _listView.setOnItemClickListener(getControllerActivity().getMenuClickListener());
        getControllerActivity().invalidateMenu();
        return _main;
    }
}
