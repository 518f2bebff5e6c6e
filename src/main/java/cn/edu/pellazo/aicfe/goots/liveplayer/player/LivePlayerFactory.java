/*
 * Static entry points for the live player: a global init that reports decoder support to the
 * setup's listener, and a builder for LivePlayer instances.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.player;

import android.app.Activity;
import android.content.Context;

import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerConfig;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerSetup;

public class LivePlayerFactory {

    /**
     * 全局初始化，回报是否支持硬件解码（NELivePlayer 这里只做软件解码）
     */
    public static void init(Context context, PlayerSetup setup) {
        // Always reports false. A null setup or a null listener is skipped.
        if (setup != null && setup.supportDecodeListener != null) {
            setup.supportDecodeListener.onSupportDecode(false);
        }
    }

    /**
     * The Activity variant only delegates to init.
     */
    public static void initPlayer(Activity activity, PlayerSetup setup) {
        init(activity, setup);
    }

    public static LivePlayer buildLivePlayer(Context context, String url, PlayerConfig config) {
        return new LivePlayer(context, url, config);
    }
}
