package com.nornera.android.ads.core;

/**
 * Runs ad requests.
 */
public interface AdRequestManager {

    /**
     * Takes any task, whatever its response type.
     */
    void execute(AdRequestTask<?> task);
}
