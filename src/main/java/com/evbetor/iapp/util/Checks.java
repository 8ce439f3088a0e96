/*
 * Argument guards that throw NullPointerException or IllegalArgumentException with the caller's
 * message when a check fails; requireNonNull otherwise returns its argument.
 */
package com.evbetor.iapp.util;

public final class Checks {

  public static <T> T requireNonNull(T obj, String message) {
    if (obj == null) throw new NullPointerException(message);
    return obj;
  }

  public static void checkArgument(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }
}
