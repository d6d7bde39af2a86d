package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server runs in-process (once per JVM) with ServiceUtil's
 * settings pointed at it, and MainActivity is started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    public static String startServer() throws java.io.IOException {
        if (System.getProperty("tourismapp.web") == null) {
            StubServer server = StubServer.start(0);
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("tourismapp.web", base);
            System.setProperty("tourismapp.gis", base);
            System.setProperty("tourismapp.deal", base);
        }
        return System.getProperty("tourismapp.web");
    }

    @Before
    public void startMain() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitFor("POI labels", () -> MainActivity.poiGraphicLayer[0].getNumberOfGraphics() > 0);
    }

    @After
    public void stopMain() {
        mainController.pause().stop().destroy();
        ImageLoader.getInstance().destroy();
    }

    /** Idles the main looper until the condition holds, letting worker threads run in between. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a GPS fix as the device would. */
    protected void locate(double lon, double lat) {
        // the app asks for a fix every 2 s at most
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        waitFor("location", () -> MainActivity.myLocation != null
                && Math.abs(MainActivity.myLocation.getLongitude() - lon) < 1e-9);
    }

    /** Starts the activity that the given one started last, as the system would, and sets it up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished activity's result back to the one that asked for it. */
    public static void giveResult(Activity from, Activity to, int requestCode) {
        ShadowActivity shadow = shadowOf(from);
        Intent request = new Intent(from.getIntent());
        shadowOf(to).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    public static void click(View parent, int id) {
        View v = parent.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** The fragment in MainActivity's title area. */
    protected Fragment title() {
        return main.getFragmentManager().findFragmentById(R.id.title_fragment);
    }

    /** The fragment in MainActivity's bottom area. */
    protected Fragment bottom() {
        return main.getFragmentManager().findFragmentById(R.id.bottom_fragment);
    }

    /** Taps a view at (x, y) through real touch events. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the map at a map point. */
    protected void tapMap(Point p) {
        Point s = MainActivity.mapView.toScreenPoint(p);
        tap(MainActivity.mapView, (float) s.getX(), (float) s.getY());
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
