/*
 * Holds two values with value equality. equals and hashCode call methods on both elements, so both
 * must be non-null. The hash is the sum of the two element hashes, so Pair(a, b) and Pair(b, a)
 * share a hash code.
 */
package com.nornera.android.core.util;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {

    private F first;
    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object instanceof Pair) {
            Pair otherPair = (Pair) object;
            equal = otherPair.first.equals(this.first) && otherPair.second.equals(this.second);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return first.hashCode() + second.hashCode();
    }
}
