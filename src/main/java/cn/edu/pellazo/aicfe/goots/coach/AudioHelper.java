/*
 * Handles audio for a call or playback. The helper requests audio focus when it is built and keeps
 * it until pause or release. It plays one ToneGenerator tone at a time and can stop that tone
 * after a delay on the main thread. startSession records the teacher and drawing ids, shows the
 * paint view's waiting screen and starts the first tone. playVoice later uses those ids to send a
 * Gson-encoded text message through NIM, and on success it adds the message to the paint view's
 * chat. Call release at the end so focus is abandoned and the view reference is dropped.
 */
package cn.edu.pellazo.aicfe.goots.coach;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 通话/播放时的声音管理：音频焦点、呼叫回铃音与提示音，以及一对一辅导中发给老师的文字消息
 */
public class AudioHelper {
    /**
     * Tone table indexed by playSound's type, which is clamped into range: a type of -3 plays
     * index 0, and a type of 9 plays the last entry, index 5.
     */
    private static final int[] TONES = {ToneGenerator.TONE_SUP_RINGTONE, ToneGenerator.TONE_PROP_ACK,
            ToneGenerator.TONE_PROP_NACK, ToneGenerator.TONE_SUP_BUSY, ToneGenerator.TONE_SUP_CALL_WAITING,
            ToneGenerator.TONE_PROP_BEEP};

    private final AudioManager audioManager;
    /**
     * Bound to the main looper, so the delayed stop that setDuration posts runs on the UI thread
     * whichever thread called it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PaintView view;
    private ToneGenerator tone;
    private String teacherId;
    private String drawingId;

    /**
     * Only logs focus changes. The same instance is passed to both request and abandon, which lets
     * the system pair the two calls.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.errorToFile("AudioHelper onAudioFocusChange " + focusChange);
        }
    };

    /**
     * Posted by setDuration. stopPlayback removes it, so a timer left over from an old tone cannot
     * stop a newer one.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
        }
    };

    public AudioHelper(Context context) {
        // Uses the application context so the helper does not keep an Activity alive. Audio focus
        // is requested right away.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        resume();
    }

    public AudioHelper(Context context, PaintView view) {
        this(context);
        this.view = view;
    }

    public void pause() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public void resume() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 开始呼叫老师：显示等待界面并播放回铃音
     */
    public void startSession(String teacherId, String drawingId) {
        // playVoice reads these ids when it addresses messages, so startSession must run before
        // any message is sent.
        this.teacherId = teacherId;
        this.drawingId = drawingId;
        if (view != null) {
            view.showWaitView();
        }
        playSound(0);
    }

    public void playSound(int type) {
        // Releases any current tone and cancels a pending timed stop before a new generator is
        // built, so only one tone plays at a time.
        stopPlayback();
        try {
            // Volume 80 on the voice-call stream. If the generator cannot be created, the
            // RuntimeException is logged and no tone plays.
            tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            tone.startTone(TONES[Math.max(0, Math.min(type, TONES.length - 1))]);
        } catch (RuntimeException e) {
            LogUtils.errorToFile("AudioHelper playSound " + e);
        }
    }

    /**
     * 当前提示音在 seconds 秒后停止
     */
    public void setDuration(int seconds) {
        // Replaces any earlier pending stop. For example, setDuration(3) stops the tone 3000 ms
        // later unless playSound or stopPlayback runs first.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, seconds * 1000L);
    }

    public void stopRingback() {
        stopPlayback();
    }

    public void stopPlayback() {
        handler.removeCallbacks(stopRunnable);
        // Frees the native generator, and nulling the field makes a repeated stop do nothing.
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
        }
    }

    public void stopAll() {
        stopPlayback();
        if (view != null) {
            // Besides silencing the tone, tells the view that the call is no longer connected.
            view.setCallConnected(false);
        }
    }

    public void releaseAudio() {
        stopPlayback();
        pause();
    }

    public void release() {
        // Drops the view, so a send callback that arrives late in playVoice skips the chat update.
        releaseAudio();
        view = null;
    }

    /**
     * 给辅导老师发送文字消息，发送成功后显示在讨论区
     */
    public void playVoice(final String text) {
        // Payload fields: fixed im_type "1", type 50 and role STUDENT, plus the sender id, the
        // teacher id, the drawing id and the display name.
        CoachMessage message = new CoachMessage();
        message.setIm_type("1");
        message.setType(50);
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(teacherId);
        message.setDrawing_id(drawingId);
        message.setName(AppPreferences.getInstance().getRealName());
        message.setRole("STUDENT");
        message.setMessage(text);
        // Sent as a P2P text message to teacherId, with the whole payload serialized to JSON as
        // the message text.
        IMMessage msg = MessageBuilder.createTextMessage(teacherId, SessionTypeEnum.P2P, GsonUtils.toJson(message));
        NIMClient.getService(MsgService.class).sendMessage(msg, true).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The callback can arrive after release. In that case the view is null and the
                // message is not shown anywhere.
                if (view == null) {
                    return;
                }
                // Only successful sends are echoed locally, with the same drawing id, name, role
                // and user id as the payload.
                LiveChatInfo info = new LiveChatInfo();
                info.setDrawing_id(drawingId);
                info.setMessage(text);
                info.setName(AppPreferences.getInstance().getRealName());
                info.setRole("STUDENT");
                info.setUser_id(AppPreferences.getInstance().getUserId());
                view.addLiveChat(info);
            }

            @Override
            public void onFailed(int code) {
                // A failed send is only logged and nothing is shown to the user. The exception
                // path below behaves the same way.
                LogUtils.errorToFile("AudioHelper sendMessage code is " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtils.errorToFile("AudioHelper sendMessage " + exception);
            }
        });
    }
}
