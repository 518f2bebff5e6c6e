// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): the data layers a CacheDao reads through.
package com.nd.smartcan.frame.dao;

import com.nd.smartcan.frame.model.DataSourceDefine;

public class CacheDefine {
    public static class ListDataLayer {
        final DataSourceDefine define;

        ListDataLayer(DataSourceDefine define) { this.define = define; }
    }

    public static class DetailDataLayer {
        final DataSourceDefine define;

        DetailDataLayer(DataSourceDefine define) { this.define = define; }
    }
}
