/*
 * Stand-in for the video player SDK, which no registry here serves: a player with no decoder,
 * whose video size stays 0 x 0.
 */
package com.ksyun.media.player;

public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_AUTO
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
