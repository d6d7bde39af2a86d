/*
 * Robolectric tests of the main activity's map: the vector base layers are shown first, the POI
 * label layers fill, a saved point and line come back after the activity is rebuilt, a reported
 * position becomes the current point, and the switch button swaps vector and imagery layers. The
 * tests read MainActivity's static fields directly, and they replace the inherited main and
 * mainController fields when they rebuild the activity.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.drarevio.tourismapp.analysis.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The map opens with its base layers, POI labels, saved points and lines, and my location; the base map switch. */
public class MapTest extends AppTest {

    /**
     * Sums the graphics in POI label layers 0 to 5. The bound is fixed at 6, so a seventh layer
     * would not be counted, and an array shorter than six would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int labelGraphics() {
        int n = 0;
        for (int i = 0; i < 6; i++) {
            n += MainActivity.poiGraphicLayer[i].getNumberOfGraphics();
        }
        return n;
    }

    @Test
    public void opensMapWithLayersLabelsSavedItemsAndLocation() {
        assertEquals("shp_on", MainActivity.vect.getName());
        assertEquals("shpanno_on", MainActivity.vectPoi.getName());
        assertTrue(MainActivity.vect.isVisible());
        assertFalse(MainActivity.img.isVisible());
        assertEquals(4490, MainActivity.mapView.getSpatialReference().getID());
        // labels of layers 1 and 2 are text only, the others an icon and a text
        waitFor("all labels", () -> labelGraphics() == 14);
        // Checks two single layers as well as the total, so a total of 14 reached by a different
        // split still fails.
        assertEquals(1, MainActivity.poiGraphicLayer[0].getNumberOfGraphics());
        assertEquals(4, MainActivity.poiGraphicLayer[2].getNumberOfGraphics());

        ContentValues values = new ContentValues();
        values.put("lon", 119.97);
        values.put("lat", 30.54);
        values.put("pointName", "观景点");
        // The point goes straight into the sv_point table, and the id1 line flag goes into the
        // lineSa preferences. commit writes the flag synchronously, so it is stored before the
        // activity is rebuilt.
        MainActivity.db.insert("sv_point", null, values);
        main.getSharedPreferences("lineSa", 0).edit().putBoolean("id1", true).commit();
        // The test expects the saved point and line only after a fresh activity starts, so the old
        // one is taken through pause, stop and destroy first.
        mainController.pause().stop().destroy();
        // main must be reassigned as well; otherwise later lookups would go to the destroyed
        // activity.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();

        assertEquals(1, MainActivity.savePointLyr.getNumberOfGraphics());
        assertEquals("观景点", MainActivity.savePointLyr.getGraphic(MainActivity.savePointLyr.getGraphicIDs()[0])
                .getAttributeValue("pointName"));
        // Only the flagged line is drawn in saveLineLyr, while lineFeatures is expected to hold 4
        // features.
        assertEquals(1, MainActivity.saveLineLyr.getNumberOfGraphics());
        assertTrue(MainActivity.isSave[1]);
        assertEquals(4, MainActivity.lineFeatures.size());

        // Tools.getPoint must hand back exactly the position given to locate, to within 1e-9
        // degrees.
        locate(119.96, 30.53);
        Point me = Tools.getPoint();
        assertEquals(119.96, me.getX(), 1e-9);
        assertEquals(30.53, me.getY(), 1e-9);
    }

    @Test
    public void switchesBaseMapBetweenVectorAndImagery() {
        TextView switchText = (TextView) main.findViewById(R.id.main_switch);
        // The first click shows both imagery layers, hides both vector layers, and sets the button
        // text to the other mode, 矢量. The second click brings back vector and the text 影像.
        click(main, R.id.main_switch);
        assertTrue(MainActivity.img.isVisible() && MainActivity.imgPoi.isVisible());
        assertFalse(MainActivity.vect.isVisible() || MainActivity.vectPoi.isVisible());
        assertEquals("矢量", switchText.getText().toString());
        click(main, R.id.main_switch);
        assertTrue(MainActivity.vect.isVisible() && !MainActivity.img.isVisible());
        assertEquals("影像", switchText.getText().toString());
    }
}
