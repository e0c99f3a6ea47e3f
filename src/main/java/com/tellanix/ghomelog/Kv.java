package com.tellanix.ghomelog;

/**
 * One key and value of a record.
 */
public class Kv {
    public final String key;
    public final Object value;

    public Kv(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
