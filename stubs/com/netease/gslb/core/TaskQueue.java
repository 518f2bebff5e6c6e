// Stand-in for the NetEase GSLB SDK (not served by any registry): the work queue of the GSLB executor.
package com.netease.gslb.core;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue extends LinkedBlockingQueue<Runnable> {
}
