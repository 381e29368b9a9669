/*
 * Small numeric helpers for magnitude differences, a diagonal length, inclusive range checks and
 * clamping.
 */
package com.taldaro.util;

public class MathUtils {

  /**
   * Compares magnitudes, not values: a = -5 and b = 3 give 5 - 3 = 2.
   */
  public static float absDiffFloat(float a, float b) {
    float newA = Math.abs(a);
    float newB = Math.abs(b);
    return (newA > newB) ? newA - newB : newB - newA;
  }

  public static int absDiffInt(int a, int b) {
    int newA = Math.abs(a);
    int newB = Math.abs(b);
    return (newA > newB) ? newA - newB : newB - newA;
  }

  /**
   * Takes the longer side of each pair and returns the hypotenuse of those two, truncated: (3, 4,
   * 12, 5) gives sqrt(16 + 144), about 12.6, so 12.
   */
  public static int diagonalLength(float w1, float h1, float w2, float h2) {
    w1 = Math.max(w1, h1);
    w2 = Math.max(w2, h2);
    return (int) Math.sqrt(Math.pow(w1, 2) + Math.pow(w2, 2));
  }

  public static boolean isFloatInRange(float minX, float x, float maxX) {
    return (x >= minX && x <= maxX);
  }

  public static boolean isIntInRange(int minX, int x, int maxX) {
    return (x >= minX && x <= maxX);
  }

  public static boolean isLongInRange(long minX, long x, long maxX) {
    return (x >= minX && x <= maxX);
  }

  /**
   * When a exceeds b the result is b, since min is applied last.
   */
  public static float clampFloat(float a, float value, float b) {
    return Math.min(Math.max(value, a), b);
  }

  public static int clampInt(int a, int value, int b) {
    return Math.min(Math.max(value, a), b);
  }

  public static long clampLong(long a, long value, long b) {
    return Math.min(Math.max(value, a), b);
  }
}
