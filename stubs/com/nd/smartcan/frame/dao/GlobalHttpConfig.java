// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): ${name} arguments shared by all REST requests.
package com.nd.smartcan.frame.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalHttpConfig {
    private static final Map<String, String> ARGUMENTS = new ConcurrentHashMap<>();

    public static void bindArgument(String name, String value) { ARGUMENTS.put(name, value); }

    public static String getArgument(String name) { return ARGUMENTS.get(name); }
}
