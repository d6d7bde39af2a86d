/*
 * Runs the title bar of a spot or road view. It shows the name from the arguments; its back button
 * pops one back stack entry, and its detail button pops every entry. useType comes from the
 * arguments and decides two things: whether going back also reopens the OperatorActivity search
 * (type 3), and which of MainActivity's shared graphics layers onDestroy clears.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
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

public class SecondTitleFragment extends Fragment implements View.OnClickListener {

    Bundle bundle;
    int layerId;
    /**
     * Stays 0 when the bundle has no "name", because it is read only together with the name. Such
     * a bundle is then handled as type 0.
     */
    private int useType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.second_title_layout, container,
                false);

        ImageView backBtn = (ImageView) rootView.findViewById(R.id.spot_view_back);
        backBtn.setOnClickListener(this);

        ImageView detail = (ImageView) rootView.findViewById(R.id.route_detail);
        detail.setOnClickListener(this);

        TextView titleName = (TextView) rootView.findViewById(R.id.spot_road_name);
        bundle = getArguments();
        if (bundle.getString("name") != null) {
            titleName.setText(bundle.getString("name"));
            useType = bundle.getInt("type");
        }

        if (useType == 0) {
            layerId = bundle.getInt("id");
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回上一级界面
            case R.id.spot_view_back:
                // The search screen is started through the activity with REQUEST_SEARCH, so its
                // result goes to the activity and not to this fragment.
                getActivity().getFragmentManager().popBackStack();
                if (useType == 3) {
                    Intent searchIntent = new Intent(getActivity(),
                            OperatorActivity.class);
                    getActivity().startActivityForResult(searchIntent, MainActivity.REQUEST_SEARCH);
                }
                break;
            case R.id.route_detail:
                // The count is taken once and one pop is queued per entry. With 3 entries, three
                // pops are queued and the stack is emptied.
                int count = getActivity().getFragmentManager().getBackStackEntryCount();
                for (int i = 0; i < count; i++) {
                    getActivity().getFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup for each type: 0 clears lineGsLayer, 1 and 3 clear graphicsLayer and
        // searchGsLayer, and 2 clears only searchGsLayer. Types 0, 1 and 3 also return the map
        // mode to COMMON; type 2 leaves the mode unchanged.
        if (useType == 0) {
            MainActivity.mapMode = MainActivity.MapMode.COMMON;
            MainActivity.lineGsLayer.removeAll();
        }
        if (useType == 1) {
            MainActivity.mapMode = MainActivity.MapMode.COMMON;
            MainActivity.graphicsLayer.removeAll();
            MainActivity.searchGsLayer.removeAll();
        }
        if (useType == 2) {
            MainActivity.searchGsLayer.removeAll();
        }
        if (useType == 3) {
            MainActivity.mapMode = MainActivity.MapMode.COMMON;
            MainActivity.searchGsLayer.removeAll();
            MainActivity.graphicsLayer.removeAll();
        }

    }

}
