/*
 * Yes-or-no test on a pair of possibly null values of one type.
 */
package com.nornera.android.location.visits;

import android.support.annotation.Nullable;

public interface Matcher<T>
{
	boolean matches(@Nullable T a, @Nullable T b);
}
