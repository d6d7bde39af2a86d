/*
 * Drives the recommended-trails screen under Robolectric, from opening the list on the main
 * activity to checking row texts, map display, the detail page, routing, five sort orders and the
 * reference toggle. Each test reaches the list through openTrails and reads rows by asking the
 * adapter for fresh views, using the small helpers below. The tests assert MainActivity's static
 * layers, map mode and isSave flags directly, so those statics carry state between screens and are
 * checked again after restart().
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarevio.tourismapp.fragment.SecondTitleFragment;
import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.ui.ImagePagerActivity;
import com.drarevio.tourismapp.ui.PictureActivity;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recommended trails, their sort orders and the reference toggle. */
public class TrailTest extends AppTest {

    /**
     * Taps the recommend button and waits until the adapter holds exactly three rows, the trail
     * count every test here expects, then returns the ListView from the current title fragment's
     * view.
     */
    private ListView openTrails() {
        click(main, R.id.main_rcmd);
        View v = title().getView();
        ListView lv = (ListView) v.findViewById(R.id.lv_files);
        waitFor("trails", () -> lv.getAdapter().getCount() == 3);
        return lv;
    }

    /**
     * Asks the adapter for a new view with no recycled one, so asserts read what the adapter
     * renders for position i, and clicks go to that view's own listeners.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Gathers each row's trail name in adapter order, which is how the tests compare sort results.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(text(row(lv, i), R.id.road_name));
        }
        return out;
    }

    /**
     * The sort Spinner sits beside the list in the same parent view; idle() runs twice after the
     * selection so the re-sorted list is in place before callers read it.
     */
    private static void sort(ListView lv, int position) {
        Spinner spinner = (Spinner) ((View) lv.getParent()).findViewById(R.id.sort);
        spinner.setSelection(position);
        idle();
        idle();
    }

    /**
     * Takes the activity through pause, stop and destroy, then builds a new MainActivity and
     * replaces main and mainController so later helpers act on it, while MainActivity's statics
     * stay in place.
     */
    private void restart() {
        mainController.pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @Test
    public void listsTrailsShowsOneOnMapOpensItsDetailAndRoutesToItsStart() {
        // A known location is set before opening so the distance fields are filled; without one
        // they stay empty, as the second test shows.
        locate(119.947, 30.528);
        ListView lv = openTrails();
        assertEquals(Arrays.asList("竹海步道", "塔山步道", "旭光台步道"), names(lv));
        View first = row(lv, 0);
        assertEquals("全长：2.5公里", text(first, R.id.road_length));
        assertEquals("步道入口：竹海步道起点", text(first, R.id.road_start));
        assertEquals("距我约：170米", text(first, R.id.distance));
        assertEquals("距我约：1.3公里", text(row(lv, 1), R.id.distance));

        // Showing a trail on the map draws one line graphic; the first point graphic is the trail
        // start, whose x of 119.946 is 0.001 less than the x given to locate.
        first.findViewById(R.id.show_tomap).performClick();
        waitFor("trail on map", () -> MainActivity.lineGsLayer.getNumberOfGraphics() == 1);
        Point start = (Point) MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0]).getGeometry();
        assertEquals(119.946, start.getX(), 1e-9);
        assertEquals(MainActivity.MapMode.RCMDLINE, MainActivity.mapMode);
        assertTrue(title() instanceof SecondTitleFragment);
        assertTrue(texts(main).contains("竹海步道"));
        // Going back clears the line layer and returns the map mode to COMMON.
        click(main, R.id.spot_view_back);
        assertEquals(0, MainActivity.lineGsLayer.getNumberOfGraphics());
        assertEquals(MainActivity.MapMode.COMMON, MainActivity.mapMode);

        // The list is looked up again because the title fragment was swapped for
        // SecondTitleFragment while the trail was on the map.
        lv = (ListView) title().getView().findViewById(R.id.lv_files);
        row(lv, 0).performClick();
        PictureActivity detail = next(main, PictureActivity.class);
        waitFor("photos", () -> texts(detail).contains("共2张图片"));
        List<String> shown = texts(detail);
        for (String s : new String[] {"竹海步道", "竹海步道起点", "2.5公里", "2星级", "平整游步道", "步道途径", "描述"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The profile control starts ImagePagerActivity with a single image URL built on
        // ServiceUtil.WEB_BASE.
        click(detail, R.id.profile);
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList(ServiceUtil.WEB_BASE + "/ReadPic/剖面/3.png"), pager.getStringArrayListExtra("image_urls"));

        // Routing goes from the user's position to the trail's start name, which is the same text
        // the row shows as its entrance.
        row(lv, 0).findViewById(R.id.goto_here).performClick();
        waitFor("routing", () -> title() instanceof RoutingFragment);
        RoutingFragment routing = (RoutingFragment) title();
        assertEquals("我的位置", routing.myLot.getText().toString());
        assertEquals("竹海步道起点", routing.desLot.getText().toString());
    }

