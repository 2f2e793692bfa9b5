package com.zenderel.activity;

/**
 * Told when a background media load has finished.
 */
public interface isLoadDataListener {
    void loadComplete();
}
