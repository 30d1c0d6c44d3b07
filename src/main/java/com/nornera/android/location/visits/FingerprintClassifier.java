/*
 * Compares two samples of one type: bestMatchScore takes the nonzero score of the heaviest scorer,
 * and anyPredicateMatches reports whether any matcher accepts the pair.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class FingerprintClassifier<T>
{
	private Set<Scorer<T>> scorers;
	private Set<Matcher<T>> predicates;

	public FingerprintClassifier(@NonNull Collection<Scorer<T>> scorers, @NonNull Collection<Matcher<T>> predicates)
	{
		// Copied into HashSets, so scorers or matchers that are equal by equals count once.
		this.scorers = new HashSet<>(scorers);
		this.predicates = new HashSet<>(predicates);
	}

	public int bestMatchScore(@Nullable T first, @Nullable T second)
	{
		int maxWeight = 0;
		int similarityScore = 0;
		for (Scorer<T> scorer : scorers)
		{
			int score = scorer.score(first, second);
			// A zero score is skipped as no opinion, and since maxWeight starts at 0 a scorer
			// needs a positive weight to count; for example, Wi-Fi returning 2 at weight 3 beats
			// GPS returning 1 at weight 1, giving 2.
			if (score != 0 && scorer.getWeight() > maxWeight)
			{
				maxWeight = scorer.getWeight();
				similarityScore = score;
			}
		}
		return similarityScore;
	}

	public boolean anyPredicateMatches(@Nullable T first, @Nullable T second)
	{
		for (Matcher<T> predicate : predicates)
		{
			if (predicate.matches(first, second))
			{
				return true;
			}
		}
		return false;
	}
}
