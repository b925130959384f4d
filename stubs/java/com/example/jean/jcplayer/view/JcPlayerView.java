/*
 * Stand-in for the JcPlayer audio player library (not served by any registry here): a player
 * view over android.media.MediaPlayer with previous, play/pause and next buttons that move
 * through its playlist, and a notification naming the audio that plays.
 */
package com.example.jean.jcplayer.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.Origin;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class JcPlayerView extends LinearLayout {
    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 1;

    private final List<JcAudio> playlist = new ArrayList<>();
    private final Button btnPlay;
    private JcPlayerManagerListener listener;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    private boolean prepared;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addButton("Previous").setOnClickListener(v -> playNeighbour(-1));
        btnPlay = addButton("Play");
        btnPlay.setOnClickListener(v -> togglePlay());
        addButton("Next").setOnClickListener(v -> playNeighbour(1));
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void initPlaylist(List<JcAudio> audios, JcPlayerManagerListener listener) {
        playlist.clear();
        playlist.addAll(audios);
        this.listener = listener;
    }

    public void playAudio(JcAudio audio) {
        release();
        currentAudio = audio;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            btnPlay.setText("Pause");
            listener.onPreparedAudio(new JcStatus(audio));
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            btnPlay.setText("Play");
            listener.onCompletedAudio();
        });
        try {
            if (audio.getOrigin() == Origin.FILE_PATH && !new File(audio.getPath()).isFile()) {
                throw new FileNotFoundException(audio.getPath());
            }
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onJcpError(e);
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlay.setText("Play");
            listener.onPaused(new JcStatus(currentAudio));
        }
    }

    private void togglePlay() {
        if (mediaPlayer == null) {
            if (!playlist.isEmpty()) {
                playAudio(currentAudio != null ? currentAudio : playlist.get(0));
            }
        } else if (mediaPlayer.isPlaying()) {
            pause();
        } else if (prepared) {
            mediaPlayer.start();
            btnPlay.setText("Pause");
            listener.onContinueAudio(new JcStatus(currentAudio));
        }
    }

    private void playNeighbour(int step) {
        for (int i = 0; currentAudio != null && i < playlist.size(); i++) {
            if (playlist.get(i).getPosition() == currentAudio.getPosition()) {
                if (i + step >= 0 && i + step < playlist.size()) {
                    playAudio(playlist.get(i + step));
                }
                return;
            }
        }
    }

    public void createNotification() {
        if (currentAudio == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(getContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(getContext());
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentAudio.getTitle()).build());
    }

    public void kill() {
        release();
        currentAudio = null;
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        btnPlay.setText("Play");
    }
}
