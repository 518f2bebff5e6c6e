/*
 * Measures the TCP connect time to the hosts of several URLs in parallel, on a four-thread pool
 * reached through a lazily created singleton. measureSpeeds submits one SpeedTestTask per URL,
 * then blocks on each future in turn. It maps every distinct URL to a connect time in
 * milliseconds; a failure or a slow connect reports the timeout value instead, so smaller numbers
 * mean faster hosts.
 */
package com.netease.gslb.core;

import android.os.SystemClock;

import com.netease.gslb.core.util.Logger2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * network speed tester
 */
public class SpeedTester {
    public static final Logger2 LOG = Logger2.create("NetworkSpeedTester");
    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    public volatile static SpeedTester INSTANCE = null;

    public SpeedTester() {
        LOG.debug("constructor");
        executor = Executors.newFixedThreadPool(4);
    }

    public static Logger2 getLogger() {
        return LOG;
    }

    public static SpeedTester getInstance() {
        if (INSTANCE == null) {
            synchronized (GslbManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SpeedTester();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Blocks until every submitted task has finished. Duplicate URLs collapse into one map entry,
     * and an empty list yields an empty map.
     */
    public Map<String, Integer> measureSpeeds(List<String> urls, int timeout) {
        Map<String, Future<Integer>> futures = new HashMap<String, Future<Integer>>();
        for (String url : urls) {
            futures.put(url, executor.submit(new SpeedTestTask(url, timeout)));
        }
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (Map.Entry<String, Future<Integer>> entry : futures.entrySet()) {
            // Defaults to timeout, so a task that threw, such as a refused connection surfacing as
            // an ExecutionException, is ranked the same as one that timed out.
            int speed = timeout;
            try {
                speed = entry.getValue().get();
            } catch (Exception e) {
                LOG.info("exception:" + e);
                e.printStackTrace();
            }
            result.put(entry.getKey(), speed);
        }
        return result;
    }

    /**
     * Fixed pool of four threads: with ten URLs, four connects run at once and the rest queue.
     */
    public ExecutorService executor = null;

    public static class SpeedTestTask implements Callable<Integer> {
        public final String url;
        public final int timeout;

        public SpeedTestTask(String url, int timeout) {
            this.url = url;
            this.timeout = timeout;
        }

        @Override
        public Integer call() throws Exception {
            getLogger().debug("(" + Integer.toHexString(hashCode()) + ") network speed test:" + url);
            URL u = new URL(url);
            InetSocketAddress addr;
            // rtmp URLs use 1935, the RTMP default port, and all others use 80; any port written
            // in the URL is ignored.
            if ("rtmp".equals(u.getProtocol())) {
                addr = new InetSocketAddress(u.getHost(), 1935);
            } else {
                addr = new InetSocketAddress(u.getHost(), 80);
            }
            Socket socket = new Socket();
            try {
                long t = SystemClock.elapsedRealtime();
                socket.connect(addr, timeout);

                // connect time in milliseconds, capped at the timeout
                int speed = timeout;
                if (socket.isConnected()) {
                    speed = (int) (SystemClock.elapsedRealtime() - t);
                }
                // Clamps overruns: with a timeout of 500 and a measured 520 ms, 500 is returned.
                if (speed > timeout) {
                    speed = timeout;
                }
                getLogger().debug("(" + Integer.toHexString(hashCode()) + ") result:" + speed);
                return speed;
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
