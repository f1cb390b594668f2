/*
 * Connects the view's key, touch, focus and draw callbacks to the static state in GameCore and
 * KeyState. Key events update KeyState while holding GameCore.lock. Touch events are rescaled from
 * the viewport to the game's screen size and passed to every registered TouchListener. Drawing
 * copies GameCore's back buffer to the screen under the same lock, and focus changes pause or
 * resume the game.
 */
package com.calvotor.mobile.framework.device;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.calvotor.mobile.framework.graphics.BaseGameView;
import com.calvotor.mobile.framework.graphics.Graphics;

final class GameInputHandler extends BaseGameView {

  protected GameInputHandler(Context context) {
    super(context);
  }

  @Override
  public final void handleKeyPressed(int keyCode) {
    synchronized (GameCore.lock) {
      // When leavePrompt returns true it has consumed the key, so the press is not recorded in
      // KeyState.
      if (!GameCore.leavePrompt(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
        KeyState.pressKey(keyCode);
      }
    }
  }


  @Override
  public final void handleKeyReleased(int keyCode) {
	synchronized (GameCore.lock) {
      KeyState.releaseKey(keyCode);
    }
  }


  @Override
  public final void handleKeyHeld(int keyCode) {
	synchronized (GameCore.lock) {
      KeyState.holdKey(keyCode);
	}
  }

  // Touch coordinates are mapped from the viewport to the game's screen size
  @Override
  public final void pointerPressed(int id, int x, int y) {
    // A touch consumed by leavePrompt is neither rescaled nor passed to any listener.
    if (GameCore.leavePrompt(true)) {
      return;
    }

    // Example: a viewport with left 100 and width 800 and a screen width of 400 maps touch x 500
    // to (500 - 100) * 400 / 800 = 200, with integer division truncating.
    x = (x - GameCore.viewport.left) * GameCore.screenWidth / GameCore.viewport.width();
    y = (y - GameCore.viewport.top) * GameCore.screenHeight / GameCore.viewport.height();

    if (GameCore.touchListeners != null) {
      for (int i = 0; i < GameCore.touchListeners.size(); i++) {
        ((TouchListener) GameCore.touchListeners.elementAt(i)).onPointerDown(id, x, y);
      }
    }
  }

  @Override
  public final void pointerDragged(int id, int x, int y) {
    x = (x - GameCore.viewport.left) * GameCore.screenWidth / GameCore.viewport.width();
    y = (y - GameCore.viewport.top) * GameCore.screenHeight / GameCore.viewport.height();

    if (GameCore.touchListeners != null) {
      for (int i = 0; i < GameCore.touchListeners.size(); i++) {
        ((TouchListener) GameCore.touchListeners.elementAt(i)).onPointerMove(id, x, y);
      }
    }
  }


  @Override
  public final void pointerReleased(int id, int x, int y) {
    x = (x - GameCore.viewport.left) * GameCore.screenWidth / GameCore.viewport.width();
    y = (y - GameCore.viewport.top) * GameCore.screenHeight / GameCore.viewport.height();

    if (GameCore.touchListeners != null) {
      for (int i = 0; i < GameCore.touchListeners.size(); i++) {
        ((TouchListener) GameCore.touchListeners.elementAt(i)).onPointerUp(id, x, y);
      }
    }
  }


  @Override
  public final void draw(Graphics g) {
    synchronized (GameCore.lock) {
      if (GameCore.bufferVisible && GameCore.bufferImage != null) {
        g.drawImage(GameCore.bufferImage, new Rect(0, 0, GameCore.bufferWidth, GameCore.bufferHeight));
      }
    }
  }
  

  @Override
  public final void onFocusLost() {
    // The isPaused check stops a second focus loss from pausing an already paused game again.
    if (!GameCore.isPaused) {
        GameCore.pauseGame();
    } 
  }


  @Override
  public final void onFocusGained() {
    GameCore.resumeGame();
  }

  public final Graphics getPainter() {
    return graphics;
  }
}
