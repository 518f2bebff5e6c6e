// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): where a data layer reads from and how long it keeps it.
package com.nd.smartcan.frame.model;

public class DataSourceDefine {
    public String api, keyField, sortField;
    public int expire;

    public DataSourceDefine withApi(String api) { this.api = api; return this; }

    public DataSourceDefine withKeyField(String keyField) { this.keyField = keyField; return this; }

    public DataSourceDefine withSortField(String sortField) { this.sortField = sortField; return this; }

    public DataSourceDefine withExpire(int seconds) { this.expire = seconds; return this; }
}
