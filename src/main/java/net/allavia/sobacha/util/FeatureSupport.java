/*
 * Reports support unconditionally: isSupported always returns true, with no check.
 */
package net.allavia.sobacha.util;

public class FeatureSupport {
  public static boolean isSupported() {
    return true;
  }

}
