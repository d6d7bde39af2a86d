/*
 * Runs the bottom panel of a computed route. It shows the total length and the start and end
 * names, steps through route segments on the map, opens a segment list and turns navigation on or
 * off. onCreateView reads the arguments bundle and looks up the "routingGLyr" graphics layer
 * through MainActivity, so it must run before any click. Choosing a segment, by the arrow buttons
 * or by a pick returned from RoutingSegDetail, sets segID, restyles the layer's graphics and zooms
 * to the chosen one. Navigation mode and onDestroy both change MainActivity's static startNavi and
 * naviRouting flags.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.na.RouteResult;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.routing.RoutingSegDetail;

import java.util.ArrayList;

public class SecondBottomFragment extends Fragment implements View.OnClickListener {
    private View switchView;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private ImageView detailBtn;
    private TextView naviBtn;
    private TextView roadLength;
    private TextView naviText;
    private TextView routeName;

    private GraphicsLayer routingGLyr;
    private ArrayList<String> directions;
    /**
     * segID is -1 while no segment is chosen. The right button moves it from -1 to 0, the left
     * button moves it from -1 to the last direction index, and turning navigation off resets it to
     * -1.
     */
    private int segID = -1;//点击 判断是第几个
    /**
     * Decides which branch the navigation button takes. true means the next click turns navigation
     * off.
     */
    private boolean isNavi = false;

    /**
     * Built on the first list click and reused after that, so later launches carry the directions
     * list that was captured on that first click.
     */
    private Intent detailIntent;//详细导航

    public void setRouteResult(RouteResult routeResult) {
        this.routeResult = routeResult;
    }

    private RouteResult routeResult;

    /**
     * Expects non-null arguments with the keys "road_length", "myName", "desName" and "directs".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.second_bottom_layout, container,
                false);
        switchView = rootView.findViewById(R.id.swith_lt);
        naviText = (TextView) rootView.findViewById(R.id.directionTip);
        naviBtn = (TextView) rootView.findViewById(R.id.startNavi);
        naviBtn.setOnClickListener(this);

        leftBtn = (ImageView) rootView.findViewById(R.id.switch_left);
        leftBtn.setOnClickListener(this);

        rightBtn = (ImageView) rootView.findViewById(R.id.switch_right);
        rightBtn.setOnClickListener(this);

        detailBtn = (ImageView) rootView.findViewById(R.id.detail_list);
        detailBtn.setOnClickListener(this);


        routeName = (TextView) rootView.findViewById(R.id.route_name);

        roadLength = (TextView) rootView.findViewById(R.id.road_length);
        double length = getArguments().getDouble("road_length");
        String stName = getArguments().getString("myName");
        String edName = getArguments().getString("desName");

        // Rounds to one decimal, so a length of 1234.56 is shown as 1234.6 after the fixed label.
        roadLength.setText(String.format("全程大约：%.1f米", length));
        // The cast assumes the layer of that name is a GraphicsLayer. Every click handler
        // dereferences it, so it must exist while this panel is shown.
        routingGLyr = (GraphicsLayer) MainActivity.getLyrByName("routingGLyr");
        // Three uses depend on this list: it is sent to the detail screen, it sets the left-button
        // wrap target and it supplies the label after a pick from the list.
        directions = getArguments().getStringArrayList("directs");
        routeName.setText("起点：" + stName + " " + "终点：" + edName);
        return rootView;
    }

    // 道路当前点
    public static CompositeSymbol currentDirectionSymbol() {
        CompositeSymbol cs = new CompositeSymbol();
        SimpleLineSymbol outlineSymbol = new SimpleLineSymbol(Color.WHITE, 8,
                SimpleLineSymbol.STYLE.SOLID);
        cs.add(outlineSymbol);
        SimpleLineSymbol dashSymbol = new SimpleLineSymbol(Color.RED, 4,
                SimpleLineSymbol.STYLE.DASH);
        cs.add(dashSymbol);
        return cs;
    }

    //道路
    public static CompositeSymbol routeSymbol() {
        CompositeSymbol cs = new CompositeSymbol();

        SimpleLineSymbol sls1 = new SimpleLineSymbol(Color.YELLOW, 8,
                SimpleLineSymbol.STYLE.SOLID);
        cs.add(sls1);

        SimpleLineSymbol sls2 = new SimpleLineSymbol(Color.BLUE, 4,
                SimpleLineSymbol.STYLE.SOLID);
        cs.add(sls2);

        return cs;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 单个路段详细信息窗口打开
            case R.id.detail_list:
                // Creates the intent only once. Later clicks launch the same intent again.
                if (detailIntent == null) {
                    detailIntent = new Intent(getActivity(), RoutingSegDetail.class);
                    detailIntent.putStringArrayListExtra("directs", directions);
                    // Request code 1 is the code onActivityResult handles.
                    startActivityForResult(detailIntent, 1);
                } else
                    startActivityForResult(detailIntent, 1);
                break;

            //路段切换
            case R.id.switch_right:
                // Wraps using the graphic count. With 5 graphics, segID 4 becomes 0, and -1
                // becomes 0.
                if (segID == routingGLyr.getNumberOfGraphics() - 1) {
                    segID = 0;
                } else {
                    segID = segID + 1;
                }
                Graphic currentG = null;
                // Visits each graphic in layer order and compares its integer "id" attribute with
                // segID. The match gets the highlight symbol and every other graphic gets the
                // route symbol.
                for (int i = 0; i <= routingGLyr.getNumberOfGraphics() - 1; i++) {
                    Graphic graphic = routingGLyr.getGraphic(routingGLyr.getGraphicIDs()[i]);
                    int id = Integer.parseInt(graphic.getAttributeValue("id").toString());
                    if (id == segID) {
                        // Graphics with id 0 and id equal to the last index are never restyled, so
                        // they keep their own symbols. With 5 graphics, only ids 1 to 3 change.
                        if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                            routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.currentDirectionSymbol());
                        }
                        currentG = graphic;
                    } else {
                        if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                            routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.routeSymbol());
                        }
                    }
                }

                // Zooms to the matched geometry with a padding of 200. This relies on some graphic
                // carrying the id segID.
                MainActivity.mapView.setExtent(currentG.getGeometry(), 200);
                routeName.setText(currentG.getAttributeValue("text").toString());
                break;

            //路段切换
            case R.id.switch_left:
                // The left wrap uses the size of the directions list, not the graphic count. With
                // 6 directions, a segID of 0 or -1 becomes 5.
                if (segID == 0 || segID == -1) {
                    segID = directions.size() - 1;
                } else {
                    segID = segID - 1;
                }
                Graphic currentGC = null;
                for (int i = 0; i <= routingGLyr.getNumberOfGraphics() - 1; i++) {
                    Graphic graphic = routingGLyr.getGraphic(routingGLyr.getGraphicIDs()[i]);
                    int id = Integer.parseInt(graphic.getAttributeValue("id").toString());
                    if (id == segID) {
                        if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                            routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.currentDirectionSymbol());
                        }
                        currentGC = graphic;
                    } else {
                        if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                            routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.routeSymbol());
                        }
                    }
                }
                MainActivity.mapView.setExtent(currentGC.getGeometry(), 200);
                routeName.setText(currentGC.getAttributeValue("text").toString());
                break;

            //切换导航状态
            case R.id.startNavi:
                // Turning navigation on replaces the segment switcher with the direction tip and
                // sets MainActivity's startNavi and naviRouting to true.
                if (!isNavi) {
                    naviBtn.setText("取消提醒");
                    naviText.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    isNavi = true;
                    MainActivity.startNavi = true;
                    MainActivity.naviRouting = true;
                    Toast.makeText(getActivity(), "导航已开启", Toast.LENGTH_SHORT).show();
                } else {
                    naviBtn.setText("跟我走");
                    naviText.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    isNavi = false;
                    // The map rotation is reset to 0 and the location display stopped only when
                    // the display is running.
                    if (MainActivity.mapView.getLocationDisplayManager().isStarted()) {
                        MainActivity.mapView.setRotationAngle(0.0, true);
                        MainActivity.mapView.getLocationDisplayManager().stop();
                    }
                    // The "cornerLyr" layer is removed only if it is found.
                    Layer cornerLayer = MainActivity.getLyrByName("cornerLyr");
                    if (cornerLayer != null) {
                        MainActivity.mapView.removeLayer(cornerLayer);
                    }

                    MainActivity.startNavi = false;
                    MainActivity.naviRouting = false;
                    Toast.makeText(getActivity(), "导航已关闭", Toast.LENGTH_SHORT).show();
                    // Clears the selection so that the next arrow click starts from either end
                    // again.
                    segID = -1;
                    // 关闭导航后恢复路线原样
                    for (int i = 0; i <= routingGLyr.getNumberOfGraphics() - 1; i++) {
                        Graphic graphic = routingGLyr.getGraphic(routingGLyr.getGraphicIDs()[i]);
                        int id = Integer.parseInt(graphic.getAttributeValue("id").toString());
                        if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                            routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.routeSymbol());
                        }
                    }
                }
                break;
        }

    }

    /**
     * Clears both navigation flags even if navigation was never turned on. Unlike the toggle, it
     * resets the rotation whether or not the location display was running.
     */
    @Override
    public void onDestroy() {
        MainActivity.startNavi = false;
        if (MainActivity.mapView.getLocationDisplayManager().isStarted()) {
            MainActivity.mapView.getLocationDisplayManager().stop();
        }

        MainActivity.mapView.setRotationAngle(0.0, true);
        MainActivity.naviRouting = false;
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 for request 1 is handled. A missing "id" extra is read as 0.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    segID = data.getIntExtra("id", 0);
                    Graphic currentGC = null;
                    for (int i = 0; i <= routingGLyr.getNumberOfGraphics() - 1; i++) {
                        Graphic graphic = routingGLyr.getGraphic(routingGLyr.getGraphicIDs()[i]);
                        int id = Integer.parseInt(graphic.getAttributeValue("id").toString());
                        if (id == segID) {
                            if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                                routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.currentDirectionSymbol());
                            }
                            currentGC = graphic;
                        } else {
                            if (id != 0 && id != routingGLyr.getNumberOfGraphics() - 1) {
                                routingGLyr.updateGraphic(routingGLyr.getGraphicIDs()[i], SecondBottomFragment.routeSymbol());
                            }
                        }
                    }
                    // Uses the same restyling loop as the arrow buttons and likewise needs a
                    // graphic whose id equals the picked value.
                    MainActivity.mapView.setExtent(currentGC.getGeometry(), 200);
                    routeName.setText(currentGC.getAttributeValue("text").toString());
                    // Replaces the text set just before with the direction string, so the picked
                    // id must also be a valid index into directions.
                    routeName.setText(directions.get(segID));
                }
                break;
            default:
                break;
        }
    }
}
