/*
 * Title bar of the login screen. Its back button hands the click to the host activity through
 * OnBackClickListener.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevio.tourismapp.R;

/**
 * Title bar of the login screen; its back button calls the activity's backClick().
 */
public class MyLoginTitle extends Fragment {

    public interface OnBackClickListener {
        void backClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_login_title, container, false);
        // The host activity must implement OnBackClickListener, or the cast fails with
        // ClassCastException on the first tap.
        rootView.findViewById(R.id.login_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBackClickListener) getActivity()).backClick();
            }
        });
        return rootView;
    }
}
