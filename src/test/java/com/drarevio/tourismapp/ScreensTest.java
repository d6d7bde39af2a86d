/*
 * Drives MainActivity under Robolectric to check three things: measure mode, three screens started
 * by intent, and the asynchronous layer queries against the stub map service. Measuring starts
 * from the user screen, whose result goes back to the main screen; map taps then add vertices, and
 * the running length shows in the measure text. The query tests run each task to completion on the
 * shared static search layer, then compare the attribute values that layer holds.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.tourismapp.analysis.AsyncQueryLayer;
import com.drarevio.tourismapp.analysis.AsyncSpotLayer;
import com.drarevio.tourismapp.analysis.PoiShowLayer;
import com.drarevio.tourismapp.fragment.MainTitleFragment;
import com.drarevio.tourismapp.fragment.UserBottomFragment;
import com.drarevio.tourismapp.guide.GuideActivity;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.ui.AboutActivity;
import com.drarevio.tourismapp.ui.DownloadActivity;
import com.drarevio.tourismapp.ui.ShareActivity;
import com.drarevio.tourismapp.ui.UserManager;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

/** Measuring on the map, screens opened by intent, and the public query calls. */
public class ScreensTest extends AppTest {

    /**
     * Measure mode is reached only through the user screen: the measure entry finishes that
     * screen, and its result is delivered to the main screen under REQUEST_USER, after which the
     * mode is checked.
     */
    private void startMeasure() {
        click(main, R.id.main_user);
        UserManager user = next(main, UserManager.class);
        click(user, R.id.map_measure);
        assertTrue(user.isFinishing());
        giveResult(user, main, MainActivity.REQUEST_USER);
    }

    private String measured() {
        return ((TextView) main.findViewById(R.id.measure_text)).getText().toString();
    }

    /**
     * GIS_BASE is read on each call, so a test that repoints it also changes the URLs built here.
     */
    private static String layerUrl(int index) {
        return ServiceUtil.GIS_BASE + "/arcgis/rest/services/TOURISM/MapServer/" + index;
    }

