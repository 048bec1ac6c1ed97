/*
 * Runs GameAudioManager against Robolectric's SoundPool and MediaPlayer shadows, with MainActivity
 * launched before each test. Sound effects are counted through a custom shadow that hands out
 * sample and stream ids and records which streams are playing. Music is checked through the
 * MediaPlayer objects the manager creates: their looping and volume, how they follow the
 * activity's pause and resume, and how they end up released.
 */
package com.cl.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.cl.c3d.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameAudioManagerTest.ShadowDecodingSoundPool.class)
public class GameAudioManagerTest {
    /** Stands in for the device's decoder: a load from an asset gets a sample id; streams are tracked. */
    @Implements(SoundPool.class)
    public static class ShadowDecodingSoundPool extends ShadowSoundPool {
        /**
         * The counters and the set are static, so they outlive each test; launch clears only the
         * playing set, and the ids just keep rising.
         */
        static int samples;
        static int streams;
        static final Set<Integer> playing = new HashSet<>();

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            // A non-zero id lets a load count as decoded; the first load gets 1.
            return ++samples;
        }

        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            // Each play starts a new stream, so two plays of one sample add two entries.
            playing.add(++streams);
            return streams;
        }

        @Implementation
        protected void stop(int streamID) {
            playing.remove(streamID);
        }
    }

    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        // The manager's state is static, so releasing first drops whatever an earlier test left.
        GameAudioManager.release();
        ShadowDecodingSoundPool.playing.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void soundEffectsPlayWhenLoadedAndStopAll() {
        GameAudioManager.loadSFX("sound.ogg", 7);
        GameAudioManager.playSFX(7);
        GameAudioManager.playSFX(7);
        assertEquals(2, ShadowDecodingSoundPool.playing.size());
        GameAudioManager.stopAllSFX();
        assertTrue(ShadowDecodingSoundPool.playing.isEmpty());

        // Neither an id that was never loaded nor a file absent from the assets may start a
        // stream.
        GameAudioManager.playSFX(99);
        GameAudioManager.loadSFX("missing.ogg", 8);
        GameAudioManager.playSFX(8);
        assertTrue(ShadowDecodingSoundPool.playing.isEmpty());
    }

    @Test
    public void musicPlaysLoopsFollowsTheActivityAndStops() throws InterruptedException {
        // Every data source gets a 60 s duration and no preparation delay, so the shadow player
        // can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each player as it is created: index 0 is the looping one, index 1 the one
        // started after stopBGM.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        GameAudioManager.playBGM("sound.ogg", true);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        GameAudioManager.setBGMVolume(0.5f);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);

        // Pausing and resuming the activity must pause and restart the same player.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        GameAudioManager.stopBGM();
        // END means the player was released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        GameAudioManager.playBGM("sound.ogg", false);
        // release runs on another thread and is joined. The main looper is then idled, so any work
        // release handed to the main thread has run before the second player's state is checked.
        Thread releaser = new Thread(GameAudioManager::release);
        releaser.start();
        releaser.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
