/*
 * Wraps one MediaPlayer for a single audio path behind a state number: 0 unrealized, 1 realized, 2
 * prefetched, 3 started, 4 closed. Each lifecycle method acts only in the states its switch names
 * and ignores the rest, so SoundManager can call them repeatedly and move a track one step at a
 * time. prepare(), prefetch() and start() step up toward playback. stop(), releasePlayer() and
 * close() step back down, and the last two fall through the lower cases first.
 */
package com.calvotor.mobile.framework.device;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calvotor.mobile.framework.MFMain;

import java.io.FileInputStream;

public final class MediaTrack implements MediaPlayer.OnCompletionListener {
  // Indexed by the value of state
  private static final String[] stateNames = {"UNREALIZED", "REALIZED", "PREFETCHED", "STARTED", "CLOSED"};
  private MediaPlayer player;
  protected String path;
  /**
   * Set to 0 by the constructor, which makes prepare() load the path from the assets.
   */
  private int sourceType;
  private boolean looping;
  private int state;
  private long duration;
  private int volume;
  private long startTime;
  private int seekPosition = 0;
  
  private MediaTrack(String path) {
    this.path = path;
    sourceType = 0;
    looping = false;
    state = 0;
    volume = 100;
    duration = 0L;
  }
  
  public static MediaTrack create(String path) {
    return new MediaTrack(path);
  }
  
  public final void enableLooping() {
    looping = true;
  }
  
  public final boolean isLooping() {
    return looping;
  }
  
  public final int getState() {
    return state;
  }
  
  /**
   * Works from state 0 or 4. On failure the state stays as it was, so a later call tries again
   * from scratch.
   */
  public final void prepare() {
    switch (state) {
      case 0:
      case 4:
        try {
          // Source type 0 reads from the assets, otherwise from the app's private files
          if (sourceType == 0) {
        	// A leading slash is stripped for the asset lookup, so "/music/a.ogg" opens
        	// "music/a.ogg".
        	AssetFileDescriptor fd = MFMain.getContext().getAssets().openFd(path.startsWith("/") ? path.substring(1) : path);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
          } else {
            FileInputStream fis = MFMain.getContext().openFileInput(path);
            player = new MediaPlayer();
            player.setDataSource(fis.getFD());
            fis.close();
          }
          player.setAudioStreamType(AudioManager.STREAM_MUSIC);
          player.prepare();
          duration = player.getDuration();
          player.setOnCompletionListener(this);
          state = 1;
        } catch (Exception e) {
          e.printStackTrace();
          // The failed attempt's player is released, so a retry leaves none behind.
          if (player != null) {
            player.release();
            player = null;
          }
        }
      default:
        return;
    }
  }

  public final void prefetch() {
    switch (state) {
      case 1:
        try {
          state = 2;
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      default:
        return;
    }
  }

  public final void start() {
    switch (state) {
      case 2:
        try {
          // Plays from any saved seek position, then clears it so the next start begins at 0.
          player.seekTo(seekPosition);
          seekPosition = 0;
          player.setLooping(looping);
          player.start();
          startTime = System.currentTimeMillis();
          state = 3;
        } catch (Exception e) {
          e.printStackTrace();
        }
      default:
        return;
    }
  }

  public final void stop() {
    switch (state) {
      case 3:
        try {
          player.stop();
          // A stopped player must be prepared again before it can seek or start. Returns to 2
          // rather than 1, so start() may be called again on the same player.
          player.prepare();
          state = 2;
        } catch (Exception e) {
          e.printStackTrace();
        }
      default:
        return;
    }
  }

  public final void releasePlayer() {
    switch (state) {
      case 3:
        stop();
      case 2:
        try {
          player.release();
          state = 1;
        } catch (Exception e) {
          e.printStackTrace();
        }
      default:
        return;
    }
  }

  /**
   * Falls through from the current state, so a playing track is stopped and released before the
   * player reference is cleared; any state from 0 to 3 ends in state 4 with player null.
   */
  public final void close() {
    switch (state) {
	  case 3:
	    stop();
      case 2:
        releasePlayer();
      case 0:
      case 1:
        if (player != null) {
          player.setOnCompletionListener(null);
          player.release();
        }
        player = null;
        state = 4;
      default:
        return;
    }
  }


  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    // Only a non-looping track moves back to state 2 on completion, which is the state
    // SoundManager.update polls for to close finished tracks.
    if (!looping) {
      state = 2;
    }
  }
}