    /**
     * AsyncTask sets FINISHED only after onPostExecute has run, so once the wait ends the task has
     * finished drawing on the layer.
     */
    private static void run(AsyncTask<String, ?, ?> task, String... url) {
        task.execute(url);
        waitFor("query", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * A set of values ignores graphic order and repeats, so these checks compare which features
     * are drawn; counts are checked with getNumberOfGraphics instead.
     */
    private static Set<Object> values(GraphicsLayer layer, String field) {
        Set<Object> out = new HashSet<Object>();
        for (int id : layer.getGraphicIDs()) {
            out.add(layer.getGraphic(id).getAttributeValue(field));
        }
        return out;
    }

    @Test
    public void measuresOnTheMap() {
        startMeasure();
        assertEquals(MainActivity.MapMode.MEASURE, MainActivity.mapMode);
        // the first vertex lies on a place: measuring opens no place panel
        tapMap(new Point(119.94, 30.532));
        assertEquals("测量长度：0.0公里", measured());
        tapMap(new Point(119.96, 30.532));
        tapMap(new Point(119.98, 30.532));
        // Two steps of 0.02 degrees of longitude add up to 4.5 km, about four times the 1.1 km
        // that a single 0.01 degree step shows below.
        assertEquals("测量长度：4.5公里", measured());
        assertTrue(title() instanceof MainTitleFragment);

        // Back must leave measure mode, hide the text and empty the measure layer, so the next
        // measurement starts from no vertices.
        main.onBackPressed();
        assertEquals(MainActivity.MapMode.COMMON, MainActivity.mapMode);
        assertEquals(View.GONE, main.findViewById(R.id.measure_text).getVisibility());
        assertEquals(0, MainActivity.measureGLyr.getNumberOfGraphics());
        startMeasure();
        tapMap(new Point(119.96, 30.532));
        tapMap(new Point(119.97, 30.532));
        // Only the two new vertices count: 0.01 degrees gives 1.1 km, which would be larger if the
        // first run's points were kept.
        assertEquals("测量长度：1.1公里", measured());
    }

    @Test
    public void screensOpenedByIntent() {
        Bitmap code = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(main, ShareActivity.class).putExtra("codePic", code)).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.softwareCodeId)).getDrawable()).getBitmap();
        // Checking the pixel count, 40 × 30 = 1200, confirms the code image is shown at full size.
        assertEquals(40 * 30, shown.getWidth() * shown.getHeight());
        click(share, R.id.backBtnId);
        assertTrue(share.isFinishing());

        AboutActivity.showShare(main);
        // Robolectric records started activities instead of launching them, so the chooser is read
        // back from the shadow and its wrapped send intent checked.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://"));

        // The bottom fragment is hosted in a bare Activity so its buttons are checked on their
        // own; closing reports result code 3 to the host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new UserBottomFragment()).commitNow();
        click(host, R.id.guide_show);
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("type", 0));
        click(host, R.id.dld_map);
        assertEquals(DownloadActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        click(host, R.id.software_close);
        assertEquals(3, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
    }

    @Test
    public void publicQueryCallsDrawServiceFeatures() {
        GraphicsLayer layer = MainActivity.searchGsLayer;
        run(new AsyncQueryLayer(layer, "TYPE = 5", layerUrl(0), main));
        // Layer 0 with type 5 gives IDs 5 to 8; the next query on layer 2 replaces them with three
        // trails.
        assertEquals(Set.of(5, 6, 7, 8), values(layer, "ID"));
        run(new AsyncQueryLayer(layer, "ISRCMD = 1", layerUrl(2), main));
        assertEquals(Set.of("塔山步道", "旭光台步道", "竹海步道"), values(layer, "NAME"));

        run(new AsyncSpotLayer(layer, "TYPE = 8", layerUrl(0), main));
        assertEquals(Set.of(11, 12, 13), values(layer, "ID"));
        int[] ids = layer.getGraphicIDs();
        // Graphics are read in getGraphicIDs order, expected to match icon indices 0, 1 and 9.
        int[] icons = { AsyncSpotLayer.SPOT_RES[0], AsyncSpotLayer.SPOT_RES[1], AsyncSpotLayer.SPOT_RES[9] };
        for (int i = 0; i < ids.length; i++) {
            Drawable icon = ((PictureMarkerSymbol) layer.getGraphic(ids[i]).getSymbol()).getDrawable();
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
        }
        // more features than icons: the ones past the tenth share the last icon
        run(new AsyncSpotLayer(layer, "TYPE > 0", layerUrl(0), main));
        assertEquals(16, layer.getNumberOfGraphics());

        // The POI layer may already hold graphics, so only the four added by this query are
        // counted.
        int before = MainActivity.poiGraphicLayer[2].getNumberOfGraphics();
        // Unlike the two layer tasks, PoiShowLayer gets its layer URL through execute, not its
        // constructor.
        run(new PoiShowLayer(main, "layer = 3", MainActivity.mapView, true), layerUrl(3));
        // an icon and a label for each of the two labels of layer 3
        assertEquals(before + 4, MainActivity.poiGraphicLayer[2].getNumberOfGraphics());
    }

    @Test
    public void queryLayersOnFailureAndOnNoFeature() {
        GraphicsLayer layer = MainActivity.searchGsLayer;
        run(new AsyncSpotLayer(layer, "TYPE = 9", layerUrl(0), main));
        // a failed query keeps what is drawn, one reaching no feature clears it
        run(new AsyncQueryLayer(layer, "TYPE = 9", layerUrl(9), main));
        run(new AsyncSpotLayer(layer, "TYPE = = 9", layerUrl(0), main));
        // An unknown layer index and a malformed where clause both count as failures, leaving
        // features 14 to 16 drawn.
        assertEquals(Set.of(14, 15, 16), values(layer, "ID"));
        run(new AsyncQueryLayer(layer, "NAME = '无此地'", layerUrl(0), main));
        assertEquals(0, layer.getNumberOfGraphics());
    }
}
