/*
 * Opens the special topic H5 page inside WebViewActivity, using a fixed title.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.content.Context;

import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.ui.mine.WebViewActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

/**
 * 专题详情（H5页面）
 */
public class SlpSpecialActivity extends WebViewActivity {

    /**
     * Builds the URL from ServerConfig's base, the page name and the topic id, plus the stored
     * access_token as auth. If no token is stored, auth is empty.
     */
    public static void start(Context context, String specialId) {
        String url = ServerConfig.evaluationFilesUrl + "specialApp.html?id=" + specialId
                + "&auth=" + AppPreferences.getInstance().getValue("access_token", "");
        context.startActivity(createIntent(context, SlpSpecialActivity.class, url, "专题详情"));
    }
}
