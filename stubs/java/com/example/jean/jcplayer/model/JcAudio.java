/*
 * Stand-in for the JcPlayer audio player library (not served by any registry here): one audio
 * of the playlist. The position is kept as given; it identifies the audio in the playlist.
 */
package com.example.jean.jcplayer.model;

import com.example.jean.jcplayer.general.Origin;

public class JcAudio {
    private final String title;
    private final int position;
    private final String path;
    private final Origin origin;

    public JcAudio(String title, int position, String path, Origin origin) {
        this.title = title;
        this.position = position;
        this.path = path;
        this.origin = origin;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }

    public Origin getOrigin() {
        return origin;
    }
}