    @Test
    public void sortsFiveWaysAndRevertsDistanceSortWithoutLocation() {
        ListView lv = openTrails();
        // This test set no location, so opening the list gives a GPS warning toast and leaves the
        // distance field blank.
        assertEquals("无法获取当前位置，请检查GPS是否可用", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(row(lv, 0), R.id.distance));
        sort(lv, 2);
        assertEquals(Arrays.asList("竹海步道", "旭光台步道", "塔山步道"), names(lv));
        // Picking distance sort (position 0) with no location is refused: a different toast
        // appears, the spinner goes back to 2 and the order stays as it was.
        sort(lv, 0);
        assertEquals("无法获取当前位置，请开启GPS再试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Spinner) ((View) lv.getParent()).findViewById(R.id.sort)).getSelectedItemPosition());
        assertEquals(Arrays.asList("竹海步道", "旭光台步道", "塔山步道"), names(lv));
        // Back empties the fragment back stack.
        click(main, R.id.rcmd_backBtnId);
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());

        // closed before the query answers: the answer only closes the loading dialog
        synchronized (MainActivity.lineFeaLayer.getFeatureTable()) {
            click(main, R.id.main_rcmd);
            click(main, R.id.rcmd_backBtnId);
        }
        waitFor("loading closed", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        locate(119.947, 30.528);
        lv = openTrails();
        assertEquals(Arrays.asList("竹海步道", "塔山步道", "旭光台步道"), names(lv));
        // With a location set, positions 1 to 4 give four other orders of the same three trails,
        // and position 0 gives back the default distance order shown first.
        sort(lv, 1);
        assertEquals(Arrays.asList("塔山步道", "旭光台步道", "竹海步道"), names(lv));
        sort(lv, 2);
        assertEquals(Arrays.asList("竹海步道", "旭光台步道", "塔山步道"), names(lv));
        sort(lv, 3);
        assertEquals(Arrays.asList("塔山步道", "竹海步道", "旭光台步道"), names(lv));
        sort(lv, 4);
        assertEquals(Arrays.asList("旭光台步道", "竹海步道", "塔山步道"), names(lv));
        sort(lv, 0);
        assertEquals(Arrays.asList("竹海步道", "塔山步道", "旭光台步道"), names(lv));
    }

    @Test
    public void referenceToggleIsKeptAcrossRestart() {
        ListView lv = openTrails();
        View row = row(lv, 1);
        assertEquals("旭光台步道", text(row, R.id.road_name));
        // Marking the trail at row 1 adds one graphic to saveLineLyr and changes the button text
        // to the cancel label.
        row.findViewById(R.id.put_refer).performClick();
        idle();
        assertEquals("加入参考行程成功", ShadowToast.getTextOfLatestToast());
        assertEquals("取消参考", text(row, R.id.put_refer));
        assertEquals(1, MainActivity.saveLineLyr.getNumberOfGraphics());

        restart();
        // isSave is indexed by the toggled row's position, 1 here, and both the flag and the saved
        // graphic are back after the restart.
        assertTrue(MainActivity.isSave[1]);
        assertEquals(1, MainActivity.saveLineLyr.getNumberOfGraphics());
        lv = openTrails();
        row = row(lv, 1);
        assertEquals("取消参考", text(row, R.id.put_refer));
        row.findViewById(R.id.put_refer).performClick();
        idle();
        assertEquals("取消参考行程成功", ShadowToast.getTextOfLatestToast());
        assertEquals("加入参考", text(row, R.id.put_refer));
        assertEquals(0, MainActivity.saveLineLyr.getNumberOfGraphics());

        // A second restart shows that removing the reference is kept as well.
        restart();
        assertFalse(MainActivity.isSave[1]);
        assertEquals(0, MainActivity.saveLineLyr.getNumberOfGraphics());
    }
}
