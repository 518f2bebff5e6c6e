/*
 * Four states a tutoring voice call can be in, with no behaviour attached.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * 辅导语音通话状态
 */
public enum CallStateEnum {
    INVALID,
    OUTGOING_AUDIO_CALLING,
    AUDIO_CONNECTING,
    AUDIO
}
