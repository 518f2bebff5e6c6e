/*
 * Runs the system ping command with count, timeout and address taken from a PingNetEntity, copies
 * every output line into the entity's result buffer, and stores the average round-trip time parsed
 * from the summary line. The entity is both input and output, and the call blocks until ping
 * exits.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用系统ping命令测试到某个地址的延迟
 */
public class PingUtils {

    /**
     * Captures the second number after "= " in the summary, so "= 10.1/20.5/30.2/4.0 ms" gives
     * "20.5".
     */
    private static final Pattern AVG = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    /**
     * 结果写回entity：pingTime为平均延迟(ms)，netStatus 0可用 2不可用(与NetworkDetectionActivity的网络等级一致)
     */
    public static void ping(PingNetEntity entity) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ping -c " + entity.getPingCount() + " -W " + entity.getTimeout() + " " + entity.getIp());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append("\n");
                Matcher matcher = AVG.matcher(line);
                if (matcher.find()) {
                    entity.setPingTime(matcher.group(1));
                }
            }
            reader.close();
            // Status is 0 only when ping exits with 0 and an average was parsed; any other outcome
            // gives 2.
            entity.setNetStatus(process.waitFor() == 0 && entity.getPingTime() != null ? 0 : 2);
        } catch (Exception e) {
            entity.setNetStatus(2);
            LogUtils.exception("PingUtils ping " + entity.getIp(), e);
        } finally {
            if (process != null) {
                // destroy runs in finally so the process is torn down even after an exception.
                process.destroy();
            }
        }
    }
}
