/*
 * One shared map holds the start time for each prefixed key, taken from elapsedRealtime so that
 * wall-clock changes do not skew durations. The three kinds of timer differ only in how their key
 * is built.
 */
package com.tellanix.ghomelog;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timers for contexts, pages and events: an end call returns the milliseconds since the start
 * call with the same key, or -1 when there was none.
 */
class DurationManager {
    private static final DurationManager instance = new DurationManager();
    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    static DurationManager getInstance() {
        return instance;
    }

    void startContext(Object owner, String key) {
        // identityHashCode ties the timer to this owner object, so two owners using the same key
        // are timed apart.
        start("context:" + System.identityHashCode(owner) + ":" + key);
    }

    long endContext(Object owner, String key) {
        return end("context:" + System.identityHashCode(owner) + ":" + key);
    }

    void startPage(String pageName) {
        start("page:" + pageName);
    }

    long endPage(String pageName) {
        return end("page:" + pageName);
    }

    void startEvent(String eventName) {
        start("event:" + eventName);
    }

    void startEvent(String eventName, String eventId) {
        // With an id, runs of one event can overlap: "event:login" and "event:login:7" are
        // separate timers.
        start("event:" + eventName + ":" + eventId);
    }

    long endEvent(String eventName) {
        return end("event:" + eventName);
    }

    long endEvent(String eventName, String eventId) {
        return end("event:" + eventName + ":" + eventId);
    }

    private void start(String key) {
        // A second start with the same key overwrites the first, so the end measures from the
        // later start.
        starts.put(key, SystemClock.elapsedRealtime());
    }

    private long end(String key) {
        // remove makes each start good for a single end; a repeated end returns -1. A start at
        // 1000 ms and an end at 3500 ms give 2500.
        Long start = starts.remove(key);
        return start == null ? -1 : SystemClock.elapsedRealtime() - start;
    }
}
