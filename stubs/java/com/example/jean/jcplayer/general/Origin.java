/*
 * Stand-in for the JcPlayer audio player library (not served by any registry here): where an
 * audio's path points.
 */
package com.example.jean.jcplayer.general;

public enum Origin {
    URL, FILE_PATH
}
