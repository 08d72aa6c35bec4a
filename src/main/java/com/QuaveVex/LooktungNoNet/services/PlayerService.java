/*
 * Keeps at most one MediaPlayer. Each ACTION_FIRST start releases the last player, builds a new
 * one for the queue's song at playPos and prepares it in the background, starting it once ready.
 * The same step updates MainActivity's player bar when Constants.context is that activity. Other
 * actions do nothing.
 */
package com.QuaveVex.LooktungNoNet.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.QuaveVex.LooktungNoNet.R;
import com.QuaveVex.LooktungNoNet.activity.MainActivity;
import com.QuaveVex.LooktungNoNet.models.ItemSong;
import com.QuaveVex.LooktungNoNet.utils.Constants;

import java.io.IOException;

/**
 * Plays the queue (Constants.arrayList_play) with MediaPlayer. ACTION_FIRST plays its song at
 * Constants.playPos and shows it in MainActivity's player bar.
 */
public class PlayerService extends Service {

    public static final String ACTION_FIRST = "com.QuaveVex.LooktungNoNet.action.ACTION_FIRST";

    MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_FIRST.equals(intent.getAction())) {
            play(Constants.arrayList_play.get(Constants.playPos));
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    private void play(ItemSong itemSong) {
        if (mediaPlayer != null) {
            // Releasing first stops the previous song and frees its native player before the next
            // one is built.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Playback starts only from this listener, once prepareAsync below has finished in the
        // background.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(itemSong.getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // instanceof is also false for null, so with no screen set the song plays without a bar
        // update.
        if (Constants.context instanceof MainActivity) {
            ((MainActivity) Constants.context).changeText(itemSong.getName(), Constants.playPos + 1, Constants.arrayList_play.size(),
                    itemSong.getDuration(), itemSong.getThumb(), getString(R.string.app_name));
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
