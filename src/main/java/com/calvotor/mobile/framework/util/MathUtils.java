/*
 * Small static integer helpers for clamping to a percent, reversing an array in place and testing
 * a point against a rectangle.
 */
package com.calvotor.mobile.framework.util;

import java.util.Random;

public final class MathUtils {
  private static final Random random = new Random(System.currentTimeMillis());
  
  
  public static int clampPercent(int percent) {
    if (percent < 0) {
      percent = 0;
    }
    if (percent > 100) {
      percent = 100;
    }
    return percent;
  }
  
  
  
  

  public static final void reverse(int[] array) {
    for (int i = 0; i < array.length / 2; i++) {
      int temp = array[i];
      array[i] = array[array.length - 1 - i];
      array[array.length - 1 - i] = temp;
    }
  }

  

  /**
   * All bounds are strict, so a point on an edge counts as outside: (10, 15) against a rectangle
   * at x 10 gives false.
   */
  public static final boolean isInsideRect(int pointX, int pointY, int rectX, int rectY, int rectWidth, int rectHeight) {
    return (pointX > rectX) && (pointY > rectY) && (pointX < rectX + rectWidth) && (pointY < rectY + rectHeight);
  }
}
