/*
 * Tests ZXingFragment inside a small host activity that adds it, forwards volume keys to it and
 * shows the decoded text. The camera opens only when the preview surface is created, so
 * createSurface calls the surface callbacks by hand after setup. The tests cover decoding a QR
 * code from a synthetic NV21 preview frame, switching the torch with the volume keys, the camera
 * opening only once the surface exists, and the toast shown when the camera cannot be opened.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.library_zxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZXingFragmentTest {

    /** The README's example host: embeds the scan fragment, forwards volume keys, shows the text. */
    public static class ScanHostActivity extends FragmentActivity {
        /**
         * Kept so onKeyDown can forward volume keys to it.
         */
        private ZXingFragment scanFragment;
        /**
         * Left package-private so the tests can read the decoded text.
         */
        TextView resultView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A generated id gives the fragment transaction a container to add the fragment to.
            root.setId(View.generateViewId());
            resultView = new TextView(this);
            root.addView(resultView);
            setContentView(root);
            scanFragment = new ZXingFragment();
            // The fragment is told its activity before it is set up and added.
            scanFragment.attachActivity(this);
            scanFragment.setCallback(new ResultListener() {
                @Override
                public void onResult(Result result) {
                    resultView.setText(result.getText());
                }
            });
            // commitNow adds the fragment at once, so its views exist when setup returns.
            getSupportFragmentManager().beginTransaction().add(root.getId(), scanFragment).commitNow();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the volume keys go to the fragment; every other key takes the activity's
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return scanFragment.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        }

        Camera camera() {
            // Reads the camera manager's private camera field by reflection; it stays null until
            // the camera has been opened.
            return ReflectionHelpers.getField(scanFragment.getCameraManager(), "camera");
        }
    }

    /** The window creates the preview surface once the fragment has resumed. */
    private static ScanHostActivity createSurface(ScanHostActivity host) {
        SurfaceView preview = host.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not fire its callbacks itself, so each registered
        // callback is told the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return host;
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Fails the way Camera.open does when the camera cannot be connected to.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** An NV21 frame of the preview size showing a QR code of text (black 0, white 255). */
    private static byte[] qrFrame(String text, int width, int height) throws WriterException {
        // Encoding at the frame's own size puts the code's modules directly onto preview pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size luminance plane followed by a chroma plane half its size, for
        // example 640 by 480 gives 307200 plus 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey except where the luminance loop writes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luminance plane is written: black for set modules and white for the
                // rest.
                frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void hostGetsTheTextOfAQrCodeInAPreviewFrame() throws Exception {
        ScanHostActivity host = createSurface(Robolectric.buildActivity(ScanHostActivity.class).setup().get());
        Camera camera = host.camera();
        // Creating the surface both opened the camera and started the preview.
        assertTrue(shadowOf(camera).isPreviewing());

        // The frame must match the preview size the camera reports, or the decoder would read it
        // with the wrong dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("https://example.org/scan?id=42", size.width, size.height));
        // the frame is decoded on the decode thread; its result comes back on the main looper
        for (int i = 0; i < 250 && host.resultView.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://example.org/scan?id=42", host.resultView.getText().toString());
    }

    @Test
    public void volumeKeysSwitchTheTorch() {
        ScanHostActivity host = createSurface(Robolectric.buildActivity(ScanHostActivity.class).setup().get());
        // dispatchKeyEvent reaches the host's onKeyDown, which passes volume up to the fragment.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The flash mode is read back from the camera's parameters, so the change must reach the
        // camera itself.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, host.camera().getParameters().getFlashMode());
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, host.camera().getParameters().getFlashMode());
    }

    @Test
    public void cameraOpensWhenThePreviewSurfaceIsCreated() {
        ScanHostActivity host = Robolectric.buildActivity(ScanHostActivity.class).setup().get();
        // Right after setup, with no surface yet, the camera has not been opened.
        assertNull(host.camera());
        assertTrue(shadowOf(createSurface(host).camera()).isPreviewing());
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraThatCannotOpenIsShown() {
        ScanHostActivity host = createSurface(Robolectric.buildActivity(ScanHostActivity.class).setup().get());
        // The open failure must be reported through the fragment's camera-failure string as a
        // toast.
        assertEquals(host.getString(R.string.msg_camera_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
