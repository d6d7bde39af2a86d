/*
 * Builds a secondary title bar that shows a name passed in through the arguments. Its back button
 * swaps the activity's title and bottom containers back to the main fragments, resets the shared
 * map mode and search layer, and reopens the search screen with type 1. The result of that screen
 * goes to the host activity under REQUEST_SEARCH.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.ui.OperatorActivity;

public class AttriFragment extends Fragment {
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.third_title_layout, container, false);
        // The activity's manager is used, not a child manager, so the replacements act on
        // containers in the activity layout.
        fragmentManager = getActivity().getFragmentManager();
        final TextView titleText = (TextView) view.findViewById(R.id.third_title_name);
        ImageView back = (ImageView) view.findViewById(R.id.third_title_back);
        // Arguments must be set before the fragment is shown. If "name" is missing, the layout's
        // own title text stays.
        String titlename = getArguments().getString("name");
        if (titlename != null) {
            titleText.setText(titlename);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().replace(R.id.title_fragment, new MainTitleFragment())
                        .replace(R.id.bottom_fragment, new MainBottomFragment())
                        .commit();
                // commit only schedules the transaction, so these static changes to the map state
                // take effect before the fragments are swapped.
                MainActivity.mapMode= MainActivity.MapMode.COMMON;
                MainActivity.searchGsLayer.removeAll();
                Intent searchIntent = new Intent(getActivity(), OperatorActivity.class);
                // The "type" extra of 1 sets this launch apart from the search launch in
                // AttribureFragment, which sends no extra.
                searchIntent.putExtra("type",1);
                getActivity().startActivityForResult(searchIntent, MainActivity.REQUEST_SEARCH);
            }
        });
        return view;
    }
}
