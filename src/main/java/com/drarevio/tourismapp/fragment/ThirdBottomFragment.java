/*
 * Runs the bottom bar for picking a point on the map. Its button takes the current map centre as
 * the start point (type 0) or the end point (type 1) and stores it in MainActivity's static
 * startPoint or endPoint. It then builds a bundle in which the picked side gets the fixed
 * map-position label and the other side keeps its passed name. Finally it pops three back stack
 * entries, hides the centre marker and shows a RoutingFragment in the title container with that
 * bundle.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.routing.RoutingFragment;

/**
 * 地图上选取起点终点 下方界面
 */
public class ThirdBottomFragment extends Fragment {

    private String desName;
    private String myName;
    private int type;
    private ImageView centerView;
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.third_bottom_layout, container, false);
        TextView getCenter = (TextView) rootView.findViewById(R.id.get_map_center);
        // Both the centre marker and the map are looked up in the activity's layout, not in this
        // fragment's view.
        centerView = (ImageView) getActivity().findViewById(R.id.map_center);
        desName = getArguments().getString("desName");
        myName = getArguments().getString("myName");
        type = getArguments().getInt("type");
        mapView = (MapView) getActivity().findViewById(R.id.mainMap);
        getCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // For any type other than 0 or 1, the bundle stays empty and no point is set, but
                // the pops and the RoutingFragment still follow.
                if (type == 0) {
                    bundle.putString("myName", "地图指定位置");
                    bundle.putString("desName", desName);
                    MainActivity.startPoint = mapView.getCenter();
                } else if (type == 1) {
                    bundle.putString("myName", myName);
                    bundle.putString("desName", "地图指定位置");
                    MainActivity.endPoint = mapView.getCenter();
                }

                // The three pops are queued ahead of the replace transaction below, so they are
                // carried out before it.
                getActivity().getFragmentManager().popBackStack();
                getActivity().getFragmentManager().popBackStack();
                getActivity().getFragmentManager().popBackStack();
                centerView.setVisibility(View.INVISIBLE);
                RoutingFragment routingFragment = new RoutingFragment();
                routingFragment.setArguments(bundle);
                // The routing screen is added to the back stack, so a back press can return to the
                // state left by the pops.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, routingFragment).addToBackStack(null).commit();
            }
        });

        return rootView;
    }

}
