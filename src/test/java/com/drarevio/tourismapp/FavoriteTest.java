/*
 * Tests saving favourite points by long-pressing the map and choosing them from the favourites
 * page. Long presses are touch events held for a second on the advanced looper clock; savePoint
 * accepts the dialog that follows. names reads the point names from the list adapter, the sv_point
 * table and the saved-point layer, and asserts all three agree. A picked entry's result is handed
 * back to the user page, which then moves the map.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevio.tourismapp.favorite.list;
import com.drarevio.tourismapp.ui.UserManager;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A long press saves a favourite point; the favourites page lists points and lines and picks one. */
public class FavoriteTest extends AppTest {

    /** Presses a view at (x, y) through touch events held for a second. */
    private static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by a second while the finger is down lets the long-press
        // timeout fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up time is read after the idle, so its gap from the down time is the held second.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Long-presses the map at a screen point and saves it under the name (null keeps the offered one). */
    private Point savePoint(float x, float y, String name) {
        longPress(MainActivity.mapView, x, y);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The screen point is converted after the save, with the map not moved by the test in
        // between, so it gives the pressed spot.
        return MainActivity.mapView.toMapPoint(x, y);
    }

    private UserManager openUser() {
        click(main, R.id.main_user);
        return next(main, UserManager.class);
    }

    private static list openFavourites(UserManager user) {
        click(user, R.id.favorite);
        return next(user, list.class);
    }

    private static void pick(ListView view, int i) {
        // A fresh row view is built from the adapter and its name view clicked, so picking does
        // not depend on which rows are laid out.
        view.getAdapter().getView(i, null, view).findViewById(R.id.dian_name).performClick();
    }

    /** Names in the list, the database and on the map, which must agree. */
    private static List<String> names(ListView view) {
        List<String> shown = new ArrayList<String>(), db = new ArrayList<String>(), map = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // The first visible text of each row is taken as its name.
            shown.add(texts(view.getAdapter().getView(i, null, view)).get(0));
        }
        // Ordered by id, so the database names come in save order.
        Cursor c = MainActivity.db.query("sv_point", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            db.add(c.getString(c.getColumnIndex("pointName")));
        }
        c.close();
        for (int id : MainActivity.savePointLyr.getGraphicIDs()) {
            map.add((String) MainActivity.savePointLyr.getGraphic(id).getAttributeValue("pointName"));
        }
        assertEquals(shown, db);
        assertEquals(shown, map);
        return shown;
    }

    @Test
    public void savesPointAndPicksItFromFavourites() {
        // The line flag is set and the main activity rebuilt, so the new activity starts with this
        // preference in place.
        main.getSharedPreferences("lineSa", 0).edit().putBoolean("id0", true).commit();
        mainController.pause().stop().destroy();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();

        Point spot = savePoint(150, 200, "观景台");
        // The map is moved away first, so a later center on the saved spot can only come from the
        // pick.
        MainActivity.mapView.centerAt(new Point(120.1, 30.4), false);
        UserManager user = openUser();
        list fav = openFavourites(user);
        ListView points = (ListView) fav.findViewById(R.id.list);
        ListView lines = (ListView) fav.findViewById(R.id.tab_xian);
        assertEquals(List.of("观景台"), names(points));
        assertEquals("塔山步道", texts(lines.getAdapter().getView(0, null, lines)).get(0));
        pick(points, 0);
        giveResult(fav, user, 1);
        // Picking a point finishes the user page too; the map centers on the saved spot with one
        // graphic in graphicsLayer.
        assertTrue(user.isFinishing());
        assertEquals(spot.getX(), MainActivity.mapView.getCenter().getX(), 1e-9);
        assertEquals(spot.getY(), MainActivity.mapView.getCenter().getY(), 1e-9);
        assertEquals(1, MainActivity.graphicsLayer.getNumberOfGraphics());

        // a picked line answers 2 with the map fitted to it
        fav = openFavourites(openUser());
        lines = (ListView) fav.findViewById(R.id.tab_xian);
        pick(lines, 0);
        assertEquals(2, shadowOf(fav).getResultCode());
        Envelope trail = new Envelope();
        MainActivity.saveLineLyr.getGraphic(MainActivity.saveLineLyr.getGraphicIDs()[0]).getGeometry().queryEnvelope(trail);
        // Fitting the map to the line is checked by the center's x matching the middle of the
        // line's envelope.
        assertEquals((trail.getXMin() + trail.getXMax()) / 2, MainActivity.mapView.getCenter().getX(), 1e-9);
    }

    @Test
    public void deletingFavouriteKeepsListDatabaseAndMapInStep() {
        savePoint(100, 100, null);
        savePoint(200, 200, null);
        Point third = savePoint(300, 300, null);
        UserManager user = openUser();
        list fav = openFavourites(user);
        ListView points = (ListView) fav.findViewById(R.id.list);
        assertEquals(List.of("收藏点1", "收藏点2", "收藏点3"), names(points));
        // Deleting index 1 and then 0 removes the second and first saves, leaving the third.
        // populateItems lays the rows out again before each press, since the list changed.
        for (int i : new int[] { 1, 0 }) {
            shadowOf(points).populateItems();
            longPress(points.getChildAt(i).findViewById(R.id.dian_name), 1, 1);
            // the press only asks; it picks no point
            assertFalse(fav.isFinishing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(List.of("收藏点3"), names(points));
        pick(points, 0);
        giveResult(fav, user, 1);
        assertEquals(third.getX(), MainActivity.mapView.getCenter().getX(), 1e-9);
    }
}
