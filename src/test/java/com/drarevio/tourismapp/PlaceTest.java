/*
 * Robolectric tests of selecting a place. A map tap picks the place nearest to it and fills a
 * title fragment and a bottom panel. Clicking the panel opens DetailFragment, where the tests
 * check the room list, pictures, dial row and image pager, and back buttons unwind to the main
 * title. Closing a detail page before its load has answered is tried before each real opening.
 * Distance text is compared with a Mercator projection computed here: whole metres below one
 * kilometre, kilometres to two decimals above it.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.fragment.AttribureFragment;
import com.drarevio.tourismapp.fragment.DetailFragment;
import com.drarevio.tourismapp.fragment.MainTitleFragment;
import com.drarevio.tourismapp.fragment.SecondTitleFragment;
import com.drarevio.tourismapp.ui.ImagePagerActivity;
import com.esri.core.geometry.Point;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The place panel and detail page, tapping a place on the map, and the distance rules. */
public class PlaceTest extends AppTest {

    /**
     * Depth-first search for the first TextView whose text equals the given string, including
     * subclasses such as buttons. It returns null when nothing matches, so a caller that clicks
     * the result gets a NullPointerException if the text is absent.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition stops the descent at leaf views, which have no
        // children to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** World Mercator (3395) on the ellipsoid, worked out here apart from the app. */
    private static double[] mercator(double lon, double lat) {
        // WGS84 semi-major axis and flattening. e is the first eccentricity, sqrt(f(2−f)), about
        // 0.0818.
        double a = 6378137, f = 1 / 298.257223563, e = Math.sqrt(f * (2 - f));
        double phi = Math.toRadians(lat), s = e * Math.sin(phi);
        // x is longitude in radians times a; 119.97° gives about 2.0939 rad and so roughly 13.355
        // million metres. y is the ellipsoidal Mercator northing, where the ((1−s)/(1+s))^(e/2)
        // factor pulls it slightly below the sphere value.
        return new double[] {a * Math.toRadians(lon),
                a * Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - s) / (1 + s), e / 2))};
    }

    /**
     * Straight-line distance between the two projected points, not a great-circle distance. For
     * the 0.004° latitude gap used below (30.522 to 30.526), it comes to roughly 514 m.
     */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double[] p = mercator(lon1, lat1), q = mercator(lon2, lat2);
        return Math.hypot(p[0] - q[0], p[1] - q[1]);
    }

    /**
     * Taps the place, clicks its bottom panel and drains pending work. The cast throws
     * ClassCastException if the tap did not lead to a DetailFragment.
     */
    private DetailFragment openDetail(double lon, double lat) {
        tapMap(new Point(lon, lat));
        bottom().getView().performClick();
        idle();
        return (DetailFragment) title();
    }

    /** Opens a place's page and closes it before the service answers, which must be harmless. */
    private void closeBeforeReply(double lon, double lat) throws InterruptedException {
        tapMap(new Point(lon, lat));
        bottom().getView().performClick();
        // Attaches the detail fragment at once without running queued main-looper tasks, so its
        // reply is still outstanding when back is pressed.
        main.getFragmentManager().executePendingTransactions();
        title().getView().findViewById(R.id.attri_detail_back).performClick();
        main.getFragmentManager().executePendingTransactions();
        // The sleep gives the reply time to arrive. idle then delivers it after the page is gone,
        // and the title must still be the second title rather than a reopened detail page.
        Thread.sleep(1000);
        idle();
        assertTrue(title() instanceof SecondTitleFragment);
    }

    @Test
    public void tappedPlaceShowsItsPanelAndBackClearsIt() {
        // A tap far from any place keeps the main title and adds nothing to the selection layer.
        tapMap(new Point(119.93, 30.50));
        assertTrue(title() instanceof MainTitleFragment);
        assertEquals(0, MainActivity.graphicsLayer.getNumberOfGraphics());

        tapMap(new Point(119.952, 30.56));
        assertTrue(title() instanceof SecondTitleFragment);
        assertEquals("剑池", ((TextView) title().getView().findViewById(R.id.spot_road_name)).getText().toString());
        assertTrue(bottom() instanceof AttribureFragment);
        // No position has been reported in this test, and getDistance gives 0 for a null point
        // (checked below), which fits 距我约：0米. Only the first four panel texts are compared.
        assertEquals(Arrays.asList("剑池", "(景点)", "距我约：0米", "剑池路1号"),
                texts(bottom().getView()).subList(0, 4));
        assertEquals(MainActivity.MapMode.SEAECH, MainActivity.mapMode);
        // outside COMMON mode a tap selects nothing new
        tapMap(new Point(119.972, 30.538));
        // The selection layer still holds 剑池, which shows that the tap in SEAECH mode was ignored.
        assertEquals("剑池", MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0])
                .getAttributeValue("NAME"));

        // Back clears the selection and returns the mode to COMMON, so the next tap selects again.
        click(title().getView(), R.id.spot_view_back);
        assertTrue(title() instanceof MainTitleFragment);
        assertEquals(MainActivity.MapMode.COMMON, MainActivity.mapMode);
        assertEquals(0, MainActivity.graphicsLayer.getNumberOfGraphics());
    }

    @Test
    public void placePanelAndDetailPageWithDialRoomsPicturesAndPager() throws InterruptedException {
        // The position is 0.008° north of the guesthouse, so the panel shows a real distance
        // rather than 0.
        locate(119.945, 30.53);
        tapMap(new Point(119.945, 30.522));
        List<String> panel = texts(bottom().getView());
        assertTrue(panel.toString(), panel.containsAll(Arrays.asList("竹海民宿", "(民宿)", "五证齐全", "竹海路8号")));
        // An opening that is abandoned must leave nothing behind before the page is opened for
        // real.
        closeBeforeReply(119.945, 30.522);
        DetailFragment detail = openDetail(119.945, 30.522);
        View v = detail.getView();
        assertTrue(texts(v).containsAll(Arrays.asList("竹海民宿", "竹海路8号", "0572-8030001")));

        // The phone text row starts ACTION_DIAL with a tel: URI; it does not place the call
        // itself.
        withText(v, "0572-8030001").performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0572-8030001", dial.getData().toString());

        ListView beds = (ListView) v.findViewById(R.id.bed_info);
        // The room adapter is set only once its data arrives, so the test waits for it before
        // counting.
        waitFor("rooms", () -> beds.getAdapter() != null);
        assertEquals(3, beds.getAdapter().getCount());
        // Each room row yields exactly two texts, type then price, in the order the rows are
        // listed.
        assertEquals(Arrays.asList("标准间", "￥280"), texts(beds.getAdapter().getView(0, null, beds)));
        assertEquals(Arrays.asList("家庭房", "￥420"), texts(beds.getAdapter().getView(1, null, beds)));
        assertEquals(Arrays.asList("大床房", "￥320"), texts(beds.getAdapter().getView(2, null, beds)));
        assertTrue(texts(v).containsAll(Arrays.asList("介绍", "竹海民宿坐落在竹林深处，推窗即见竹海，提供农家早餐。")));

        GridView pics = (GridView) v.findViewById(R.id.hotel_pics);
        assertEquals(2, pics.getAdapter().getCount());
        View cell = pics.getAdapter().getView(0, null, pics);
        assertTrue(texts(cell).contains("外景"));
        // Clicking the first picture cell opens ImagePagerActivity at the first of two pictures,
        // 1/2.
        cell.performClick();
        ImagePagerActivity pager = next(main, ImagePagerActivity.class);
        TextView index = (TextView) pager.findViewById(R.id.pager_index);
        assertEquals("1/2", index.getText().toString());
        ImageView picture = (ImageView) pager.findViewById(R.id.pager_image);
        waitFor("picture", () -> picture.getDrawable() != null);
        // The pager waits for its drawable before tapping. One tap at (5,5) moves 1/2 to 2/2; a
        // tap on the last picture leaves it at 2/2, so the index does not wrap.
        tap(pager.findViewById(R.id.pager_image), 5, 5);
        assertEquals("2/2", index.getText().toString());
        tap(pager.findViewById(R.id.pager_image), 5, 5);
        assertEquals("2/2", index.getText().toString());

        // back from 到这去 builds the page again, with each room and picture once
        click(v, R.id.routing_to_here);
        // Popping back to the detail fragment makes it build its view again; the counts must stay
        // 3 and 2 rather than doubling.
        main.getFragmentManager().popBackStack();
        idle();
        // detail.getView() is read again because the earlier view v has been replaced.
        ListView rebuilt = (ListView) detail.getView().findViewById(R.id.bed_info);
        waitFor("rooms again", () -> rebuilt.getAdapter() != null);
        assertEquals(3, rebuilt.getAdapter().getCount());
        assertEquals(2, ((GridView) detail.getView().findViewById(R.id.hotel_pics)).getAdapter().getCount());
    }

    @Test
    public void detailPageByPlaceType() throws InterruptedException {
        // scenic spot: description and a picture cover opening the pager
        closeBeforeReply(119.952, 30.56);
        DetailFragment detail = openDetail(119.952, 30.56);
        // The header 景色(3) carries the picture count and appears only after loading, so the test
        // waits on it.
        waitFor("pictures", () -> texts(detail.getView()).contains("景色(3)"));
        assertTrue(texts(detail.getView()).containsAll(Arrays.asList("描述", "剑池因传说中干将莫邪在此铸剑而得名，有飞瀑与石潭。")));
        // A scenic spot gets no room list, so its adapter stays null.
        assertNull(((ListView) detail.getView().findViewById(R.id.bed_info)).getAdapter());
        ((View) withText(detail.getView(), "景色(3)").getParent()).findViewById(R.id.img_pic).performClick();
        ImagePagerActivity pager = next(main, ImagePagerActivity.class);
        assertEquals("1/3", ((TextView) pager.findViewById(R.id.pager_index)).getText().toString());
        click(detail.getView(), R.id.attri_detail_back);
        assertTrue(title() instanceof SecondTitleFragment);

        // parking without a phone: no type label, no dial row, nothing loaded
        click(title().getView(), R.id.spot_view_back);
        tapMap(new Point(120.008, 30.528));
        // Unlike the other places, the parking panel has no type label between the name and the
        // distance.
        assertEquals(Arrays.asList("东门停车场", "距我约：0米", "东门外"), texts(bottom().getView()).subList(0, 3));
        DetailFragment parking = openDetail(120.008, 30.528);
        // The whole text list is compared exactly, so an added phone row or loaded content would
        // fail the test.
        assertEquals(Arrays.asList("东门停车场", "东门停车场", "到这去", "东门外"), texts(parking.getView()));

        // trail start: a place of the 起点 table opens its page too
        click(parking.getView(), R.id.attri_detail_back);
        click(title().getView(), R.id.spot_view_back);
        // Before this tap the two back clicks have returned to the main title in COMMON mode, so
        // the tap on a 起点 point selects it.
        DetailFragment start = openDetail(119.946, 30.527);
        assertEquals("竹海步道起点", texts(start.getView()).get(0));
    }

    @Test
    public void tapOpensTheNearestPlaceAmongCloseNeighbours() {
        // Each tap lands on one place that has neighbours close by, for example two points only
        // 0.002° apart at 119.958. The panel must name the tapped place. Back between taps
        // restores COMMON mode; without it, the next tap would select nothing new.
        locate(119.96, 30.53);
        String[] names = {"剑池公厕", "芦花荡公厕", "塔山步道起点", "剑池", "塔山登山口"};
        double[][] at = {{119.95, 30.557}, {119.97, 30.541}, {119.958, 30.524}, {119.952, 30.56}, {119.958, 30.522}};
        for (int i = 0; i < names.length; i++) {
            tapMap(new Point(at[i][0], at[i][1]));
            assertEquals(names[i], texts(bottom().getView()).get(0));
            click(title().getView(), R.id.spot_view_back);
        }
    }

    @Test
    public void distanceInMetresUnderOneKilometreElseKilometres() {
        // getDistance is plain Euclidean distance on the coordinates: (1,2) to (4,6) is the 3-4-5
        // triangle, so 5.
        assertEquals(5.0, Tools.getDistance(new Point(1, 2), new Point(4, 6)), 1e-12);
        assertEquals(0.0, Tools.getDistance(null, new Point(4, 6)), 0);
        // convertProject must agree with the Mercator computed here to within 1 cm on each axis,
        // and it maps null to null.
        Point p = Tools.convertProject(new Point(119.97, 30.55));
        double[] q = mercator(119.97, 30.55);
        assertEquals(q[0], p.getX(), 0.01);
        assertEquals(q[1], p.getY(), 0.01);
        assertNull(Tools.convertProject(null));

        locate(119.945, 30.526);
        tapMap(new Point(119.945, 30.522));
        // Truncating to int matches the whole-metre text; for this gap it gives about 514, inside
        // 400 to 1000.
        int near = (int) metres(119.945, 30.526, 119.945, 30.522);
        assertTrue(near > 400 && near < 1000);
        assertTrue(texts(bottom().getView()).contains("距我约：" + near + "米"));
        click(title().getView(), R.id.spot_view_back);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        locate(119.99, 30.566);
        tapMap(new Point(119.945, 30.522));
        // A 0.045° by 0.044° gap comes to roughly 7.56 km. It is shown divided by 1000 with two
        // decimals and the unit 千米.
        String far = String.format("%.2f", metres(119.99, 30.566, 119.945, 30.522) / 1000);
        assertTrue(texts(bottom().getView()).contains("距我约：" + far + "千米"));
        // Guards against the far case falling under a kilometre, which would print a leading zero.
        assertFalse(far.startsWith("0"));
    }
}
