/*
 * Tells registered observers when the device's own phone line goes off-hook, so that a network
 * call can be ended. Observers are added and removed through one synchronized method. That method
 * installs a single telephony listener when the first observer arrives and removes it once the
 * last one leaves.
 */
package cn.edu.pellazo.aicfe.goots.observer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.edu.pellazo.aicfe.goots.MyApplication;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机电话状态监听：接通本机来电/去电时通知观察者(用于挂断网络通话)
 */
public class PhoneCallStateObserver {

    private static final PhoneCallStateObserver instance = new PhoneCallStateObserver();
    private final List<Observer<Integer>> autoHangUpObservers = new ArrayList<>();
    private PhoneStateListener listener;

    public static PhoneCallStateObserver getInstance() {
        return instance;
    }

    public synchronized void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        if (register) {
            // Registering the same observer twice keeps one entry, so it is notified once per
            // event.
            if (!autoHangUpObservers.contains(observer)) {
                autoHangUpObservers.add(observer);
            }
        } else {
            autoHangUpObservers.remove(observer);
        }
        TelephonyManager telephony = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the list still changes, but no listener is attached.
        if (telephony == null) {
            return;
        }
        if (!autoHangUpObservers.isEmpty() && listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    // Only the off-hook state is forwarded; ringing and idle are ignored.
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        // Walks a copy, so an observer that unregisters itself inside onEvent does
                        // not alter the list being iterated.
                        for (Observer<Integer> o : new ArrayList<>(autoHangUpObservers)) {
                            o.onEvent(state);
                        }
                    }
                }
            };
            telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (autoHangUpObservers.isEmpty() && listener != null) {
            // LISTEN_NONE stops the callbacks, and clearing the field lets the next registration
            // install a fresh listener.
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }
}
