/*
 * Robolectric tests of route planning in the main activity and in RoutingActivity. A route test
 * opens RoutingFragment from the main route button and fills its two ends by map centre, name
 * search, swap or my location. Solving adds the NaviFragment panel, and the test steps through its
 * directions or the segment list. The name picker keeps a history shared by both ends. Other tests
 * check the external navigation offer for a far-off start, the toasts for ends that resolve to
 * nothing, and the result extras and pair history of RoutingActivity.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.routing.RoutingSegDetail;
import com.drarevio.tourismapp.ui.RoutingActivity;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Route planning, and RoutingActivity. */
public class RouteTest extends AppTest {

    /**
     * Valid only while the title is the routing page; anywhere else the cast throws.
     */
    private RoutingFragment routing() {
        return (RoutingFragment) title();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the name picker for one end of the route. */
    private View select(int side) {
        click(routing().getView(), side);
        return title().getView();
    }

    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Footer rows follow the data rows in the adapter, so subtracting the footer count keeps
        // just the names. This assumes the list has no header views.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(lv.getAdapter().getItem(i).toString());
        }
        return out;
    }

    /**
     * Fails with the listed rows if the name is missing. Otherwise it builds that row fresh from
     * the adapter and clicks it, then drains the looper so the choice is applied.
     */
    private static void pickRow(ListView lv, String name) {
        int i = rows(lv).indexOf(name);
        assertTrue(name + " in " + rows(lv), i >= 0);
        lv.getAdapter().getView(i, null, lv).performClick();
        idle();
    }

    private void pickByName(int side, String name) {
        View sel = select(side);
        ((EditText) sel.findViewById(R.id.routing_search_text)).setText(name);
        idle();
        pickRow((ListView) sel.findViewById(R.id.search_history_list), name);
    }

    private View solve() {
        click(routing().getView(), R.id.search_route);
        // The direction panel counts as shown once a fragment tagged NaviFragment exists; its view
        // is what the callers assert on.
        waitFor("route", () -> main.getFragmentManager().findFragmentByTag("NaviFragment") != null);
        return main.getFragmentManager().findFragmentByTag("NaviFragment").getView();
    }

    @Test
    public void plansARouteStepsThroughItAndFollowsMe() {
        click(main, R.id.main_route);
        select(R.id.route_my_lot);
        click(main, R.id.routing_select_map);
        assertEquals("图上选点", text(main.getWindow().getDecorView(), R.id.third_title_name));
        // The centre marker is visible only while picking on the map, and get_map_center hides it
        // again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_center).getVisibility());
        MainActivity.mapView.centerAt(new Point(119.945, 30.522), false);
        click(main, R.id.get_map_center);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.map_center).getVisibility());
        pickByName(R.id.route_des_lot, "剑池");
        // The swap is checked once and then undone, so the route below runs from the map point to
        // 剑池.
        click(routing().getView(), R.id.revert_lot_des);
        assertEquals("剑池", routing().myLot.getText().toString());
        assertEquals("地图指定位置", routing().desLot.getText().toString());
        click(routing().getView(), R.id.revert_lot_des);

        View bottom = solve();
        // After solving, routingGLyr must hold exactly 6 graphics.
        assertEquals(6, ((GraphicsLayer) MainActivity.getLyrByName("routingGLyr")).getNumberOfGraphics());
        assertEquals("路线方案", text(main.getWindow().getDecorView(), R.id.third_title_name));
        assertEquals("起点：地图指定位置 终点：剑池", text(bottom, R.id.route_name));
        // Trace of the steps: the panel opens on the summary, right goes to step 0 (the start
        // instruction), and right again to step 1 (直行). Left returns to step 0, and a further left
        // wraps to the last step, 到达 剑池, not to the summary.
        click(bottom, R.id.switch_right);
        assertEquals("从起点地图指定位置出发按图上指示方向进入规划路线", text(bottom, R.id.route_name));
        click(bottom, R.id.switch_right);
        assertEquals("直行步行886.9米", text(bottom, R.id.route_name));
        click(bottom, R.id.switch_left);
        click(bottom, R.id.switch_left);
        assertEquals("到达 剑池", text(bottom, R.id.route_name));

        click(bottom, R.id.detail_list);
        RoutingSegDetail detail = next(main, RoutingSegDetail.class);
        ListView segments = (ListView) detail.findViewById(R.id.segment_list);
        // Clicking segment 3 in the detail list closes that activity. Its result, handed back
        // under request code 1, puts the same step, 右转步行3922.9米, on the panel.
        segments.getAdapter().getView(3, null, segments).findViewById(R.id.segment).performClick();
        assertTrue(detail.isFinishing());
        giveResult(detail, main, 1);
        assertEquals("右转步行3922.9米", text(bottom, R.id.route_name));

        // Follow-me changes the button text to 取消提醒, and while it is on a new position recentres
        // the map. A second click switches it off and clears MainActivity.startNavi.
        click(bottom, R.id.startNavi);
        assertEquals("取消提醒", text(bottom, R.id.startNavi));
        locate(119.95, 30.54);
        assertEquals(119.95, MainActivity.mapView.getCenter().getX(), 1e-9);
        click(bottom, R.id.startNavi);
        assertEquals("跟我走", text(bottom, R.id.startNavi));
        assertFalse(MainActivity.startNavi);

        // Leaving the route view removes routingGLyr and restores COMMON mode.
        click(main, R.id.third_title_back);
        assertNull(MainActivity.getLyrByName("routingGLyr"));
        assertEquals(MainActivity.MapMode.COMMON, MainActivity.mapMode);
    }

    @Test
    public void swapCarriesTheMapPickedPointAndShowsSwappedEndsOnBack() {
        click(main, R.id.main_route);
        select(R.id.route_my_lot);
        click(main, R.id.routing_select_map);
        MainActivity.mapView.centerAt(new Point(119.985, 30.527), false);
        click(main, R.id.get_map_center);
        pickByName(R.id.route_des_lot, "芦花荡");
        // After the swap, 芦花荡 is the start and the map-picked point is the destination.
        click(routing().getView(), R.id.revert_lot_des);
        RoutingFragment routing = routing();

        View bottom = solve();
        assertEquals("起点：芦花荡 终点：地图指定位置", text(bottom, R.id.route_name));
        // The start takes 芦花荡's own longitude, 119.972, while the end keeps the exact coordinates
        // centred on the map.
        assertEquals(119.972, routing.startPoint.getX(), 1e-9);
        assertEquals(119.985, routing.endPoint.getX(), 1e-9);
        assertEquals(30.527, routing.endPoint.getY(), 1e-9);
        // Going back from the solved route must show the ends in their swapped order.
        main.getFragmentManager().popBackStackImmediate();
        assertEquals("芦花荡", routing().myLot.getText().toString());
        assertEquals("地图指定位置", routing().desLot.getText().toString());
    }

    @Test
    public void directionsNameTurnsAndLengthsInMetres() {
        click(main, R.id.main_route);
        pickByName(R.id.route_my_lot, "竹海民宿");
        pickByName(R.id.route_des_lot, "剑池");
        View bottom = solve();
        // The total is the sum of the four walking legs: 886.9 + 479.8 + 3922.9 + 554.3 = 5843.9
        // m.
        assertEquals("全程大约：5843.9米", text(bottom, R.id.road_length));
        click(bottom, R.id.detail_list);
        RoutingSegDetail detail = next(main, RoutingSegDetail.class);
        ListView segments = (ListView) detail.findViewById(R.id.segment_list);
        List<String> steps = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < segments.getAdapter().getCount(); i++) {
            View row = segments.getAdapter().getView(i, null, segments);
            steps.add(text(row, R.id.segment));
            // getCreatedFromResId gives the drawable resource each icon was loaded from, so icons
            // are compared by ID.
            icons.add(shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("从起点竹海民宿出发按图上指示方向进入规划路线", "直行步行886.9米", "左转步行479.8米",
                "右转步行3922.9米", "左转步行554.3米", "到达 剑池"), steps);
        // Straight, left and right legs each get their own icon, and the first and last rows use
        // the start and end point icons.
        assertEquals(Arrays.asList(R.drawable.map_nav_route_result_start_point, R.drawable.nav_straight, R.drawable.nav_left,
                R.drawable.nav_right, R.drawable.nav_left, R.drawable.map_nav_route_result_end_point), icons);
    }

    @Test
    public void stopFarOffTheNetworkOffersExternalNavigation() {
        click(main, R.id.main_route);
        // Only the destination is named, so the start comes from the position reported next. This
        // first solve, done close to the network, succeeds.
        pickByName(R.id.route_des_lot, "剑池");
        locate(119.945, 30.522);
        solve();
        click(main, R.id.third_title_back);

        ComponentName baidu = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Registers an activity that handles VIEW intents with the baidumap scheme, so a handler
        // exists for the offer below.
        pm.addActivityIfNotPresent(baidu);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        pm.addIntentFilterForActivity(baidu, filter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The new position lies well away from the network the earlier route used.
        locate(120.2, 30.3);
        click(routing().getView(), R.id.search_route);
        // Instead of a route panel, a dialog titled 启动外部导航 should appear, and no NaviFragment is
        // added.
        waitFor("navigation offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "启动外部导航".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(main.getFragmentManager().findFragmentByTag("NaviFragment"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String uri = shadowOf(main).getNextStartedActivity().getDataString();
        // The URI gives latitude before longitude: origin 30.3,120.2 is the reported position, and
        // the destination is 剑池 at 30.56,119.952.
        assertTrue(uri, uri.startsWith("baidumap://map/direction?origin=latlng:30.3,120.2|"));
        assertTrue(uri, uri.contains("&destination=latlng:30.56,119.952|"));
    }

    @Test
    public void endsThatResolveToNoPlaceOnlyToast() {
        click(main, R.id.main_route);
        select(R.id.route_des_lot);
        // My location is chosen as the destination while no position has been reported.
        click(main, R.id.routing_my_location);
        assertEquals("我的位置", routing().desLot.getText().toString());
        click(routing().getView(), R.id.search_route);
        // Two toasts follow: first the GPS hint, then the general check-the-ends message, which is
        // the latest one.
        assertTrue(ShadowToast.showedToast("无法获取当前位置点，请打开GPS试试"));
        assertEquals("请检查起始点和终点是否正确", ShadowToast.getTextOfLatestToast());

        click(routing().getView(), R.id.routing_backId);
        locate(119.945, 30.522);
        click(main, R.id.main_route);
        // The reset makes the count below cover only the second search.
        ShadowToast.reset();
        click(routing().getView(), R.id.search_route);
        // With a position now known, the search still yields exactly one toast, the general one,
        // and no external navigation dialog.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请检查起始点和终点是否正确", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nameHistoryPutsTheLatestFirstAndClears() {
        click(main, R.id.main_route);
        View sel = select(R.id.route_des_lot);
        ListView lv = (ListView) sel.findViewById(R.id.search_history_list);
        // The history starts empty in a fresh test.
        assertEquals(0, lv.getAdapter().getCount());
        click(sel, R.id.routing_select_back);
        pickByName(R.id.route_des_lot, "剑池");
        pickByName(R.id.route_des_lot, "芦花荡");
        lv = (ListView) select(R.id.route_des_lot).findViewById(R.id.search_history_list);
        // Names are listed latest first.
        assertEquals(Arrays.asList("芦花荡", "剑池"), rows(lv));
        // Picking a history row moves that name to the front, as the next check on the other end
        // shows.
        pickRow(lv, "剑池");
        assertEquals("剑池", routing().desLot.getText().toString());

        sel = select(R.id.route_my_lot);
        lv = (ListView) sel.findViewById(R.id.search_history_list);
        // The start end shows the same list, so both ends share one history.
        assertEquals(Arrays.asList("剑池", "芦花荡"), rows(lv));
        EditText box = (EditText) sel.findViewById(R.id.routing_search_text);
        box.setText("无此地");
        idle();
        // Text that matches no place leaves the history rows as they were.
        assertEquals(Arrays.asList("剑池", "芦花荡"), rows(lv));
        click(sel, R.id.routing_ivDeleteText);
        assertEquals(Arrays.asList("剑池", "芦花荡"), rows(lv));
        // The single footer is the clear-history row at position 2, right after the two names.
        assertEquals(1, lv.getFooterViewsCount());
        lv.getAdapter().getView(2, null, lv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog empties both the list and the searchSave1 preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(main.getSharedPreferences("searchSave1", 0).getAll().isEmpty());
    }

    @Test
    public void routingActivityReturnsBothNamesAndKeepsHistory() {
        // Starts RoutingActivity on its own with both names passed as extras.
        Intent intent = new Intent(main, RoutingActivity.class).putExtra("myName", "竹海民宿").putExtra("desName", "剑池");
        RoutingActivity a = Robolectric.buildActivity(RoutingActivity.class, intent).setup().get();
        click(a, R.id.revert_lot_des);
        click(a, R.id.search_route);
        // After the swap, searching finishes with RESULT_OK and returns the swapped names, the
        // start in stStr and the end in edStr.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("剑池", shadowOf(a).getResultIntent().getStringExtra("stStr"));
        assertEquals("竹海民宿", shadowOf(a).getResultIntent().getStringExtra("edStr"));

        // A new instance shows the original names again. The history records the searched pair as
        // start, then " - ", then end.
        a = Robolectric.buildActivity(RoutingActivity.class, intent).setup().get();
        assertEquals("竹海民宿", text(a.getWindow().getDecorView(), R.id.route_my_lot));
        ListView history = (ListView) a.findViewById(R.id.search_history_list);
        assertEquals(Arrays.asList("剑池 - 竹海民宿"), rows(history));
    }
}
