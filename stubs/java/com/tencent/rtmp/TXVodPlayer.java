// Stand-in for the Tencent LiteAV player SDK's VOD player: no video is decoded or drawn. startPlay
// reports prepared, and with auto-play begin and first frame, to the listener on the main looper;
// pause, resume, seek, mute and stop keep their state. A new startPlay or stopPlay drops the events
// of the previous one.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private TXVodPlayConfig config;
    private TXCloudVideoView playerView;
    private ITXVodPlayListener listener;
    private boolean autoPlay = true;
    private boolean playing;
    private boolean begun;
    private boolean mute;
    private int position;
    private String url;
    private int session;

    public TXVodPlayer(Context context) {
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /** Returns 0 when playback starts, -1 for an empty URL. */
    public int startPlay(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        final int current = ++session;
        url = playUrl;
        position = 0;
        begun = false;
        playing = autoPlay;
        post(current, TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
        if (autoPlay) {
            begin(current);
        }
        return 0;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        if (url == null) {
            return;
        }
        playing = true;
        if (!begun) {
            begin(session);
        }
    }

    public void seek(int seconds) {
        position = Math.max(0, seconds);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int stopPlay(boolean clearLastFrame) {
        session++;
        playing = false;
        begun = false;
        url = null;
        return 0;
    }

    private void begin(int current) {
        begun = true;
        post(current, TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        post(current, TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME);
    }

    private void post(final int current, final int event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (current != session || listener == null) {
                    return;
                }
                Bundle param = new Bundle();
                param.putString(TXLiveConstants.EVT_DESCRIPTION, String.valueOf(event));
                listener.onPlayEvent(TXVodPlayer.this, event, param);
            }
        });
    }
}
