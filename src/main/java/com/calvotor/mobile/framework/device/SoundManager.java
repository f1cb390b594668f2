/*
 * Plays one music track at a time plus queued effects, all as MediaTrack objects held in static
 * fields. Every method but init() locks on the tracks vector, so init() must run first. play()
 * only records a pending request; update(), called repeatedly, swaps the pending track in,
 * advances the current one a state per call, closes finished tracks and drives the effect queue.
 * Tracks are cached by path in tracks and reused across requests, and pause(), stop() and
 * setEnabled(false) tear the current one down through releaseCurrent().
 */
package com.calvotor.mobile.framework.device;

import android.content.Context;
import android.media.AudioManager;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.util.MathUtils;

import java.util.Vector;

public final class SoundManager {
  private static Vector tracks;
  private static int volume;
  private static boolean enabled;
  private static boolean queueEnabled;
  private static MediaTrack pendingTrack;
  private static Vector playingTracks;
  private static Vector effectQueue;
  private static MediaTrack currentTrack;
  private static MediaTrack resumeTrack;
  private static boolean paused;
  private static boolean trackStarted;
  private static boolean hasRequest;
  private static AudioManager audioManager;
  
  protected static void init() {
    enabled = true;
    paused = false;
    tracks = new Vector();
    queueEnabled = true;
    effectQueue = new Vector();
    playingTracks = new Vector();
    volume = 100;
    audioManager = (AudioManager) MFMain.getContext().getSystemService(Context.AUDIO_SERVICE);
  }
  
  
  public static void setVolume(int vol) {
    synchronized (tracks) {
      volume = MathUtils.clampPercent(vol);
      // Converts the percent to the stream's volume index with integer division: 50 percent of a
      // maximum of 15 gives 750 / 100 = 7.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
      volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/100,
      0);
    }
  }

  
  /**
   * Reuses the cached track for this path or creates and caches a new one; it is marked looping
   * and remembered for resumeLast(). Playback begins only on later update() calls.
   */
  public static void play(String path) {
    synchronized (tracks) {
      pendingTrack = null;

      for (int i = 0; i < tracks.size(); i++) {
        MediaTrack track = (MediaTrack) tracks.elementAt(i);
        if (track.path.equals(path)) {
          pendingTrack = track;
          break;
        }
      }

      if (pendingTrack == null) {
    	pendingTrack = MediaTrack.create(path);
        tracks.addElement(pendingTrack);
      }

      pendingTrack.enableLooping();
      hasRequest = true;
      resumeTrack = pendingTrack;
	}
  }
  
  
  public static void setEnabled(boolean value) {
    synchronized (tracks) {
      enabled = value;
      if (!value) {
        releaseCurrent();
      }
    }
  }

  // Advances the track one state; returns true once it has been started
  static private boolean updateTrack(MediaTrack track) {
    // A fresh track needs three calls: prepare to state 1, prefetch to 2, then start to 3. In
    // state 3 nothing happens and false is returned.
    switch (track.getState()) {
      case 1:
        track.prefetch();
        break;
      case 0:
        track.prepare();
        break;
      case 4:
        track.prepare();
        break;
      case 2:
        track.start();
        return true;
    }
    return false;
  }
  
  protected static void update() {
    synchronized (tracks) {
      for (int idx = 0; idx < tracks.size(); idx++) {
        tracks.elementAt(idx);
      }
      if (enabled) {
        // While paused, each update drops both the current and any pending track, so requests made
        // during a pause are discarded.
        if (paused) {
          releaseCurrent();
        }

        if (pendingTrack != null) {
          // A request for the track that is already current leaves it playing instead of
          // restarting it.
          if (currentTrack != null && !pendingTrack.path.equals(currentTrack.path)) {
            currentTrack.stop();
            currentTrack.releasePlayer();
            currentTrack.close();
          }

          currentTrack = pendingTrack;
          pendingTrack = null;
          trackStarted = false;
        }

        // Looping tracks are advanced on every update; a non-looping one only until it starts.
        if (currentTrack != null && (currentTrack.isLooping() || !trackStarted)) {
          trackStarted = updateTrack(currentTrack);
        }

        // A non-looping track that has finished playing is closed
        if (currentTrack != null && !currentTrack.isLooping() && trackStarted) {
          if (currentTrack.getState() == 2) {
        	hasRequest = false;
            trackStarted = false;
            currentTrack.releasePlayer();
            currentTrack.close();
            currentTrack = null;
          }
        }

      }

      for (int idx = 0; idx < playingTracks.size(); idx++) {
        MediaTrack track = (MediaTrack) playingTracks.elementAt(idx);
        if (track.getState() == 2) {
          track.releasePlayer();
          track.close();
          playingTracks.removeElementAt(idx);
          // Steps back so the element shifted into this slot is not skipped.
          idx--;
        }
      }

      if (queueEnabled) {
        // Keeps advancing the head entry until it starts, so one update takes a new effect from
        // state 0 to playing before moving it to playingTracks.
        while (effectQueue.size() > 0) {
          MediaTrack track = (MediaTrack) effectQueue.elementAt(0);
          if (updateTrack(track)) {
            effectQueue.removeElementAt(0);
            playingTracks.addElement(track);
          }
        }
      } else {
        effectQueue.removeAllElements();
      }
    }
  }

  protected static void pause() {
    synchronized (tracks) {
      if (!paused) {
        releaseCurrent();
        paused = true;
      }
    }
  }

  /**
   * Only clears the flag; music does not restart by itself, and resumeLast() re-requests the last
   * looping track.
   */
  protected static void resume() {
    synchronized (tracks) {
      paused = false;
    }
  }

  public static void stop() {
    synchronized (tracks) {
      releaseCurrent();
    }
  }
  public static final void resumeLast(){
	synchronized (tracks) {
	  if (resumeTrack != null && resumeTrack.isLooping()){
		hasRequest = true;
		pendingTrack = resumeTrack;
	  }
    }
  }
  public static void stopAndClear() {
    synchronized (tracks) {
      for (int idx = 0; idx < tracks.size(); idx++) {
        ((MediaTrack) tracks.elementAt(idx)).close();
      }
      effectQueue.removeAllElements();
      pendingTrack = null;
      currentTrack = null;
    }
  }

  static private void releaseCurrent() {
    if (currentTrack != null) {
      currentTrack.stop();
      currentTrack.releasePlayer();
      currentTrack.close();
    }

    hasRequest = false;
    trackStarted = false;
    currentTrack = null;
    pendingTrack = null;
  }
}
