/*
 * Tests the offline map page against the stub server; openDownloads reaches DownloadActivity
 * through the user page and waits for the package sizes. The tests follow a vector package through
 * download, unpacking off the main thread, the switch of MainActivity's vector layer to local
 * tiles, and deletion. They also check an imagery package's layers across the mode switch, the
 * cases with no network and a failed version query, and download failures. Finally they check the
 * update notice driven by the edition saved in "dldInfo".
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.ui.DownloadActivity;
import com.drarevio.tourismapp.ui.UserManager;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

/** Offline map packages: sizes, download with progress, unzip, local tiles, delete, update notice. */
public class DownloadTest extends AppTest {

    @After
    public void removeFiles() {
        // Removing the whole app folder after each test keeps one test's download from marking
        // packages as downloaded in the next.
        DownloadActivity.delete(new File(Environment.getExternalStorageDirectory(), "TourismApp"));
    }

    private DownloadActivity openDownloads() {
        click(main, R.id.main_user);
        UserManager user = next(main, UserManager.class);
        click(user, R.id.dld_map);
        DownloadActivity dl = next(user, DownloadActivity.class);
        // The size label stays empty until the version query answers, so a nonempty label means
        // the page's data has loaded.
        waitFor("package sizes", () -> text(dl, R.id.item_large2).length() > 0);
        return dl;
    }

