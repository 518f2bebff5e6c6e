/*
 * Collects playback samples into a fixed-size buffer and turns them into JSON reports that are
 * uploaded off the calling thread. Samples come in through onStatisticsInfo, which appends them
 * with recordSample. When the buffer's cursor reaches its limit, it serializes the whole buffer
 * with buildStatisticsInfo and resets it; onPlayFinished does the same for whatever remains and
 * adds the finish reason. A separate connection report is built by buildConnStatusInfo each time
 * setPlayerInfo is called, combining PlayerInfo timings with GSLB server and request details from
 * the current GslbSession. Both report kinds share the device header from putDeviceInfo and go
 * through dispatchData, which hands the string either to the configured callback or to an HTTP
 * POST.
 */
package com.netease.neliveplayer.stats;

import android.os.Build;

import com.netease.neliveplayer.PlayerInfo;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.internal.device.DeviceInfo;
import com.netease.neliveplayer.internal.gslb.GslbRequestInfo;
import com.netease.neliveplayer.internal.gslb.GslbResult;
import com.netease.neliveplayer.internal.gslb.GslbSession;
import com.netease.neliveplayer.util.thread.TaskDispatcher;
import com.netease.neliveplayer.logupload.DebugLogger;
import com.netease.neliveplayer.internal.logupload.util.log.Logger2;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points that touch the buffer or the reported state are synchronized on the instance. The
 * public final helpers take no lock of their own, so calling them outside those entry points
 * bypasses that serialization.
 */
public class StatisticsManager {
    /**
     * Shared by all instances and read again when dispatchData's task runs, so replacing it
     * through setConfig also changes where already queued reports go.
     */
    public static StatsConfig     config;
    /**
     * Null until setPlayerInfo; while null, reportStatistics and reportConnStatus return without
     * building anything, which also keeps putDeviceInfo from dereferencing it.
     */
    public        PlayerInfo      playerInfo;
    public        StatsBuffer     buffer;
    /**
     * Set by onPlayFinished just before the final report and read by buildStatisticsInfo only when
     * isFinishRecord is true; it keeps its last value afterwards.
     */
    public        int             playFinishReason;
    public        GslbSession     gslbSession;
    /**
     * Attached as-is under hwdec_info in connection reports when non-null; it never appears in
     * sample reports.
     */
    public        JSONObject      hwdecInfo;
    /**
     * Per-instance switch, OR-ed with config.disabled in isDisabled.
     */
    public        boolean   disabled;

    /**
     * Creates the shared config on first construction if none was set. The buffer capacity comes
     * from whatever config is current at this moment, so a later setConfig does not resize buffers
     * that already exist.
     */
    public StatisticsManager() {
        if (config == null) {
            config = new StatsConfig();
        }
        buffer = new StatsBuffer(config.bufferSize);
    }

    /**
     * Each non-null sample is appended at the buffer cursor. When the cursor hits bufferSizeLimit,
     * the full buffer is reported and cleared within the same locked call: with a limit of 10, the
     * tenth sample triggers a report of ten entries and the eleventh starts again at index 0.
     */
    public synchronized void onStatisticsInfo(NEStatisticsInfo info) {
        if (isDisabled()) {
            return;
        }

        if (info == null) {
            return;
        }
        recordSample(info);
        // Checked after every single-step advance of the cursor, so the comparison sees each value
        // the cursor passes through.
        if (buffer.cursor == buffer.bufferSizeLimit) {
            reportStatistics(false);
            resetBuffer();
        }
    }

    /**
     * Sends the remaining samples as a finish record. If nothing was recorded since the last
     * reset, including right after a full-buffer flush, it returns without sending anything, so
     * that finish reason is not reported.
     */
    public synchronized void onPlayFinished(int endReason) {
        if (isDisabled()) {
            return;
        }

        if (buffer.cursor == 0) {
            return;
        }

        // Stored before building because buildStatisticsInfo reads this field rather than taking
        // the reason as an argument.
        playFinishReason = endReason;
        reportStatistics(true);
        resetBuffer();
    }

