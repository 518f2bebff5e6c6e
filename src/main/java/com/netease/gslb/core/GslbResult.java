/*
 * Holds one request URL with its CDN type, priority and weight as public mutable fields, which
 * default to "unknown", 0 and 0; clone gives a field-by-field copy.
 */
package com.netease.gslb.core;

public class GslbResult implements Cloneable {

  /**
   * 请求的url
   */
  public String url = null;

  /**
   * cdn的类型
   */
  public String cdnType = "unknown";

  /**
   * 优先级
   */
  public int priority = 0;

  /**
   * 权重
   */
  public int weight = 0;

  public GslbResult(String url) {
    this.url = url;
  }

  @Override
  public GslbResult clone() throws CloneNotSupportedException {
    try {
      // Every field is a String or an int, so the shallow copy can be reassigned without affecting
      // the original.
      return (GslbResult) super.clone();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public String toString() {
    return "GslbResult{" + "url='" + url + '\'' + ", cdnType='" + cdnType + '\'' + ", priority="
        + priority + ", weight=" + weight + '}';
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable propagates; the
    // RuntimeException return type only lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
