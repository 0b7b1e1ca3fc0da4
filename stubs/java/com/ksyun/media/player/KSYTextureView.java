/*
 * Plain stand-in for the video player SDK's view, which no registry here serves and which
 * decodes and renders a stream: it takes the settings and the data source it is given, reports
 * prepared to its listener after prepareAsync returns unless released by then, and renders
 * nothing.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * Keeps only the prepared listener and a released flag; other listeners and settings are dropped,
 * so no completion, error, info, size or message callback ever fires, the size reads 0 x 0, and
 * setDataSource fails only on a null path.
 */
public class KSYTextureView extends View {

    private final KSYMediaPlayer player = new KSYMediaPlayer();
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private boolean released;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    }

    public void setOnMessageListener(IMediaPlayer.OnMessageListener listener) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int megabytes) {
    }

    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IOException("no data source");
        }
    }

    public void prepareAsync() {
        post(() -> {
            if (!released && onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
        });
    }

    public void setVideoScalingMode(int mode) {
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void addVideoRawBuffer(byte[] buffer) {
    }

    public void start() {
    }

    public void runInBackground(boolean keepAudio) {
    }

    public void runInForeground() {
    }

    public void release() {
        released = true;
    }
}