    /**
     * Either the global config flag or the instance flag turns off every synchronized entry point;
     * the final helpers below do not check it themselves.
     */
    public final boolean isDisabled() {
        return config.disabled || this.disabled;
    }

    /**
     * The JSON string is built synchronously from the live buffer, and only that string is
     * captured by the posted task. Callers reset the buffer right after this returns, so building
     * later would serialize a reset buffer.
     */
    public final void reportStatistics(boolean isFinishRecord) {
        if (playerInfo == null) {
            return;
        }

        StatsBuffer cache = buffer;
        String data = buildStatisticsInfo(cache, isFinishRecord);
        dispatchData(data);
    }

    /**
     * Needs playerInfo because both buildConnStatusInfo and putDeviceInfo read it directly.
     */
    public final void reportConnStatus() {
        if (playerInfo == null) {
            return;
        }

        String connectInfo = buildConnStatusInfo();
        dispatchData(connectInfo);
    }

    /**
     * Posts the upload to the handler obtained for the name player_stat, so the network work runs
     * neither on the caller's thread nor under this object's lock. The config is looked up when
     * the task runs: if a callback is set, it receives the address and payload and postData is
     * skipped.
     */
    public final void dispatchData(final String data) {
        TaskDispatcher.getInstance().getHandler("player_stat").post(new Runnable() {
            @Override
            public void run() {
                if (getConfig().callback != null) {
                    getConfig().callback.onDataUpload(getConfig().address, data);
                } else {
                    postData(data);
                }
            }
        });
    }

    /**
     * Only stored here; it takes effect in the next connection report, which setPlayerInfo
     * triggers, so it has to be set before setPlayerInfo to be part of that report.
     */
    public synchronized void setHwdecInfo(JSONObject hwdecInfo) {
        if (isDisabled()) {
            return;
        }
        this.hwdecInfo = hwdecInfo;
    }

    /**
     * Storing the info immediately produces a connection report, so hwdecInfo and the GSLB session
     * must be set beforehand to appear in it. Passing null stores null and sends nothing, since
     * reportConnStatus checks for it.
     */
    public synchronized void setPlayerInfo(PlayerInfo info) {
        if (isDisabled()) {
            return;
        }

        this.playerInfo = info;
        reportConnStatus();
    }

    /**
     * Read later by putDeviceInfo for request_id and by putGslbInfo and buildGslbUrlInfo; a null
     * session yields request_id "unknown" and gslb_error_code 1.
     */
    public synchronized void setGslbSession(GslbSession session) {
        if (isDisabled()) {
            return;
        }

        this.gslbSession = session;
    }

    /**
     * Only the cursor and the block list are cleared. The per-sample arrays keep their old values
     * and are overwritten from index 0 as new samples arrive, since readers stop at the cursor.
     */
    public final void resetBuffer() {
        buffer.cursor = 0;
        buffer.blocks.clear();
    }

