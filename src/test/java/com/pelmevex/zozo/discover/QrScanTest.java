package com.pelmevex.zozo.discover;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import zozostub.DiscoverProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan a QR code from the discover tab (NewQRScanActivity): a web address, a member's card,
 * a company's code.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends StubLoginTestBase {
    private long me;

    @Before
    public void setUp() throws Exception {
        me = startAndLogInAlice("13800000051", "secret");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        main.findViewById(R.id.tab_func).performClick();
    }

    /** Opens the scanner from the discover tab and shows the camera a frame holding text as a QR code. */
    private NewQRScanActivity scan(String text) throws Exception {
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.func_scan).performClick();
        NewQRScanActivity scanner = open(main, NewQRScanActivity.class);
        SurfaceView preview = findSurface(scanner.getWindow().getDecorView());
        scanner.surfaceCreated(preview.getHolder());
        Field f = scanner.getClass().getSuperclass().getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        return scanner;
    }

    /** An NV21 frame: the QR code drawn black on white in the luminance plane. */
    private static byte[] frame(String text, int w, int h) throws Exception {
        int side = Math.min(w, h) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[w * h * 3 / 2];
        int ox = (w - side) / 2;
        int oy = (h - side) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - ox;
                int qy = y - oy;
                boolean black = qx >= 0 && qy >= 0 && qx < side && qy < side && m.get(qx, qy);
                data[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        for (int i = w * h; i < data.length; i++) {
            data[i] = (byte) 128;
        }
        return data;
    }

    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SurfaceView s = findSurface(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void aWebAddressOpensTheServedPage() throws Exception {
        Path page = server.getDataDir().resolve("resource/page.html");
        Files.createDirectories(page.getParent());
        Files.write(page, "<html><body>hello</body></html>".getBytes(StandardCharsets.UTF_8));
        String url = "http://www.app-server.example/resource/page.html";

        NewQRScanActivity scanner = scan(url);
        Intent web = startedBy(scanner, WebActivity.class);
        assertEquals(url, web.getStringExtra(WebActivity.EXTRA_URL));
        WebActivity wa = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView wv = wa.findViewById(R.id.webView);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void aMemberCardOpensTheProfile() throws Exception {
        // the card of Bob, who is not among my contacts
        long bob = server.addUser("13800000052", "secret", "Bob");
        String gk = android.util.Base64.encodeToString(String.valueOf(bob).getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
        NewQRScanActivity scanner = scan("pelmevex#member#" + gk + "#abcd");
        Intent profile = startedBy(scanner, F2_FriendViewActivity.class);
        User u = (User) profile.getSerializableExtra(F2_FriendViewActivity.EXTRA_CURUSER);
        assertEquals(bob, u.globalkey);
        F2_FriendViewActivity view = open(F2_FriendViewActivity.class, profile);
        AppRun.waitFor(() -> "Bob".contentEquals(((android.widget.TextView) view.findViewById(R.id.nameView)).getText()));
    }

    @Test
    public void aCompanyCodeLooksTheCompanyUp() throws Exception {
        long com = DiscoverProbe.addCompany(server, "Acme", me);
        NewQRScanActivity scanner = scan("http://www.site.example/comd.php?comid=" + com);
        // The search answered: the progress closes and the scanner stays (a failed one finishes),
        // opening no screen (a code whose comid is not a number opens it as a web page).
        AppRun.waitFor(() -> progress(scanner) != null && !progress(scanner).isShowing());
        assertFalse(scanner.isFinishing());
        for (Intent i; (i = shadowOf(scanner).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent() == null ? null : i.getComponent().getClassName(),
                    i.getComponent());
        }
    }

    @Test
    public void aCodeOfNoKnownKindIsShownThenTheScannerCloses() throws Exception {
        NewQRScanActivity scanner = scan("pelmevex#parcel#42");
        AppRun.waitFor(() -> shownDialog() != null);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("pelmevex#parcel#42"));
        clickText(shownDialog().getWindow().getDecorView(), scanner.getString(R.string.btn_dialog_common));
        assertTrue(scanner.isFinishing());
    }

    private static android.app.Dialog progress(NewQRScanActivity scanner) {
        try {
            Field f = scanner.getClass().getSuperclass().getDeclaredField("mProgressDialog");
            f.setAccessible(true);
            return (android.app.Dialog) f.get(scanner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
