/*
 * Narrows rect1 in place to its overlap with rect2, and never changes rect2. Example: (0,0,10,10)
 * with (5,5,20,20) leaves rect1 at (5,5,10,10). When the two do not overlap, rect1 stays as it
 * was.
 */
package com.nornera.android.core.util;

import android.graphics.Rect;

public final class RectUtils {

    public static void intersect(Rect rect1, Rect rect2) {
        if (rect1.intersect(rect2) && !rect1.isEmpty() && !rect2.isEmpty()) {
            rect1.top = Math.max(rect1.top, rect2.top);
            rect1.left = Math.max(rect1.left, rect2.left);
            rect1.right = Math.min(rect1.right, rect2.right);
            rect1.bottom = Math.min(rect1.bottom, rect2.bottom);
        }
    }
}
