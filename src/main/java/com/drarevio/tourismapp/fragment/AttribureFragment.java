/*
 * Shows details of the first graphic in the main activity's shared graphics layer: its name, an
 * optional type label and badge, its address, and its straight-line distance from the current
 * location. Tapping the panel puts DetailFragment in the title area. The two action views either
 * open the search screen, or store the graphic's point as the route end and show RoutingFragment
 * with both place names. The layer must hold at least one graphic before the view is created and
 * when routing is tapped.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.ui.OperatorActivity;

public class AttribureFragment extends Fragment implements View.OnClickListener {
    private TextView nameView;
    private TextView disView;
    private TextView addressView;
    private MapView mapView;
    private LinearLayout nameLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attribute_activity, container, false);
        // The shared map view supplies the source spatial reference that calDistance needs.
        mapView = MainActivity.mapView;

        nameView = (TextView) view.findViewById(R.id.theNameId);
        disView = (TextView) view.findViewById(R.id.disId);
        addressView = (TextView) view.findViewById(R.id.addressId);
        nameLL = (LinearLayout) view.findViewById(R.id.name_ll);
        TextView routing = (TextView) view.findViewById(R.id.routing_to_here);
        routing.setOnClickListener(this);
        TextView searching = (TextView) view.findViewById(R.id.point_search_arround);
        searching.setOnClickListener(this);

        // Runs only after every view field is looked up, because it writes into them.
        showAttribute();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to the back stack lets the back key bring this panel back.
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.title_fragment, new DetailFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示属性表
     */
    public void showAttribute() {
        // Only the first ID is used, so the order of getGraphicIDs decides which graphic is shown
        // when there are several.
        int[] gsSelectedIds = MainActivity.graphicsLayer.getGraphicIDs();
        Graphic graphic = MainActivity.graphicsLayer.getGraphic(gsSelectedIds[0]);

        // Example: 850.6 is cut to "850" metres, while 2346 becomes 2.346 and shows as "2.35"
        // kilometres.
        double distance = calDistance((Point) graphic.getGeometry());
        if (distance < 1000) {
            disView.setText("距我约：" + (int) distance + "米");
        } else {
            distance = distance / 1000;
            disView.setText("距我约：" + String.format("%.2f", distance) + "千米");
        }
        if (graphic.getAttributes().containsKey("TYPE")) {
            // The label is appended to nameLL, so each call of showAttribute adds another one.
            TextView typeText = new TextView(nameLL.getContext());
            typeText.setText(getType(graphic));
            typeText.setTextColor(Color.RED);
            nameLL.addView(typeText);
            // The badge appears only for TYPE 4 with a positive ISRCMD. parseInt throws
            // NumberFormatException on a value that is not an integer.
            if (Integer.parseInt(graphic.getAttributeValue("TYPE").toString()) == 4 && graphic.getAttributes().containsKey("ISRCMD")) {
                int isrcmd = Integer.parseInt(graphic.getAttributeValue("ISRCMD").toString());
                if (isrcmd > 0) {
                    TextView rzText = new TextView(nameLL.getContext());
                    rzText.setText("五证齐全");
                    rzText.setTextColor(Color.GREEN);
                    rzText.setTextSize(12);
                    nameLL.addView(rzText);
                }
            }
        }

        nameView.setText(graphic.getAttributeValue("NAME").toString());
        // A null address clears the field rather than leaving the layout text.
        if (graphic.getAttributeValue("ADDNAME") != null) {
            addressView.setText(graphic.getAttributeValue("ADDNAME").toString());
        } else {
            addressView.setText("");
        }

    }

    /**
     * 获取点类型
     */
    public static String getType(Graphic graphic) {
        // Type IDs other than 4, 5 and 7 return "", so showAttribute still adds a red label, but
        // it is empty.
        String type = "";
        int typeID = Integer.parseInt(graphic.getAttributeValue("TYPE").toString());
        switch (typeID) {
            case 4:
                // 住宿
                type += "(民宿)";
                break;
            case 5:
                // 景点
                type += "(景点)";
                break;
            case 7:
                // 登山入口
                type += "(登山入口)";
                break;
        }
        return type;
    }

    /**
     * 计算距离我的距离
     */
    public double calDistance(Point des) {
        // When Tools.getPoint() is null, the result stays 0 and the panel shows about 0 metres.
        double dis = 0;
        if (Tools.getPoint() != null) {
            // Both points are projected from the map's reference to WKID 3395 (World Mercator), so
            // X and Y are in metres. The distance is then the plain Euclidean length in that
            // plane.
            Point myPoint = (Point) GeometryEngine.project(Tools.getPoint(), mapView.getSpatialReference(), SpatialReference.create(3395));
            Point sltPoint = (Point) GeometryEngine.project(des, mapView.getSpatialReference(), SpatialReference.create(3395));
            dis = Math.sqrt((sltPoint.getY() - myPoint.getY()) * (sltPoint.getY() - myPoint.getY()) + (sltPoint.getX() - myPoint.getX()) * (sltPoint.getX() - myPoint.getX()));

        }
        return dis;
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view falls through to the empty default.
        switch (view.getId()) {
            case R.id.point_search_arround:
                Intent searchIntent = new Intent(getActivity(), OperatorActivity.class);
                // Unlike AttriFragment, no "type" extra is sent here.
                getActivity().startActivityForResult(searchIntent, MainActivity.REQUEST_SEARCH);
                break;
            case R.id.routing_to_here:
                // Reads the first graphic again rather than a stored reference, so the layer must
                // still hold it.
                int[] gsSelectedIds = MainActivity.graphicsLayer.getGraphicIDs();
                Graphic graphic = MainActivity.graphicsLayer.getGraphic(gsSelectedIds[0]);
                // The static endPoint is where the routing screen can read the destination from.
                MainActivity.endPoint = (Point) graphic.getGeometry();
                RoutingFragment routingFragment = new RoutingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("myName", "我的位置");
                // The destination name is copied from the displayed label, so it matches the NAME
                // attribute set in showAttribute.
                bundle.putString("desName", nameView.getText().toString());
                routingFragment.setArguments(bundle);
                getActivity().getFragmentManager().beginTransaction()
                        .replace(R.id.title_fragment, routingFragment)
                        .addToBackStack(null)
                        .commit();

                break;
            default:
        }

    }
}
