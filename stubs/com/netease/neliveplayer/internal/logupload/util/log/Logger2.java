// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): the SDK log printer under another package.
package com.netease.neliveplayer.internal.logupload.util.log;

public class Logger2 extends com.netease.neliveplayer.core.logupload.logging.printer.Logger2 {
}
