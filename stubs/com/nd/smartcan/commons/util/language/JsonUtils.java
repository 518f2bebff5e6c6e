// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): JSON text of a map.
package com.nd.smartcan.commons.util.language;

import com.nd.smartcan.core.restful.ClientResource;

import java.io.IOException;
import java.util.Map;

public class JsonUtils {
    public static String map2jsonStr(Map<String, Object> map) throws IOException {
        return ClientResource.GSON.toJson(map);
    }
}