    private static String text(DownloadActivity dl, int id) {
        return ((TextView) dl.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsUnzipsSwitchesToLocalTilesAndDeletes() throws InterruptedException {
        DownloadActivity dl = openDownloads();
        assertEquals("0.01M", text(dl, R.id.item_large2));
        click(dl, R.id.download2);
        // The label changes as soon as the click is handled, before any progress arrives.
        assertEquals("正在下载", text(dl, R.id.download2));
        // the archive is unpacked off the main thread: its files come while the main looper stands still
        File conf = new File(DownloadActivity.createGeodatabaseFilePath("shp/shpanno/Layers/conf.cdi"));
        // Plain sleeps, not waitFor, so the main looper is never idled while waiting; a file
        // appearing anyway proves a worker thread wrote it. The loop fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !conf.isFile(); Thread.sleep(20)) {
            assertTrue("unpacked off the main thread", System.currentTimeMillis() < end);
        }
        waitFor("download", () -> text(dl, R.id.item_status2).equals("已下载"));
        ProgressBar bar = (ProgressBar) dl.findViewById(R.id.progress2);
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(new File(DownloadActivity.createGeodatabaseFilePath("shp/shpanno/Layers/conf.cdi")).isFile());
        assertFalse(new File(DownloadActivity.createGeodatabaseFilePath("shp.zip")).exists());
        assertTrue(MainActivity.vect instanceof ArcGISLocalTiledLayer);
        assertEquals("shp_off", MainActivity.vect.getName());
        // The vector label layer must remain at index 1 once the base layer is replaced by local
        // tiles.
        assertSame(MainActivity.vectPoi, MainActivity.mapView.getLayer(1));

        click(dl, R.id.delete2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the unpacked folder and puts the online vector layer back at index 0;
        // the download button is reset and delete is disabled.
        assertFalse(new File(DownloadActivity.createGeodatabaseFilePath("shp")).exists());
        assertEquals("shp_on", MainActivity.vect.getName());
        assertSame(MainActivity.vect, MainActivity.mapView.getLayer(0));
        assertEquals("下载", text(dl, R.id.download2));
        assertFalse(dl.findViewById(R.id.delete2).isEnabled());
    }

    @Test
    public void imageryPackageKeepsTheSwitchedModeAndItsPlace() {
        DownloadActivity dl = openDownloads();
        click(dl, R.id.download3);
        waitFor("download", () -> text(dl, R.id.item_status3).equals("已下载"));
        // vector mode: the local imagery stays hidden under the switch that offers 影像
        assertEquals("img_off", MainActivity.img.getName());
        // An imagery package downloaded while the map shows vectors stays hidden; the switch then
        // shows it with its labels and hides the vector layer.
        assertFalse(MainActivity.img.isVisible() || MainActivity.imgPoi.isVisible());
        click(bottom().getView(), R.id.main_switch);
        assertTrue(MainActivity.img.isVisible() && MainActivity.imgPoi.isVisible());
        assertFalse(MainActivity.vect.isVisible());

        // imagery mode: the online imagery comes back shown, below labels and saved layers
        click(dl, R.id.delete3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("img_on", MainActivity.img.getName());
        // Deleting in imagery mode restores the online imagery at index 2 with its labels at 3,
        // both visible, and the switch still toggles back to vectors.
        assertSame(MainActivity.img, MainActivity.mapView.getLayer(2));
        assertSame(MainActivity.imgPoi, MainActivity.mapView.getLayer(3));
        assertTrue(MainActivity.img.isVisible() && MainActivity.imgPoi.isVisible());
        click(bottom().getView(), R.id.main_switch);
        assertFalse(MainActivity.img.isVisible() || MainActivity.imgPoi.isVisible());
        assertTrue(MainActivity.vect.isVisible());
    }

    @Test
    public void withoutNetworkThePageOnlyToastsAndBothBacksClose() {
        // With no active network the page toasts at once. On two fresh pages, the back button and
        // then the system back must each finish it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, R.id.main_user);
        UserManager user = next(main, UserManager.class);
        for (int i = 0; i < 2; i++) {
            click(user, R.id.dld_map);
            DownloadActivity dl = next(user, DownloadActivity.class);
            assertEquals("请检查网络是否可用", ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                click(dl, R.id.dld_backBtnId);
            } else {
                dl.onBackPressed();
            }
            assertTrue(dl.isFinishing());
        }
    }

    @Test
    public void failedVersionQueryIsToldAndKeepsDownloadsOff() {
        ProxySelector direct = ProxySelector.getDefault();
        // Routing every connection through a proxy on local port 1 makes the version query fail;
        // the default selector is restored in finally so later tests reach the stub server.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the web service is unreachable
        try {
            click(main, R.id.main_user);
            UserManager user = next(main, UserManager.class);
            click(user, R.id.dld_map);
            DownloadActivity dl = next(user, DownloadActivity.class);
            waitFor("failure", () -> "无法获取离线地图信息，请检查网络是否可用".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(dl.findViewById(R.id.download2).isEnabled() || dl.findViewById(R.id.download3).isEnabled());
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void downloadStatesFailureAndUpdateNotice() {
        DownloadActivity dl = openDownloads();
        assertEquals("0.01M", text(dl, R.id.item_large3));
        String base = ServiceUtil.WEB_BASE;
        // Three failures in turn, chosen through WEB_BASE: nothing listening, a 404 page, then a
        // picture instead of a zip. After each, the button comes back enabled and the online
        // vector layer stays.
        ServiceUtil.WEB_BASE = "http://127.0.0.1:1";
        View down = dl.findViewById(R.id.download2);
        try {
            click(dl, R.id.download2);
            waitFor("failure", () -> "无法下载，请检查网络是否可用".equals(ShadowToast.getTextOfLatestToast()));
            ServiceUtil.WEB_BASE = base + "/none"; // 404: the error page is not kept as the archive
            click(dl, R.id.download2);
            waitFor("404", down::isEnabled);
            assertFalse(new File(DownloadActivity.createGeodatabaseFilePath("shp.zip")).exists());
            ServiceUtil.WEB_BASE = base + "/lyapp/app_icon_mg.png?"; // a picture, no archive
            click(dl, R.id.download2);
            waitFor("bad archive", down::isEnabled);
            assertEquals("shp_on", MainActivity.vect.getName());
        } finally {
            // WEB_BASE is a static that later tests share, so it is restored even when an
            // assertion fails.
            ServiceUtil.WEB_BASE = base;
        }
        assertEquals("下载", text(dl, R.id.download2));
        click(dl, R.id.download2);
        DownloadActivity first = dl;
        // dl is reassigned below, so the lambda needs this effectively final copy.
        waitFor("download", () -> text(first, R.id.item_status2).equals("已下载"));

        // opened again: downloaded, nothing newer
        dl = openDownloads();
        assertEquals("已下载", text(dl, R.id.download2));
        // A download saves the server's edition under e1; while that still matches, the page shows
        // no update notice.
        assertEquals("", text(dl, R.id.item_update2));

        // the server's edition is newer than the one saved with the download
        assertEquals(1.0f, main.getSharedPreferences("dldInfo", 0).getFloat("e1", 0), 0);
        // Lowering the saved edition to 0.5, below the 1.0 just saved, makes the next visit show
        // the update notice and offer the download again. The never-downloaded imagery package
        // shows none.
        main.getSharedPreferences("dldInfo", 0).edit().putFloat("e1", 0.5f).commit();
        dl = openDownloads();
        assertEquals("数据有更新", text(dl, R.id.item_update2));
        assertEquals("下载", text(dl, R.id.download2));
        assertTrue(dl.findViewById(R.id.download2).isEnabled());
        assertEquals("", text(dl, R.id.item_update3));
    }
}
