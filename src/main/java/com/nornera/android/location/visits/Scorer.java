/*
 * Scores a pair, with a weight; FingerprintClassifier ignores score 0.
 */
package com.nornera.android.location.visits;

import android.support.annotation.Nullable;

public interface Scorer<T>
{
	int getWeight();
	int score(@Nullable T a, @Nullable T b);
}
