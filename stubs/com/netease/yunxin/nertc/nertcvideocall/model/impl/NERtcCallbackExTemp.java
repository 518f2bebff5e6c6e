// Stand-in for the NetEase NERTC call kit (not served by any registry): callbacks reach NERtcEx; no signalling.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;

public class NERtcCallbackExTemp implements NERtcCallbackEx {
}
