/*
 * start stores a pending task id in static fields and opens the system chooser. The first
 * non-preview engine created afterwards posts the success event and clears the flag. Every
 * VideoEngine, preview ones included, adds itself to the static ENGINES set, so setVolumeEnabled
 * reaches each running engine. An engine builds its MediaPlayer when its surface is created,
 * starts or pauses it as visibility changes, and releases it when the surface or the engine is
 * destroyed.
 */
package com.quateno.ttldx.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.common.android.library_common.fragment.utils.AppConstants;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.ttldx.event.OnFuncSetSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Live wallpaper that loops the video whose path is stored under
 * {@link Constants#KEY_VIDEO_WALLPAPER_PATH} in {@link Constants#SP_WALLPAPER}. The sound follows
 * the user's wallpaper-volume setting.
 */
public class LdxWallpaperService extends WallpaperService {

    /** Task of the screen that asked for this wallpaper; reported once the wallpaper runs. */
    private static volatile int pendingTaskId;
    /**
     * Set by start and cleared by the first non-preview engine, so one start reports at most once.
     */
    private static volatile boolean pending;
    /**
     * Copy-on-write, so iterating in setVolumeEnabled does not fail while an engine adds or
     * removes itself.
     */
    private static final Set<VideoEngine> ENGINES = new CopyOnWriteArraySet<>();

    /**
     * Opens the system's live-wallpaper chooser on this service. Once the wallpaper runs (outside
     * the chooser's preview) an {@link OnFuncSetSuccessEvent} with {@code taskId} is posted.
     */
    public static void start(Activity activity, int taskId, boolean isVideo) {
        // Image wallpapers (isVideo false) and a null activity return without changing the pending
        // state.
        if (activity == null || !isVideo) {
            return;
        }
        // The task id is written before the flag, so an engine that sees pending as true reads
        // this id.
        pendingTaskId = taskId;
        pending = true;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, LdxWallpaperService.class));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the direct intent has no handler, this falls back to the generic chooser. That
            // chooser names no component, so the user has to pick this wallpaper there.
            activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    /** Turns the running wallpaper's sound on or off. */
    public static void setVolumeEnabled(Activity activity, boolean enabled) {
        for (VideoEngine engine : ENGINES) {
            engine.setVolume(enabled);
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private static boolean volumeSetting(Context context) {
        return new SPreferenceManager(context.getApplicationContext(), "sugarBean")
                .getBoolean(AppConstants.WALLPAPER_VOLUME, false);
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            ENGINES.add(this);
            // The chooser's preview engine does not count; the event is posted only once a real
            // wallpaper engine is created.
            if (!isPreview() && pending) {
                pending = false;
                OnFuncSetSuccessEvent event = new OnFuncSetSuccessEvent();
                event.taskId = pendingTaskId;
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String path = new SPreferenceManager(getApplicationContext(), Constants.SP_WALLPAPER)
                    .getString(Constants.KEY_VIDEO_WALLPAPER_PATH, "");
            // With no stored path, player stays null, so visibility changes and volume changes do
            // nothing for this surface.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Drops any player left from an earlier surface before building one for this one.
            release();
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                // Volume is applied from the saved setting each time a player is built, so a
                // restart picks up the current choice.
                setVolume(volumeSetting(getApplicationContext()));
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                release();
            }
        }

        void setVolume(boolean enabled) {
            if (player != null) {
                float volume = enabled ? 1f : 0f;
                player.setVolume(volume, volume);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null) {
                return;
            }
            if (visible) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // The player draws into this surface, so it is released before the surface goes away.
            release();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            ENGINES.remove(this);
            release();
            super.onDestroy();
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
