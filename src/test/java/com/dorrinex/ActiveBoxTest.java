/*
 * Robolectric tests of ActiveBox, the QR activation screen, against the server that JobTest
 * starts. Camera permission is granted before the activity is built. The scanner's camera is then
 * read by reflection and given synthetic preview frames drawn from a ZXing-encoded QR code. The
 * cases cover a known box being activated and saved to private files, a code with an unknown id or
 * no id and a stopped server all leaving scanning running, a refused camera permission, and
 * reading the "pa" parameter.
 */
package com.dorrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ActiveBoxTest extends JobTest {
    ActiveBox activeBox;
    Camera camera;

    @Before
    public void openScanner() {
        // This must come before setup, because the scanner opens the camera while the activity
        // starts. If opening fails, the scanner releases it and the camera field read below stays
        // null.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        activeBox = Robolectric.buildActivity(ActiveBox.class).setup().get();
        // These field names must match ActiveBox's scanner field and the scanner's camera field,
        // or the reflection lookup fails.
        camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activeBox, "mCodeScanner"), "camera");
    }

    @Test
    public void scannedBoxIsActivatedOnThisDevice() throws Exception {
        // This passes only if shop@upi is one of the boxes the server loaded from its boxes file.
        scan("upi://pay?pa=shop@upi&pn=Shop");
        assertEquals(Splash.class.getName(), SplashTest.nextStarted(activeBox).getComponent().getClassName());
        assertEquals("Box Active Successfull !", ShadowToast.getTextOfLatestToast());
        assertEquals("shop@upi", read("upiId"));
        assertEquals("true", read("BoxAct"));
    }

    @Test
    public void unknownBoxIsRefusedAndScanningGoesOn() throws Exception {
        scan("upi://pay?pa=nobody@upi&pn=Shop");
        // The scanner stops the preview as soon as a code decodes. The check below then expects
        // ActiveBox to restart it once the server refuses the box.
        assertFalse(shadowOf(camera).isPreviewing());
        waitFor(() -> "Invalid QR Box".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.INVISIBLE, activeBox.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(activeBox).getNextStartedActivity());
    }

    @Test
    public void qrWithoutIdOrFailedRequestLetsScanningGoOn() throws Exception {
        // A code without "pa" is refused before any request. The second scan reaches a stopped
        // server, and both cases must end with the same toast and a running preview.
        scan("upi://pay?pn=Shop");
        waitFor(() -> "Invalid QR Box".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(camera).isPreviewing());
        server.stop();
        ShadowToast.reset();
        scan("upi://pay?pa=shop@upi&pn=Shop");
        waitFor(() -> "Invalid QR Box".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.INVISIBLE, activeBox.findViewById(R.id.loading).getVisibility());
        assertNull(shadowOf(activeBox).getNextStartedActivity());
    }

    @Test
    public void refusedCameraIsExplainedAndBackLeaves() {
        // 1001 stands in for the request code ActiveBox uses when it asks for the camera
        // permission.
        activeBox.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required to use the camera", ShadowToast.getTextOfLatestToast());
        activeBox.onBackPressed();
        assertTrue(activeBox.isFinishing());
    }

    @Test
    public void upiIdIsThePaParameter() {
        assertEquals("shop@upi", ActiveBox.extractUPIParameter("upi://pay?pn=Shop&pa=shop@upi&am=1", "pa"));
        assertNull(ActiveBox.extractUPIParameter("upi://pay?pn=Shop", "pa"));
    }

    /** Shows the camera a QR code, as one NV21 preview frame. */
    private void scan(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // QRCodeWriter scales the code, quiet zone included, to fill the whole preview size, so
        // one module maps to several pixels.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width×height luma bytes followed by half as many interleaved chroma
        // bytes. For 640×480 that is 307200 + 153600 = 460800 bytes. Filling with 128 leaves the
        // chroma neutral, and the loop overwrites only the luma plane: 0 for dark modules, 255 for
        // light ones.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private String read(String file) throws Exception {
        // This uses the platform default charset, the same one that save and the app use when
        // writing.
        return new String(Files.readAllBytes(context.getFileStreamPath(file).toPath()));
    }
}
