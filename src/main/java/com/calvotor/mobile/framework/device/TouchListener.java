/*
 * Callbacks for touch pointers in game-screen coordinates, plus reset and frame hooks.
 */
package com.calvotor.mobile.framework.device;

public interface TouchListener {

  void onReset();

  void onPointerDown(int id, int x, int y);

  void onPointerMove(int id, int x, int y);

  void onFrame();

  void onPointerUp(int id, int x, int y);
}
