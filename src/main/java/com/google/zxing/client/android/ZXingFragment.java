/*
 * Runs a camera preview for barcode scanning inside a fragment and passes each decoded Result to a
 * ResultListener. The host must call attachActivity before the fragment resumes, because onResume
 * and onPause use the activity and the timer, beep and light helpers it creates. Each onResume
 * builds a fresh CameraManager and opens it at once if the surface survived, or later from
 * surfaceCreated. initCamera then makes a CaptureActivityHandler bound to this fragment and that
 * manager, and onPause tears both down.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.library_zxing.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/***
 * You can use this fragment directly .
 */
public class ZXingFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "ZXingFragment";
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    /**
     * True while the preview surface exists. surfaceCreated sets it; surfaceDestroyed and
     * attachActivity clear it. onResume and onPause read it to choose between opening the camera
     * now and waiting for the callback.
     */
    private boolean hasSurface;
    private SurfaceView previewView;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private Activity activity;
    private CameraManager cameraManager;
    /**
     * sendResult calls this directly, so it must be set through setCallback before handleResult
     * runs.
     */
    ResultListener resultListener;

    private void sendResult(Result result){
        resultListener.onResult(result);
    }

    public void setCallback(ResultListener listener){
        this.resultListener = listener;
    }

    /***
     * Package the cameraManager for share usage .
     */
    CameraManager getCameraManager(){
        // Returns the manager made by the latest onResume; each resume replaces it.
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zxing_capture, container, false);
        previewView = v.findViewById(R.id.preview_view);
        return v;
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    /**
     * Not a Fragment callback, so the host activity must forward key presses here. Every key
     * reports handled, including back, which does nothing else. Volume up and down switch the
     * torch on and off, and focus and camera keys are swallowed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        // The handler was built with cameraManager, so it is stopped before the driver is closed.
        // Nulling it lets the next initCamera build a new one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();

        // With no surface, the callback added in onResume is still waiting; removing it keeps a
        // later surfaceCreated from opening the camera that was just closed.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = previewView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new manager is made on each resume because onPause closed the previous driver. It must
        // exist before initCamera and ambientLightManager.start below use it.
        cameraManager = new CameraManager(activity.getApplication());

        captureHandler = null;
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(LOG_TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // If hasSurface is already true, initCamera has run from onResume, so the camera is not
        // opened twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        // hasSurface starts out false, so the first onResume adds the callback and the camera
        // opens in surfaceCreated.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this.activity);
        beepManager = new BeepManager(this.activity);
        ambientLightManager = new AmbientLightManager(this.activity);
    }

    public void handleResult(Result result) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        sendResult(result);
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(LOG_TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Null after onResume, so a handler is made at most once per resume, and only after
            // openDriver returned without throwing.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            // IOException and RuntimeException both end up in handleCameraFailure, which tells the
            // user that the camera could not be opened.
            handleCameraFailure();
        } catch (RuntimeException e) {
            handleCameraFailure();
        }
    }

    /**
     * Only shows a long toast. captureHandler stays null, so nothing is decoded until a later
     * resume opens the camera.
     */
    private void handleCameraFailure() {
        Toast.makeText(activity, R.string.msg_camera_open_failed, Toast.LENGTH_LONG).show();
    }
}
