/*
 * Stand-in for the JcPlayer audio player library (not served by any registry here): the
 * callbacks that JcPlayerView makes to the screen that plays.
 */
package com.example.jean.jcplayer;

import com.example.jean.jcplayer.general.JcStatus;

public interface JcPlayerManagerListener {
    void onPreparedAudio(JcStatus jcStatus);

    void onCompletedAudio();

    void onPaused(JcStatus jcStatus);

    void onContinueAudio(JcStatus jcStatus);

    void onPlaying(JcStatus jcStatus);

    void onTimeChanged(JcStatus jcStatus);

    void onStopped(JcStatus jcStatus);

    void onJcpError(Throwable throwable);
}