    /**
     * Writes one column across all parallel arrays at the current cursor and then advances it. The
     * caller must keep the cursor below the array length; onStatisticsInfo flushes once it equals
     * bufferSizeLimit.
     */
    public final void recordSample(NEStatisticsInfo info) {
        int cursor = buffer.cursor;
        // Wall-clock milliseconds at recording time, reported as print_time; it is the only
        // per-sample value not taken from info.
        buffer.createTime[cursor] = System.currentTimeMillis();
        buffer.videoReceiveBitrates[cursor] = info.videoReceiveBitRate;
        buffer.videoReceiveFrameRates[cursor] = info.videoReceiveFrameRate;
        buffer.videoDecodeFrameRates[cursor] = info.videoDecodeFrameRate;
        buffer.videoPlayFrameRates[cursor] = info.videoPlayFrameRate;
        buffer.audioReceiveBitrates[cursor] = info.audioReceiveBitrate;
        buffer.blockCount[cursor] = info.blockCount;
        buffer.flushingTimes[cursor] = info.flushBuffer;
        buffer.bsContents[cursor] = info.bsContent;
        buffer.decodeTimes[cursor] = info.decodeTime;
        buffer.ptsDiff[cursor] = info.ptsDiff;
        buffer.displayTimeDiff[cursor] = info.displayTimeDiff;
        buffer.timeDelay[cursor] = info.timeDelay;
        buffer.videoCacheDuration[cursor] = info.videoCacheDuration;
        buffer.videoCacheBytes[cursor] = info.videoCacheBytes;
        buffer.videoCachePackets[cursor] = info.videoCachePackets;
        buffer.audioCacheDuration[cursor] = info.audioCacheDuration;
        buffer.audioCacheBytes[cursor] = info.audioCacheBytes;
        buffer.audioCachePackets[cursor] = info.audioCachePackets;
        buffer.avPtsDiff[cursor] = info.avPtsDiff;

        // Stored per sample as width x height, so 1280 and 720 give "1280x720". This is separate
        // from real_v_res, which uses playerInfo's size.
        String resolution = info.videoWidth + "x" + info.videoHeight;
        buffer.resolutions[cursor] = resolution;


        // Block durations are not indexed by sample. They are appended to one list across all
        // samples since the last reset, so the block_times series can be longer or shorter than
        // the other series.
        ArrayList<Long> deltaOfBlock = info.getBlockDuration();
        if (deltaOfBlock != null && deltaOfBlock.isEmpty() == false) {
            for (long item : deltaOfBlock) {
                buffer.blocks.add(Long.toString(item));
            }
        }

        buffer.cursor = ++cursor;
    }

