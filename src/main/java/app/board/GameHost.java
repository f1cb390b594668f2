/*
 * Connects the framework's scene and key callbacks to a single TaxiGame on a fixed 640 by 360
 * logical screen. Key presses and releases are mapped through Engine and pushed into a 40-slot
 * ring queue, with releases flagged in bit 31. onUpdate then, under stateLock, applies pending
 * pause or resume, drains that queue into the game, creates the game on its first run and updates
 * it afterwards. onPaint renders under the same lock, so a frame never draws mid-update. Volume
 * key callbacks turn the music stream volume into a level stored in the game's settings.
 */
package app.board;

import android.content.Context;
import android.media.AudioManager;

import app.sdk.GameSdkFacade;

import com.SoundBridge;
import com.ct.MainActivity;
import com.calvotor.mobile.framework.GameScene;
import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.device.KeyListener;
import com.calvotor.mobile.framework.device.KeyState;
import com.calvotor.mobile.framework.device.SoundManager;

import java.io.IOException;

public final class GameHost implements KeyListener, GameScene {
   /**
    * Nonzero while a timed vibration runs; onUpdate stops it once vibrateDuration has passed.
    */
   private static int vibrateStartTime;
   private static boolean vibrating = false;
   /**
    * In this class it only gates startVibration.
    */
   private static boolean inputEnabled = true;
   private static long lastTouchTime = 0L;
   private static AudioManager audioManager = (AudioManager) MFMain.getContext().getSystemService(Context.AUDIO_SERVICE);
   /**
    * Ring buffer of pending inputs, guarded by synchronizing on the array itself; a value of 0
    * means empty and ends draining.
    */
   private static int[] inputQueue = new int[40];
   private static int screenWidth;
   private static int screenHeight;
   private static int centerX;
   private static int centerY;
   private static int waitTimer = 0;
   private static int queueHead;
   private static int queueCount;
   /**
    * Created on the first paint around that graphics context and reused, with its rectangle
    * refreshed from the clip each frame.
    */
   private static ClipPainter frameCanvas = null;
   public static int lastInput = 0;
   private static GameHost instance;
   public static String lastMessage = "";
   private static boolean pausePending;
   private static boolean resumePending;
   private static int vibrateDuration;
   private static Object stateLock = new Object();
   public static TouchUi uiManager;
   private static MainActivity activity;
   public static TaxiGame gameState;
   public static boolean touchActive = false;
   private static boolean soundAllowed = true;
   public static boolean paused;
   private static int idleTicks = 0;
   private static int flushCounter = 0;
   public static boolean debugEnabled = false;
   private static boolean finished;
   private static boolean frameLimitOn = true;
   private boolean suspended = false;

   /**
    * The constructor stores the activity and itself as the shared instance; the screen size is
    * fixed, not read from the device.
    */
   public GameHost(MainActivity activity) {
      GameHost.activity = activity;
      instance = this;
      screenWidth = 640;
      screenHeight = 360;
      centerX = screenWidth >> 1;
      centerY = screenHeight >> 1;
      KeyState.setListener(this);
   }

   public static void setSoundOn(boolean on) {
      SoundManager.setEnabled(on);
      if (!on) {
         SoundManager.stop();
      }
   }

   public static void setInputEnabled(boolean enabled) {
      inputEnabled = enabled;
   }

   /**
    * Writes after the last pending slot. For example, head 38 and count 5 write slot 43 % 40 = 3.
    * With 40 pending, new input is dropped.
    */
   public static void enqueueInput(int input) {
      synchronized (inputQueue) {
         if (queueCount < 40) {
            inputQueue[(queueHead + queueCount) % 40] = input;
            ++queueCount;
         }
      }
   }

   /**
    * Always cancels the current vibration first; a duration of 0 just stops it, which onUpdate
    * uses. Nothing happens while input is disabled.
    */
   public static void startVibration(int duration) {
      if (inputEnabled) {
         GameCore.cancelVibration();
         if (duration > 0) {
            vibrateStartTime = Engine.elapsedMillis();
            GameCore.vibrate(duration);
         }

         vibrateDuration = duration;
      }
   }

   public static void clearInputQueue() {
      synchronized (inputQueue) {
         queueHead = 0;
         queueCount = 0;

         for (int i = 0; i < 40; ++i) {
            inputQueue[i] = 0;
         }
      }
   }

   public static void pauseEngine() {
      Engine.resetState();
   }

   public static boolean isInputEnabled() {
      return inputEnabled;
   }

   /**
    * Runs the pending pause once: repeated calls while paused is set do nothing beyond
    * clearing the flag.
    */
   private static void pauseGame() {
      pausePending = false;
      if (!paused) {
         paused = true;
         if (gameState != null) {
            gameState.onPause();
         }

         Engine.finishFrame();
      }
   }

   /**
    * Undoes pauseGame once; it only resumes the game if pauseGame ran first.
    */
   private static void resumeGame() {
      resumePending = false;
      if (paused) {
         paused = false;
         if (gameState != null) {
            gameState.onResume();
         }
      }
   }

