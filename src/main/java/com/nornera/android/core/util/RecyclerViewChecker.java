/*
 * Reports whether the support-library RecyclerView class can be loaded, probing with Class.forName
 * on the first call and caching the answer in a static field. The method is synchronized on the
 * class, so concurrent first calls probe only once and all see the same result.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.LogTags;

public class RecyclerViewChecker {

    private static final String logTag = LogTags.getTag(RecyclerViewChecker.class);
    private static final String recyclerViewClassName = "android.support.v7.widget.RecyclerView";
    private static Boolean recyclerViewAvailable;

    public static synchronized boolean isRecyclerViewAvailable() {
        if (recyclerViewAvailable == null) {
            try {
                recyclerViewAvailable = Class.forName(recyclerViewClassName) != null;
            } catch (ClassNotFoundException e) {
                recyclerViewAvailable = false;
            }
        }
        return recyclerViewAvailable;
    }
}
