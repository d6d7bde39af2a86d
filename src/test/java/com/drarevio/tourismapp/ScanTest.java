/*
 * Robolectric test of the QR scanner. It reaches CaptureActivity's private camera field by
 * reflection, draws a QR code of a place name into a preview frame, and feeds that frame through
 * the camera's preview callback. The activity's result then goes back to MainActivity. Under
 * REQUEST_SCAN the named place is selected, centred and announced with a toast; under
 * REQUEST_ROUTE_SCAN the name fills the routing end chosen before scanning.
 */
package com.drarevio.tourismapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.drarevio.tourismapp.routing.RoutingFragment;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zf.myzxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/** A scanned place name is located on the map or fills the open end of a route. */
public class ScanTest extends AppTest {

    /** Shows the camera a QR code of the text, as a grey NV21 preview frame. */
    private static void show(CaptureActivity capture, String text) throws Exception {
        // The field name must match CaptureActivity's private field exactly, or getDeclaredField
        // throws NoSuchFieldException.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size, so each matrix cell maps to one frame pixel. The
        // UTF-8 hint is needed to carry the Chinese text.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds width×height luma bytes followed by half as many chroma bytes; 640×480, for
        // example, gives 307200 + 153600 = 460800. Only the luma plane is filled here, and the
        // chroma part stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255, giving full contrast for the
                // decoder.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame through the preview callback the capture activity registered, as
        // though the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedNameIsLocatedOnTheMapOrFillsTheRouteEnd() throws Exception {
        click(main, R.id.main_scan);
        CaptureActivity capture = next(main, CaptureActivity.class);
        show(capture, "剑池");
        giveResult(capture, main, MainActivity.REQUEST_SCAN);
        // The place graphic is added after the result is handled, so the test waits for it.
        waitFor("scanned place", () -> MainActivity.graphicsLayer.getNumberOfGraphics() == 1);
        Graphic place = MainActivity.graphicsLayer.getGraphic(MainActivity.graphicsLayer.getGraphicIDs()[0]);
        assertEquals("剑池", place.getAttributeValue("NAME"));
        Point centre = MainActivity.mapView.getCenter();
        // The map is centred on 剑池's stored coordinates, the same ones PlaceTest taps.
        assertEquals(119.952, centre.getX(), 1e-9);
        assertEquals(30.56, centre.getY(), 1e-9);
        assertEquals("该二维码位置已返回", ShadowToast.getTextOfLatestToast());

        click(main, R.id.main_route);
        // The destination field is opened before scanning, so the scanned name fills that end and
        // the start keeps 我的位置.
        click(title().getView(), R.id.route_des_lot);
        click(main, R.id.routing_code);
        capture = next(main, CaptureActivity.class);
        show(capture, "观日台");
        giveResult(capture, main, MainActivity.REQUEST_ROUTE_SCAN);
        RoutingFragment routing = (RoutingFragment) title();
        assertEquals("我的位置", routing.myLot.getText().toString());
        assertEquals("观日台", routing.desLot.getText().toString());
        // After the scan the back stack must hold exactly one entry.
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
    }
}
