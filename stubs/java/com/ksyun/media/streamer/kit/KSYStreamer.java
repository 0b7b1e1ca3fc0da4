/*
 * Plain stand-in for the camera streaming SDK, which no registry here serves and which drives a
 * camera device and a video encoder: it takes the settings it is given, shows no preview and
 * sends nothing.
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

    /** Stand-in for the filter manager: there is no picture to filter. */
    public static class ImgTexFilterMgt {
        public void setFilter(GLRender render, int filter) {
        }
    }

    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private int encodeMethod;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setUrl(String url) {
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
    }

    public void stopCameraPreview() {
    }

    public void switchCamera() {
    }

    public boolean startStream() {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
    }
}
