/*
 * Drives track recording. The main screen's trace button starts TraceService, location fixes grow
 * MainActivity.multipath, and a second click stops the service and opens the save screen, whose
 * save button sends the track to the track service. Robolectric only records started services, so
 * each test builds the service itself from the recorded intent. Saved tracks are listed by the
 * phone stored in the userName preferences, and picking one draws it on the map.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.service.TraceService;
import com.drarevio.tourismapp.ui.TraceActivity;
import com.drarevio.tourismapp.ui.TraceToSaveActivity;
import com.drarevio.tourismapp.ui.UserManager;
import com.esri.core.geometry.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Record a track, save it to the track service, list "my tracks" and show one on the map. */
public class TraceTest extends AppTest {

    /**
     * Reaches the saved-track list through the user screen's entry.
     */
    private TraceActivity myTracks() {
        click(main, R.id.main_user);
        UserManager user = next(main, UserManager.class);
        click(user, R.id.my_trace);
        return next(user, TraceActivity.class);
    }

    /**
     * Reads the newest vertex; multipath must be non-null and hold at least one point.
     */
    private static double lastX() {
        Polyline track = MainActivity.multipath;
        return track.getPoint(track.getPointCount() - 1).getX();
    }

    @Test
    public void recordsSavesListsAndShowsTrack() {
        // A logged-in flag and phone in the userName preferences are what the saved-track list is
        // filtered by.
        main.getSharedPreferences("userName", 0).edit().putBoolean("name", true).putString("phone", "13700000011").commit();
        locate(119.95, 30.53);
        click(main, R.id.main_trace);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(TraceService.class.getName(), started.getComponent().getClassName());
        ServiceController<TraceService> service = Robolectric.buildService(TraceService.class, started).create().startCommand(0, 1);
        service.startCommand(0, 2); // started again while it runs (a recreated main screen): one timer goes on
        waitFor("first fix", () -> MainActivity.traceGLyr.getNumberOfGraphics() == 1);
        // Advances the main looper clock two seconds so the service's timer can take the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        locate(119.96, 30.53);
        waitFor("track grows", () -> lastX() == 119.96);
        click(main, R.id.main_trace);
        // The second click stops the same service it started.
        assertEquals(started.getComponent(), shadowOf(main).getNextStoppedService().getComponent());
        service.destroy();

        ActivityController<TraceToSaveActivity> save = Robolectric.buildActivity(TraceToSaveActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) save.get().findViewById(R.id.trace_name_id)).setText("晨跑");
        ((EditText) save.get().findViewById(R.id.trace_detail_id)).setText("清晨沿主路");
        click(save.get(), R.id.save_trace_id);
        // Saving reaches the track service asynchronously, so the success toast is awaited.
        waitFor("saved", () -> "轨迹记录关闭，轨迹已保存到收藏夹中".equals(ShadowToast.getTextOfLatestToast()));
        save.pause().stop().destroy();
        assertFalse(MainActivity.isTrace);
        // After saving, recording is off and the track is dropped.
        assertNull(MainActivity.multipath);

        TraceActivity traces = myTracks();
        ListView list = (ListView) traces.findViewById(R.id.trace_list);
        waitFor("my tracks", () -> list.getAdapter().getCount() == 1);
        // 0.01 degrees of longitude is listed as 1.1 km, as in measuring.
        assertEquals(List.of("晨跑", "全长：1.1公里"), texts(list.getAdapter().getView(0, null, list)).subList(0, 2));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(1, MainActivity.traceSaveGLyr.getNumberOfGraphics());
        // Showing the track centres on 119.955, midway between the fixes at 119.95 and 119.96, and
        // returns result code 1.
        assertEquals(119.955, MainActivity.mapView.getCenter().getX(), 1e-9);
        assertEquals(1, shadowOf(traces).getResultCode());

        // another phone does not see it
        main.getSharedPreferences("userName", 0).edit().putString("phone", "13700000012").commit();
        ListView other = (ListView) myTracks().findViewById(R.id.trace_list);
        // The progress dialog closing marks the end of the query, after which this phone sees no
        // track.
        waitFor("query done", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, other.getAdapter().getCount());
    }

    @Test
    public void saveWithTheTrackServiceDownIsToldAsFailed() {
        locate(119.95, 30.53);
        click(main, R.id.main_trace);
        ServiceController<TraceService> service = Robolectric.buildService(TraceService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        waitFor("first fix", () -> MainActivity.multipath != null);
        click(main, R.id.main_trace);
        service.destroy();
        String base = ServiceUtil.GIS_BASE;
        // Nothing listens on loopback port 1, so the save fails; finally restores the shared
        // static base for later tests.
        ServiceUtil.GIS_BASE = "http://127.0.0.1:1";
        try {
            click(next(main, TraceToSaveActivity.class), R.id.save_trace_id);
            waitFor("failure", () -> "轨迹记录关闭，轨迹保存失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServiceUtil.GIS_BASE = base;
        }
    }

    @Test
    public void stopWithoutFixAndMyTracksWithoutLogin() {
        click(main, R.id.main_trace);
        click(main, R.id.main_trace);
        // Stopping before any fix shows this toast, leaves recording off and opens no save screen.
        assertEquals("未记录到轨迹", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isTrace);
        assertNull(shadowOf(main).getNextStartedActivity());

        myTracks();
        // Without login the list is not queried: only a toast, and no dialog left showing.
        assertEquals("账户未登陆，请登陆后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