   /**
    * Maps music volume to level 1 (loudest), 2, 3, or 0 when muted. For example, 10 of 15 gives
    * percent 66; 10 is not above (int)(15 * 0.67) = 10 but is above (int)(15 * 0.34) = 5, so the
    * level is 2.
    */
   private static void updateVolume() {
      int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int percent = (int) ((float) volume / maxVolume * 100.0F);
      int level;
      // Level 1 is the loudest band, 0 means muted
      if (volume > (int) (maxVolume * 0.67)) {
         level = 1;
      } else if (volume > (int) (maxVolume * 0.34)) {
         level = 2;
      } else if (volume > 0) {
         level = 3;
      } else {
         level = 0;
      }

      // In game states below 100 other than 8, an audible level restarts the music: track 0 in
      // state 3, and in state 7 track 2 or 1 depending on the session mode.
      if (level == 0) {
         TaxiGame.stopSound();
      } else if (TaxiGame.getGameState() < 100 && TaxiGame.getGameState() != 8) {
         if (TaxiGame.getGameState() == 3) {
            TaxiGame.playSoundId(0);
         }

         if (TaxiGame.getGameState() == 7) {
            TaxiGame.playSoundId(gameState.session.getMode() == 1 ? 2 : 1);
         }
      }

      // Requires the game to exist; the level goes into settings slots 1 and 2, and sound stays on
      // while slot 2 or slot 3 is nonzero.
      gameState.settingValues[1] = level;
      gameState.settingValues[2] = level;
      setSoundOn(gameState.settingValues[2] != 0 || gameState.settingValues[3] != 0);
      SoundBridge.setVolume((byte) percent);
   }

   @Override
   public final void onInit() {
      // Startup order is core, then tables (an IOException is ignored), then sound and engine. The
      // touch UI is created only once, before the core is started and the SDK is initialised.
      GameCore.prepare();

      try {
         Engine.loadTables();
      } catch (IOException e) {
      }

      SoundBridge.init();
      Engine.init();
      if (uiManager == null) {
         uiManager = new TouchUi(instance);
      }

      GameCore.startAll();
      GameCore.stopAllTracks();
      GameSdkFacade.init(MFMain.getContext(), this);
   }

   @Override
   public final void onKeyPressed(int keyCode) {
      enqueueInput(Engine.mapKeyCode(keyCode));
   }

   @Override
   public final void onPaint(GraphicsContext graphics) {
      graphics.clipToScreen();
      synchronized (stateLock) {
         if (frameCanvas == null) {
            frameCanvas = new ClipPainter(graphics);
         }

         // The painter's rectangle follows the clip set just above, so it covers the screen area
         // for this frame.
         frameCanvas.setRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
         frameCanvas.refreshColor();
         if (gameState != null) {
            gameState.render(frameCanvas);
         }
      }
   }

   @Override
   public final void onDestroy() {
      // Settings are saved before the engine stops, and finished stops any later onUpdate.
      if (gameState != null) {
         gameState.saveSettings();
      }

      Engine.stopAll();
      finished = true;
      GameSdkFacade.release();
   }

   @Override
   public final void onKeyReleased(int keyCode) {
      // Releases are ignored while paused, and each accepted release resets TaxiGame.stateCode.
      if (!paused) {
         int key = Engine.mapKeyCode(keyCode);
         TaxiGame.stateCode = 0;
         // The high bit marks a key release
         enqueueInput(key | 0x80000000);
      }
   }

   @Override
   public final void onResume() {
      // Set so onUpdate retries the resume under the lock; resumeGame clears it when it runs here.
      resumePending = true;

      resumeGame();
   }

   @Override
   public final void onPause() {
      // The flag lets onUpdate repeat the transition under stateLock, and pauseGame clears it.
      pausePending = true;

      pauseGame();
   }

   @Override
   public final void onUpdate() {
      if (!finished) {
         synchronized (stateLock) {
            try {
               // A pending pause skips the whole frame, including input and the charge update.
               if (pausePending) {
                  pauseGame();
                  return;
               }

               if (resumePending) {
                  resumeGame();
               }

               Engine.updateFrameTime();

               while (true) {
                  int input;
                  synchronized (inputQueue) {
                     if (queueCount > 0) {
                        input = inputQueue[queueHead];
                        --queueCount;
                        ++queueHead;
                        if (queueHead == 40) {
                           queueHead = 0;
                        }
                     } else {
                        input = 0;
                     }
                  }

                  if (input == 0) {
                     break;
                  }

                  // A press keeps the low 16 bits as lastInput. A release strips bit 31, so
                  // 0x80000025 becomes key 0x25, and lastInput is cleared.
                  if ((0x80000000 & input) == 0) {
                     int key = lastInput = input & 0xffff;
                     if (gameState != null) {
                        gameState.onKeyPressed(key);
                     }
                     continue;
                  }

                  int key = 0x7fffffff & input & 0xffff;
                  lastInput = 0;
                  if (gameState != null) {
                     gameState.onKeyReleased(key);
                  }
               }

               Engine.elapsedMillis();
               int time = Engine.getTime();
               // The first update only creates and initialises the game instead of updating it.
               if (gameState != null) {
                  gameState.update(time);
               } else {
                  gameState = new TaxiGame(instance);
                  gameState.init();
               }

               if (vibrateStartTime > 0 && Engine.elapsedMillis() - vibrateStartTime > vibrateDuration) {
                  startVibration(0);
                  vibrateStartTime = 0;
               }
            } catch (Exception e) {
               // An exception ends the rest of the frame's work inside the try, but updateCharge
               // below still runs.
               e.printStackTrace();
            }

            gameState.updateCharge();
         }
      }
   }

   public final void suspend() {
      this.suspended = true;
      GameCore.halt();
   }

   @Override
   public final void onVolumeUp() {
      updateVolume();
   }

   @Override
   public final void onVolumeDown() {
      updateVolume();
   }
}
