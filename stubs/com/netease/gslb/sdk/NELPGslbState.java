// Stand-in for the NetEase GSLB SDK (not served by any registry): state of a pull url's GSLB task.
package com.netease.gslb.sdk;

public enum NELPGslbState { WAITING, RUNNING, COMPLETED }
