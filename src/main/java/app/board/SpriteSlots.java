package app.board;

import graphics3d.SceneNode;

/** Table of 192 index and scene node slots. */
public final class SpriteSlots {
  /** Slot count. */
  public int count;

  /** Index per slot. */
  public int[] indices;
  /** Scene node per slot. */
  public SceneNode[] nodes;

  /**
   * All three arrays are fixed at 192 slots; count starts at zero.
   */
  public SpriteSlots() {
    indices = new int[192];
    nodes = new SceneNode[192];
    pool = new SceneNode[192];
  }

  private SceneNode[] pool;
}
