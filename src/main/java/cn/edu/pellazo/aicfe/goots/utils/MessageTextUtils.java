/*
 * Maps numeric coaching and classroom message type codes to default Chinese labels; the codes are
 * sparse, and an unlisted code such as 9 or 14 returns an empty string.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * 辅导/课堂消息类型的默认文本
 */
public class MessageTextUtils {

    public static String getMessageText(int type) {
        switch (type) {
            case 1: return "旋转";
            case 2: return "缩放";
            case 3: return "移动";
            case 4: return "清除全屏";
            case 5: return "申请画笔";
            case 6: return "申请发言";
            case 7: return "允许画笔";
            case 8: return "允许说话";
            case 10: return "收回画笔权限";
            case 11: return "禁止语音";
            case 12: return "取消申请画笔";
            case 13: return "取消申请发言";
            case 15: return "语音和画笔权限全部撤回";
            case 20: return "重置页数据";
            case 21: return "互动";
            case 30: return "重连接";
            case 50: return "聊天";
            case 102: return "同步";
            case 103: return "禁止文本";
            case 104: return "允许文本";
            case 105: return "踢下线";
            case 106: return "会议号";
            case 110: return "聊天权限通知";
            case 120: return "画笔";
            case 121: return "获取当前页面信息";
            case 122: return "所有人都允许听课";
            // Unknown types get an empty string rather than null, so the result can be set as text
            // directly.
            default: return "";
        }
    }
}
