/*
 * Process-wide singleton that maps request ids to the threads saving dumps. The concurrent map
 * lets several threads change entries without locking.
 */
package com.telnonor.datasource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The threads that save dumps, by request id.
 */
public class ActiveQueryRegistry {

    private static final ActiveQueryRegistry REGISTRY = new ActiveQueryRegistry();
    private final Map<String, Thread> dumpSaveThreads = new ConcurrentHashMap<>();

    public static ActiveQueryRegistry getRegistry() {
        return REGISTRY;
    }

    public void deregisterDumpSaveThread(String requestId) {
        // Removing an id that is not registered does nothing.
        dumpSaveThreads.remove(requestId);
    }
}