    /**
     * Serializes the first stats.cursor entries of every series into one string per key, joined by
     * ", ": for cursor 3 and frame rates 25, 24, 30 this gives "25, 24, 30", and for cursor 1 just
     * "25". A cursor of 0 still emits index 0 of each array through the else branches. An
     * exception stops filling further keys, but the partly filled object is still returned.
     */
    public final String buildStatisticsInfo(StatsBuffer stats, boolean isFinishRecord) {
        JSONObject reportObject = new JSONObject();
        try {
            putDeviceInfo(reportObject);
            if (isFinishRecord) {
                reportObject.put("play_finish_reason", Integer.toString(playFinishReason));
            }

            int actualSize = stats.cursor;
            long[] createTime = stats.createTime;
            // For actualSize 2 the loop body never runs: the first value plus separator, then the
            // last value, gives "a, b".
            if (actualSize > 1) {
                String createTimeString = Long.toString(createTime[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    createTimeString += createTime[i] + ", ";
                }
                createTimeString += Long.toString(createTime[actualSize - 1]);
                reportObject.put("print_time", createTimeString);
            } else {
                reportObject.put("print_time", Long.toString(createTime[0]));
            }

            int[] videoReceiveFrameRates = stats.videoReceiveFrameRates;
            if (actualSize > 1) {
                String videoReceiveFrameRatesString = Integer.toString(videoReceiveFrameRates[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoReceiveFrameRatesString += videoReceiveFrameRates[i] + ", ";
                }
                videoReceiveFrameRatesString += videoReceiveFrameRates[actualSize - 1];
                reportObject.put("real_v_fps", videoReceiveFrameRatesString);
            } else {
                reportObject.put("real_v_fps", Integer.toString(videoReceiveFrameRates[0]));
            }

            int[] videoPlayFrameRates = stats.videoPlayFrameRates;
            if (actualSize > 1) {
                String videoPlayFrameRatesString = Integer.toString(videoPlayFrameRates[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoPlayFrameRatesString += videoPlayFrameRates[i] + ", ";
                }
                videoPlayFrameRatesString += videoPlayFrameRates[actualSize - 1];
                reportObject.put("real_p_v_fps", videoPlayFrameRatesString);
            } else {
                reportObject.put("real_p_v_fps", Integer.toString(videoPlayFrameRates[0]));
            }

            int[] videoReceiveBitRates = stats.videoReceiveBitrates;
            if (actualSize > 1) {
                String videoReceiveBitRatesString = Integer.toString(videoReceiveBitRates[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoReceiveBitRatesString += videoReceiveBitRates[i] + ", ";
                }
                videoReceiveBitRatesString += videoReceiveBitRates[actualSize - 1];
                reportObject.put("real_v_kbps", videoReceiveBitRatesString);
            } else {
                reportObject.put("real_v_kbps", Integer.toString(videoReceiveBitRates[0]));
            }

            int[] audioReceiveBitrates = stats.audioReceiveBitrates;
            if (actualSize > 1) {
                String audioReceiveBitrateString = Integer.toString(audioReceiveBitrates[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    audioReceiveBitrateString += audioReceiveBitrates[i] + ", ";
                }
                audioReceiveBitrateString += audioReceiveBitrates[actualSize - 1];
                reportObject.put("real_a_kbps", audioReceiveBitrateString);
            } else {
                reportObject.put("real_a_kbps", Integer.toString(audioReceiveBitrates[0]));
            }

            int[] blockCount = stats.blockCount;
            if (actualSize > 1) {
                String blockCountString = Integer.toString(blockCount[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    blockCountString += blockCount[i] + ", ";
                }
                blockCountString += blockCount[actualSize - 1];
                reportObject.put("real_block_num", blockCountString);
            } else {
                reportObject.put("real_block_num", Integer.toString(blockCount[0]));
            }

            // block_times comes from the flat block list rather than the cursor-indexed arrays and
            // is an empty string when no blocks were seen; a single entry is emitted without a
            // trailing separator.
            ArrayList<String> blockDeltas = stats.blocks;
            String seriesOfBlockString = "";
            String seperator = ", ";
            if (blockDeltas.size() > 0) {
                String[] runtimeBlocks = blockDeltas.toArray(new String[0]);
                seriesOfBlockString = runtimeBlocks[0];
                if(runtimeBlocks.length >= 2) {
                    seriesOfBlockString += seperator;
                    for(int i = 1; i < runtimeBlocks.length - 1; ++i) {
                        seriesOfBlockString += runtimeBlocks[i] + seperator;
                    }
                    seriesOfBlockString += runtimeBlocks[runtimeBlocks.length - 1];
                }
            }
            reportObject.put("block_times", seriesOfBlockString);

            int[] flushBufferTimes = stats.flushingTimes;
            if (actualSize > 1) {
                String flushBufferTimesString = Integer.toString(flushBufferTimes[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    flushBufferTimesString += flushBufferTimes[i] + ", ";
                }
                flushBufferTimesString += flushBufferTimes[actualSize - 1];
                reportObject.put("real_flush_buf_num", flushBufferTimesString);
            } else {
                reportObject.put("real_flush_buf_num", Integer.toString(flushBufferTimes[0]));
            }

            //set resolution
            String[] playResolutions = stats.resolutions;
            if (actualSize > 1) {
                String videoResolutionsString = playResolutions[0] + ", ";
                for(int i = 1; i < actualSize - 1; ++i) {
                    videoResolutionsString += playResolutions[i] + ", ";
                }
                videoResolutionsString += playResolutions[actualSize - 1];
                reportObject.put("resolution", videoResolutionsString);
            } else {
                reportObject.put("resolution", playResolutions[0]);
            }

            //set bsContent
            int[] bsContents = stats.bsContents;
            if (actualSize > 1) {
                String bsContentsString = Integer.toString(bsContents[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    bsContentsString += bsContents[i] + ", ";
                }
                bsContentsString += bsContents[actualSize - 1];
                reportObject.put("bs_content", bsContentsString);
            } else {
                reportObject.put("bs_content", Integer.toString(bsContents[0]));
            }

            //set decodeTimes
            long[] decodeTimes = stats.decodeTimes;
            if (actualSize > 1) {
                String decodeTimesString = Long.toString(decodeTimes[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    decodeTimesString += decodeTimes[i] + ", ";
                }
                decodeTimesString += decodeTimes[actualSize - 1];
                reportObject.put("decode_time", decodeTimesString);
            } else {
                reportObject.put("decode_time", Long.toString(decodeTimes[0]));
            }

            //set ptsDiff
            long[] ptsDiff = stats.ptsDiff;
            if (actualSize > 1) {
                String ptsDiffString = Long.toString(ptsDiff[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    ptsDiffString += ptsDiff[i] + ", ";
                }
                ptsDiffString += ptsDiff[actualSize - 1];
                reportObject.put("pts_diff", ptsDiffString);
            } else {
                reportObject.put("pts_diff", Long.toString(ptsDiff[0]));
            }

            //set displayTimeDiff
            long[] displayTimeDiff = stats.displayTimeDiff;
            if (actualSize > 1) {
                String displayTimeDiffString = Long.toString(displayTimeDiff[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    displayTimeDiffString += displayTimeDiff[i] + ", ";
                }
                displayTimeDiffString += displayTimeDiff[actualSize - 1];
                reportObject.put("display_time_diff", displayTimeDiffString);
            } else {
                reportObject.put("display_time_diff", Long.toString(displayTimeDiff[0]));
            }

            //set timeDelay
            long[] timeDelay = stats.timeDelay;
            if (actualSize > 1) {
                String timeDelayString = Long.toString(timeDelay[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    timeDelayString += timeDelay[i] + ", ";
                }
                timeDelayString += timeDelay[actualSize - 1];
                reportObject.put("time_delay", timeDelayString);
            } else {
                reportObject.put("time_delay", Long.toString(timeDelay[0]));
            }

            //set video cache duration
            long[] videoCacheDuration = stats.videoCacheDuration;
            if (actualSize > 1) {
                String videoCacheDurationString = Long.toString(videoCacheDuration[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoCacheDurationString += videoCacheDuration[i] + ", ";
                }
                videoCacheDurationString += videoCacheDuration[actualSize - 1];
                reportObject.put("v_cache_duration", videoCacheDurationString);
            } else {
                reportObject.put("v_cache_duration", Long.toString(videoCacheDuration[0]));
            }

            //set video cache bytes
            long[] videoCacheBytes = stats.videoCacheBytes;
            if (actualSize > 1) {
                String videoCacheBytesString = Long.toString(videoCacheBytes[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoCacheBytesString += videoCacheBytes[i] + ", ";
                }
                videoCacheBytesString += videoCacheBytes[actualSize - 1];
                reportObject.put("v_cache_bytes", videoCacheBytesString);
            } else {
                reportObject.put("v_cache_bytes", Long.toString(videoCacheBytes[0]));
            }

            //set video cache packets
            long[] videoCachePackets = stats.videoCachePackets;
            if (actualSize > 1) {
                String videoCachePacketsString = Long.toString(videoCachePackets[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    videoCachePacketsString += videoCachePackets[i] + ", ";
                }
                videoCachePacketsString += videoCachePackets[actualSize - 1];
                reportObject.put("v_cache_packets", videoCachePacketsString);
            } else {
                reportObject.put("v_cache_packets", Long.toString(videoCachePackets[0]));
            }

            //set audio cache duration
            long[] audioCacheDuration = stats.audioCacheDuration;
            if (actualSize > 1) {
                String audioCacheDurationString = Long.toString(audioCacheDuration[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    audioCacheDurationString += audioCacheDuration[i] + ", ";
                }
                audioCacheDurationString += audioCacheDuration[actualSize - 1];
                reportObject.put("a_cache_duration", audioCacheDurationString);
            } else {
                reportObject.put("a_cache_duration", Long.toString(audioCacheDuration[0]));
            }

            //set audio cache bytes
            long[] audioCacheBytes = stats.audioCacheBytes;
            if (actualSize > 1) {
                String audioCacheBytesString = Long.toString(audioCacheBytes[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    audioCacheBytesString += audioCacheBytes[i] + ", ";
                }
                audioCacheBytesString += audioCacheBytes[actualSize - 1];
                reportObject.put("a_cache_bytes", audioCacheBytesString);
            } else {
                reportObject.put("a_cache_bytes", Long.toString(audioCacheBytes[0]));
            }

            long[] audioCachePackets = stats.audioCachePackets;
            if (actualSize > 1) {
                String audioCachePacketsString = Long.toString(audioCachePackets[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    audioCachePacketsString += audioCachePackets[i] + ", ";
                }
                audioCachePacketsString += audioCachePackets[actualSize - 1];
                reportObject.put("a_cache_packets", audioCachePacketsString);
            } else {
                reportObject.put("a_cache_packets", Long.toString(audioCachePackets[0]));
            }

            // Floats go through formatFloat, so each entry carries exactly two decimals.
            float[] AVPtsDiff = stats.avPtsDiff;
            if (actualSize > 1) {
                String AVPtsDiffString = formatFloat(AVPtsDiff[0]) + ", ";
                for (int i = 1; i < actualSize - 1; ++i) {
                    AVPtsDiffString += formatFloat(AVPtsDiff[i]) + ", ";
                }
                AVPtsDiffString += formatFloat(AVPtsDiff[actualSize - 1]);
                reportObject.put("av_pts_diff", AVPtsDiffString);
            } else {
                reportObject.put("av_pts_diff", formatFloat(AVPtsDiff[0]));
            }
        } catch (Exception e) {
            // Logged rather than propagated, so whatever keys were already filled are still
            // returned and dispatched.
            Logger2.error("NEStatisticsManager", "buildStatisticsData = " + e.toString());
        }

        Logger2.log("NEStatisticsManager", "buildStatisticsInfo: " + reportObject.toString());
        // org.json escapes '/' as "\/" in toString; undoing that keeps URLs such as pull_url
        // readable in the payload.
        return reportObject.toString().replace("\\/", "/");
    }

    /**
     * Runs on the dispatcher thread. It sends the payload as a POST body to config.address and
     * counts the upload as confirmed only when the HTTP status is 200 and the response JSON's code
     * field is also 200. Only that case is recorded through DebugLogger; every other outcome is
     * just logged.
     */
    public final void postData(String data) {
        HttpURLConnection connection = null;
        try {
            URL requestURL = new URL(config.address);
            connection = (HttpURLConnection) requestURL.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // getBytes without a charset uses the platform default, which on Android is UTF-8,
            // matching the declared content type.
            out.write(data.getBytes());
            out.flush();
            out.close();

            // Stays -1 when the HTTP status is not 200; optInt turns a missing code field into 0.
            int code = -1;
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream input = connection.getInputStream();
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token. An empty body gives an empty string, which the JSONObject
                // constructor rejects and the generic catch logs.
                Scanner scanner = new Scanner(input).useDelimiter("\\A");
                String stringOfResponse = scanner.hasNext() ? scanner.next() : "";
                Logger2.log("NEStatisticsManager", "response string: " + stringOfResponse);
                JSONObject jsonObjectOfResponse = new JSONObject(stringOfResponse);
                code = jsonObjectOfResponse.optInt("code");
                if (code == 200) {
                    DebugLogger.record("NEStatisticsManager", "send statistics log finished, data:" + data);
                }
            }
            Logger2.log("NEStatisticsManager", "sendData, response: " + response + " code: " + code);
        } catch (IOException e) {
            Logger2.log("NEStatisticsManager", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e2) {
            Logger2.log("NEStatisticsManager", "sendData, recv code is error2: " + e2.getMessage());
        } finally {
            // Closing the input stream releases the response body; for error responses
            // getInputStream throws, which is caught here so that disconnect still runs.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }

    public static StatsConfig getConfig() {
        return config;
    }

    /**
     * Replaces the config for every instance, including tasks already queued by dispatchData;
     * existing buffers keep their size.
     */
    public static void setConfig(StatsConfig config) {
        StatisticsManager.config = config;
    }

    /**
     * Builds the connection report from playerInfo timings, fills the per-sample series keys with
     * "0" because no samples are involved, and appends GSLB details. playerInfo must be non-null;
     * putDeviceInfo runs first and also reads it.
     */
    public final String buildConnStatusInfo() {
        long reportTime = System.currentTimeMillis();
        String time = Long.toString(reportTime);
        JSONObject reportObject = new JSONObject();
        try {
            putDeviceInfo(reportObject);

            reportObject.put("print_time", time);
            reportObject.put("first_screen_time", Long.toString(playerInfo.firstScreenTime));
            reportObject.put("gslb_duration", Long.toString(playerInfo.gslbDuration));
            reportObject.put("net_connect_duration", Long.toString(playerInfo.netConnectDuration));
            reportObject.put("parse_stream_duration", Long.toString(playerInfo.parseStreamDuration));
            reportObject.put("receive_first_pkt_duration", Long.toString(playerInfo.receiveFirstPacketDuration));
            reportObject.put("first_pic_render_duration", Long.toString(playerInfo.firstPicRenderDuration));

            reportObject.put("connectStats", Integer.toString(playerInfo.connectStats));
            // The finish reason here comes from playerInfo, not from the playFinishReason field,
            // and is added only when connectStats is 2.
            if (playerInfo.connectStats == 2) {
                reportObject.put("play_finish_reason", Integer.toString(playerInfo.playFinishReason));
            }

            // hwdec_info
            if (hwdecInfo != null) {
                reportObject.put("hwdec_info", hwdecInfo);
            }

            reportObject.put("real_v_fps", Long.toString(0));
            reportObject.put("real_p_v_fps", Integer.toString(0));
            reportObject.put("real_v_kbps", Integer.toString(0));
            reportObject.put("real_a_kbps", Integer.toString(0));
            reportObject.put("real_block_num", Integer.toString(0));
            reportObject.put("real_flush_buf_num", Integer.toString(0));
            reportObject.put("block_times", Integer.toString(0));
            reportObject.put("bs_content", Integer.toString(0));
            reportObject.put("decode_time", Long.toString(0));
            reportObject.put("pts_diff", Long.toString(0));
            reportObject.put("display_time_diff", Long.toString(0));
            reportObject.put("time_delay", Long.toString(0));

            // putGslbInfo catches its own JSON errors, so a GSLB failure leaves the rest of this
            // report intact.
            putGslbInfo(reportObject);
        } catch (Exception e) {
            Logger2.error("NEStatisticsManager", "buildConnStatusInfo error: " + e.toString());
        }
        Logger2.log("NEStatisticsManager", "buildConnStatusInfo: " + reportObject.toString());
        return reportObject.toString().replace("\\/", "/");
    }

    /**
     * Adds gslb_info and, when the session has request info, that request's timing and status
     * fields. With no session or no request info it writes gslb_error_code 1 instead; the early
     * return keeps that fallback from overwriting the request's own error code.
     */
    public final void putGslbInfo(JSONObject reportObject) {
        try {
            JSONArray array = buildGslbUrlInfo();
            // buildGslbUrlInfo returns null when there is no successful, non-empty result; putting
            // null removes the key in org.json, so gslb_info is then absent.
            reportObject.put("gslb_info", array);

            if (gslbSession != null) {
                GslbRequestInfo requestInfo = gslbSession.requestInfo;
                if (requestInfo != null) {
                    reportObject.put("gslb_user_request", requestInfo.userRequest);
                    reportObject.put("gslb_http_start", requestInfo.httpStart);
                    reportObject.put("gslb_http_end", requestInfo.httpEnd);
                    reportObject.put("gslb_local_sort_enable", requestInfo.localSortEnable);
                    reportObject.put("gslb_local_sort_end", requestInfo.localSortEnd);
                    reportObject.put("gslb_http_status_code", requestInfo.httpStatusCode);
                    reportObject.put("gslb_error_code", requestInfo.errorCode);
                    reportObject.put("gslb_result_diff_from_server", requestInfo.resultDiffFromServer);
                    return;
                }
            }
            reportObject.put("gslb_error_code", 1);
        } catch (JSONException e) {
            Logger2.log("NEStatisticsManager", "build Gslb Statistics info json object exception, e=" + e.getMessage());
        }
    }

    /**
     * Returns one object per server of a successful result. It returns null when there is no
     * session, no result, a failed result, an empty server list or a JSON error.
     */
    public final JSONArray buildGslbUrlInfo() {
        if (gslbSession != null) {
            GslbResult result = gslbSession.result;
            if (result != null && result.success) {
                try {
                    JSONArray gslbUrls = new JSONArray();
                    for (NEGslbServerModel model : result.servers) {
                        JSONObject object = new JSONObject();
                        object.put("priority", model.priority);
                        object.put("time", model.useTime);
                        object.put("url", model.url);
                        object.put("cdn_type", model.cdnType);

                        gslbUrls.put(object);
                    }
                    if (gslbUrls.length() > 0) {
                        return gslbUrls;
                    }
                } catch (JSONException e) {
                    Logger2.log("NEStatisticsManager", "build Gslb Url info json object exception, e=" + e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Uses the device locale, so the decimal separator can vary. 1.5 becomes "1.50" in an English
     * locale and "1,50" in a German one, where that comma also shows up inside the ", "-joined
     * av_pts_diff series.
     */
    public final String formatFloat(float value) {
        return String.format(Locale.getDefault(), "%.02f", value);
    }

    /**
     * Writes the identity header shared by both report types. It throws JSON errors to the
     * caller's catch and dereferences playerInfo, so it must only run after the null checks in
     * reportStatistics or reportConnStatus.
     */
    public final void putDeviceInfo(JSONObject reportObject) throws JSONException {
        String requestID = "unknown";
        // Each link is checked because the request info or the id itself may be absent; any gap
        // yields "unknown".
        if (gslbSession != null && gslbSession.requestInfo != null && gslbSession.requestInfo.requestId != null) {
            requestID = gslbSession.requestInfo.requestId;
        }
        String realVideoResolution = playerInfo.videoWidth + "x" + playerInfo.videoHeight;

        reportObject.put("device_id", DeviceInfo.getInstance().getDeviceId());
        reportObject.put("third_user_id", config.userId);
        reportObject.put("session_id", playerInfo.sessionId);
        reportObject.put("platform", "Android-" + Build.VERSION.RELEASE);
        reportObject.put("manufacturer", Build.MODEL);
        reportObject.put("network", DeviceInfo.getInstance().getNetworkType());
        reportObject.put("sdk_version", playerInfo.sdkVersion);
        reportObject.put("orig_pull_url", playerInfo.origPullUrl);
        reportObject.put("pull_url", playerInfo.pullUrl);
        reportObject.put("cdn_type", playerInfo.cdnType);
        reportObject.put("request_id", requestID);
        reportObject.put("create_time", playerInfo.createTime);
        reportObject.put("real_v_res", realVideoResolution);
        reportObject.put("hardware", Boolean.toString(playerInfo.hardware));
    }
}
