// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): items read through ClientResource, the answer kept in
// memory per url until its define's expiry; list answers carry the items under "items".
package com.nd.smartcan.frame.dao;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.nd.smartcan.core.restful.ClientResource.GSON;

public abstract class CacheDao<T> {
    private static final Map<String, Object[]> MEMORY = new ConcurrentHashMap<>();
    private final String name;
    private final Class<T> type;
    private CacheDefine.DetailDataLayer detailLayer;
    private CacheDefine.ListDataLayer listLayer;

    public CacheDao() { this(null); }

    @SuppressWarnings("unchecked")
    public CacheDao(String name) {
        this.name = name == null ? getClass().getName() : name;
        type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected abstract String getResourceUri();

    protected DataSourceDefine getDefaultDetailDefine() { return new DataSourceDefine(); }

    protected DataSourceDefine getDefaultListDefine() { return new DataSourceDefine(); }

    protected DataSourceDefine newListDefine() { return new DataSourceDefine(); }

    protected CacheDefine.ListDataLayer newListDataLayer(DataSourceDefine define) { return new CacheDefine.ListDataLayer(define); }

    protected CacheDefine.DetailDataLayer getDefaultDetailDataLayer() {
        if (detailLayer == null) detailLayer = new CacheDefine.DetailDataLayer(getDefaultDetailDefine());
        return detailLayer;
    }

    public T get(Map<String, Object> params) { return get(getDefaultDetailDataLayer(), params, false); }

    public T get(CacheDefine.DetailDataLayer layer, Map<String, Object> params, boolean forcedRefresh) {
        return GSON.fromJson(fetch(layer.define, params, forcedRefresh), type);
    }

    public List<T> list(Map<String, Object> params, boolean forcedRefresh) {
        if (listLayer == null) listLayer = newListDataLayer(getDefaultListDefine());
        return list(listLayer, params, forcedRefresh);
    }

    public List<T> list(CacheDefine.ListDataLayer layer, Map<String, Object> params, boolean forcedRefresh) {
        List<T> items = new ArrayList<>();
        JsonElement answer = JsonParser.parseString(fetch(layer.define, params, forcedRefresh));
        if (answer.isJsonObject() && answer.getAsJsonObject().has("items")) {
            for (JsonElement item : answer.getAsJsonObject().getAsJsonArray("items")) items.add(GSON.fromJson(item, type));
        }
        return items;
    }

    public Object post(String api, List<?> body, Map<String, Object> params, Class<?> resultType) {
        ClientResource resource = resource(api, params);
        resource.addField(GSON.toJson(body));
        return resource.post(resultType);
    }

    private ClientResource resource(String api, Map<String, Object> params) {
        ClientResource resource = new ClientResource(api);
        for (Map.Entry<String, Object> e : params.entrySet()) resource.bindArgument(e.getKey(), e.getValue());
        if (params.get("__count") instanceof Number && params.get("__page") instanceof Number) {
            resource.bindArgument("__start", ((Number) params.get("__count")).intValue() * ((Number) params.get("__page")).intValue());
        }
        return resource;
    }

    private String fetch(DataSourceDefine define, Map<String, Object> params, boolean forcedRefresh) {
        ClientResource resource = resource(define.api, params);
        String key = name + " " + resource.getURI();
        Object[] kept = MEMORY.get(key);
        if (!forcedRefresh && kept != null && System.currentTimeMillis() < (Long) kept[0]) return (String) kept[1];
        String text = resource.get();
        MEMORY.put(key, new Object[]{System.currentTimeMillis() + define.expire * 1000L, text});
        return text;
    }
}
