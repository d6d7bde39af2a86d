/*
 * Runs the title bar for choosing a point on the map (typeUse 0) or for the route plan (typeUse
 * 1). The back button pops one back stack entry. onDestroy undoes each mode: for type 0 it resets
 * the map mode and hides the centre marker, and for type 1 it removes the "routingGLyr" layer and
 * resets the mode.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;

/**
 * 地图上选取起点终点
 */
public class ThirdTitleFragment extends Fragment implements View.OnClickListener {

    private ImageView centerView;
    private MapView mapView;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.third_title_layout, container,
                false);
        mapView = (MapView) getActivity().findViewById(R.id.mainMap);
        ImageView back = (ImageView) rootView.findViewById(R.id.third_title_back);
        back.setOnClickListener(this);
        // This fragment reads the key "typeUse", not "type".
        type = getArguments().getInt("typeUse");

        TextView titleName = (TextView) rootView.findViewById(R.id.third_title_name);
        // Values other than 0 and 1 leave the title text from the layout.
        if (type == 0) {
            titleName.setText("图上选点");
        } else if (1 == type) {
            titleName.setText("路线方案");
        }
        centerView = (ImageView) getActivity().findViewById(R.id.map_center);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.third_title_back:
                getActivity().getFragmentManager().popBackStack();
                break;
            default:
                break;
        }

    }

    /**
     * Scans all layers without stopping early, so when several layers share a name the last match
     * is returned. It returns null when no layer matches.
     */
    public Layer getLayerByName(String name) {
        Layer layer = null;
        for (int i = 0; i < mapView.getLayers().length; i++) {
            if (TextUtils.equals(mapView.getLayer(i).getName(), name))
                layer = mapView.getLayer(i);
        }
        return layer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //地图中心
        if (type == 0) {
            MainActivity.mapMode = MainActivity.MapMode.COMMON;
            centerView.setVisibility(View.INVISIBLE);
        }
        //删除路线图层
        if (type == 1) {
            // Removes the layer found by this fragment's own lookup, then checks through
            // MainActivity and removes any layer still found under the same name.
            MainActivity.mapView.removeLayer(getLayerByName("routingGLyr"));
            if (MainActivity.getLyrByName("routingGLyr") != null) {
                MainActivity.mapView.removeLayer(MainActivity.getLyrByName("routingGLyr"));
            }
            MainActivity.mapMode = MainActivity.MapMode.COMMON;
        }
    }
}
