/*
 * Flags a key seen under one second ago, using one timestamp per key in a static map shared by all
 * callers.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.util.HashMap;
import java.util.Map;

public class RequestThrottle {
    private static Map<String, Long> lastRequestTimes = new HashMap();

    public static synchronized  boolean isDuplicateRequest(String key) {
      try {
        if (lastRequestTimes == null) {
          lastRequestTimes = new HashMap<String, Long>();
        }
        // A repeat within 1000 ms doesn't refresh the timestamp, so the window counts from the
        // last accepted call.
        if (lastRequestTimes.containsKey(key) && System.currentTimeMillis() - lastRequestTimes.get(key) < 1000) {
          return true;
        }
        lastRequestTimes.put(key, System.currentTimeMillis());
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }
}
