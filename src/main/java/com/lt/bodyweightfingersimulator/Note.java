/*
 * Wraps a looping MediaPlayer for one raw sound on the music stream; playNote restarts it from the
 * beginning, and stopPlaying pauses it so it can be played again.
 */
package com.lt.bodyweightfingersimulator;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class Note {
    MediaPlayer sound;
    int sound_id;

    /**
     * Static, so each new Note replaces this context for all instances.
     */
    public static Context ctx;

    public Note(int id, Context c) {
        sound_id = id;
        ctx = c;
        sound = MediaPlayer.create(ctx, sound_id);
        sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
        sound.setLooping(true);


    }

    public void rel() {
        try {

            sound.release();
        } catch (Exception e) {
        }
    }

    public void playNote() {
        try {
            sound.seekTo(0);
        } catch (Exception e) {
        }
        sound.start();
    }

    public void stopPlaying() {
        try {
            if (sound.isPlaying()) {
                sound.pause();
            }
        } catch (Exception e) {
        }
    }
}
