/*
 * Plain stand-in for the camera streaming SDK, which no registry here serves and which drives a
 * camera device and a video encoder: it keeps the settings it is given and the state of the
 * preview and the stream, and sends nothing.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    /** Stand-in for the GL renderer that the filters draw with. */
    public static class GLRender {
    }

    /** Stand-in for the filter manager: keeps the chosen filter. */
    public static class ImgTexFilterMgt {
        private int filter;

        public void setFilter(GLRender render, int filter) {
            this.filter = filter;
        }
    }

    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private GLSurfaceView preview;
    private String url;
    private int encodeMethod;
    private boolean frontCamera = true;
    private boolean previewing;
    private boolean streaming;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
        preview = view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initial, int max, int min) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int bitrate) {
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public int getVideoEncodeMethod() {
        return encodeMethod;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setEnableStreamStatModule(boolean enable) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setEnableAutoRestart(boolean enable, int intervalMs) {
    }

    public void startCameraPreview() {
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean startStream() {
        streaming = url != null;
        return streaming;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        streaming = false;
        previewing = false;
    }
}
