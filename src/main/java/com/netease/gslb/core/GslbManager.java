package com.netease.gslb.core;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.gslb.core.util.InstallationId;
import com.netease.gslb.core.util.Logger2;
import com.netease.gslb.core.util.NetworkState;
import com.netease.gslb.sdk.NELPGslbState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GslbManager {

    // states of a DataManager, usable as bit masks
    private static final int NOT_STARTED = 0;
    /**
     * Each state is a distinct bit so waitForState can wait on several at once by OR-ing them;
     * NOT_STARTED is 0 and so can never satisfy a mask.
     */
    private static final int LAUNCHED = 1;
    private static final int REQUESTING = 2;
    private static final int DONE_SUCCESSFULLY = 4;
    private static final int CANCELED = 8;
    private static final int DONE_UNSUCCESSFULLY = 16;

    /**
     * The value of each usable type is also its index in the two-element DataManager list kept per
     * host (Wi-Fi 0, cellular 1); None and Max lie outside that range and mark a type as invalid.
     */
    public enum NetworkType {
        kNetWorkTypeNone(-1), kNetWorkTypeWifi(0), kNetWorkTypeCellular(1), kNetWorkTypeMax(2);

        public final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public static int getValue(NetworkType networkType) {
            return networkType.value;
        }
    }

    public static final Logger2 logger = Logger2.create("GslbService");
    /**
     * Shared by all instances; a DataManager older than this is resubmitted by the periodic
     * refresh. The default 30 * 60 * 1000 is 1,800,000 ms.
     */
    public static volatile int resultValidityMs;
    public static volatile GslbManager instance;

    static {
        resultValidityMs = 30 * 60 * 1000;
        instance = null;
    }

    /**
     * Holds the resolution state and ranked results for one registered URL on one network type;
     * state is guarded by lock, and every setState signals condition so threads in waitForState
     * re-check.
     */
    public static class DataManager {
        public final String originalUrl;
        public final NetworkType networkType;
        public final ReentrantLock lock;
        public final Condition condition;
        /**
         * Insertion order is the ranking written by parseResponse: best alternatives first,
         * original URL last.
         */
        public final Map<String, GslbResult> gslbResults;
        /**
         * These wall-clock timestamps (System.currentTimeMillis) bracket a doGslb run, its HTTP
         * exchange and the speed probe; createdTime below uses elapsedRealtime instead.
         */
        public long addTime;
        public long gslbStartTime;
        public long gslbEndTime;
        public long requestSentTime;
        public long responseReceivedTime;
        public int responseCode;
        public boolean delayTested;
        public long delayProbeStartTime;
        public long delayProbeEndTime;
        public Exception exception;
        public JSONObject response;
        /**
         * Set at construction and again on every successful resolution; refreshPullUrls treats the
         * entry as stale once resultValidityMs has passed since this moment.
         */
        public long createdTime;
        /**
         * Volatile so accessRawState and getStates can read it without taking the lock; writers
         * still go through setState.
         */
        public volatile int state;

        public DataManager(final String url, final NetworkType type) {
            lock = new ReentrantLock();
            condition = lock.newCondition();

            gslbResults = new LinkedHashMap<>();
            addTime = 0;
            gslbStartTime = 0;
            gslbEndTime = 0;
            requestSentTime = 0;
            responseReceivedTime = 0;
            responseCode = 0;
            delayTested = false;
            delayProbeStartTime = 0;
            delayProbeEndTime = 0;
            exception = null;
            response = null;
            createdTime = SystemClock.elapsedRealtime();
            state = NOT_STARTED;

            originalUrl = url;
            networkType = type;
        }

        public static int accessState(final DataManager dataManager) {
            return dataManager.getState();
        }

        public static ReentrantLock accessLock(final DataManager dataManager) {
            return dataManager.lock;
        }

        /**
         * Reads the field without the lock, unlike accessState.
         */
        public static int accessRawState(final DataManager dataManager) {
            return dataManager.state;
        }

        public static long accessCreatedTime(final DataManager dataManager) {
            return dataManager.createdTime;
        }

        public static Map<String, GslbResult> accessGslbResults(final DataManager dataManager) {
            return dataManager.gslbResults;
        }

        public static String accessOriginalUrl(final DataManager dataManager) {
            return dataManager.originalUrl;
        }

        public static int accessWaitForState(final DataManager dataManager, final int mask, final long timeoutMilliSecond) {
            return dataManager.waitForState(mask, timeoutMilliSecond);
        }

        /**
         * Writes createdTime without taking the lock and returns the value passed in.
         */
        public static long accessSetCreatedTime(final DataManager dataManager, final long createdTime) {
            dataManager.createdTime = createdTime;
            return createdTime;
        }

        public static void accessSetState(final DataManager dataManager, final int newState) {
            dataManager.setState(newState);
        }

        @Override
        public String toString() {
            return "DataManager{" +
                    "originalUrl='" + originalUrl + '\'' +
                    ", gslbResults=" + gslbResults +
                    ", networkType=" + networkType +
                    '}';
        }

        /**
         * Locking orders this read with writes made under the lock; because the lock is reentrant,
         * a thread already holding it (as onNetworkChanged and refreshPullUrls do) can call this
         * without blocking.
         */
        public final int getState() {
            lock.lock();
            final int ret = state;
            lock.unlock();
            return ret;
        }

        /**
         * Updating and signalling under the same lock means a waiter cannot miss the change
         * between its mask check and its await; signalAll wakes every waiter because each may
         * watch a different mask.
         */
        public final void setState(final int newState) {
            lock.lock();
            state = newState;
            condition.signalAll();
            lock.unlock();
        }

        // waits until one of the states in mask is reached or the timeout elapses
        public final int waitForState(final int mask, long timeoutMilliSecond) {
            // The deadline is fixed before locking, so time spent waiting for the lock counts
            // against the timeout.
            final long deadlineMilliSeconds = SystemClock.elapsedRealtime() + timeoutMilliSecond;

            lock.lock();
            // Loops because await can return on any state change, a spurious wakeup or timeout;
            // e.g. mask DONE_SUCCESSFULLY | DONE_UNSUCCESSFULLY | CANCELED = 28 with state
            // REQUESTING = 2 gives 2 & 28 = 0, so it keeps waiting. A timeout of zero or less
            // returns at once.
            while ((state & mask) == 0 && timeoutMilliSecond > 0) {
                try {
                    condition.await(timeoutMilliSecond, TimeUnit.MILLISECONDS);
                    // Remaining time is recomputed from the deadline, so repeated wakeups never
                    // extend the total wait.
                    timeoutMilliSecond = deadlineMilliSeconds - SystemClock.elapsedRealtime();
                } catch (final InterruptedException e) {
                    getLogger().error("interruptedException:" + e);
                    e.printStackTrace();
                    // Stops waiting on interrupt; the InterruptedException has cleared the
                    // thread's interrupt flag and it is not restored.
                    break;
                }
            }

            // Returns the current state whether or not it matches, so the caller must test the
            // result against its mask to tell a match from a timeout.
            final int ret = state;
            lock.unlock();

            return ret;
        }
    }

    /**
     * Last network type seen by onNetworkChanged; compared there to skip repeated notifications
     * for the same type.
     */
    public NetworkType networkType;
    /**
     * Optional endpoint override; null or empty makes doGslb choose a built-in endpoint.
     */
    public String gslbRequestUrl;

    // data
    public final Map<String, List<DataManager>> entriesByHost;

    /**
     * Main-thread handler used to answer rejected queries; workHandler runs on its own thread and
     * serialises network handling, refresh ticks and query tasks.
     */
    public final Handler mainHandler;
    public final Handler workHandler;
    public final ExecutorService executor;

    public GslbManager() {
        entriesByHost = new LinkedHashMap<>();
        networkType = detectNetworkType();
        gslbRequestUrl = null;
        mainHandler = new Handler(Looper.getMainLooper());

        // The self-reposting runnable below runs a non-forced refresh 10 s after construction and
        // then every 10 s, so an expired entry is noticed within about 10 s.
        final HandlerThread handlerThread = new HandlerThread("NEGslb");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPullUrls(false);
                workHandler.postDelayed(this, 10000);
            }
        }, 10000);

        // No core threads and at most two workers, idle ones ending after 60 s, so at most two
        // doGslb requests run at once.
        executor = new ThreadPoolExecutor(0, 2, 60L, TimeUnit.SECONDS,
                new TaskQueue());

        // Network changes are forwarded to onNetworkChanged, which moves the handling onto
        // workHandler.
        NetworkState.registerListener(new NetworkState.NetworkChangeListener() {
            @Override
            public void onNetworkChanged() {
                GslbManager.this.onNetworkChanged();
            }
        });
    }

    /**
     * Static pass-throughs to instance members and fields, with no logic of their own.
     */
    public static void accessRefreshPullUrls(final GslbManager manager, final boolean force) {
        manager.refreshPullUrls(force);
    }

    public static Handler accessMainHandler(final GslbManager manager) {
        return manager.mainHandler;
    }

    public static void accessOnNetworkChanged(final GslbManager manager) {
        manager.onNetworkChanged();
    }

    public static NetworkType accessNetworkType(final GslbManager manager) {
        return manager.networkType;
    }

    public static ExecutorService accessExecutor(final GslbManager manager) {
        return manager.executor;
    }

    public static Map<String, List<DataManager>> accessEntriesByHost(final GslbManager manager) {
        return manager.entriesByHost;
    }

    public static Handler accessWorkHandler(final GslbManager manager) {
        return manager.workHandler;
    }

    public static void accessDoGslb(final GslbManager manager, final DataManager dataManager, final NetworkType networkType) {
        manager.doGslb(dataManager, networkType);
    }

    public static List<DataManager> accessGetPullUrls(final GslbManager manager, final String url) {
        return manager.getPullUrls(url);
    }

    public static boolean accessContainsPullUrl(final GslbManager manager, final String url) {
        return manager.containsPullUrl(url);
    }

    public static void accessSubmitGslbTask(final GslbManager manager, final DataManager dataManager, final NetworkType type) {
        manager.submitGslbTask(dataManager, type);
    }

    public static GslbResult accessCloneWithUrl(final GslbManager manager, final String url, final GslbResult original) {
        return manager.cloneWithUrl(url, original);
    }

    public static NetworkType accessSetNetworkType(final GslbManager manager, final NetworkType networkType) {
        manager.networkType = networkType;
        return networkType;
    }

    /**
     * Double-checked lazy creation; the volatile instance field makes the fully built manager
     * visible to threads that skip the lock.
     */
    public static GslbManager getInstance() {
        if (instance == null) {
            synchronized (GslbManager.class) {
                if (instance == null) {
                    instance = new GslbManager();
                }
            }
        }

        return instance;
    }

    /**
     * Maps the NetworkState code: 0 gives None, 1 gives Wi-Fi, and 2, 3 and every other code give
     * cellular, so an unrecognised code counts as cellular rather than invalid.
     */
    public static GslbManager.NetworkType detectNetworkType() {
        final int kNetworkTypeNone = 0;
        final int kNetworkTypeWifi = 1;
        final int kNetworkTypeCellular2g = 2;
        final int kNetworkTypeCellular3g = 3;

        final int networkType = NetworkState.getNetworkType();
        switch (networkType) {
            case kNetworkTypeNone:
                return GslbManager.NetworkType.kNetWorkTypeNone;
            case kNetworkTypeWifi:
                return GslbManager.NetworkType.kNetWorkTypeWifi;
            case kNetworkTypeCellular2g:
            case kNetworkTypeCellular3g:
                return GslbManager.NetworkType.kNetWorkTypeCellular;
            default:
                return GslbManager.NetworkType.kNetWorkTypeCellular;
        }
    }

    public static boolean isLowDelayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.toLowerCase().startsWith("nertc");
    }

    /**
     * Reports each host key's state on the current network only, through toGslbState; returns an
     * empty map when there is no usable network.
     */
    public Map<String, NELPGslbState> getStates() {
        final Map<String, NELPGslbState> states = new LinkedHashMap<>();
        final NetworkType networkType = detectNetworkType();
        if (isInvalidNetworkType(networkType)) {
            return states;
        }

        synchronized (entriesByHost) {
            for (Map.Entry<String, List<DataManager>> entry : entriesByHost.entrySet()) {
                final List<DataManager> dataManagers = entry.getValue();
                // The index is 0 or 1 here because invalid types returned above; the volatile
                // state is read without the DataManager lock.
                states.put(entry.getKey(), toGslbState(dataManagers.get(NetworkType.getValue(networkType)).state));
            }
        }

        return states;
    }

    public static NetworkType getCurrentNetworkType() {
        return detectNetworkType();
    }

    /**
     * Posting to workHandler serialises this with the periodic refresh and the query tasks.
     */
    public final void onNetworkChanged() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final NetworkType currentNetworkType = getCurrentNetworkType();
                getLogger().info("onNetworkChanged network is form " + networkType + " changed to " + currentNetworkType);
                if (networkType == currentNetworkType) {
                    return;
                }

                // The field is updated before the validity check, so a switch to no network is
                // remembered and the next switch back to Wi-Fi or cellular is seen as a change.
                networkType = currentNetworkType;
                if (isNetworkInvalid(currentNetworkType)) {
                    return;
                }

                // refresh
                synchronized (entriesByHost) {
                    for (final List<DataManager> dataManagers : entriesByHost.values()) {
                        final DataManager dataManager = dataManagers.get(NetworkType.getValue(networkType));
                        // Holding the entry lock across the test and setState keeps another thread
                        // from changing the state in between; the reentrant lock lets getState and
                        // setState take it again.
                        dataManager.lock.lock();
                        // On Wi-Fi every entry is re-resolved; on cellular only entries never
                        // started or last failed, so an earlier cellular result is kept. Setting
                        // LAUNCHED before submitting makes refreshPullUrls skip the entry while it
                        // is queued.
                        if (currentNetworkType == NetworkType.kNetWorkTypeWifi ||
                                dataManager.getState() == NOT_STARTED ||
                                dataManager.getState() == DONE_UNSUCCESSFULLY) {
                            dataManager.setState(LAUNCHED);
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // doGslb compares the type it is given with the live network
                                    // again and resets the entry to NOT_STARTED if they differ.
                                    doGslb(dataManager, networkType);
                                }
                            });
                        }
                        dataManager.lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * Removes by host key, so it drops the entry for any URL with the same scheme and host;
     * removePullUrls calls it while holding the entriesByHost lock.
     */
    public final List<DataManager> removeEntries(final String url) {
        return entriesByHost.remove(toHostKey(url));
    }

    public static Logger2 getLogger() {
        return logger;
    }

    /**
     * A URL passes when it is non-empty and starts, case-sensitively, with one of the listed
     * scheme prefixes; the test looks at prefixes only, without parsing the URL.
     */
    public static boolean isInvalidUrl(String url) {
        return url == null ||
                url.isEmpty() ||
                !url.startsWith("http") &&
                        !url.startsWith("https") &&
                        !url.startsWith("rtmp") &&
                        !url.startsWith("nertc") &&
                        !url.startsWith("artc");
    }

    public static boolean isNetworkInvalid(final NetworkType networkType) {
        return isInvalidNetworkType(networkType);
    }

    /**
     * Only Wi-Fi (0) and cellular (1) are valid: values at or below None (-1) or at or above Max
     * (2) are rejected.
     */
    public static boolean isInvalidNetworkType(final NetworkType networkType) {
        return NetworkType.getValue(networkType) <= NetworkType.getValue(NetworkType.kNetWorkTypeNone) ||
                NetworkType.getValue(networkType) >= NetworkType.getValue(NetworkType.kNetWorkTypeMax);
    }

    public final List<DataManager> getPullUrls(String url) {
        return entriesByHost.get(toHostKey(url));
    }

    public void setGslbRequestUrl(final String newGslbRequestUrl) {
        getLogger().info("setGslbRequestUrl:" + newGslbRequestUrl);
        gslbRequestUrl = newGslbRequestUrl;
    }

    /**
     * The \A delimiter matches only at the start of input, so the first token is the whole stream
     * and an empty stream gives ""; Scanner decodes with the platform default charset.
     */
    public static String readStream(final InputStream inputStream) {
        final Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public final boolean containsPullUrl(final String url) {
        return entriesByHost.containsKey(toHostKey(url));
    }

    /**
     * Replaces dataManager.gslbResults with the ranked alternatives from a response, original URL
     * last. Empty input leaves the old results, bad JSON leaves the map cleared, and a response
     * without pullUrls yields the original URL alone.
     */
    public static void parseResponse(final DataManager dataManager, final String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // When the network is gone the entry is marked failed and the old results stay, since this
        // returns before the clear.
        if (isInvalidNetworkType(detectNetworkType())) {
            dataManager.setState(DONE_UNSUCCESSFULLY);
            return;
        }

        // Cleared before parsing, so a JSON error below leaves the map empty rather than holding
        // old results.
        dataManager.gslbResults.clear();

        JSONObject json;
        try {
            json = new JSONObject(str);
        } catch (final JSONException e) {
            getLogger().error("jsonException:" + e);
            e.printStackTrace();
            return;
        }

        // The parsed response is kept even when it carries no pullUrls.
        dataManager.response = json;
        final JSONArray array = json.optJSONArray("pullUrls");
        if (array == null) {
            // there are no pull urls
            GslbResult gslbResult = new GslbResult(dataManager.originalUrl);
            dataManager.gslbResults.put(dataManager.originalUrl, gslbResult);
            getLogger().error("no pull urls");
            return;
        }

        boolean testDelay = false;
        List<GslbResult> gslbResultList = new LinkedList<>();
        List<String> pullUrls = new ArrayList<>();
        // The original URL gets priority 1 unless the response lists it too, in which case its
        // priority and cdnType come from that entry.
        GslbResult originalResult = new GslbResult(dataManager.originalUrl);
        originalResult.priority = 1;
        for (int i = 0; i < array.length(); ++i) {
            final JSONObject pullUrl = array.optJSONObject(i);
            final String url = pullUrl.optString("url", "");
            // Entries without a url are skipped; an entry equal to the original URL only updates
            // originalResult and is never ranked among the alternatives.
            if (url.isEmpty()) {
                continue;
            }

            if (!url.equals(dataManager.originalUrl)) {
                GslbResult gslbResult = new GslbResult(pullUrl.optString("url", ""));
                pullUrls.add(gslbResult.url);
                gslbResult.priority = pullUrl.optInt("priority", 1);
                // Probing is wanted once any alternative has positive priority, except when the
                // original URL starts with nertc or artc.
                if (!testDelay && gslbResult.priority > 0 &&
                        !dataManager.originalUrl.startsWith("nertc") &&
                        !dataManager.originalUrl.startsWith("artc")) {
                    testDelay = true;
                }
                gslbResult.cdnType = pullUrl.optString("cdnType", "Unknown");
                gslbResultList.add(gslbResult);
            } else {
                originalResult.priority = pullUrl.optInt("priority", 1);
                originalResult.cdnType = pullUrl.optString("cdnType", "Unknown");
            }
        }
        // Probes only with at least two alternatives; with a single one there is nothing to order.
        if (testDelay && gslbResultList.size() > 1) {
            final int timeoutMillis = 5000;
            dataManager.delayProbeStartTime = System.currentTimeMillis();
            Map<String, Integer> delayResult = SpeedTester.getInstance().measureSpeeds(pullUrls, timeoutMillis);
            for (GslbResult result : gslbResultList) {
                // Weight is priority times the 5000 ms probe timeout divided by the value
                // measureSpeeds returned for the URL: priority 2 with 100 gives 2 * 5000 / 100 =
                // 100, priority 1 with 250 gives 20. Integer division truncates.
                result.weight = result.priority * timeoutMillis / delayResult.get(result.url);
            }
            dataManager.delayTested = true;
            dataManager.delayProbeEndTime = System.currentTimeMillis();
        } else {
            // Without probing, weights keep whatever value GslbResult gave them, and ordering
            // rests on those and on priority.
            dataManager.delayTested = false;
        }

        // Sorts by weight descending, then priority descending; Collections.sort is stable, so
        // full ties keep response order. E.g. weights 100 and 20 put the first ahead; equal
        // weights with priorities 3 and 1 put priority 3 first.
        Collections.sort(gslbResultList, new Comparator<GslbResult>() {
            @Override
            public int compare(GslbResult lhs, GslbResult rhs) {
                int w = rhs.weight - lhs.weight;
                return w == 0 ? rhs.priority - lhs.priority : w;
            }
        });

        // LinkedHashMap keeps first-insertion order, so a URL listed twice stays in its first
        // position while its value is replaced by the later entry.
        for (GslbResult result : gslbResultList) {
            dataManager.gslbResults.put(result.url, result);
        }
        // add the original result to last
        dataManager.gslbResults.put(originalResult.url, originalResult);
    }

    /**
     * Non-positive values are ignored and the previous validity stays; otherwise seconds become
     * milliseconds, e.g. 3600 gives 3,600,000.
     */
    public void setResultValidity(int validityPeriodSecond) {
        getLogger().info("setResultValidity:" + validityPeriodSecond);
        if (validityPeriodSecond > 0) {
            resultValidityMs = validityPeriodSecond * 1000;
        }
    }

    /**
     * Each URL is removed by host key and both of its DataManagers are set to CANCELED, so a
     * queued or running doGslb discards its work before parsing. The map lock is taken per URL,
     * not across the whole list.
     */
    public void removePullUrls(final List<String> urls) {
        if (urls == null) {
            getLogger().error("removePullUrls, urls is null");
            return;
        }

        for (final String url : urls) {
            getLogger().info("remove pull url:" + url);
            synchronized (entriesByHost) {
                final List<DataManager> dataManagers = removeEntries(url);
                if (dataManagers != null) {
                    for (final DataManager dataManager : dataManagers) {
                        dataManager.setState(CANCELED);
                    }
                    getLogger().info("removed pull url:" + url);
                } else {
                    getLogger().info("no such url in the queue:" + url);
                }
            }
        }
    }

    /**
     * LAUNCHED is set before the task is queued so refreshPullUrls skips the entry while it waits.
     */
    public final void submitGslbTask(final DataManager dataManager, final NetworkType type) {
        dataManager.setState(LAUNCHED);
        // submit
        executor.submit(new Runnable() {
            @Override
            public void run() {
                doGslb(dataManager, type);
            }
        });
    }

    public final String toHostKey(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * REQUESTING shows as running and DONE_SUCCESSFULLY as completed; every other state, including
     * failure, cancellation and LAUNCHED, shows as waiting.
     */
    public static NELPGslbState toGslbState(int innerState) {
        switch (innerState) {
            case REQUESTING:
                return NELPGslbState.RUNNING;
            case DONE_SUCCESSFULLY:
                return NELPGslbState.COMPLETED;
        }
        return NELPGslbState.WAITING;
    }

    // external APIs

    public synchronized void addPullUrls(final List<String> urls) {
        // Synchronized on the manager, so batches from concurrent addPullUrls calls run one after
        // another; a null list is logged and ignored.
        if (urls == null) {
            getLogger().error("addPullUrls null urls");
            return;
        }

        for (final String url : urls) {
            addPullUrl(url);
        }
    }

    /**
     * Registers a URL once per host key and starts resolution on the current network only; the
     * other network's DataManager stays NOT_STARTED until onNetworkChanged or a refresh on that
     * network launches it.
     */
    public void addPullUrl(final String url) {
        getLogger().info("addPullUrl:" + url);

        if (isInvalidUrl(url)) {
            getLogger().error("ignore invalid url:" + url);
            return;
        }

        if (isLowDelayUrl(url)) {
            getLogger().info("ignore low delay url:" + url);
            return;
        }

        final NetworkType currentNetworkType = detectNetworkType();
        if (isInvalidNetworkType(currentNetworkType)) {
            getLogger().error("ignore invalid network type:" + currentNetworkType);
            return;
        }

        synchronized (entriesByHost) {
            if (!containsPullUrl(url)) {
                // Built in Wi-Fi then cellular order so the list index equals the NetworkType
                // value; the capacity is Max, which is 2.
                List<DataManager> dataManagers = new ArrayList<>(NetworkType.getValue(NetworkType.kNetWorkTypeMax));
                dataManagers.add(new DataManager(url, NetworkType.kNetWorkTypeWifi));
                dataManagers.add(new DataManager(url, NetworkType.kNetWorkTypeCellular));
                putPullUrls(url, dataManagers);
                final DataManager dataManager = dataManagers.get(NetworkType.getValue(currentNetworkType));
                dataManager.addTime = System.currentTimeMillis();
                submitGslbTask(dataManager, currentNetworkType);
                // The lookup runs on the work thread, its address is discarded and any failure is
                // ignored.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // resolve the host ahead of time
                        try {
                            InetAddress.getByName(new URI(url).getHost()).getHostAddress();
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // A second URL with the same scheme and host lands here even if its path differs.
                getLogger().error(url + " was cached, ignored!");
            }
        }
    }

    // return cancellation token
    public Object queryResult(final String url, final ListCallback callback) {
        // A null callback returns null with no callback at all. Other rejected queries get a null
        // result posted to the main thread and a null token; accepted ones post a QueryTask to the
        // work thread tagged with a fresh token object.
        getLogger().info("queryResult start:" + url);

        // check arguments
        if (callback == null) {
            getLogger().error("listener is null");
            return null;
        }

        if (isInvalidUrl(url)) {
            getLogger().error("queryResult illegal url:" + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        if (isLowDelayUrl(url)) {
            getLogger().info("queryResult ignore low delay url:" + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        final NetworkType currentNetworkType = detectNetworkType();
        if (isInvalidNetworkType(currentNetworkType)) {
            getLogger().error("queryResult invalid network type");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        final Object token = new Object();
        // Tagging the task with the token lets cancelQuery remove it before it starts.
        workHandler.postAtTime(new QueryTask(this, url, callback, currentNetworkType), token, android.os.SystemClock.uptimeMillis());

        return token;
    }

    /**
     * Same checks and token handling as queryResult, but posts a DetailQueryTask that answers
     * through a ResultCallback.
     */
    public Object queryDetailResult(final String url, final ResultCallback callback) {
        getLogger().info("queryDetailResult start:" + url);

        if (callback == null) {
            getLogger().error("queryDetailResult listener is null");
            return null;
        }

        if (isInvalidUrl(url)) {
            getLogger().error("queryDetailResult illegal url:" + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        if (isLowDelayUrl(url)) {
            getLogger().info("queryDetailResult ignore low delay url:" + url);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        final NetworkType currentNetworkType = detectNetworkType();
        if (isInvalidNetworkType(currentNetworkType)) {
            getLogger().error("queryDetailResult invalid network type");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(url, null);
                }
            });
            return null;
        }

        final Object token = new Object();
        workHandler.postAtTime(new DetailQueryTask(this, url, callback, currentNetworkType), token,
                android.os.SystemClock.uptimeMillis());

        return token;
    }

    /**
     * Removes only tasks still waiting on the work handler; a task already running is not stopped.
     * A null token, as returned for rejected queries, does nothing.
     */
    public void cancelQuery(final Object cancellationToken) {
        if (cancellationToken != null) {
            workHandler.removeCallbacksAndMessages(cancellationToken);
        }
    }

    /**
     * Runs on an executor thread. It ends in DONE_SUCCESSFULLY, in DONE_UNSUCCESSFULLY, in
     * NOT_STARTED when the network changed since submission, or leaves a CANCELED state as it is.
     */
    public final void doGslb(final DataManager dataManager, final NetworkType networkType) {
        getLogger().info("doGslb start:" + dataManager);

        // The start time is recorded even when the run stops at the checks below; gslbEndTime is
        // set only once the request block is entered.
        dataManager.gslbStartTime = System.currentTimeMillis();
        if (dataManager.getState() == CANCELED) {
            getLogger().info("doGslb canceled url:" + dataManager.originalUrl);
            return;
        }

        final NetworkType currentNetworkType = detectNetworkType();
        if (currentNetworkType != networkType) {
            getLogger().info("doGslb current network is not invalid" + currentNetworkType + ", request network:" + networkType);
            // NOT_STARTED lets onNetworkChanged relaunch the entry later.
            dataManager.setState(NOT_STARTED);
            return;
        }

        dataManager.setState(REQUESTING);
        // build request body
        final JSONObject requestBody = buildRequestBody(dataManager.originalUrl, networkType);
        // build request query
        String gslbRequestServer;

        // A custom endpoint applies to every URL; otherwise URLs on the two live domains use
        // getpullurl and all others getvodpullurl.
        if (gslbRequestUrl != null && !gslbRequestUrl.isEmpty()) {
            gslbRequestServer = gslbRequestUrl;
        } else {
            if (dataManager.originalUrl.contains(".live.126.net") || dataManager.originalUrl.contains(".live.netease.im")) {
                gslbRequestServer = "https://gslb.live.netease.im/getpullurl";
            } else {
                gslbRequestServer = "https://gslb.live.netease.im/getvodpullurl";
            }
        }

        try {
            dataManager.requestSentTime = System.currentTimeMillis();
            final HttpURLConnection connection = (HttpURLConnection) (new URL(gslbRequestServer)).openConnection();
            // Encoded first so setFixedLengthStreamingMode gets the exact byte count;
            // HttpURLConnection fails the request if the bytes written differ from the declared
            // length.
            final byte[] reqBodyBytes = requestBody.toString().getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.addRequestProperty("origin", "https://appr.tc");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(reqBodyBytes.length);
            connection.setRequestProperty("Content-Type", "application/json");
            // new URI can throw URISyntaxException, which only the final generic catch handles.
            connection.setRequestProperty("domain", (new URI(dataManager.originalUrl)).getHost());
            connection.setRequestProperty("deviceid", InstallationId.getAppInstallationId());
            final OutputStream out = connection.getOutputStream();
            out.write(reqBodyBytes);
            out.close();

            // getResponseCode completes the exchange and reads the status line; any code other
            // than 200 fails the entry without reading the body.
            final int responseCode = connection.getResponseCode();
            dataManager.responseReceivedTime = System.currentTimeMillis();
            dataManager.responseCode = responseCode;
            if (responseCode != 200) {
                getLogger().error("doGslb connection response code is " + responseCode);
                connection.disconnect();
                dataManager.setState(DONE_UNSUCCESSFULLY);
                return;
            }

            final InputStream inputStream = connection.getInputStream();
            final String responseContent = readStream(inputStream);
            inputStream.close();
            connection.disconnect();

            // A removal during the request leaves the state CANCELED and the results untouched.
            if (dataManager.getState() != CANCELED) {
                getLogger().info("doGslb response:" + responseContent);
                parseResponse(dataManager, responseContent);
                // createdTime and DONE_SUCCESSFULLY are set under one lock hold so a thread
                // locking the entry sees both together, and the new createdTime restarts the
                // validity period checked by refreshPullUrls.
                dataManager.lock.lock();
                dataManager.createdTime = android.os.SystemClock.elapsedRealtime();
                dataManager.setState(DONE_SUCCESSFULLY);
                getLogger().info("doGslb succeeded:" + dataManager);
                dataManager.lock.unlock();
            } else { // canceled
                getLogger().info("doGslb canceled url:" + dataManager.originalUrl);
            }
        } catch (MalformedURLException e) {
            getLogger().error("doGslb malformedURLException:" + e);
            e.printStackTrace();
            dataManager.setState(DONE_UNSUCCESSFULLY);
        } catch (SocketTimeoutException e) {
            getLogger().error("doGslb socketTimeoutException:" + e);
            e.printStackTrace();
            dataManager.setState(DONE_UNSUCCESSFULLY);
            dataManager.exception = e;
        } catch (IOException e) {
            getLogger().error("doGslb ioException:" + e);
            e.printStackTrace();
            dataManager.setState(DONE_UNSUCCESSFULLY);
            dataManager.exception = e;
        } catch (IllegalArgumentException e) {
            getLogger().error("doGslb illegalArgumentException:" + e);
            e.printStackTrace();
            dataManager.setState(DONE_UNSUCCESSFULLY);
            dataManager.exception = e;
        } catch (Exception e) {
            getLogger().error("doGslb exception:" + e);
            e.printStackTrace();
            dataManager.setState(DONE_UNSUCCESSFULLY);
            dataManager.exception = e;
        } finally {
            // Runs for the non-200 return inside the try as well, so every run that reached the
            // request gets an end time.
            dataManager.gslbEndTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds pullUrl, version, sdkParas and scene; the network code is 1 for Wi-Fi, 4 for cellular
     * and 0 otherwise, and scene is 1 for nertc or artc URLs and 0 for others. A JSONException
     * leaves the affected object partly filled instead of failing.
     */
    public final JSONObject buildRequestBody(final String originalUrl, final NetworkType networkType) {
        JSONObject sdkParas = new JSONObject();
        try {
            sdkParas.put("domainUrl", originalUrl);
            sdkParas.put("sdk_type", 1);
            sdkParas.put("sdk_version", "gslb-1.1.4");
            if (networkType == NetworkType.kNetWorkTypeWifi) {
                sdkParas.put("network", 1);
            } else if (networkType == NetworkType.kNetWorkTypeCellular) {
                sdkParas.put("network", 4);
            } else {
                sdkParas.put("network", 0);
            }
            sdkParas.put("platform", 2);
            sdkParas.put("sys_version", Build.VERSION.SDK_INT);
            sdkParas.put("device_id", InstallationId.getAppInstallationId());
        } catch (JSONException e) {
            getLogger().error("jsonException:" + e);
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("pullUrl", originalUrl);
            json.put("version", "1.1.4-android");
            json.put("sdkParas", sdkParas);
            if (originalUrl.startsWith("nertc") || originalUrl.startsWith("artc")) {
                json.put("scene", 1);
            } else {
                json.put("scene", 0);
            }
        } catch (JSONException e) {
            getLogger().error("jsonException:" + e);
            e.printStackTrace();
        }

        return json;
    }

    /**
     * A forced refresh resubmits every entry on the current network whatever its age.
     */
    public void refresh() {
        getLogger().info("refresh");

        refreshPullUrls(true);
    }

    /**
     * Called by the 10 s tick with force false and by refresh with force true; only the current
     * network's DataManager in each entry is considered.
     */
    public final void refreshPullUrls(boolean force) {
        final NetworkType currentNetworkType = detectNetworkType();
        if (isInvalidNetworkType(currentNetworkType)) {
            return;
        }

        synchronized (entriesByHost) {
            for (final List<DataManager> dataManagers : entriesByHost.values()) {
                final DataManager dataManager = dataManagers.get(NetworkType.getValue(currentNetworkType));
                dataManager.lock.lock();
                // LAUNCHED entries are already queued and CANCELED ones are skipped; REQUESTING,
                // finished and NOT_STARTED entries go on to the age test.
                if (dataManager.getState() == LAUNCHED || dataManager.getState() == CANCELED) {
                    dataManager.lock.unlock();
                    continue;
                }

                // Stale means more than resultValidityMs since createdTime: with the 1,800,000 ms
                // default, an entry resolved at elapsed time 1,000,000 is resubmitted on the first
                // tick after 2,800,000. An entry that never ran counts from its construction.
                if (force || android.os.SystemClock.elapsedRealtime() - dataManager.createdTime > resultValidityMs) {
                    getLogger().info("refresh, url:" + dataManager.originalUrl);
                    submitGslbTask(dataManager, currentNetworkType);
                }
                dataManager.lock.unlock();
            }
        }
    }


    /**
     * Cancels every DataManager first so running doGslb calls drop their results, then empties the
     * map.
     */
    public void removeAllPullUrls() {
        getLogger().info("removeAllPullUrls");

        synchronized (entriesByHost) {
            for (final List<DataManager> locked : entriesByHost.values()) {
                for (final DataManager dataManager : locked) {
                    dataManager.setState(CANCELED);
                }
            }

            entriesByHost.clear();
        }
    }

    /**
     * Stores under the host key, replacing any entry with the same key, which is why addPullUrl
     * checks containsPullUrl first.
     */
    public final void putPullUrls(String url, final List<DataManager> data) {
        entriesByHost.put(toHostKey(url), data);
    }

    public final GslbResult cloneWithUrl(final String url, final GslbResult original) {
        GslbResult result = null;
        try {
            result = original.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        Uri originalUri = Uri.parse(url);
        Uri resultUri = Uri.parse(original.url);
        if (originalUri.getHost().equalsIgnoreCase(resultUri.getHost())) {
            result.url = url;
        } else {
            String rest = url.replaceFirst(originalUri.getScheme() + "://", "");
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(originalUri.getScheme()).authority(resultUri.getHost());
            result.url = builder.build() + "/" + rest;
        }
        return result;
    }
}
