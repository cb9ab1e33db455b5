/*
 * Stand-in for the AppsFlyer attribution SDK: its debug log, kept in memory.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;

public class DebugLogQueue {
    private static final DebugLogQueue INSTANCE = new DebugLogQueue();
    private final List<String> messages = new ArrayList<String>();

    public static DebugLogQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void push(String message) {
        messages.add(message);
    }
}
