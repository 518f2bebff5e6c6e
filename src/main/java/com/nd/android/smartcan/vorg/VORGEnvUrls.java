/*
 * Maps a user-center environment to the root address of the virtual-organization service, and
 * VORGManager.setEnv appends the version segment to that root.
 */
package com.nd.android.smartcan.vorg;

import com.nd.smartcan.accountclient.UCEnv;

/**
 * 虚拟组织环境地址
 *
 */
public final class VORGEnvUrls {
    /**
     * 根据环境获取做为UC的根url地址。
     *
     * @return 根url
     */
    public static String getBaseUrl(UCEnv env) {
        // A null environment gets the production root.
        if (null == env) {
            return "https://service.example/";
        }
        switch (env) {
            case Development:
                return "http://dev.service.example/";
            case Test://测试环境
                return "http://debug.service.example/";
            case QA:
                return "http://qa.service.example/";
            case PreProduct:
                return "http://beta.service.example/";
            case PartyHome:
                return "https://partner.example/";
            case Product:
            // Product and any environment not listed above share the production root.
            default: {
                return "https://service.example/";
            }
        }
    }


}
