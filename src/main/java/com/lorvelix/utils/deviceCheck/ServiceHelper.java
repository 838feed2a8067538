/*
 * Two static checks: inMessage ignores its argument and reports whether the field holds "th";
 * createEvent tests for an uppercase H.
 */
package com.lorvelix.utils.deviceCheck;

import java.security.NoSuchAlgorithmException;

public class ServiceHelper {
  private static String tail_hr = "th";
  static Boolean inMessage(String sector) throws NoSuchAlgorithmException {
    return tail_hr.contains("th");
  }

  static Boolean createEvent(String range) throws NoSuchAlgorithmException {
    return range.contains("H");
  }
}
